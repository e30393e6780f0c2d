/*
 * A list row for one GoodsModle that shows its name, a description shortened by
 * StringUtils.subStringCN with 60 as the length argument, and the first entry of its image list.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.GoodsModle;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_list_goods)
public class GoodsItemView extends LinearLayout {

    @ViewById(R.id.iv_icon)
    protected ImageView ivIcon;
    @ViewById(R.id.tv_name)
    protected TextView tvName;
    @ViewById(R.id.tv_desc)
    protected TextView tvDesc;
    @ViewById(R.id.iv_tip)
    protected ImageView mIvTip;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options =Options.getListOptions();

    public GoodsItemView(Context context) {
        super(context);
    }

    public void setTexts(GoodsModle goodsModle) {
        tvName.setText(goodsModle.getGoodsname());
        tvDesc.setText(StringUtils.subStringCN(goodsModle.getDesc(), 60));

        // An empty first image URL, or one ending in "default.png", shows the bundled placeholder
        // instead of being loaded.
        if (!StringUtils.isEmpty(goodsModle.getImgList().get(0)) && !goodsModle.getImgList().get(0).endsWith("default.png")) {
            imageLoader.displayImage(goodsModle.getImgList().get(0), ivIcon, options);
        } else {
            ivIcon.setImageResource(R.drawable.small_image_holder_listpage);
        }
    }
}
