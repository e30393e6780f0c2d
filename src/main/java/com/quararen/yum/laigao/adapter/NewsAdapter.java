/*
 * Shows news entries from the inherited _data list as NewsItemView rows. A recycled row is reused
 * through the NewsItemView stored as its tag.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.view.NewsItemView;
import com.quararen.yum.laigao.view.NewsItemView_;

import org.androidannotations.annotations.EBean;

/**
 * 新闻列表适配器.
 * 
 */
@EBean
public class NewsAdapter extends ListBaseAdapter {

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
        NewsItemView newItemView;
        // A recycled view that has no tag is not treated as reusable, so a fresh item view is
        // built and tagged.
        if (convertView == null || convertView.getTag() == null) {
            newItemView = NewsItemView_.build(parent.getContext());
            convertView = newItemView;
            convertView.setTag(newItemView);
        } else {
            newItemView = (NewsItemView) convertView.getTag();
        }

        // Every element of _data must be a NewsModle, or this cast throws ClassCastException.
        NewsModle newsModle = (NewsModle) _data.get(position);

        newItemView.setTexts(newsModle);
        return convertView;
    }
	
}
