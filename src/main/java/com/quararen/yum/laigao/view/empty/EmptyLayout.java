/*
 * A vertical, centred LinearLayout holding the inflated spinner and text. setErrorType switches it
 * between loading, no data and hidden, and remembers the last type for getErrorState. mErrorState
 * starts at the loading value, but the children show whatever the layout gives them until the
 * first setErrorType call.
 */
package com.quararen.yum.laigao.view.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

/**
 * Covers a list while its first page loads or when it has no data.
 */
public class EmptyLayout extends LinearLayout {
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    /**
     * Only a record for getErrorState; the look changes only inside setErrorType.
     */
    private int mErrorState = NETWORK_LOADING;
    private ProgressBar mProgress;
    private TextView mText;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // It covers the list, so it takes the touches and, unless the layout gives one, a background.
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundResource(R.color.ui_background);
        }
        // Attached to this layout, so the inflated views become its children.
        LayoutInflater.from(context).inflate(R.layout.empty_layout, this, true);
        mProgress = (ProgressBar) findViewById(R.id.empty_layout_progress);
        mText = (TextView) findViewById(R.id.empty_layout_text);
    }

    /** 2 shows the loading spinner, 3 the no-data text, 4 hides the layout. */
    public void setErrorType(int type) {
        mErrorState = type;
        // setErrorType(3) makes it visible with the spinner gone and the no-data text; any value
        // other than the three also shows as no data.
        setVisibility(type == HIDE_LAYOUT ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(type == NETWORK_LOADING ? View.VISIBLE : View.GONE);
        mText.setText(type == NETWORK_LOADING ? R.string.empty_layout_loading : R.string.empty_layout_nodata);
    }

    public int getErrorState() {
        return mErrorState;
    }
}
