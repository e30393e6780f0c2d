/*
 * Replacement for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no
 * registry serves as a jar or aar. Own code, written from this app's callers: only the members they
 * use. A vertical container around one refreshable view with a pull indicator above it; pulling
 * down while the view is at its top and letting go past the trigger height starts a refresh, and
 * onRefreshComplete() folds the indicator away again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新…";

    protected final T mRefreshableView;
    /** Wraps the indicator so that its height (0 when folded) is measured exactly. */
    protected final FrameLayout mHeader;
    private final TextView mIndicator;
    private final int mTouchSlop;
    private final int mTriggerHeight;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownX, mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mIndicator = new TextView(context);
        mIndicator.setGravity(Gravity.CENTER);
        mIndicator.setTextColor(Color.DKGRAY);
        mIndicator.setText(TEXT_PULL);
        mHeader = new FrameLayout(context);
        mHeader.addView(mIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context);
        addRefreshableView(mRefreshableView);
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the refreshable view shows its very top, so a downward drag means a pull. */
    protected abstract boolean isReadyForPull();

    /** Places the header and the refreshable view; a list puts the header inside itself instead. */
    protected void addRefreshableView(T view) {
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * The indicator folds away at once here, unlike the library, which scrolls its header back
     * smoothly when a refresh completes.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mIndicator.setText(TEXT_PULL);
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mIndicator.getLayoutParams();
        lp.height = Math.max(0, height);
        mIndicator.setLayoutParams(lp);
    }

    private void startRefresh() {
        mRefreshing = true;
        mIndicator.setText(TEXT_REFRESHING);
        setHeaderHeight(mTriggerHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackPullStart(ev);
        return mPulling;
    }

    private void trackPullStart(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
            float dy = ev.getY() - mDownY;
            mPulling = !mRefreshing && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && isReadyForPull();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPullStart(ev);
        if (!mPulling) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_MOVE;
        }
        int pulled = (int) ((ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= mTriggerHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                mIndicator.setText(pulled >= mTriggerHeight ? TEXT_RELEASE : TEXT_PULL);
                setHeaderHeight(pulled);
                break;
        }
        return true;
    }
}
