/*
 * Fills one row of an invitation list from a MediaInviteModle: app name and message, an icon with
 * a fallback, a marker for the kind of invite, and the state of the action button. The button's
 * label and enabled state depend on the status string, so only a pending invite can still be
 * tapped.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MediaInviteModle;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_list_invite)
public class MediaInviteItemView extends LinearLayout {
    @ViewById(R.id.iv_icon)
    protected ImageView ivIcon;
    @ViewById(R.id.iv_tip)
    protected ImageView mIvTip;
    @ViewById(R.id.tv_name)
    protected TextView tvName;
    @ViewById(R.id.tv_desc)
    protected TextView tvDesc;
    @ViewById(R.id.btn_agreet)
    protected TextView     btnAgreet;
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

 public MediaInviteItemView(Context context) {
        super(context);
        options = Options.getListOptions();
    }

 public void setTexts(MediaInviteModle mediaInviteModle){
     tvName.setText(mediaInviteModle.getAppname());
     tvDesc.setText(mediaInviteModle.getMessage());
     // An empty icon path, or one ending in default.png, shows the launcher icon instead of
     // loading a remote image.
     if (StringUtils.isEmpty(mediaInviteModle.getAppicon()) || mediaInviteModle.getAppicon().endsWith("default.png")) {
         ivIcon.setImageResource(R.drawable.ic_launcher);
     } else {
         imageLoader.displayImage(mediaInviteModle.getAppicon(), ivIcon, options);
     }
     // An app id above zero wins over a media id, so an invite with both shows only the app
     // marker; when neither is positive the marker is hidden.
     if (mediaInviteModle.getAppid()>0){
         mIvTip.setVisibility(VISIBLE);
         mIvTip.setImageResource(R.drawable.ic_ym);
     }else if (mediaInviteModle.getMediaid()>0){
         mIvTip.setVisibility(VISIBLE);
         mIvTip.setImageResource(R.drawable.ic_ymh);
     }else{
         mIvTip.setVisibility(GONE);
     }
     // The status is compared as a string, so a null status matches no branch. "1" and "-1" mark
     // the invite as agreed or refused and disable the button, "2" marks it pending and enables
     // it, and any other value leaves the button as it was last set.
     if ("1".equals(mediaInviteModle.getStatus())){
         btnAgreet.setText("已同意");
         btnAgreet.setEnabled(false);
     }else if ("-1".equals(mediaInviteModle.getStatus())){
         btnAgreet.setText("已拒绝");
         btnAgreet.setEnabled(false);
     }else if ("2".equals(mediaInviteModle.getStatus())){
         btnAgreet.setText("待处理");
         btnAgreet.setEnabled(true);

     }
 }
}
