/*
 * Replacement for Android-PullToRefresh's PullToRefreshListView (library not served by any
 * registry). Own code, written from this app's callers. A real ListView inside: its first header
 * row is the pull indicator (so adapter item 0 is list position 1, as the callers count), item
 * clicks and header views are the ListView's own, and the last-item listener is told each time the
 * end of the list comes into view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ListView list = (ListView) view;
                boolean hasItems = totalItemCount > list.getHeaderViewsCount() + list.getFooterViewsCount();
                boolean atEnd = hasItems && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // The listener fires during the scroll itself, once each time the end comes into
                // view. The library instead calls it when scrolling comes to rest with the last
                // row, or the row just before it, showing.
                if (atEnd && !mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mLastItemVisible = true;
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = atEnd;
            }
        });
        return listView;
    }

    @Override
    protected void addRefreshableView(ListView view) {
        view.addHeaderView(mHeader, null, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = mRefreshableView;
        // position 0 is the folded indicator, 0 px high: the list may lay out from position 1
        return list.getFirstVisiblePosition() <= 1
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }
}
