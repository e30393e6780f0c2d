/*
 * Feeds a grid of image picks: each position of the inherited _data list holds either a file name
 * inside one folder or the "camera" entry. Cells are built once and reused through the view tag;
 * the camera entry gets the camera tile, and any other entry gets the full path plus the
 * single/multi flag.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.GridBaseAdapter;
import com.quararen.yum.laigao.view.SelectImageItemView;
import com.quararen.yum.laigao.view.SelectImageItemView_;

/**
 * 选择图片Adapter
 *
 */
public class SelectImageAdapter extends GridBaseAdapter {

    /**
     * True means single pick; false makes each cell show a selection marker.
     */
    private boolean simgleType;//是单选还是多选
    /**
     * Folder that every file name in _data is resolved against.
     */
    private String mDirPath;

    public SelectImageAdapter(String mDirPath, boolean simgleType) {
        this.mDirPath = mDirPath;
        this.simgleType = simgleType;
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        SelectImageItemView selectImageItemView = null;
        // First use of a cell builds the view and stores it as its own tag, so a reused
        // convertView can be cast back without another lookup.
        if (convertView == null) {
            selectImageItemView = SelectImageItemView_.build(parent.getContext());
            convertView = selectImageItemView;
            convertView.setTag(selectImageItemView);
        } else {
            selectImageItemView = (SelectImageItemView) convertView.getTag();
        }
        // _data must hold Strings, or this cast throws.
        String fileName = (String) _data.get(position);
        if (fileName == "camera") {
            selectImageItemView.setCamera();
        } else {
            // Path is folder plus "/" plus name, e.g. folder "/sdcard/DCIM" and "a.jpg" give
            // "/sdcard/DCIM/a.jpg".
            selectImageItemView.setData(mDirPath + "/" + fileName, simgleType);
        }
        return convertView;
    }
}
