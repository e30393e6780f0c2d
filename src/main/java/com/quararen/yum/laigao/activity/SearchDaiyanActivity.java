/*
 * Searches nearby endorsement entries by keyword in a pull-to-refresh list and opens
 * DaiyanActivity_ with the entry's docid when a row is tapped. Each load sets mCurrentPage and
 * mState on the UI thread. Then requestData runs in the background against Url.NEARBYLIVE, always
 * with an is_daiyan/1 segment, reads a cached page or fetches and caches one, and passes the list
 * to getResult on the UI thread. getResult updates the adapter, its footer state and the error
 * layout, then returns mState to STATE_NONE so the next scroll-triggered page can load.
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
public class SearchDaiyanActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener {

	/**
	 * Values of mState: NONE means no request is running, REFRESH means the result replaces the
	 * rows, and LOADMORE means it is appended.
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
	 * Created on first initView and reused if initView runs again while it is set.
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
	 * -1 means no saved state. onDestroy fills it in, and initView applies it after its own choice
	 * of layout state.
	 */
	protected int mStoreEmptyState = -1;

	/**
	 * Page sent with the next request, starting at 1. A failed load-more takes one back so the
	 * same page is asked for again.
	 */
	public int mCurrentPage = 1;
	/**
	 * Current search text. It goes into both the URL and the cache key, so each keyword gets its
	 * own cached pages.
	 */
	public String keyword;

	/**
	 * Runs before views are injected, so cacheKey is ready before initView's first call to
	 * requestData.
	 */
	@AfterInject
	public void init(){
		keyword="";
		cacheKey = "searchdaiyanlist_";
	}
	@AfterViews
	public void initView() {
		mTitle.setText("周边代言");
		mEtContent.addTextChangedListener(mEtContentWatcher);
		
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		

		// A set adapter means the list already has data, so the error layout is just hidden.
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
				// The first load uses the cache when it can, since refresh is false.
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
		// Saves the error layout's state into mStoreEmptyState for initView.
		mStoreEmptyState = mErrorLayout.getErrorState();
		super.onDestroy();
	}

	/**
	 * Key prefix for cached pages, assigned in init.
	 */
	private String cacheKey;

	/**
	 * Background work that builds the URL and cache key from the stored points, the page and the
	 * keyword. Example: points 30.5 and 114.3, page 1 and keyword cafe give the URL NEARBYLIVE +
	 * /is_daiyan/1/latitude/30.5/longitude/114.3/page/1/keyword/cafe and the key
	 * searchdaiyanlist_30.5114.3_1_cafe.
	 */
	@Background
	void requestData(boolean refresh) {
		// The is_daiyan/1 segment is always sent, and the location segments are appended after it.
		String lURLParams = "/is_daiyan/1";
		// the cache key is per location, without growing on every request
		String listCacheKey = cacheKey;
		// The location is added only when both stored points are non-empty.
		if (!StringUtils.isEmpty(App.getVal("KEY_XPOINT", "")) && !StringUtils.isEmpty(App.getVal("KEY_YPOINT", ""))) {
			listCacheKey += App.getVal("KEY_XPOINT", "") +  App.getVal("KEY_YPOINT", "");
			lURLParams += "/latitude/" + App.getVal("KEY_XPOINT", "") + "/longitude/" +  App.getVal("KEY_YPOINT", "");
		}
		try {
			List<NewsModle> list = null;
			// The cache is consulted only when refresh is false and isReadDataCache allows it for
			// this exact key.
			if (App.instance().isReadDataCache(listCacheKey + "_" + mCurrentPage + "_" + keyword)
					&& !refresh) {
				list = (List<NewsModle>) App.instance().readObject(listCacheKey + "_" + mCurrentPage + "_" + keyword);
			} else {
				// Uri.encode keeps spaces and slashes in the keyword from breaking the path.
				String url = Url.NEARBYLIVE + lURLParams + "/page/" + mCurrentPage + "/keyword/" + Uri.encode(keyword);
				String datas = HttpUtil.getByHttpClient(SearchDaiyanActivity.this,
						url);
				list = NewsListJson.instance(SearchDaiyanActivity.this).readJsonNewsModles(datas);
				// Empty pages are not cached, and a null list from the parser throws here, so the
				// catch passes null on.
				if (list.size() > 0)
					App.instance().saveObject((Serializable) list, listCacheKey
							+ "_" + mCurrentPage + "_" + keyword);
			}
			// Any exception hands getResult a null list, which ends the load.
			getResult(list);
		} catch (Exception e) {
			e.printStackTrace();
			getResult(null);
		}
	}

	/**
	 * Chooses the footer state by comparing the page to TDevice.getPageSize(). Example: with a
	 * size of 15, 15 rows leave more to load, 4 rows end paging, and 0 rows on a refresh show the
	 * no-data view with an empty-item footer.
	 */
	@UiThread
	void getResult(List<NewsModle> list) {
		try {
			// The clear waits for a non-null result, and only a refresh clears.
			if (mState == STATE_REFRESH && list != null) {
				mAdapter.clear();
			}
			if (list != null) {
				mAdapter.addData(list);

				mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

				// Zero rows on a load-more count as a short page and set STATE_NO_MORE instead of
				// the no-data view.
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
				// Resetting mState to NONE lets load-more run again.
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
			// Only logged, so on an exception mState stays as it was because executeOnLoadFinish
			// did not run.
			e.printStackTrace();
		}
	}

	/**
	 * Ends the pull-to-refresh animation and sets mState to idle.
	 */
	protected void executeOnLoadFinish() {
		mListView.onRefreshComplete();
		mState = STATE_NONE;
	}

	/**
	 * The clear button is visible exactly while the field is non-empty.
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
	 * A new search reads the field, resets to page 1 and marks a refresh, but may still be served
	 * from the cache because it passes false.
	 */
	@Click(R.id.ib_search)
	void clickSearch() {
		keyword = mEtContent.getText().toString();
		mCurrentPage = 1;
		mState = STATE_REFRESH;
		requestData(false);
	}

	/**
	 * Passes the row's docid as live_id with fromHtml set to true; nothing else from the row goes
	 * to the next screen.
	 */
	public void enterDetailActivity(NewsModle newsinfo) {
		Bundle b = new Bundle();
		b.putBoolean("fromHtml",true);
		b.putInt("live_id", newsinfo.getDocid());
		
		openActivity(DaiyanActivity_.class, b, 0);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view,
			int position, long id) {
		// The adapter index is the list position minus one, so tapping list position 3 opens
		// adapter item 2.
		NewsModle newsinfo = (NewsModle) mAdapter.getItem(position - 1);
		if (newsinfo != null) {
			enterDetailActivity(newsinfo);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Both conditions keep loads from stacking: no request may be running, and the last page
		// must have been full.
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
		// Always goes to the network for page 1, because refresh is true.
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
