/*
 * An ImageView that shows either the default avatar drawable or an image fetched by the shared
 * Universal Image Loader instance.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quararen.yum.laigao.R;

/**
 * A user's face: loaded from its address, or the default face when there is none.
 */
public class AvatarView extends ImageView {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarUrl(String url) {
        // Null and the empty string both fall back to the default drawable, so the loader only
        // gets non-empty addresses.
        if (TextUtils.isEmpty(url)) {
            setImageResource(R.drawable.ic_default_avatar);
        } else {
            ImageLoader.getInstance().displayImage(url, this);
        }
    }
}
