/*
 * Shows LiveModle entries from _data as LiveItemView rows and passes each row the OnClickListener
 * given to the constructor, so delete, edit and main taps reach the caller.
 */
package com.quararen.yum.laigao.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.LiveModle;
import com.quararen.yum.laigao.view.LiveItemView;
import com.quararen.yum.laigao.view.LiveItemView_;

public class LiveAdapter extends ListBaseAdapter {

	private OnClickListener mListener;

	public LiveAdapter(OnClickListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		LiveItemView item;
		// Each row view is its own tag, so a tagged convertView can be reused directly.
		if (convertView != null && convertView.getTag() != null) {
			item = (LiveItemView) convertView.getTag();
		} else {
			item = LiveItemView_.build(parent.getContext());
			convertView = item;
			convertView.setTag(item);
		}
		LiveModle liveModle = (LiveModle) _data.get(position);
		item.setData(mListener, liveModle);
		return convertView;
	}

	/**
	 * Callbacks that a row can trigger for its entry; onClickDel also receives a Handler along
	 * with the entry.
	 */
	public interface OnClickListener {
		void onClickDel(LiveModle liveModle, Handler mHandler);

		void onClickEdit(LiveModle liveModle);

		void onClickMain(LiveModle liveModle);
	}
}
