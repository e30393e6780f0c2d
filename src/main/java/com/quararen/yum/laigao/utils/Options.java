/*
 * Builds Universal Image Loader display options for list images, with a rounded-corner variant on
 * the same base settings.
 */
package com.quararen.yum.laigao.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 列表图片的显示选项
 */
public class Options {

    private static DisplayImageOptions.Builder listBuilder() {
        // RGB_565 halves the memory per pixel and drops alpha; considerExifParams rotates photos
        // by their EXIF orientation.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getListOptions() {
        return listBuilder().build();
    }

    /** 圆角图片 */
    public static DisplayImageOptions getCornerListOptions() {
        // Corners are rounded with a radius of 10 pixels.
        return listBuilder().displayer(new RoundedBitmapDisplayer(10)).build();
    }
}
