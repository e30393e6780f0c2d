/*
 * Wraps a four-button layout in a focusable popup shown above a toolbar button. Each button's
 * selected state is the only record of its switch, and onClick passes the flipped state to the
 * matching listener method.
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
 * Bold, italic, strike-through and underline switches over the editor toolbar; each tap flips
 * its switch and reports the new state.
 */
public class FontPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnFontChangeListener {
        void onBoldChange(boolean isBold);

        void onItalicChange(boolean isItalic);

        void onMidLineChange(boolean isMidLine);

        void onUnderlineChange(boolean isUnderLine);
    }

    private final OnFontChangeListener mListener;

    public FontPopupWindow(Context context, OnFontChangeListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.font_popup_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mListener = listener;
        // Because a background is set, a tap outside closes the window; the background is
        // transparent so only the layout shows.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        view.findViewById(R.id.font_bold).setOnClickListener(this);
        view.findViewById(R.id.font_italic).setOnClickListener(this);
        view.findViewById(R.id.font_midline).setOnClickListener(this);
        view.findViewById(R.id.font_underline).setOnClickListener(this);
    }

    /** Opens just above the anchor. */
    public void show(View anchor) {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The offset is the anchor's height plus the popup's measured height, upward, so the
        // popup's bottom meets the anchor's top.
        showAsDropDown(anchor, 0, -(anchor.getHeight() + getContentView().getMeasuredHeight()));
    }

    @Override
    public void onClick(View v) {
        // The state lives on the view, so it lasts across dismiss and show for as long as this
        // window exists and is never set from outside. Unlike AlignPopupWindow, a tap does not
        // close the window, so several switches can be flipped in one opening.
        boolean on = !v.isSelected();
        v.setSelected(on);
        int id = v.getId();
        if (id == R.id.font_bold) {
            mListener.onBoldChange(on);
        } else if (id == R.id.font_italic) {
            mListener.onItalicChange(on);
        } else if (id == R.id.font_midline) {
            mListener.onMidLineChange(on);
        } else if (id == R.id.font_underline) {
            mListener.onUnderlineChange(on);
        }
    }
}
