/*
 * One cell of the image picker grid, with the layout inflated from item_image. A cell shows either
 * the camera tile or a local image; setData and setCamera each hide the other part, so a reused
 * cell can switch between the two.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.utils.ImageLoaderLocal;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 选择图片Item视图
 *
 */
@EViewGroup(R.layout.item_image)
public class SelectImageItemView extends FrameLayout {

    @ViewById(R.id.camera_layout)
    protected RelativeLayout mCameraLayout;

    @ViewById(R.id.image_layout)
    protected RelativeLayout mImageLayout;

    @ViewById(R.id.id_item_image)
    protected ImageView mImageView;

    @ViewById(R.id.id_item_select)
    protected ImageView mSelect;

    public SelectImageItemView(Context context) {
        super(context);
    }

    /**
     * picUrl is a file path given by SelectImageAdapter; the load runs through ImageLoaderLocal.
     */
    public void setData(String picUrl, boolean simgleType) {
        mCameraLayout.setVisibility(View.GONE);
        mImageLayout.setVisibility(View.VISIBLE);
        ImageLoaderLocal.getInstance(3, ImageLoaderLocal.Type.LIFO).loadImage(picUrl,mImageView);
        // Clears any color filter left on this view from an earlier binding.
        mImageView.setColorFilter(null);
        // In single-pick mode the marker is not touched, so it keeps whatever visibility it had
        // before.
        if (!simgleType) {
            mSelect.setImageResource(R.drawable.picture_unselected);
            mSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the image part but leaves mSelect and the image content as they were.
     */
    public void setCamera() {
        mImageLayout.setVisibility(View.GONE);
        mCameraLayout.setVisibility(View.VISIBLE);
    }
}
