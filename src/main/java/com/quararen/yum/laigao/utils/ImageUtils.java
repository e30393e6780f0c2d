/*
 * Decodes images at reduced size and writes JPEG thumbnails. decodeSampled does a bounds-only pass
 * to read the dimensions, picks a power-of-two sample size, then decodes; createImageThumbnail
 * uses it and then scales exactly to the requested long side before compressing.
 */
package com.quararen.yum.laigao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class ImageUtils {

    /**
     * 把 srcPath 的图片缩到长边不超过 squareSize, 以 JPEG 质量 quality 写到 thumbPath (目录不存在时建立)
     */
    public static void createImageThumbnail(Context context, String srcPath, String thumbPath, int squareSize, int quality) throws IOException {
        Bitmap bitmap = decodeSampled(srcPath, squareSize);
        if (bitmap == null) {
            throw new IOException("cannot decode image " + srcPath);
        }
        // Sampling only reaches a power of two at or above squareSize, so this step trims the
        // rest; for example 1000x750 with squareSize 800 scales by 0.8 to 800x600.
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > squareSize) {
            float scale = (float) squareSize / longSide;
            // Each side is kept at least 1 pixel so a very thin image never scales to zero width
            // or height.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return the same object when the sizes match, and recycling it
            // then would destroy the bitmap still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File thumb = new File(thumbPath);
        File dir = thumb.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(thumb);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("cannot write " + thumbPath);
            }
        } finally {
            out.close();
            // Recycled here on every path, success or failure, since the bitmap is not returned to
            // the caller.
            bitmap.recycle();
        }
    }

    /**
     * 按 2 的幂缩小解码, 使长边不小于 maxSide 的前提下尽量小; 不能解码时返回 null
     */
    static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles while the halved long side still reaches maxSide; for example 4000x3000 with
        // maxSide 1000 stops at 4 and decodes 1000x750.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
