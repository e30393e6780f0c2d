/*
 * Replacement for Android-PullToRefresh's PullToRefreshWebView (library not served by any
 * registry). Own code, written from this app's callers: a WebView that can be pulled down from its
 * top to refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context) {
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return mRefreshableView.getScrollY() == 0;
    }
}
