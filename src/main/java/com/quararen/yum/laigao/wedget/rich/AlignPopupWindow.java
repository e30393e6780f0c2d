/*
 * Builds a focusable popup from a three-button layout and shows it above a toolbar button. A tap
 * on one of its buttons becomes an alignment code for the listener.
 */
package com.quararen.yum.laigao.wedget.rich;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quararen.yum.laigao.R;

/**
 * Left, centre and right alignment over the editor toolbar; a tap reports 0, 1 or 2 and closes.
 */
public class AlignPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnAlignChangeListener {
        void onAlignChange(int align);
    }

    private final OnAlignChangeListener mListener;

    public AlignPopupWindow(Context context, OnAlignChangeListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.align_popup_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mListener = listener;
        // With a background drawable set, outside touch lets a tap outside close the window; the
        // drawable is transparent so only the layout shows.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        view.findViewById(R.id.align_left).setOnClickListener(this);
        view.findViewById(R.id.align_center).setOnClickListener(this);
        view.findViewById(R.id.align_right).setOnClickListener(this);
    }

    /** Opens just above the anchor. */
    public void show(View anchor) {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measured first because the content has no height until shown. E.g. an anchor 48 px tall
        // and a popup 120 px tall give a y offset of -168, which moves the popup from below the
        // anchor to just above it.
        showAsDropDown(anchor, 0, -(anchor.getHeight() + getContentView().getMeasuredHeight()));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        // Any id other than centre or right reports 0.
        mListener.onAlignChange(id == R.id.align_center ? 1 : id == R.id.align_right ? 2 : 0);
    }
}
