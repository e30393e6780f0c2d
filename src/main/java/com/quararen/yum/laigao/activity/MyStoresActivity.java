/*
 * Shows the signed-in user's stores as a pull-to-refresh list that loads page by page. Tapping a
 * row either opens that store's details or, when started with fromAddLive, lets the user pick a
 * goods item from that store and hands the item back to the caller. initView sets the adapter and
 * starts the page-1 load. requestData then gets a page on a background thread, from a per-user,
 * per-page cache or from the network, and passes it to getResult on the UI thread, which fills the
 * adapter and decides whether more pages can load. mState and mCurrentPage are shared by these
 * steps: each refresh or load-more sets them before calling requestData, and executeOnLoadFinish
 * puts mState back to STATE_NONE, which onLastItemVisible needs before it asks for another page.
 */
package com.quararen.yum.laigao.activity;

import android.app.Activity;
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
import com.quararen.yum.laigao.adapter.StoreAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.GoodsModle;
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
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message)
public class MyStoresActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {
    /**
     * Load phases kept in mState; any value other than STATE_NONE means a request is in flight, so
     * onLastItemVisible starts no other one.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    protected int mState = STATE_NONE;
    /**
     * Error-layout type captured in onDestroy; -1 means nothing was saved, and initView applies
     * any other value over the type it has just set.
     */
    protected int mStoreEmptyState = -1;
    /**
     * Page number that is sent to the server and appended to the cache key; refresh resets it to 1
     * and load-more increments it before requesting.
     */
    public int mCurrentPage = 1;

    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    protected ListBaseAdapter mAdapter;
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.btnAdd)
    protected TextView mBtnAdd;
    private boolean refresh;
    private String cacheKey;
    private boolean fromAddLive;

    @AfterInject
    public void init() {
        // A NOTICE extra makes the first load skip the cache; without it a cached page 1 may be
        // shown.
        refresh = false;
        if (getIntent().hasExtra("NOTICE")) {
            refresh = true;
        }
        // One key prefix per logged-in user, so users on the same device do not read each other's
        // cached pages; requestData appends "_" and the page number.
        cacheKey = "mystorelist_"+ App.instance().getLoginUid();
        // Set by a caller that wants a store picked; it changes the header, the item-click target
        // and the result handling.
        fromAddLive = getIntent().getBooleanExtra("fromAddLive", false);
    }

    @AfterViews
    public void initView() {
        mTitle.setText("我的店铺");
        mBtnAdd.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        // The invitation header is added only when not picking, which changes the header count
        // that onItemClick subtracts.
        if(!fromAddLive){
            View headView = LayoutInflater.from(this).inflate(R.layout.item_list_app,null);
            ImageView mIvIcon =(ImageView)headView.findViewById(R.id.iv_icon);
            TextView mTvName =(TextView)headView.findViewById(R.id.tv_name);
            TextView mTvContent =(TextView)headView.findViewById(R.id.tv_desc);
            mIvIcon.setImageResource(R.drawable.new_friends_icon);
            mTvName.setText("店铺邀请");
            mTvContent.setText("");
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    openActivity(MediaInviteActivity_.class, bundle, 0);
                }
            });
            mListView.getRefreshableView().addHeaderView(headView);
        }
        // An existing adapter keeps its rows and needs no reload; a new one triggers a page-1
        // load, and the loading indicator stays up until getResult hides it.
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
        return new StoreAdapter();
    }

    protected boolean requestDataIfViewCreated() {
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Reloads the list from page 1 from the network.
        if (getIntent().hasExtra("NOTICE")) {
            refresh = true;
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            requestData(refresh);
        }
    }

    @Override
    public void onDestroy() {
        // Saves the error layout's current type so that initView can apply it in place of the
        // loading state.
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroy();
    }

    /**
     * Runs off the UI thread. The cache is used only when it is readable and refresh is false.
     * Only non-empty pages are cached. On any exception getResult gets null.
     */
    @Background
    void requestData(boolean refresh) {
        try {
            List<MediaUnitModle> list = null;
            // Example: uid 42 and page 3 read "mystorelist_42_3"; the network branch writes to the
            // same key.
            if (App.instance().isReadDataCache(cacheKey+"_" + mCurrentPage)&& !refresh) {
                list = (List<MediaUnitModle>) App.instance().readObject(cacheKey+"_" + mCurrentPage);
            } else {
                String result;
                // Example: page 2 requests Url.MY_STORES + "&uid=42&page=2", so MY_STORES must
                // already carry a query string.
                result = HttpUtil.getByHttpClient(this, Url.MY_STORES + "&uid="+ App.instance().getLoginUid()+"&page="+mCurrentPage);
                list = MediaUnitListJson.instance(this).readJsonStoreModles(result);
                if (list.size() > 0) {
                    App.instance().saveObject((Serializable) list, cacheKey+"_" + mCurrentPage);
                }
            }
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    /**
     * Only a refresh clears the adapter, so load-more pages append. A null list (a failed request)
     * keeps the rows, ends the load and stops load-more until a refresh.
     */
    @UiThread
    void getResult(List<MediaUnitModle> list) {
        try {
            if (mState == STATE_REFRESH && list != null) {
                mAdapter.clear();
            }
            if (list != null) {
                mAdapter.addData(list);
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // An empty first page marks the adapter empty while the error layout stays hidden.
                if (list.size() == 0 && mState == STATE_REFRESH) {
                    mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                } else if (list.size() < TDevice.getPageSize()) {
                    if (mState == STATE_REFRESH) {
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                    } else {
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                    }
                } else {
                    mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
                }
                // Ends the pull animation and frees mState, so the next load-more can start.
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must run after every load, whether it succeeded or failed; otherwise mState stays busy and
     * onLastItemVisible never fetches again.
     */
    protected void executeOnLoadFinish() {
        mListView.onRefreshComplete();
        mState = STATE_NONE;
    }

    /**
     * Puts the whole Serializable model into the bundle under "mediaUnitModle" for the details
     * screen.
     */
    public void enterDetailActivity(MediaUnitModle mediaUnitModle) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mediaUnitModle", mediaUnitModle);
        openActivity(StoreDetailsActivity_.class, bundle, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // list positions include the header views
        MediaUnitModle mediaUnitModle = (MediaUnitModle) mAdapter.getItem(position
                - mListView.getRefreshableView().getHeaderViewsCount());
        if (mediaUnitModle != null) {
            // Pick mode opens goods search for this store with request code 1000, so its answer
            // arrives in onSearchGoodsResult.
            if(fromAddLive){
                Bundle bundle = new Bundle();
                bundle.putInt("shop_id", mediaUnitModle.getAppid());
                bundle.putBoolean("fromAddLive", true);
                openActivity(SearchGoodsActivity_.class, bundle, 1000);
            }else {
                enterDetailActivity(mediaUnitModle);
            }
        }
    }
    @OnActivityResult(1000)
    void onSearchGoodsResult(int resultCode, Intent data) {
        // Only the presence of data is checked, not resultCode. The picked goods item is passed on
        // to this activity's caller with RESULT_OK, and the activity closes, so the pick flows
        // back through both screens.
        if (data != null) {
            GoodsModle goodsModle=(GoodsModle)data.getSerializableExtra("goods");
            Intent mIntent = new Intent();
            mIntent.putExtra("goods", goodsModle);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        }
    }
    @Override
    public void onLastItemVisible() {
        // Both checks are needed: mState blocks overlapping requests, and the adapter state stops
        // paging after the last page or after a failure.
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            // Load-more pages always come from the network, though each non-empty one is still
            // cached.
            requestData(true);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh restarts at page 1 and bypasses the cache, and getResult then replaces
        // the rows.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(true);
    }
    @Click(R.id.btnAdd)
    void clickAdd() {
        openActivity(SearchStoresActivity_.class);
    }
}
