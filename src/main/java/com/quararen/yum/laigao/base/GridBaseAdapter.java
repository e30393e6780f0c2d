/*
 * Keeps grid items in _data. getCount and getItem read the list, and getView passes each cell to
 * the subclass's getRealView. Item ids are plain positions, so they change when items move.
 */
package com.quararen.yum.laigao.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the grid adapters: every cell comes from getRealView over _data.
 */
public abstract class GridBaseAdapter extends BaseAdapter {
    /**
     * Starts empty; subclasses fill and read it directly, and getCount follows its size.
     */
    protected ArrayList<Object> _data = new ArrayList<Object>();

    public abstract View getRealView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRealView(position, convertView, parent);
    }
}
