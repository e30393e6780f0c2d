/*
 * Scans for a QR code with the camera and returns its text. onCreate limits the reader to QR
 * codes, registers for surface events and asks for the camera permission if it is missing.
 * startScan is called from surfaceCreated, onResume and the permission grant, and it opens the
 * camera only when both a surface and the permission are present. Each preview frame is decoded
 * off the main thread by a DecodeTask. The task's result goes to handleDecode, which either asks
 * for one more frame or returns the text. As a result, only one frame is in flight at a time. The
 * camera is closed on pause and when the surface is destroyed.
 */
package com.quararen.yum.laigao.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.barcode.camera.CameraManager;
import com.quararen.yum.laigao.barcode.decode.AsyncTaskExecInterface;
import com.quararen.yum.laigao.barcode.decode.AsyncTaskExecManager;
import com.quararen.yum.laigao.barcode.executor.ResultHandler;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner opened from AddArticleActivity: decodes camera preview frames until a code is read
 * and returns its text as "url" with RESULT_OK. Started by its own class (no AndroidAnnotations).
 * Without a camera, or without the permission, it closes with a toast and returns nothing.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Used only to recognise this request in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 105;

    private final CameraManager cameraManager = new CameraManager();
    /**
     * Runs the DecodeTask for each frame.
     */
    private final AsyncTaskExecInterface taskExec = new AsyncTaskExecManager().build();
    /**
     * A single reader serves every frame; its hints are set once in onCreate.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Null until the surface exists and again after it is destroyed; startScan checks it before
     * opening the camera.
     */
    private SurfaceHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // With only QR_CODE allowed, the reader does not try other barcode formats on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        // When the permission is already held, the scan starts from surfaceCreated or onResume
        // instead.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private boolean hasCameraPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array, as from an interrupted request, is treated the same as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                showShortToast("没有相机权限");
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs once both the surface and the permission are there.
     */
    private void startScan() {
        // The callers can run in any order. For example, a grant that arrives before the surface
        // exists returns here, and surfaceCreated starts the scan later.
        if (mHolder == null || !hasCameraPermission()) {
            return;
        }
        // If the camera cannot be opened, the screen closes with a toast saying so.
        if (!cameraManager.openDriver(mHolder)) {
            showShortToast("无法打开相机");
            finish();
            return;
        }
        // Only one frame is requested here; the next request comes from handleDecode.
        cameraManager.requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for each frame. When it is null, no decode runs and no further
        // frame is requested from this point.
        Camera.Size size = cameraManager.getPreviewSize();
        if (size != null) {
            // The frame bytes are the task's single parameter.
            taskExec.execute(new DecodeTask(size.width, size.height), data);
        }
    }

    /**
     * A frame without a code asks for the next one; the first code read ends the scan.
     */
    private void handleDecode(Result rawResult) {
        if (rawResult == null) {
            cameraManager.requestPreviewFrame(this);
            return;
        }
        // ResultParser turns the raw result into a parsed one, and its display contents become the
        // returned text.
        String url = new ResultHandler(ResultParser.parseResult(rawResult)).getDisplayContents().toString();
        Intent intent = new Intent();
        intent.putExtra("url", url);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class DecodeTask extends AsyncTask<byte[], Void, Result> {
        private final int width;
        private final int height;

        DecodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(byte[]... frames) {
            // The whole frame is used, uncropped and not mirrored; PlanarYUVLuminanceSource reads
            // the luminance plane, which is the first width × height bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], width, height, 0, 0, width, height, false);
            try {
                // decodeWithState reuses the QR-only hints set in onCreate.
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException e) {
                // A frame with no code gives null, which handleDecode takes as a request for the
                // next frame.
                return null;
            } finally {
                // The reader is reset after every attempt, whether it succeeded or failed, so no
                // state carries over into the next frame.
                reader.reset();
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            // A result that arrives after finish is dropped, so no further frame is requested and
            // no result is set again.
            if (!isFinishing()) {
                handleDecode(result);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startScan();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the holder cleared, startScan does nothing until a new surface is created.
        mHolder = null;
        cameraManager.closeDriver();
    }

    @Override
    public void onPause() {
        // The camera is closed before super.onPause, so it is released whenever the screen leaves
        // the front.
        cameraManager.closeDriver();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning to the front, the scan restarts if the surface still exists.
        startScan();
    }
}
