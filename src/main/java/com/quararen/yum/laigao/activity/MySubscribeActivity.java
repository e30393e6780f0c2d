/*
 * Shows the media members that the signed-in user subscribes to as a pull-to-refresh list that
 * loads page by page, and opens a member's home page when a row is tapped. initView sets the
 * adapter and loads page 1. requestData reads a page from the per-user cache or from the network
 * on a background thread, and getResult fills the adapter on the UI thread and decides whether
 * more pages can load. mState blocks overlapping loads: it is set before each request and reset to
 * STATE_NONE by executeOnLoadFinish. Only pull-to-refresh forces the network; the first load and
 * load-more both accept cached pages.
 */
package com.quararen.yum.laigao.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.MediaMemberAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MediaMemberModle;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.MediaMemberListJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.TDevice;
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

@EActivity(R.layout.activity_message)
public class MySubscribeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {
    private static final String TAG = MySubscribeActivity.class.getSimpleName();
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    /**
     * A value other than STATE_NONE means a request is in flight; onLastItemVisible starts a load
     * only from STATE_NONE.
     */
    protected int mState = STATE_NONE;
    /**
     * Error-layout type saved by onDestroy; -1 means nothing was saved, and any other value
     * overrides the type initView sets.
     */
    protected int mStoreEmptyState = -1;
    public int mCurrentPage = 1;

    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    protected ListBaseAdapter mAdapter;
    @ViewById(R.id.title)
    protected TextView mTitle;
    private String cacheKey;

    protected ListBaseAdapter getListAdapter() {
        return new MediaMemberAdapter();
    }

    protected boolean requestDataIfViewCreated() {
        return true;
    }

    @AfterInject
    protected void init() {
        // Per-user prefix, so cached pages of different users never share a key.
        cacheKey = "mysubscribe_list_" + App.instance().getLoginUid();
    }

    @AfterViews
    protected void initView() {
        mTitle.setText("我的订阅");
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        // An existing adapter is reused without reloading; a new one shows the loading layout and
        // requests page 1.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter = getListAdapter();
            mListView.setAdapter(mAdapter);
            if (requestDataIfViewCreated()) {
                mCurrentPage = 1;
                mState = STATE_REFRESH;
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                // The first load may show a cached page 1 without contacting the server.
                requestData(false);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
            if (mStoreEmptyState != -1) {
                mErrorLayout.setErrorType(mStoreEmptyState);
            }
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

    @Override
    public void onDestroy() {
        // Keeps the error layout's type so initView can put it back over the loading state.
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroy();
    }

    @Background
    void requestData(boolean refresh) {
        // Example: uid 42, page 2 gives "mysubscribe_list_42_2".
        String key = cacheKey + "_" + mCurrentPage;
        try {
            List<MediaMemberModle> list = null;
            // Only non-empty pages are written, so an empty page is always refetched. On an
            // exception getResult gets null.
            if (App.instance().isReadDataCache(key) && !refresh) {
                list = (List<MediaMemberModle>) App.instance().readObject(key);
            } else {
                String result;
                // Example: page 2 requests Url.MYSUBSCRIBE + "/page/2"; the uid is absent from the
                // URL although it is part of the cache key.
                result = HttpUtil.getByHttpClient(this, Url.MYSUBSCRIBE + "/page/"+ mCurrentPage);
                list = MediaMemberListJson.instance(this).readJsonMediaMemberModles(result);
                if (list.size() > 0) {
                    App.instance().saveObject((Serializable) list, key);
                }
            }
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    @UiThread
    void getResult(List<MediaMemberModle> list) {
        try {
            // Only a refresh clears the adapter, so load-more pages append; a failed one keeps the
            // rows.
            if (mState == STATE_REFRESH && list != null) {
                mAdapter.clear();
            }
            if (list != null) {
                mAdapter.addData(list);
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // An empty first page shows the NODATA layout over the list, unlike the other
                // outcomes, which hide it.
                if (list.size() == 0 && mState == STATE_REFRESH) {
                    mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                    mErrorLayout.setErrorType(EmptyLayout.NODATA);
                } else if (list.size() < TDevice.getPageSize()) {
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
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                showShortToast(getString(R.string.tip_network_error));
                executeOnLoadFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after every outcome; skipping it would leave mState busy and stop all further paging.
     */
    protected void executeOnLoadFinish() {
        mListView.onRefreshComplete();
        mState = STATE_NONE;
    }

    public void enterDetailActivity(MediaMemberModle mediaMemberModle) {
        // Example: media uid 7 gives Url.MYHOME + "/7", which is opened with the member's name,
        // uid and face.
        String redirect_uri=Url.MYHOME + "/"+mediaMemberModle.getMedia_uid();
        UIHelper.showHomePageRedirect(this, mediaMemberModle.getMedia_name(), redirect_uri, mediaMemberModle.getMedia_uid(),mediaMemberModle.getFace());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // skip the pull-to-refresh header row
        MediaMemberModle mediaMemberModle = (MediaMemberModle) mAdapter.getItem(position - 1);
        if (mediaMemberModle != null) {
            enterDetailActivity(mediaMemberModle);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Paging needs an idle state and an adapter still in STATE_LOAD_MORE; a failure or a short
        // page turns paging off until a refresh.
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            // Load-more passes false, so a later page that is already cached is reused instead of
            // fetched again.
            requestData(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restarts at page 1 and forces a network fetch; getResult then clears the adapter before
        // adding the new rows.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(true);
    }
}
