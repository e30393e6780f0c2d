/*
 * Shows GoodsModle items as GoodsItemView rows, filling each one through setTexts.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.GoodsModle;
import com.quararen.yum.laigao.view.GoodsItemView;
import com.quararen.yum.laigao.view.GoodsItemView_;

import org.androidannotations.annotations.EBean;

@EBean
public class GoodsAdapter extends ListBaseAdapter {

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        GoodsItemView goodsItemView;
        // A view with a tag is a previously built GoodsItemView, which is its own tag. A null or
        // untagged view gets a new row built from the parent's context.
        if (convertView != null && convertView.getTag() != null) {
            goodsItemView = (GoodsItemView) convertView.getTag();
        } else {
            convertView = goodsItemView = GoodsItemView_
                    .build(parent.getContext());
            convertView.setTag(goodsItemView);
        }
        GoodsModle item = (GoodsModle) _data.get(position);
        goodsItemView.setTexts(item);
        return convertView;
    }

}
