/*
 * Shows MediaUnitModle entries as MediaUnitItemView rows: a tagged convertView is reused,
 * otherwise a new row is built and tagged with itself, and setTexts then fills it from the entry.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MediaUnitModle;
import com.quararen.yum.laigao.view.MediaUnitItemView;
import com.quararen.yum.laigao.view.MediaUnitItemView_;

import org.androidannotations.annotations.EBean;

@EBean
public class MediaUnitAdapter extends ListBaseAdapter {

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		MediaUnitItemView item;
		if (convertView != null && convertView.getTag() != null) {
			item = (MediaUnitItemView) convertView.getTag();
		} else {
			item = MediaUnitItemView_.build(parent.getContext());
			convertView = item;
			convertView.setTag(item);
		}
		// The cast requires _data to hold only MediaUnitModle objects.
		MediaUnitModle mediaUnitModle = (MediaUnitModle) _data.get(position);
		item.setTexts(mediaUnitModle);

		return convertView;
	}
}
