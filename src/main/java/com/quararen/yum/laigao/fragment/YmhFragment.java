/*
 * Shows a paged, searchable list of media units fetched with type=2 and opens their detail screen
 * on tap. Pull-to-refresh, search edits and reaching the list's end set mCurrentPage and mState,
 * then call requestData. requestData takes the page from the per-user cache or the server and
 * passes the rows to getResult. getResult clears or extends the adapter, sets its paging state and
 * calls executeOnLoadFinish, which puts mState back to STATE_NONE so another page can start.
 * Failures show only as a toast.
 */
package com.quararen.yum.laigao.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.activity.MediaUnitDetailsActivity_;
import com.quararen.yum.laigao.adapter.MediaUnitAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MediaUnitModle;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.MediaUnitListJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.TDevice;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Paged media list (type=2 in the request) with a search header; requestData runs in the
 * background, one request after another, and getResult on the UI thread, each reading mState,
 * mCurrentPage and keyword when it runs.
 */
@EFragment(R.layout.layout_listview)
public class YmhFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener,View.OnClickListener {


    /**
     * mState values: idle, reloading page 1 to replace the rows, and fetching the next page to
     * append.
     */
    protected static final int STATE_NONE = 0;

    protected static final int STATE_REFRESH = 1;

    protected static final int STATE_LOADMORE = 2;
    /**
     * Cache key prefix built in init from the login uid, so cached pages stay per user.
     */
    private String cacheKey;
    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    /**
     * Search text for requests; init starts it empty and the search watcher replaces it on each
     * edit.
     */
    public String keyword;
    ///搜索栏
    private View headSearchView;
    private ImageView mIvClear;
    private EditText mEtSearch;
    protected ListBaseAdapter mAdapter;
    protected int mState = STATE_NONE;
    /**
     * One-based page number, part of both the request and the cache key.
     */
    public int mCurrentPage = 1;
    /**
     * Each edit, the clear button's included, restarts at page 1 with refresh set, so search
     * results never come from the cache.
     */
    private TextWatcher mSearchWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            keyword = s.toString();
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            requestData(true);
        }
    };
    /**
     * Creates the adapter once; later views reattach the same one.
     */
    protected ListBaseAdapter getListAdapter() {
        return new MediaUnitAdapter();
    }

    /**
     * Hook that lets initView start the first load; false leaves the list empty.
     */
    protected boolean requestDataIfViewCreated() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @AfterInject
    protected void init() {
        keyword = "";
        // For uid 42 this gives "medialist_2_42".
        cacheKey = "medialist_2_" + App.instance().getLoginUid();
    }

    @AfterViews
    protected void initView() {
        // Inflated with no parent so the list view can add it as a header row.
        headSearchView = LayoutInflater.from(getMyActivity()).inflate(R.layout.header_search_view, null);
        mEtSearch = (EditText) headSearchView.findViewById(R.id.et_search);
        mIvClear = (ImageView) headSearchView.findViewById(R.id.iv_clear_search);
        mEtSearch.addTextChangedListener(mSearchWatcher);
        mIvClear.setOnClickListener(this);
        // The header is added before setAdapter, the order older ListView versions need.
        mListView.getRefreshableView().addHeaderView(headSearchView);

        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnLastItemVisibleListener(this);
        // A kept adapter still has its rows, so a recreated view shows them without a new request.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter = getListAdapter();
            mListView.setAdapter(mAdapter);
            if (requestDataIfViewCreated()) {
                mCurrentPage = 1;
                mState = STATE_REFRESH;
                // refresh is false, so a cached first page appears without a network call.
                requestData(false);
            }
        }
    }

    /**
     * Calls with the serial id "medialist_2" run one after another; other serial ids are not held
     * by this queue.
     */
    @Background(serial = "medialist_2")
    void requestData(boolean refresh) {

        // For uid 42, page 3 and keyword "tea" this is "medialist_2_42_3_tea", so each page of each search is
        // cached apart.
        String cacheKeyPage = cacheKey + "_" + mCurrentPage+"_"+keyword;
        // The server is asked when this key has no usable cache entry or when refresh forces it;
        // otherwise the cached list is read.
        try {
            List<MediaUnitModle> list = null;
            if (!App.instance().isReadDataCache(cacheKeyPage) || refresh) {
                // The keyword is URL-encoded as UTF-8, so "a b" is sent as "a+b".
                String path = Url.MEDIAUNIT_LIST + "&type=2&uid="+App.instance().getLoginUid()+"&keyword="+URLEncoder.encode(String.valueOf(keyword), "UTF-8")+"&page="+mCurrentPage;
                String json = HttpUtil.getByHttpClient(getActivity(), path);
                list = MediaUnitListJson.instance(getActivity()).readJsonMediaUnitModles(json);
                // Empty pages are left out of the cache, so a repeat request hits the server; a
                // null list throws here and goes to the catch.
                if (list.size() > 0) {
                    App.instance().saveObject((Serializable) list, cacheKeyPage);
                }
            } else {
                list = (List<MediaUnitModle>) App.instance().readObject(cacheKeyPage);
            }
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            // Network, parse and cache-read failures all arrive at getResult as null and show the
            // network error toast.
            getResult(null);
        }


    }

    @UiThread
    void getResult(List<MediaUnitModle> list) {

        try {
            // Only a refresh replaces the rows; a load-more appends to them. A later search whose
            // result comes after an earlier one set the state back to none replaces them too.
            if (mState != STATE_LOADMORE) {
                mAdapter.clear();
            }
            if (list != null) {
                mAdapter.addData(list);
                // An empty page during load-more is not treated as an empty list; it reaches the
                // short-page branch and ends paging.
                if (list.size() == 0 && mState != STATE_LOADMORE) {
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
            } else {
                Toast.makeText(getActivity(), R.string.tip_network_error, Toast.LENGTH_SHORT).show();
                // A failed load-more asks for the same page on the next scroll.
                if (mState == STATE_LOADMORE) {
                    mCurrentPage--;
                }
            }
            // Reached after success and failure alike, so the indicator stops and mState returns
            // to idle.
            executeOnLoadFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the pull-to-refresh animation and restores the idle state that onLastItemVisible
     * requires.
     */
    protected void executeOnLoadFinish() {
        mListView.onRefreshComplete();
        mState = STATE_NONE;
    }

    public void enterDetailActivity(MediaUnitModle mediaUnitModle) {
        // The tapped item goes to the detail screen under the key "mediaUnitModle".
        Intent intent = new Intent(getActivity(), MediaUnitDetailsActivity_.class);
        intent.putExtra("mediaUnitModle", mediaUnitModle);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the search header, so with one header row position 3 is adapter item
        // 2.
        MediaUnitModle mediaUnitModle = (MediaUnitModle) mAdapter.getItem(position - mListView.getRefreshableView().getHeaderViewsCount());
        if (mediaUnitModle != null)
            enterDetailActivity(mediaUnitModle);
    }

    @Override
    public void onLastItemVisible() {
        // Fetches the next page only when idle and the last page was full, so scrolling mid-load
        // or past the final page does nothing.
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            requestData(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh returns to page 1 and bypasses the cache.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_clear_search:
                // Emptying the field fires the search watcher, which reloads page 1 with no
                // keyword.
                mEtSearch.setText("");
                break;
        }
    }
}
