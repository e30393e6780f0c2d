/*
 * Replacement for SImagePicker (com.imnjh.imagepicker), which no registry serves. Own code,
 * written from this app's callers: a builder that opens PhotoPickerActivity (the images on the
 * device, optionally a camera cell) for a result. On RESULT_OK the result intent carries the chosen
 * paths under EXTRA_RESULT_SELECTION and the "original image" choice under EXTRA_RESULT_ORIGINAL.
 * In the avatar mode (pickMode 2) the one chosen image is cropped to a square and written to
 * cropFilePath, which is the path returned.
 */
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.imnjh.imagepicker.activity.PhotoPickerActivity;

public final class SImagePicker {

    public static final int MODE_IMAGE = 1;
    public static final int MODE_AVATAR = 2;
    public static final String EXTRA_RESULT_SELECTION = "EXTRA_RESULT_SELECTION";
    public static final String EXTRA_RESULT_ORIGINAL = "EXTRA_RESULT_ORIGINAL";

    private final Activity activity;
    private int maxCount = 1;
    private int rowCount = 4;
    private boolean showCamera;
    private int pickMode = MODE_IMAGE;
    private String cropFilePath;

    private SImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static SImagePicker from(Activity activity) {
        return new SImagePicker(activity);
    }

    public SImagePicker maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Images shown side by side in each row of the grid. */
    public SImagePicker rowCount(int rowCount) {
        this.rowCount = rowCount;
        return this;
    }

    public SImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public SImagePicker pickMode(int pickMode) {
        this.pickMode = pickMode;
        return this;
    }

    public SImagePicker cropFilePath(String cropFilePath) {
        this.cropFilePath = cropFilePath;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.PARAM_MAX_COUNT, pickMode == MODE_AVATAR ? 1 : maxCount);
        intent.putExtra(PhotoPickerActivity.PARAM_ROW_COUNT, rowCount);
        intent.putExtra(PhotoPickerActivity.PARAM_SHOW_CAMERA, showCamera);
        intent.putExtra(PhotoPickerActivity.PARAM_MODE, pickMode);
        intent.putExtra(PhotoPickerActivity.PARAM_CROP_PATH, cropFilePath);
        activity.startActivityForResult(intent, requestCode);
    }
}
