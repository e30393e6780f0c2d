package com.quararen.yum.laigao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.MsgAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MsgModle;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.MsgListJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Paged list of the logged-in user's messages. It uses the same cache, page and state handling as
 * the invite list, and taps go to enterDetailActivity.
 */
@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        AdapterView.OnItemClickListener {

    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    private String cacheKey;
    private boolean refresh;

    /**
     * Only STATE_NONE lets onLastItemVisible start a new page; executeOnLoadFinish resets it after
     * each answer or failure.
     */
    protected int mState = STATE_NONE;
    /**
     * -1 means no saved state; onDestroy records the layout's state for initView to reapply.
     */
    protected int mStoreEmptyState = -1;
    public int mCurrentPage = 1;

    protected ListBaseAdapter mAdapter;

    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;

    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;

    @ViewById(R.id.title)
    protected TextView mTitle;

    protected ListBaseAdapter getListAdapter() {
        return new MsgAdapter();
    }

    protected boolean requestDataIfViewCreated() {
        return true;
    }

    @AfterInject
    public void init() {
        refresh = false;
        // A "NOTICE" extra makes the first load skip the page cache.
        if (getIntent().hasExtra("NOTICE")) {
            refresh = true;
        }
        // Per-user key; each page is cached under it plus "_" and the page number, e.g. uid 42,
        // page 3 gives "msglist_42_3".
        cacheKey = "msglist_" + App.instance().getLoginUid();
    }

    @AfterViews
    public void initView() {

        mTitle.setText("消息列表");

        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);

        // An adapter that already exists is reattached without reloading data.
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
                requestData(refresh);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
            if (mStoreEmptyState != -1) {
                mErrorLayout.setErrorType(mStoreEmptyState);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent sees the new extras.
        setIntent(intent);
        if (getIntent().hasExtra("NOTICE")) {
            refresh = true;
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            requestData(refresh);
        }
    }

    @Override
    public void onDestroy() {
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroy();
    }

    @Background
    void requestData(boolean refresh) {
        try {
            List<MsgModle> list = null;
            // The cache is used only when refresh is false; otherwise the page is fetched from the
            // server.
            if (App.instance().isReadDataCache(
                    cacheKey + "_" + mCurrentPage)
                    && !refresh) {
                list = (List<MsgModle>) App.instance()
                        .readObject(cacheKey + "_" + mCurrentPage);
            } else {
                String result = HttpUtil.getByHttpClient(MessageActivity.this,
                        Url.MSGURL + "/page/" + mCurrentPage);

                list = MsgListJson.instance(MessageActivity.this).readJsonMsgModles(result);

                // Empty pages are never cached, so they are always fetched again.
                if (list.size() > 0) {
                    App.instance().saveObject((Serializable) list,
                            cacheKey + "_" + mCurrentPage);
                }
            }
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    @UiThread
    void getResult(List<MsgModle> list) {
        try {
            // A refresh clears old rows so the first page replaces them instead of being appended;
            // a failed refresh keeps them.
            if (mState == STATE_REFRESH && list != null) {
                mAdapter.clear();
            }
            if (list != null) {
                mAdapter.addData(list);
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // Adapter state 1, the only state that allows load-more, requires a full page of
                // at least TDevice.getPageSize() rows.
                if (list.size() == 0
                        && mState == STATE_REFRESH) {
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

    protected void executeOnLoadFinish() {
        mListView.onRefreshComplete();
        mState = STATE_NONE;
    }

    public void enterDetailActivity(MsgModle msgModle) {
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The offset of one is there because the pull-to-refresh list adds a header row at
        // position 0.
        MsgModle msgModle = (MsgModle) mAdapter.getItem(position-1);
        if (msgModle != null) {
            enterDetailActivity(msgModle);
        }
    }

    @Override
    public void onLastItemVisible() {
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            // Setting mState before the request blocks repeated last-item events while a page is
            // loading.
            mState = STATE_LOADMORE;
            requestData(true);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull restarts at page 1, and requestData(true) bypasses the cache.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(true);
    }
}
