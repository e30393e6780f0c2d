/*
 * A thumbnail cell with a delete button for one ImageModle. setData chooses an image loader
 * depending on whether the model has an id, shows the picture, and forwards taps on the image and
 * on the delete button to an ImageUploadAdapter.OnClickImageListener.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.ImageUploadAdapter;
import com.quararen.yum.laigao.bean.ImageModle;
import com.quararen.yum.laigao.utils.ImageLoaderLocal;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_image2)
public class ImageUploadItemView extends RelativeLayout {


    @ViewById(R.id.id_item_image)
    protected
    ImageView mImageView;

    @ViewById(R.id.id_item_delete)
    protected ImageButton mIbDelete;

    /**
     * Read when a click happens, so both handlers use whichever listener the latest setData call
     * supplied.
     */
    private ImageUploadAdapter.OnClickImageListener mListener;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options ;

    public ImageUploadItemView(Context context) {
        super(context);
        options = Options.getListOptions();
    }

    public void setData(ImageUploadAdapter.OnClickImageListener listener, final ImageModle imageModle) {
        mListener = listener;
        // An image without an id is loaded from its path by ImageLoaderLocal, got with 3 and LIFO.
        // An image with an id is shown by the shared ImageLoader using the list options.
        if(StringUtils.isEmpty(imageModle.getId())){
            ImageLoaderLocal.getInstance(3, ImageLoaderLocal.Type.LIFO).loadImage(
                    imageModle.getPath(), mImageView);
        }else{
            imageLoader.displayImage(imageModle.getPath(), mImageView, options);
        }
        // Clears any color filter so the image is drawn untinted, also in a reused cell.
        mImageView.setColorFilter(null);

        mIbDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Both handlers capture this call's imageModle: delete receives the whole
                    // model, an image tap only its path.
                    mListener.onClickDelete(imageModle);
                }
            }
        });

        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickImage(imageModle.getPath());
                }
            }
        });

    }

}
