/*
 * Shows a paged, pull-to-refresh list of hot items and opens a detail screen for a tapped item,
 * chosen by the item's type. A page is loaded by requestData on a background thread, which reads a
 * per-user, per-page cache or fetches from the server, then hands the list to getResult on the UI
 * thread. mState and mCurrentPage are shared by every trigger: pull-to-refresh and a successful
 * update broadcast reload page 1 as STATE_REFRESH, reaching the last row loads the next page as
 * STATE_LOADMORE, and executeOnLoadFinish returns to STATE_NONE. init runs before initView, so
 * cacheKey is set before the first load.
 */
package com.quararen.yum.laigao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.HotAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.HotModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.HotListJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hot)
public class TabHotActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener {
    /**
     * Load states. STATE_NONE means no load is in flight; onLastItemVisible starts a load only
     * from this state.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    protected int mState = STATE_NONE;
    /**
     * -1 means no saved state. onDestroy stores the error layout's state here, and initView
     * reapplies it when it builds a new adapter.
     */
    protected int mStoreEmptyState = -1;
    protected ListBaseAdapter mAdapter;
    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    @ViewById(R.id.title)
    protected TextView mTitle;
    /**
     * 1-based page number, appended to both the request URL and the cache key.
     */
    public int mCurrentPage = 1;
    private RefreshReceiver refreshReceiver;
    @AfterInject
    public void init(){
        // On a LIVE_LIST_UPDATE broadcast whose Result is OK, the receiver reloads page 1 and
        // bypasses the cache.
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.longsun.yum.laigao.action.LIVE_LIST_UPDATE");
        // Only the app's own broadcasts reach it (UIHelper sends them to this package); before API 33
        // the sender needs the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter, UIHelper.PERMISSION_BROADCAST, null);
        }
        // For uid 42 the key is "hotlist_42", and requestData adds the page, giving "hotlist_42_3"
        // for page 3.
        cacheKey = "hotlist_" + App.instance().getLoginUid();
    }

    @AfterViews
    public void initView(){
        mTitle.setText("热点");
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);

        if (mAdapter != null) {
            // look for instance state value first
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter = getListAdapter();
            mListView.setAdapter(mAdapter);
            // Always true here. A subclass can return false to skip the first load, leaving the
            // error layout hidden.
            if (requestDataIfViewCreated()) {
                // first request data
                mCurrentPage = 1;
                mState = STATE_REFRESH;
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestData(false);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
            // A saved state overrides the loading or hidden state set just above.
            if (mStoreEmptyState != -1)
                mErrorLayout.setErrorType(mStoreEmptyState);
        }
    }

    @Override
    public void onDestroy() {
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroy();
    }

    protected ListBaseAdapter getListAdapter() {
        return new HotAdapter();
    }

    protected boolean requestDataIfViewCreated() {
        return true;
    }

    /**
     * Runs off the UI thread. The cache is used if it is under 1000*60*60 = 3,600,000 ms old,
     * unless refresh is true. Exceptions are printed and getResult gets a null list.
     */
    @Background
    void requestData(boolean refresh) {
        try {
            String key = cacheKey + "_" + mCurrentPage;
            List<HotModle> list;
            // With refresh true the server is always asked, even when a cache entry under an hour
            // old exists.
            if(App.instance().isExistDataCache(key,1000*60*60) && !refresh){
                list = (List<HotModle>) App.instance().readObject(cacheKey + "_" + mCurrentPage);
            }else{

                String result = HttpUtil.getByHttpClient(this, Url.HOTLIST + "/page/"+mCurrentPage);
                list = HotListJson.instance(this).readJsonHotModles(result);
                // Empty pages are not cached, so an empty page is fetched again next time.
                if(list.size()>0){
                    App.instance().saveObject((Serializable)list,cacheKey + "_" + mCurrentPage);
                }
            }
            getResult(list);

        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    @UiThread
    void getResult(List<HotModle> list){
        try{
            // Old rows are cleared only on a refresh that returned a list, so a failed refresh
            // leaves them shown.
            if (mState == STATE_REFRESH && list != null) {
                mAdapter.clear();
            }
            // A null list adds nothing, but the load still ends.
            if(list != null){
                mAdapter.addData(list);
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // A full page is taken to be 20 rows. On refresh, 0 rows shows the no-data layout;
                // 7 rows sets NO_MORE; 20 rows sets LOAD_MORE, which allows onLastItemVisible to
                // fetch the next page. A load-more page with 0 rows also sets NO_MORE.
                if (list.size() == 0 && mState == STATE_REFRESH) {
                    mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                    mErrorLayout.setErrorType(EmptyLayout.NODATA);
                } else if (list.size() < 20) {
                    // 完全加载
                    if (mState == STATE_REFRESH) {
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                    } else {
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                    }
                } else {
                    mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
                }
                executeOnLoadFinish();
            } else {
                // A failed request keeps the rows shown and ends the load; a failed load-more asks
                // for the same page again next time.
                if (mState == STATE_LOADMORE) {
                    mCurrentPage--;
                }
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                showShortToast(getString(R.string.tip_network_error));
                executeOnLoadFinish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 完成刷新
     */
    protected void executeOnLoadFinish() {
        // Hides the pull-to-refresh header and returns to STATE_NONE, which lets the next
        // load-more start.
        mListView.onRefreshComplete();
        mState = STATE_NONE;
    }

    /**
     * Types 2, 4 and 5 pass the id as an int under "live_id", with 4 opening DaiyanActivity_ and 2
     * and 5 opening LiveActivity_. Type 1 passes the id as a string under "article_id". Any other
     * type opens nothing.
     */
    public void enterDetailActivity(HotModle hotModle){
        if(hotModle.getType() == 1){
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromHtml", true);
            bundle.putString("article_id", String.valueOf(hotModle.getId()));
            openActivity(DetailsActivity_.class,bundle,0);
        }else if(hotModle.getType() == 2){
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromHtml", true);
            bundle.putInt("live_id", hotModle.getId());
            openActivity(LiveActivity_.class,bundle,0);
        }else if(hotModle.getType() == 3){
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromHtml", true);
            bundle.putInt("interview_id", hotModle.getId());
            openActivity(InterviewActivity_.class,bundle,0);
        }else if(hotModle.getType() == 4){
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromHtml", true);
            bundle.putInt("live_id", hotModle.getId());
            openActivity(DaiyanActivity_.class,bundle,0);
        }else if(hotModle.getType() == 5){
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromHtml", true);
            bundle.putInt("live_id", hotModle.getId());
            openActivity(LiveActivity_.class,bundle,0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts the position back by one to account for the list's leading header row.
        HotModle hotModle = (HotModle) mAdapter.getItem(position - 1);
        if (hotModle == null)
            return;
        enterDetailActivity(hotModle);
    }

    @Override
    public void onLastItemVisible() {
        // Both checks are needed: the first prevents a second load while one is in flight, and the
        // second stops loading past the last page.
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            // The page is advanced before the request; if the load fails, getResult steps it back.
            mCurrentPage++;
            mState = STATE_LOADMORE;
            requestData(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(true);
    }

    /**
     * Time of the previous back press in ms, initially 0.
     */
    private double back_pressed;
    private String cacheKey;
    @Override
    public void onBackPressed() {
        System.out.println(isShow());
        if(isShow()){
            dismissProgressDialog();
        }else{
            // If back was pressed at 10,000 ms, a press at 12,500 is under 13,000 and finishes the
            // activity. A press at 14,000 shows the toast again and becomes the new reference
            // time. While a progress dialog is showing, back only dismisses it.
            if(back_pressed + 3000 > System.currentTimeMillis()){
                finish();
                super.onBackPressed();
            }else{
                Toast.makeText(this, getString(R.string.press_again_exit), Toast.LENGTH_LONG).show();
            }
            back_pressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    public class RefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("RefreshReceiver", "daole111");
            // Only MSG_WHAT 1 is handled, and only when RESULT is a Result. Other messages or a
            // missing extra are ignored.
            int what = intent.getIntExtra("MSG_WHAT", 0);
            switch (what) {
                case 1:
                    if (!(intent.getSerializableExtra("RESULT") instanceof Result)) {
                        break;
                    }
                    Result res = (Result) intent.getSerializableExtra("RESULT");
                    if(res.OK()){
                        // This resets the same state as onRefresh, but the reload still runs
                        // through requestData's background thread.
                        mCurrentPage = 1;
                        mState = STATE_REFRESH;
                        requestData(true);
                    }else{
                        showShortToast(res.getErrorMessage());
                    }
                    break;
            }

        }

    }
}
