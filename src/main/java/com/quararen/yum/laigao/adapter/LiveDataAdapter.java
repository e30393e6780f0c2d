/*
 * Shows LiveDataModle entries from _data as LiveDataItemView rows: a row is built only when no
 * tagged view can be reused, and then the row binds itself from the entry.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.LiveDataModle;
import com.quararen.yum.laigao.view.LiveDataItemView;
import com.quararen.yum.laigao.view.LiveDataItemView_;

import org.androidannotations.annotations.EBean;

@EBean
public class LiveDataAdapter extends ListBaseAdapter {
	/**
	 * Returns false from the base class's loadMoreHasBg hook, as InterviewDataAdapter does.
	 */
	@Override
	protected boolean loadMoreHasBg() {
		return false;
	}

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		LiveDataItemView item;
		// A new row is tagged with itself, so reuse is a direct cast of the tag.
		if (convertView != null && convertView.getTag() != null) {
			item = (LiveDataItemView) convertView.getTag();
		} else {
			item = LiveDataItemView_.build(parent.getContext());
			convertView = item;
			convertView.setTag(item);
		}
		LiveDataModle liveDataModle = (LiveDataModle) _data.get(position);
		item.setData(liveDataModle);

		return convertView;
	}
}
