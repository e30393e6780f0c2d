/*
 * Searches stores by keyword in a paged list. The search button, a pull-down or the first display
 * loads page 1, and reaching the last row loads the next page. requestData runs on a background
 * thread and either reads a cached page or queries the store list with the uid, the encoded
 * keyword and the page. The JSON is parsed into MediaUnitModle items, which getResult adds to the
 * adapter on the UI thread before executeOnLoadFinish resets mState. Tapping a row opens
 * StoreDetailsActivity_ with the selected item.
 */
package com.quararen.yum.laigao.activity;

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
import com.quararen.yum.laigao.adapter.StoreAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MediaUnitModle;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.MediaUnitListJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchStoresActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.et_content)
    protected EditText mEtContent;
    @ViewById(R.id.ib_clear)
    protected ImageButton mIbClear;
    @ViewById(R.id.ib_search)
    protected ImageButton mIbSearch;
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    /**
     * Tracks the load in flight. getResult uses it to clear rows or roll back the page, and
     * onLastItemVisible starts a load only while it is STATE_NONE.
     */
    protected int mState = STATE_NONE;
    protected ListBaseAdapter mAdapter;

    /**
     * -1 means no error-layout type has been saved by onDestroy.
     */
    protected int mStoreEmptyState = -1;

    private String cacheKey;

    /**
     * The 1-based page used in both the request and the cache key; a failed load-more lowers it
     * back.
     */
    public int mCurrentPage = 1;

    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    /**
     * Changes only when the search button is pressed; an empty string is sent as an empty keyword
     * parameter.
     */
    public String keyword;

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
    public void init(){
        keyword = "";
        // The prefix has no uid, so cached pages are shared across logins even though requests
        // send the uid.
        cacheKey = "storelist";
    }

    @AfterViews
    public void initView(){
        mTitle.setText("\u67e5\u627e\u5e97\u94fa");
        mEtContent.setHint("\u641c\u7d22\u5e97\u94fa");
        mEtContent.addTextChangedListener(mEtContentWatcher);

        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);

        // An existing adapter is reattached without a reload; otherwise a new adapter is created
        // and page 1 is requested with the loading layout shown.
        if(mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter = getListAdapter();
            mListView.setAdapter(mAdapter);
            if(requestDataIfViewCreated()) {
                mCurrentPage = 1;
                mState = STATE_REFRESH;
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestData(false);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
            // A type saved by onDestroy overrides whatever layout was set just above.
            if(mStoreEmptyState != -1) {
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
    public void onDestroy() {
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroy();
    }

    @Background
    void requestData(boolean refresh) {
        try {
            List<MediaUnitModle> list;
            // For page 3 and keyword "shoes", the key is storelist_3_shoes. A refresh skips this
            // read but still writes the new result under the same key.
            if (App.instance().isReadDataCache(cacheKey+"_"+mCurrentPage + "_" + keyword) && !refresh) {
                list = (List<MediaUnitModle>) App.instance().readObject(cacheKey+"_"+mCurrentPage+"_"+keyword);
            } else {
                // URLEncoder form-encodes the keyword as UTF-8, and the checked exception it
                // declares is caught below with every other failure.
                String url = Url.STORELIST + "&uid="+ App.instance().getLoginUid()+"&keyword="+URLEncoder.encode(keyword, "UTF-8")+"&page="+mCurrentPage;
                String json = HttpUtil.getByHttpClient(this, url);
                // Stores are parsed into the same MediaUnitModle type that the media-unit search
                // uses, which lets enterDetailActivity pass them on unchanged.
                list = MediaUnitListJson.instance(this).readJsonStoreModles(json);
                // Empty results are not cached, so requesting that page again always goes to the
                // network.
                if (list.size() > 0) {
                    App.instance().saveObject((Serializable) list, cacheKey+"_"+mCurrentPage + "_" + keyword);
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
    void getResult(List<MediaUnitModle> list) {
        try {
            // Old rows are dropped only when a refresh actually returns a list.
            if(mState == STATE_REFRESH && list != null) {
                mAdapter.clear();
            }
            if (list != null) {
                mAdapter.addData(list);
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // With a page size of 20: an empty refresh shows the no-data layout, 7 items marks
                // the end of the list, and 20 items allows another load-more.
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
     * Called on both success and failure, so onLastItemVisible can start the next load and the
     * pull-down indicator stops.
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
     * Passes the whole item as a Serializable under "mediaUnitModle" to StoreDetailsActivity_,
     * with request code 0.
     */
    public void enterDetailActivity(MediaUnitModle _MediaUnitModle){
        Bundle b = new Bundle();
        b.putSerializable("mediaUnitModle",_MediaUnitModle);
        SearchStoresActivity.this.openActivity(StoreDetailsActivity_.class,b,0);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The pull-to-refresh header occupies position 0
        MediaUnitModle _MediaUnitModle = (MediaUnitModle)mAdapter.getItem(position - 1);
        if(_MediaUnitModle == null)
            return;
        enterDetailActivity(_MediaUnitModle);
    }
    @Override
    public void onLastItemVisible() {
        // Starts the next page only when no load is running and the adapter's last result was a
        // full page.
        if(mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            requestData(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reloads page 1 with refresh set to true, bypassing the cache read.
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
        // Submits the typed text as the keyword and loads page 1; this load may be served from the
        // cache.
        keyword = mEtContent.getText().toString();
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(false);
    }
}
