/*
 * Fills one media member row with name, signature and avatar, falling back to a bundled default
 * avatar when no real picture is set.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MediaMemberModle;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_list_media_member)
public class MediaMemberItemView extends LinearLayout {
    @ViewById(R.id.iv_icon)
    protected ImageView ivIcon;
    @ViewById(R.id.iv_tip)
    protected ImageView mIvTip;
    @ViewById(R.id.tv_name)
    protected TextView tvName;
    @ViewById(R.id.tv_desc)
    protected TextView tvDesc;
    public MediaMemberItemView(Context context) {
        super(context);
    }
 public void setTexts(MediaMemberModle mediaMemberModle){
     tvName.setText(mediaMemberModle.getMedia_name());
     tvDesc.setText(mediaMemberModle.getSign());
     // An empty face path, or one ending in default.png, counts as having no picture.
     if (StringUtils.isEmpty(mediaMemberModle.getFace()) || mediaMemberModle.getFace().endsWith("default.png")) {
         ivIcon.setImageResource(R.drawable.ic_default_avatar);
     } else {
         // No display options are passed here, so the loader uses its own defaults, unlike the
         // other rows that pass list options.
         ImageLoader.getInstance().displayImage(mediaMemberModle.getFace(), ivIcon);
     }
 }
}
