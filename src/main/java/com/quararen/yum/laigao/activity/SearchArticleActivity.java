/*
 * Searches nearby articles by keyword and shows them page by page in a pull-to-refresh list,
 * opening DetailsActivity_ when a row is tapped. Each load first sets mCurrentPage and mState on
 * the UI thread. Then requestData runs in the background, reads a cached page or fetches and
 * caches one, and passes the list to getResult on the UI thread. getResult fills the adapter, sets
 * the adapter's footer state and the error layout, and returns mState to STATE_NONE.
 * Pull-to-refresh, the search button and scrolling to the last row all start loads, but scrolling
 * only starts one while no load is running.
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
public class SearchArticleActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener {

	/**
	 * Load states kept in mState: NONE is idle, REFRESH replaces the adapter's rows with page 1,
	 * and LOADMORE appends the next page.
	 */
	protected static final int STATE_NONE = 0;
	protected static final int STATE_REFRESH = 1;
	protected static final int STATE_LOADMORE = 2;
	@ViewById(R.id.error_layout)
	protected EmptyLayout mErrorLayout;
	@ViewById(R.id.title)
	protected TextView mTitle;
	@ViewById(R.id.btnAdd)
	protected TextView mBtnAdd;
	/**
	 * Built once in initView; if it is already set, initView only reattaches it to the list.
	 */
	protected ListBaseAdapter mAdapter;

	protected int mState = STATE_NONE;
	@ViewById(R.id.listview)
	protected PullToRefreshListView mListView;
	@ViewById(R.id.et_content)
	protected EditText mEtContent;
	@ViewById(R.id.ib_clear)
	protected ImageButton mIbClear;
	@ViewById(R.id.ib_search)
	protected ImageButton mIbSearch;

	/**
	 * Error-layout state saved in onDestroy. -1 means nothing is saved; any other value overrides
	 * the loading state that initView sets.
	 */
	protected int mStoreEmptyState = -1;

	/**
	 * 1-based number of the page to request. Load-more raises it before the request, and a failed
	 * load-more lowers it again.
	 */
	public int mCurrentPage = 1;
	/**
	 * Search text used in every request and in each cache key. It is empty until the search button
	 * is pressed, so the first load sends an empty keyword segment.
	 */
	public String keyword;

	/**
	 * Runs before the views are bound, so keyword and cacheKey are set before initView starts the
	 * first request.
	 */
	@AfterInject
	public void init(){
		keyword="";
		cacheKey = "searcharticlelist_";
	}
	@AfterViews
	public void initView() {
		mTitle.setText("周边好稿");
		mEtContent.addTextChangedListener(mEtContentWatcher);
		
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		

		// On first creation there is no adapter yet, so this branch builds one, shows the loading
		// view and requests page 1.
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
				// Passing false lets a cached page 1 for the current location and keyword be shown
				// without a network call.
				requestData(false);
			} else {
				mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
			}
			if (mStoreEmptyState != -1) {
				mErrorLayout.setErrorType(mStoreEmptyState);
			}
		}
	}

	protected ListBaseAdapter getListAdapter() {
		return new NewsAdapter();
	}

	protected boolean requestDataIfViewCreated() {
		return true;
	}

	@Override
	public void onDestroy() {
		// Keeps the layout's current state in this field so initView can reapply it.
		mStoreEmptyState = mErrorLayout.getErrorState();
		super.onDestroy();
	}

	private String cacheKey;

	/**
	 * Runs off the UI thread and reads mCurrentPage and keyword as they are when it runs. Example:
	 * prefix searcharticlelist_, points 30.5 and 114.3, page 2 and keyword tea give the key
	 * searcharticlelist_30.5114.3_2_tea and the URL NEARBYARTICLE +
	 * /latitude/30.5/longitude/114.3/page/2/keyword/tea.
	 */
	@Background
	void requestData(boolean refresh) {
		String lURLParams = "";
		// the cache key is per location, without growing on every request
		String listCacheKey = cacheKey;
		// Both stored points must be non-empty; otherwise neither the key nor the URL carries a
		// location.
		if (!StringUtils.isEmpty(App.getVal("KEY_XPOINT", "")) && !StringUtils.isEmpty(App.getVal("KEY_YPOINT", ""))) {
			listCacheKey += App.getVal("KEY_XPOINT", "") +  App.getVal("KEY_YPOINT", "");
			lURLParams += "/latitude/" + App.getVal("KEY_XPOINT", "") + "/longitude/" +  App.getVal("KEY_YPOINT", "");
		}
		try {
			List<NewsModle> list = null;
			// A refresh always skips the cache; other loads use a stored page when isReadDataCache
			// allows it.
			if (App.instance().isReadDataCache(listCacheKey + "_" + mCurrentPage + "_" + keyword)
					&& !refresh) {
				list = (List<NewsModle>) App.instance().readObject(listCacheKey + "_" + mCurrentPage + "_" + keyword);
			} else {
				// Uri.encode percent-encodes spaces and slashes, so the keyword stays inside its
				// own path segment.
				String url = Url.NEARBYARTICLE + lURLParams + "/page/" + mCurrentPage + "/keyword/" + Uri.encode(keyword);
				String datas = HttpUtil.getByHttpClient(SearchArticleActivity.this,
						url);
				list = NewsListJson.instance(SearchArticleActivity.this).readJsonNewsModles(datas);
				// Only non-empty pages are cached, so an empty result is fetched again next time.
				// A null list from the parser throws here and goes to the catch.
				if (list.size() > 0)
					App.instance().saveObject((Serializable) list, listCacheKey
							+ "_" + mCurrentPage + "_" + keyword);
			}
			// An exception above hands getResult a null list, which ends the load.
			getResult(list);
		} catch (Exception e) {
			e.printStackTrace();
			getResult(null);
		}
	}

	/**
	 * Runs on the UI thread and picks the footer state from the page size. Example: with a page
	 * size of 20, a page of 20 rows sets STATE_LOAD_MORE, 7 rows set STATE_NO_MORE, and 0 rows on
	 * a refresh show the no-data view.
	 */
	@UiThread
	void getResult(List<NewsModle> list) {
		try {
			// Only a refresh clears rows, and only after a list has arrived; a load-more appends
			// to the rows already shown.
			if (mState == STATE_REFRESH && list != null) {
				mAdapter.clear();
			}
			if (list != null) {
				mAdapter.addData(list);

				mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

				// An empty page during load-more falls through to the size check and ends paging
				// with STATE_NO_MORE.
				if (list.size() == 0 && mState == STATE_REFRESH) {
					mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
					mErrorLayout.setErrorType(EmptyLayout.NODATA);
				} else {
					if (list.size() < TDevice.getPageSize()) {
						if (mState == STATE_REFRESH) {
							mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
						} else {
							mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
						}
					} else {
						mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
					}
				}
				// Resets mState to NONE, which re-enables load-more.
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
			// Exceptions are only logged, so executeOnLoadFinish is skipped and mState keeps its
			// value.
			e.printStackTrace();
		}
	}

	/**
	 * Stops the pull-to-refresh indicator and marks the activity idle; both result branches end
	 * here.
	 */
	protected void executeOnLoadFinish() {
		mListView.onRefreshComplete();
		mState = STATE_NONE;
	}

	/**
	 * Shows the clear button only while the field has text.
	 */
	private TextWatcher mEtContentWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mIbClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE
					: View.VISIBLE);
		}
	};

	@Click(R.id.ib_clear)
	void clearSearch() {
		mEtContent.setText("");
	}

	/**
	 * Starts a new search from page 1. It passes false, so a page already cached for this keyword
	 * and location is reused, and old rows stay until the result arrives.
	 */
	@Click(R.id.ib_search)
	void clickSearch() {
		keyword = mEtContent.getText().toString();
		mCurrentPage = 1;
		mState = STATE_REFRESH;
		requestData(false);
	}

	public void enterDetailActivity(NewsModle newsinfo) {
		Bundle b = new Bundle();
		b.putSerializable("newsModle", newsinfo);
		openActivity(DetailsActivity_.class, b, 0);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view,
			int position, long id) {
		// Subtracts one from the list position to get the adapter index, so list position 1 reads
		// adapter item 0.
		NewsModle newsinfo = (NewsModle) mAdapter.getItem(position - 1);
		if (newsinfo != null) {
			enterDetailActivity(newsinfo);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Starts only while idle and only when the last page was full, which keeps loads from
		// overlapping. The page number rises before the request, so requestData sees the new
		// number.
		if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
			mCurrentPage++;
			mState = STATE_LOADMORE;
			requestData(false);
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mCurrentPage = 1;
		mState = STATE_REFRESH;
		// Passing true forces page 1 to come from the network instead of the cache.
		requestData(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
