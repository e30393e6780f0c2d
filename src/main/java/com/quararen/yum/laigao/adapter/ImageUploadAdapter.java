/*
 * Shows ImageModle items as ImageUploadItemView rows, each serving as its own view tag so recycled
 * rows are reused. The listener from the constructor goes to every row with its item.
 * OnClickImageListener reports taps on an image by URL and delete requests by item.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.ImageModle;
import com.quararen.yum.laigao.view.ImageUploadItemView;
import com.quararen.yum.laigao.view.ImageUploadItemView_;

public class ImageUploadAdapter extends ListBaseAdapter {
    private OnClickImageListener mListener;

    public ImageUploadAdapter(OnClickImageListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        ImageUploadItemView imageUploadItemView;
        // A null or untagged view gets a new row built from the parent's context and tagged with
        // itself.
        if (convertView != null && convertView.getTag() != null) {
            imageUploadItemView = (ImageUploadItemView) convertView.getTag();
        } else {
            convertView = imageUploadItemView = ImageUploadItemView_
                    .build(parent.getContext());
            convertView.setTag(imageUploadItemView);
        }
        ImageModle item = (ImageModle) _data.get(position);
        imageUploadItemView.setData(mListener, item);
        return convertView;
    }


    public interface OnClickImageListener {
        public void onClickImage(String url);

        public void onClickDelete(ImageModle item);

    }

}
