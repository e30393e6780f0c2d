/*
 * Shows MediaMemberModle entries as MediaMemberItemView rows: a tagged convertView is reused,
 * otherwise a new row is built and tagged with itself, and setTexts then fills it from the entry.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MediaMemberModle;
import com.quararen.yum.laigao.view.MediaMemberItemView;
import com.quararen.yum.laigao.view.MediaMemberItemView_;

import org.androidannotations.annotations.EBean;

@EBean
public class MediaMemberAdapter extends ListBaseAdapter {

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		MediaMemberItemView item;
		if (convertView != null && convertView.getTag() != null) {
			item = (MediaMemberItemView) convertView.getTag();
		} else {
			item = MediaMemberItemView_.build(parent.getContext());
			convertView = item;
			convertView.setTag(item);
		}
		// The cast requires _data to hold only MediaMemberModle objects.
		MediaMemberModle mediaMemberModle = (MediaMemberModle) _data.get(position);
		item.setTexts(mediaMemberModle);

		return convertView;
	}
}
