/*
 * Shows InterviewModle items as InterviewItemView rows, each serving as its own view tag so
 * recycled rows are reused. The constructor's listener is handed to every row with its item, and
 * OnClickListener carries the edit, delete and main-tap callbacks back out.
 */
package com.quararen.yum.laigao.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.InterviewModle;
import com.quararen.yum.laigao.view.InterviewItemView;
import com.quararen.yum.laigao.view.InterviewItemView_;

public class InterviewAdapter extends ListBaseAdapter {

    private OnClickListener mListener;

    public InterviewAdapter(OnClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        InterviewItemView interviewItemView;
        if (convertView != null && convertView.getTag() != null) {
            interviewItemView = (InterviewItemView) convertView.getTag();
        } else {
            convertView = interviewItemView = InterviewItemView_
                    .build(parent.getContext());
            convertView.setTag(interviewItemView);
        }
        // The cast requires every element of _data to be an InterviewModle.
        InterviewModle item = (InterviewModle) _data.get(position);
        interviewItemView.setData(mListener, item);
        return convertView;
    }


    public interface OnClickListener {

        public void onClickEdit(InterviewModle item);

        /**
         * Delete is the only callback that also receives a Handler alongside the item.
         */
        public void onClickDel(InterviewModle item,Handler handler);

        public void onClickMain(InterviewModle item);
    }

}
