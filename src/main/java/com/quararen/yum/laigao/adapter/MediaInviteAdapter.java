/*
 * Shows MediaInviteModle entries as MediaInviteItemView rows: a tagged convertView is reused,
 * otherwise a new row is built and tagged with itself, and setTexts then fills it from the entry.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MediaInviteModle;
import com.quararen.yum.laigao.view.MediaInviteItemView;
import com.quararen.yum.laigao.view.MediaInviteItemView_;

import org.androidannotations.annotations.EBean;

@EBean
public class MediaInviteAdapter extends ListBaseAdapter {

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		MediaInviteItemView item;
		if (convertView != null && convertView.getTag() != null) {
			item = (MediaInviteItemView) convertView.getTag();
		} else {
			item = MediaInviteItemView_.build(parent.getContext());
			convertView = item;
			convertView.setTag(item);
		}
		// The cast requires _data to hold only MediaInviteModle objects.
		MediaInviteModle mediaInviteModle = (MediaInviteModle) _data.get(position);
		item.setTexts(mediaInviteModle);

		return convertView;
	}
}
