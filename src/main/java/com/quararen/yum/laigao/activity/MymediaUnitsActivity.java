/*
 * Shows the logged-in user's media units in a paged pull-to-refresh list, with a fixed header row
 * that opens the media invitation screen and an add button that opens media search. Loads follow
 * one path: a caller sets mCurrentPage and mState, requestData gets the page in the background,
 * and getResult merges it on the UI thread before executeOnLoadFinish returns mState to
 * STATE_NONE. Pages are cached per user and page number. The cache is read only when requestData
 * gets false, which happens only on the first load of an activity started without a NOTICE extra.
 */
package com.quararen.yum.laigao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.MediaUnitAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MediaUnitModle;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.MediaUnitListJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message)
public class MymediaUnitsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    protected int mState = STATE_NONE;
    protected int mStoreEmptyState = -1;
    public int mCurrentPage = 1;

    private boolean refresh;
    /**
     * Cache key prefix built from the login uid in init. requestData appends the page number, so
     * user 7's page 2 is stored as mymedialist_7_2.
     */
    private String cacheKey;

    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.btnAdd)
    protected TextView mBtnAdd;
    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;

    protected ListBaseAdapter mAdapter;

    @AfterInject
    public void init() {
        refresh = false;
        if (getIntent().hasExtra("NOTICE"))
            refresh = true;
        cacheKey = "mymedialist_" + App.instance().getLoginUid();
    }

    @AfterViews
    public void initView() {
        mTitle.setText("我的媒体");
        mBtnAdd.setVisibility(View.VISIBLE);

        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        // The invitation row is added as a list header with its own click listener. Together with
        // the pull-to-refresh header, it shifts adapter positions by two in onItemClick.
        View headView = LayoutInflater.from(this).inflate(R.layout.item_list_app,
                null);
        ImageView mIvIcon = (ImageView) headView.findViewById(R.id.iv_icon);
        TextView mTvName = (TextView) headView.findViewById(R.id.tv_name);
        TextView mTvContent = (TextView) headView.findViewById(R.id.tv_desc);
        mIvIcon.setImageResource(R.drawable.new_friends_icon);
        mTvName.setText("媒体邀请");
        mTvContent.setText("");
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MediaInviteActivity_.class);
            }
        });
        mListView.getRefreshableView().addHeaderView(headView);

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

    protected ListBaseAdapter getListAdapter() {
        return new MediaUnitAdapter();
    }

    protected boolean requestDataIfViewCreated() {
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
        // Saves the error-layout state, which initView reapplies whenever it is not -1.
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroy();
    }

    @Background
    void requestData(boolean refresh) {
        try {
            List<MediaUnitModle> list = null;
            // The cache is used only when App reports the page key readable and refresh is false.
            // Otherwise the page is fetched over the network with the uid and page number in the
            // query.
            if (App.instance().isReadDataCache(cacheKey + "_" + mCurrentPage)
                    && !refresh) {
                list = (List<MediaUnitModle>) App.instance().readObject(cacheKey + "_" + mCurrentPage);
            } else {
                String result = HttpUtil.getByHttpClient(this, Url.MY_MEDIAUNITS +
                        "&uid=" + App.instance().getLoginUid() + "&page=" + mCurrentPage);
                list = MediaUnitListJson.instance(this)
                        .readJsonMediaUnitModles(result);
                // Only non-empty pages are cached, so an empty page is fetched again next time
                // instead of being read back from the cache.
                if (list.size() > 0)
                    App.instance().saveObject((Serializable) list, cacheKey + "_" + mCurrentPage);
            }
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether from the request, the parsing or the cache read, becomes a
            // null list, which getResult reports as a network error.
            getResult(null);
        }
    }

    @UiThread
    void getResult(List<MediaUnitModle> list) {
        try {
            if (mState == STATE_REFRESH && list != null) {
                mAdapter.clear();
            }

            if (list != null) {
                mAdapter.addData(list);

                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // An empty first page sets only the adapter's empty-item state and leaves the
                // error layout hidden; the live list shows its no-data layout in the same case.
                if (list.size() == 0 && mState == STATE_REFRESH) {
                    mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                } else if (list.size() < TDevice.getPageSize()) {
                    if (mState == STATE_REFRESH)
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                    else
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                } else
                    mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
                executeOnLoadFinish();
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // On failure the existing rows stay, and load-more stops until the next refresh.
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 进入媒体详情
     */
    public void enterDetailActivity(MediaUnitModle mediaUnitModle) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mediaUnitModle", mediaUnitModle);
        openActivity(MediaUnitDetailsActivity_.class, bundle, 0);
    }

    /**
     * 点击列表中的媒体进入详情（跳过下拉头和邀请头两项）
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 2 maps to adapter item 0.
        MediaUnitModle mediaUnitModle = (MediaUnitModle) mAdapter.getItem(position - 2);
        if (mediaUnitModle != null) {
            enterDetailActivity(mediaUnitModle);
        }
    }

    /**
     * 到底线监听器
     */
    @Override
    public void onLastItemVisible() {
        // Load-more always passes true, so pages after the first are always fetched over the
        // network and never read from the cache.
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            requestData(true);
        }
    }

    /**
     * 刷新监听器
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down also passes true, so it always refetches page 1 and caches it again when it is
        // non-empty.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(true);
    }

    @Click(R.id.btnAdd)
    void clickAdd() {
        // The add button opens media search rather than a create form.
        openActivity(SearchMediaUnitsActivity_.class);
    }
}
