/*
 * Feeds a caller-owned list of fragments to a ViewPager. FragmentPagerAdapter keeps every fragment
 * it has created in the FragmentManager and only detaches pages that move off screen.
 */
package com.quararen.yum.laigao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the given fragments, in order.
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the manager holds no fragment for this position yet. After that the
        // stored fragment is reused, so later changes to the list do not replace pages already
        // created.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
