/*
 * Shows MsgModle entries from _data as MsgItemView rows that bind themselves through setData.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MsgModle;
import com.quararen.yum.laigao.view.MsgItemView;
import com.quararen.yum.laigao.view.MsgItemView_;

import org.androidannotations.annotations.EBean;

@EBean
public class MsgAdapter extends ListBaseAdapter {

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		MsgItemView item;
		// A reused row is its own tag, so returning item gives back the same view as convertView;
		// a new row is tagged with itself before it is bound.
		if (convertView != null && convertView.getTag() != null) {
			item = (MsgItemView) convertView.getTag();
		} else {
			item = MsgItemView_.build(parent.getContext());
			item.setTag(item);
		}
		MsgModle msgModle = (MsgModle) _data.get(position);
		item.setData(msgModle);

		return item;
	}
}
