/*
 * Shows a searchable, paged list of nearby live items. The search button, a pull-down and the
 * first display each load page 1, and reaching the last row loads the next page. Each load runs
 * requestData on a background thread, which either reads a cached page or builds a request URL
 * from the stored coordinates, page number and keyword. It then passes the list to getResult on
 * the UI thread, which fills the adapter, sets its footer state and the error layout, and calls
 * executeOnLoadFinish to reset mState. mState, mCurrentPage and keyword are shared by all these
 * steps, so every entry point sets them before it calls requestData.
 */
package com.quararen.yum.laigao.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.NewsAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.NewsListJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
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

@EActivity(R.layout.activity_main)
public class SearchLiveActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.et_content)
    protected EditText mEtContent;
    @ViewById(R.id.btnAdd)
    protected TextView mBtnAdd;
    @ViewById(R.id.ib_clear)
    protected ImageButton mIbClear;
    @ViewById(R.id.ib_search)
    protected ImageButton mIbSearch;
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    /**
     * Records which kind of load is in flight. getResult reads it to decide whether to clear rows
     * or roll back the page, and onLastItemVisible starts a load only while it is STATE_NONE.
     */
    protected int mState = STATE_NONE;
    protected ListBaseAdapter mAdapter;

    /**
     * -1 means no error-layout type has been saved; onDestroy stores the layout's current state
     * here.
     */
    protected int mStoreEmptyState = -1;

    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;

    /**
     * The 1-based page number sent with each request and used in each cache key. onLastItemVisible
     * raises it, and a failed load-more lowers it again.
     */
    public int mCurrentPage = 1;

    /**
     * Changes only when the search button is pressed, so typing alone does not change what is
     * loaded; an empty string is sent as an empty keyword path segment.
     */
    public String keyword;

    /**
     * The prefix of every per-page cache key. requestData replaces it with a location-specific
     * prefix once both coordinates are stored.
     */
    private String cacheKey;

    /**
     * Shows the clear button only while the search field contains text.
     */
    private TextWatcher mEtContentWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIbClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    @AfterInject
    public void init() {
        // Runs before initView, so the first requestData call already has a non-null keyword and
        // cacheKey.
        keyword = "";
        cacheKey = "searchlivelist_";
    }

    @AfterViews
    public void initView() {
        mTitle.setText("\u5468\u8fb9\u76f4\u64ad");
        mEtContent.addTextChangedListener(mEtContentWatcher);

        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);

        // An existing adapter is only reattached, with no reload. Otherwise a new adapter is
        // created and page 1 is requested while the loading layout is shown.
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
                requestData(false);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
            // A type stored by onDestroy overrides the loading or hidden layout that was just set.
            if (mStoreEmptyState != -1) {
                mErrorLayout.setErrorType(mStoreEmptyState);
            }
        }
    }

    protected ListBaseAdapter getListAdapter() {
        return new NewsAdapter();
    }

    /**
     * Returning false creates the adapter without an initial load and hides the error layout.
     */
    protected boolean requestDataIfViewCreated() {
        return true;
    }

    @Override
    public void onDestroy() {
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroy();
    }
    @Background
    void requestData(boolean refresh) {
        // Stays empty when either coordinate is missing, so the URL then has no latitude/longitude
        // segments and the cache key keeps the plain prefix.
        String locationParams = "";
        // Narrow the search to the stored location when one is known
        if(!StringUtils.isEmpty(App.getVal("KEY_XPOINT", ""))&&!StringUtils.isEmpty(App.getVal("KEY_YPOINT", ""))){
            cacheKey = "searchlivelist_" + App.getVal("KEY_XPOINT", "")+App.getVal("KEY_YPOINT", "");
            locationParams = "/latitude/"+App.getVal("KEY_XPOINT", "")+"/longitude/"+App.getVal("KEY_YPOINT", "");
        }
        try {
            List<NewsModle> list;
            // With coordinates "30.1" and "120.2", page 2 and keyword "tea", the key is
            // searchlivelist_30.1120.2_2_tea. A refresh skips the cached read but still overwrites
            // that entry afterwards.
            if (App.instance().isReadDataCache(cacheKey + "_" + mCurrentPage + "_" + keyword) && !refresh) {
                list = (List<NewsModle>) App.instance().readObject(cacheKey + "_" + mCurrentPage+"_"+keyword);
            } else {
                // Uri.encode escapes the keyword so that spaces or slashes cannot split the path
                // segments.
                String url = Url.NEARBYLIVE+locationParams+"/page/" + mCurrentPage+"/keyword/"+Uri.encode(keyword);
                String json = HttpUtil.getByHttpClient(this, url);
                list = NewsListJson.instance(this).readJsonNewsModles(json);
                // Empty results are not cached, so a later request for that page goes to the
                // network again.
                if (list.size() > 0) {
                    App.instance().saveObject((Serializable) list, cacheKey + "_" + mCurrentPage+"_"+keyword);
                }
            }
            getResult(list);
        } catch (Exception e) {
            // The exception is logged and a null list ends the load in getResult.
            e.printStackTrace();
            getResult(null);
        }
    }

    @UiThread
    void getResult(List<NewsModle> list) {
        try {
            // Only a successful refresh clears the old rows; a failed refresh leaves the current
            // list in place.
            if (mState == STATE_REFRESH && list != null) {
                mAdapter.clear();
            }
            // A null list adds nothing, but the load still ends.
            if (list != null) {
                mAdapter.addData(list);
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // With a page size of 20: 0 items on a refresh shows the no-data layout, 7 items
                // marks the end of the list, and 20 items allows another load-more.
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
                // A failed request keeps the rows shown and ends the load; a failed load-more asks
                // for the same page again next time.
                if (mState == STATE_LOADMORE) {
                    mCurrentPage--;
                }
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                showShortToast(getString(R.string.tip_network_error));
                executeOnLoadFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after every load, whether it succeeded or failed, because onLastItemVisible ignores
     * the list end until mState is back to STATE_NONE.
     */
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
     * Passes the item's docid as live_id and fromHtml as true to LiveActivity_, with request code
     * 0.
     */
    public void enterDetailActivity(NewsModle newsModle) {
        Bundle b = new Bundle();
        b.putBoolean("fromHtml",true);
        b.putInt("live_id",newsModle.getDocid());
        SearchLiveActivity.this.openActivity(LiveActivity_.class, b, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The pull-to-refresh header occupies position 0
        NewsModle _newsModle = (NewsModle) mAdapter.getItem(position - 1);
        if (_newsModle == null)
            return;
        enterDetailActivity(_newsModle);
    }

    @Override
    public void onLastItemVisible() {
        // The two checks prevent a second page request while one is running, and stop paging once
        // the adapter reports no more items or an empty list.
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            requestData(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down reloads page 1 with refresh set to true, which bypasses the cache read.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(true);
    }

    @Click(R.id.ib_clear)
    void clearSearch(){
        mEtContent.setText("");
    }

    @Click(R.id.ib_search)
    void clickSearch(){
        // The typed text becomes the new keyword and page 1 is loaded; unlike a pull-down, this
        // load may be served from the cache.
        keyword = mEtContent.getText().toString();
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(false);
    }
}
