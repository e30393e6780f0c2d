/*
 * Shows MediaUnitModle entries from the inherited _data list as StoreItemView rows. A recycled row
 * is reused through the StoreItemView stored as its tag.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MediaUnitModle;
import com.quararen.yum.laigao.view.StoreItemView;
import com.quararen.yum.laigao.view.StoreItemView_;

import org.androidannotations.annotations.EBean;

/**
 * 媒体列表适配器.
 *
 */

@EBean
public class StoreAdapter extends ListBaseAdapter {

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        StoreItemView storeItemView;
        // A recycled view without a tag is not reused; a new item view is built and stored as its
        // own tag.
        if (convertView == null || convertView.getTag() == null) {
            storeItemView = StoreItemView_.build(parent.getContext());
            convertView = storeItemView;
            convertView.setTag(storeItemView);
        } else {
            storeItemView = (StoreItemView) convertView.getTag();
        }

        // Every element of _data must be a MediaUnitModle, or this cast fails.
        MediaUnitModle mediaUnitModle = (MediaUnitModle) _data.get(position);
        storeItemView.setTexts(mediaUnitModle);
        return convertView;
    }

}
