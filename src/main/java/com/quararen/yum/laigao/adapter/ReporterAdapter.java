/*
 * Shows Reporter entries from the inherited _data list as ReporterItemView rows, reusing tagged
 * recycled rows. A multi-select flag is passed to every row.
 */
package com.quararen.yum.laigao.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.Reporter;
import com.quararen.yum.laigao.view.ReporterItemView;
import com.quararen.yum.laigao.view.ReporterItemView_;

/**
 * 记者列表适配器.
 */

public class ReporterAdapter extends ListBaseAdapter {

    /**
     * Defaults to single selection. It can only be set through the constructor, so it stays fixed
     * for the adapter's lifetime.
     */
    private boolean multSelect = false;

    public ReporterAdapter(){

    }

    public ReporterAdapter(boolean multSelect){
        this.multSelect = multSelect;
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        ReporterItemView reporterItemView;
        // A missing tag means the view cannot be reused, so a new item view is built and tagged.
        if (convertView == null || convertView.getTag() == null) {
            reporterItemView = ReporterItemView_.build(parent.getContext());
            convertView = reporterItemView;
            convertView.setTag(reporterItemView);
        } else {
            reporterItemView = (ReporterItemView) convertView.getTag();
        }

        // Every element of _data must be a Reporter for this cast to succeed.
        Reporter reporter = (Reporter) _data.get(position);
        reporterItemView.setTexts(reporter, multSelect);
        return convertView;
    }

}
