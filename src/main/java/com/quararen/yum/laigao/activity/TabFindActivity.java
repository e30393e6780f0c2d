/*
 * Hosts four fragment pages in a ViewPager, with a row of four radio-button tabs kept in step with
 * it. The fragment list is built in init before views are injected, and initView then hands it to
 * the pager adapter. Tapping tab i moves the pager to page i, and landing on a page checks the
 * matching tab through MyOnPageChangeListener. Back either closes a visible progress dialog or, on
 * a second press within three seconds, finishes the activity.
 */
package com.quararen.yum.laigao.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.MyOnClickListener;
import com.quararen.yum.laigao.adapter.NewsFragmentPagerAdapter;
import com.quararen.yum.laigao.fragment.NearbyFragment_;
import com.quararen.yum.laigao.fragment.StoreFragment_;
import com.quararen.yum.laigao.fragment.YmFragment_;
import com.quararen.yum.laigao.fragment.YmhFragment_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_find)
public class TabFindActivity extends BaseActivity {
    @ViewById(R.id.title)
    protected TextView mTitle;

    @ViewById(R.id.vPager)
    protected ViewPager mViewPager;

    @ViewById(R.id.tab_0)
    protected RadioButton mTab0;

    @ViewById(R.id.tab_1)
    protected RadioButton mTab1;

    @ViewById(R.id.tab_2)
    protected RadioButton mTab2;

    @ViewById(R.id.tab_3)
    protected RadioButton mTab3;

    /**
     * The page order is the tab order: indexes 0 to 3 must match tab_0 to tab_3, because the tab
     * click listeners and onPageSelected both use these positions.
     */
    private ArrayList<Fragment> fragments;

    @AfterInject
    public void init() {
        fragments = new ArrayList<Fragment>();
        fragments.add(getNearbyFragment());
        fragments.add(getYmFragment());
        fragments.add(getYmhFragment());
        fragments.add(getStoreFragment());
    }

    @AfterViews
    public void initView() {
        mTitle.setText("发现");
        // A failure while setting up the pager is printed and swallowed, so the title is set but
        // the pager may show no pages.
        try {
            initPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPager() {
        // Keeps up to two pages on each side of the current one alive. For example, on page 0,
        // pages 1 and 2 are kept and page 3 may be destroyed.
        mViewPager.setOffscreenPageLimit(2);
        NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(),
                fragments);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // 底部标签点击切换页面
        mTab0.setOnClickListener(new MyOnClickListener(0, mViewPager));
        mTab1.setOnClickListener(new MyOnClickListener(1, mViewPager));
        mTab2.setOnClickListener(new MyOnClickListener(2, mViewPager));
        mTab3.setOnClickListener(new MyOnClickListener(3, mViewPager));
    }

    // 动态改变标签图标的选中状态
    private void setRadioButtonCheck(boolean tab0Checked, boolean tab1Checked, boolean tab2Checked, boolean tab3Checked) {
        mTab0.setChecked(tab0Checked);
        mTab1.setChecked(tab1Checked);
        mTab2.setChecked(tab2Checked);
        mTab3.setChecked(tab3Checked);
    }

    public Fragment getNearbyFragment() {
        Fragment fmList = new NearbyFragment_();
        Bundle data = new Bundle();
        // The nearby and store fragments both get "liveid" 0 as an argument; the other two get no
        // arguments.
        data.putInt("liveid", 0);
        fmList.setArguments(data);
        return fmList;
    }

    public Fragment getYmFragment() {
        return new YmFragment_();
    }

    public Fragment getYmhFragment() {
        return new YmhFragment_();
    }

    public Fragment getStoreFragment() {
        Fragment fmList = new StoreFragment_();
        Bundle data = new Bundle();
        data.putInt("liveid", 0);
        fmList.setArguments(data);
        return fmList;
    }

    private double back_pressed;

    @Override
    public void onBackPressed() {
        System.out.println(isShow());
        // While isShow() reports true, back only closes the progress dialog and does not count
        // toward exiting.
        if (isShow()) {
            dismissProgressDialog();
        } else {
            // Every press here stores its time, and a press within 3000 ms of the previous one
            // exits. Presses at t=0 and t=2500 exit. Presses at t=0 and t=3500 only show the toast
            // again, because each press resets the timestamp. back_pressed starts at 0, so the
            // first press never exits.
            if (back_pressed + 3000 > System.currentTimeMillis()) {
                finish();
                super.onBackPressed();
            } else {
                Toast.makeText(this, getString(R.string.press_again_exit),
                        Toast.LENGTH_LONG).show();
            }
            back_pressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * ViewPager的页面切换监听器，切换页面同时动态改变图标状态,保持一致
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Only positions 0 to 3 change the tab state. Each one checks exactly one tab and unchecks
         * the other three.
         */
        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            switch (position) {
                case 0:
                    setRadioButtonCheck(true, false, false, false);
                    break;
                case 1:
                    setRadioButtonCheck(false, true, false, false);
                    break;
                case 2:
                    setRadioButtonCheck(false, false, true, false);
                    break;
                case 3:
                    setRadioButtonCheck(false, false, false, true);
                    break;
            }
        }
    }
}
