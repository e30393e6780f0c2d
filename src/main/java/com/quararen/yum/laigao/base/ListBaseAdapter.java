/*
 * Backs a paged ListView. Data rows live in _data and are drawn by the subclass's getRealView. One
 * extra row after them is a single cached footer whose spinner and text follow the state field. A
 * screen appends each page with addData and then calls setState; both call notifyDataSetChanged,
 * so the footer is rebound the next time the list draws it.
 */
package com.quararen.yum.laigao.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list adapters: rows come from getRealView, and one footer row after the data
 * shows the load-more state that the screen sets after each page.
 */
public abstract class ListBaseAdapter extends BaseAdapter {
    /** More pages can be loaded: the footer shows the loading text. */
    public static final int STATE_LOAD_MORE = 1;
    /** The last page was short: the footer says everything is loaded. */
    public static final int STATE_NO_MORE = 2;
    /** The page came back empty. */
    public static final int STATE_EMPTY_ITEM = 3;

    /**
     * Starts at STATE_LOAD_MORE, so a new adapter shows the loading spinner before the first page
     * arrives.
     */
    protected int state = STATE_LOAD_MORE;
    /**
     * Holds data rows only, so every position below its size is the same index in this list.
     */
    protected ArrayList<Object> _data = new ArrayList<Object>();
    /**
     * Created from the Context passed to the first getLayoutInflater call and reused after that.
     */
    private LayoutInflater mInflater;
    private View mFooterView;

    /**
     * Called only for positions below the data size, so subclasses may index _data directly.
     * convertView is null or a recycled data row, never the footer.
     */
    public abstract View getRealView(int position, View convertView, ViewGroup parent);

    /**
     * Whether the footer row gets the list background; lists drawn over their own background
     * return false.
     */
    protected boolean loadMoreHasBg() {
        return true;
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater;
    }

    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public int getState() {
        return state;
    }

    /** Copies the rows, since the JSON readers reuse the list they return. */
    public void addData(List<?> data) {
        // A null page still notifies, so passing null only refreshes the footer.
        if (data != null) {
            _data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeItem(Object obj) {
        _data.remove(obj);
        notifyDataSetChanged();
    }

    public void clear() {
        // state is left as it was, so the footer keeps whatever state was last set.
        _data.clear();
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return _data.size();
    }

    /** The data rows plus the footer row. */
    @Override
    public int getCount() {
        // Always one more than the data size, so an empty adapter still shows its footer. With 20
        // rows the count is 21: positions 0-19 are data and 20 is the footer.
        return _data.size() + 1;
    }

    /** Null for the footer row or any position outside the data. */
    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < _data.size()) {
            return _data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Marking the footer IGNORE_ITEM_VIEW_TYPE keeps ListView from recycling it into data
        // rows.
        return position < _data.size() ? 0 : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < _data.size()) {
            return getRealView(position, convertView, parent);
        }
        return getFooterView(parent);
    }

    /**
     * The footer carries no tag, so an adapter handed it back as a convertView builds a fresh row.
     */
    private View getFooterView(ViewGroup parent) {
        if (mFooterView == null) {
            mFooterView = getLayoutInflater(parent.getContext()).inflate(R.layout.list_base_adapter_footer, parent, false);
        }
        // This is checked on every bind, but a cleared background is never restored on the cached
        // view.
        if (!loadMoreHasBg()) {
            mFooterView.setBackgroundResource(0);
        }
        ProgressBar progress = (ProgressBar) mFooterView.findViewById(R.id.list_footer_progress);
        TextView text = (TextView) mFooterView.findViewById(R.id.list_footer_text);
        progress.setVisibility(state == STATE_LOAD_MORE ? View.VISIBLE : View.GONE);
        if (state == STATE_LOAD_MORE) {
            text.setText(R.string.list_footer_loading);
        } else if (state == STATE_EMPTY_ITEM && _data.isEmpty()) {
            text.setText(R.string.list_footer_empty);
        } else {
            text.setText(R.string.list_footer_no_more);
        }
        return mFooterView;
    }
}
