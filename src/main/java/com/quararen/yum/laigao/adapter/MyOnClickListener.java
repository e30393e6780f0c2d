/*
 * Stores a page index and a pager. Every click, from whatever view, calls setCurrentItem with that
 * index, which the pager clamps to its page range.
 */
package com.quararen.yum.laigao.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A tab's click listener: shows its page in the pager.
 */
public class MyOnClickListener implements View.OnClickListener {
    private final int index;
    private final ViewPager viewPager;

    public MyOnClickListener(int index, ViewPager viewPager) {
        this.index = index;
        this.viewPager = viewPager;
    }

    @Override
    public void onClick(View v) {
        viewPager.setCurrentItem(index);
    }
}
