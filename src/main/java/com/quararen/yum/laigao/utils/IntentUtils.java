/*
 * Captures what an Activity currently shows as JPEG bytes, stores them in the given Intent under
 * KEY_PREVIEW_IMAGE, and then starts that Intent. The capture runs either at once on the calling
 * thread or after a delay on a one-off background thread. In both cases the launch is posted to
 * the main looper. The static baos and bitmap fields hold the latest capture and are shared by
 * every call.
 */
package com.quararen.yum.laigao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.quararen.yum.laigao.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IntentUtils {

    /**
     * Extra key under which the compressed screen bytes are put into the Intent.
     */
    public static String KEY_PREVIEW_IMAGE = "preview_image";
    static ByteArrayOutputStream baos = null;
    static Bitmap bitmap = null;

    /**
     * Delegates with zero delay, so the capture happens at once on the calling thread.
     */
    public static void startPreviewActivity(final Context context, final Intent intent, int requestCode) {
        startPreviewActivity(context, intent, 0, requestCode);
    }

    /**
     * context must be an Activity, because it is cast in run, and it must be a BaseActivity when
     * requestCode is not 0.
     */
    public static void startPreviewActivity(final Context context, final Intent intent, long delay, final int requestCode) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        final Runnable action = new Runnable() {
            // JPEG quality on the 0 to 100 scale passed to Bitmap.compress.
            static final int quality = 70;

            @Override
            public void run() {
                final View contentView = ((Activity) context).findViewById(android.R.id.content);
                try {
                    // The bitmap takes the content view's current size. A view not yet laid out
                    // has zero width or height, which makes createBitmap throw; the Intent is then
                    // still launched, only without the extra.
                    bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_4444);
                    // Drawing the view tree onto a Canvas backed by the bitmap renders the visible
                    // screen into it.
                    contentView.draw(new Canvas(bitmap));
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    // The byte array is copied out of the stream before the stream is closed in
                    // finally.
                    intent.putExtra(KEY_PREVIEW_IMAGE, baos.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (baos != null) {
                            baos.close();
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The launch is posted to the main looper so it runs on the UI thread even when
                // the capture ran on the executor's thread.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // A requestCode of 0 starts the Intent without asking for a result.
                        if(requestCode == 0){
                            context.startActivity(intent);
                        }else{
                            ((BaseActivity)context).startActivityForResult(intent, requestCode);
                        }

                    }
                });
            }
        };
        // With a delay, the capture runs on a new single-thread executor, whose thread ends after
        // it. Otherwise it runs right away on the calling thread.
        if (delay > 0) {
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(action, delay, TimeUnit.MILLISECONDS);
            // Under the executor's default policy, shutdown still lets the already scheduled
            // delayed task run; it only refuses new tasks.
            executor.shutdown();
        } else {
            try {
                // Failures outside the inner try, such as a context that is not an Activity, are
                // printed here, and then nothing is launched.
                action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
