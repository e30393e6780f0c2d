/*
 * Serves a caller-owned list of views as pager pages. instantiateItem attaches the view at a
 * position and returns it as the page key, isViewFromObject matches by identity, and destroyItem
 * detaches it again.
 */
package com.quararen.yum.laigao.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the views of the given list, read afresh on every notifyDataSetChanged.
 */
public class MyViewPagerAdapter extends PagerAdapter {
    private final List<View> views;

    public MyViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is added as it is, so it must have no parent at this point; destroyItem
        // removing it first is what keeps this true.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Every page is rebuilt after a change, since the list may hold new views. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
