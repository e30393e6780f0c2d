/*
 * Searches users by keyword, one page at a time, and lets the caller pick one user or, in
 * multi-select mode, up to 10 users. A search click, a pull-to-refresh or reaching the end of the
 * list first sets mCurrentPage and mState. Then requestData runs off the UI thread: it reads the
 * page from the cache or fetches it from the server, and passes the list to getResult on the UI
 * thread. getResult fills the adapter and resets mState to STATE_NONE. A load-more only starts
 * when no load is pending, and picks go back to the caller through setResult.
 */
package com.quararen.yum.laigao.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.ReporterAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.Reporter;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ReporterJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.ReporterUtil;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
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

@EActivity(R.layout.activity_search)
public class SearchUserActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener {

	@ViewById(R.id.title)
	protected TextView mTitle;
	@ViewById(R.id.listview)
	protected PullToRefreshListView mListView;
	@ViewById(R.id.error_layout)
	protected EmptyLayout mErrorLayout;
	@ViewById(R.id.btnDone)
	protected TextView mBtnDone;

	@ViewById(R.id.ib_clear)
	protected ImageButton mIbClear;
	@ViewById(R.id.et_content)
	protected EditText mEtContent;
	@ViewById(R.id.ib_search)
	protected ImageButton mIbSearch;

	/**
	 * Tracks which load is pending: STATE_REFRESH replaces the adapter rows with the new page,
	 * STATE_LOADMORE appends the next page, and STATE_NONE means no load is in flight.
	 */
	protected static final int STATE_NONE = 0;
	protected static final int STATE_REFRESH = 1;
	protected static final int STATE_LOADMORE = 2;
	protected int mState = STATE_NONE;
	/**
	 * Holds the error layout type saved in onDestroy; -1 means nothing was saved, and any other
	 * value is applied again when initView builds a new adapter.
	 */
	protected int mStoreEmptyState = -1;

	/**
	 * Page number starting at 1, sent in the request URL and used in the cache key.
	 */
	public int mCurrentPage = 1;

	private String cacheKey;

	/**
	 * Static, so the selection outlives this instance; it is replaced from the intent only when
	 * the multSelect extra is present.
	 */
	public static List<Reporter> mSelectReporters;

	protected ListBaseAdapter mAdapter;

	public String keyword;

	private boolean multSelect = false;
	private boolean fromSelect;

	/**
	 * Reads the launch extras before the views are bound; row clicks do nothing unless fromSelect
	 * is true.
	 */
	@AfterInject
	public void init() {
		keyword = "";
		fromSelect = getIntent().getBooleanExtra("fromSelect", false);
		if (getIntent().hasExtra("multSelect")) {
			multSelect = getIntent().getBooleanExtra("multSelect", false);
			mSelectReporters = (List<Reporter>) getIntent().getSerializableExtra("mSelectReporters");
		}

		cacheKey = "userlist_";
	}

	@AfterViews
	public void initView() {
		mTitle.setText("查找用户");

		mEtContent.setHint("搜索用户");
		mEtContent.addTextChangedListener(mEtContentWatcher);

		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);

		// An adapter kept from earlier is only reattached; otherwise a new one is built and page 1
		// is requested at once, with the loading layout shown until getResult replaces it.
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

			if (mStoreEmptyState != -1)
				mErrorLayout.setErrorType(mStoreEmptyState);
		}
		
		// Only in multi-select mode is the done button shown, with the current selection count
		// filled into the text_done format.
		if (multSelect) {
			mBtnDone.setText(getResources().getString(
					R.string.text_done, mSelectReporters.size()));
			mBtnDone.setVisibility(View.VISIBLE);
		}
	}

	@Click(R.id.ib_clear)
	void clearSearch() {
		mEtContent.setText("");
	}

	/**
	 * The keyword is read only on click, not while typing, and the search restarts at page 1 so
	 * that getResult replaces the rows.
	 */
	@Click(R.id.ib_search)
	void clickSearch() {
		keyword = mEtContent.getText().toString();
		mCurrentPage = 1;
		mState = STATE_REFRESH;
		requestData(false);
	}
	
	@Click(R.id.btnDone)
	void doneClick() {
		// Returns the selection only when it holds 1 to 10 users; with an empty or larger list the
		// count error toast is shown and the screen stays open.
		if (mSelectReporters.size() > 0 && mSelectReporters.size() <= 10) {
			Intent intent = new Intent();
			intent.putExtra("selectUsers", (Serializable) mSelectReporters);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showShortToast(getString(R.string.hint_select_usercount_error));
		}
	}

	/**
	 * Shows the clear button only while the box holds text.
	 */
	private TextWatcher mEtContentWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mIbClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE
					: View.VISIBLE);
		}
	};

	protected ListBaseAdapter getListAdapter() {
		return new ReporterAdapter(multSelect);
	}

	/**
	 * Decides whether initView requests page 1 right away; here it always does.
	 */
	protected boolean requestDataIfViewCreated() {
		return true;
	}

	@Override
	public void onDestroy() {
		// Saves the error layout state so that initView can restore it through mStoreEmptyState.
		mStoreEmptyState = mErrorLayout.getErrorState();
		super.onDestroy();
	}

	@Background
	void requestData(boolean refresh) {
		// Builds one cache key per page and keyword, so page 2 with keyword "ab" gives
		// "userlist__2_ab".
		String key = cacheKey + "_" + mCurrentPage + "_" + keyword;
		try {
			List<Reporter> list;
			// The cache is read only when refresh is false; pull-to-refresh passes true and always
			// goes to the server.
			if (App.instance().isReadDataCache(key) && !refresh) {
				list = (List<Reporter>) App.instance().readObject(key);
			} else {
				String url = Url.USERLIST + "/page/" + mCurrentPage
						+ "/keyword/" + Uri.encode(keyword);
				String httpresult = HttpUtil.getByHttpClient(this, url);
				list = ReporterJson.instance(this).readJsonReporterModles(
						httpresult);
				// Only a non-empty first page is cached, so later pages are always fetched from
				// the server.
				if (list.size() > 0 && mCurrentPage == 1)
					App.instance().saveObject((Serializable) list, key);
			}

			getResult(list);
		} catch (Exception e) {
			e.printStackTrace();
			getResult(null);
		}
	}

	@UiThread
	void getResult(List<Reporter> list) {
		try {

			// Rows are cleared only when the refresh returned a list, so a failed refresh keeps
			// the old rows.
			if (mState == STATE_REFRESH && list != null) {
				mAdapter.clear();
			}

			// A null list adds nothing, but the load still ends.
			if (list != null) {
				mAdapter.addData(list);
				mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
				// The adapter state decides whether load-more may start. A page shorter than
				// TDevice.getPageSize() ends paging, for example a 7-row page when the page size
				// is 20. A full page sets STATE_LOAD_MORE, which onLastItemVisible requires.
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
	 * Stops the pull-to-refresh spinner and marks no load as pending; both result paths call this,
	 * so another load-more can start after each response.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表带有下拉刷新头部，位置需减一
		Reporter reporter = (Reporter) mAdapter.getItem(position - 1);
		if (reporter != null && fromSelect) {
			if (multSelect) {
				// Selection is matched by uid compared as a string, so tapping a user already in
				// the list removes it even when the list holds a different object for that user.
				List<String> selectReporterIds = ReporterUtil.getReporterIds(mSelectReporters);
				if (selectReporterIds.contains(String.valueOf(reporter.getUid()))) {
					mSelectReporters = ReporterUtil.deleteSelectReporter(mSelectReporters, reporter.getUid());
					((CheckBox) view.findViewById(R.id.cb_select)).setChecked(false);
				} else {
					// At most 10 users can be picked; an 11th tap shows the count error and leaves
					// the checkbox unchanged.
					if (mSelectReporters.size() >= 10) {
						showShortToast(getResources().getString(R.string.hint_select_usercount_error));
						return;
					}
					mSelectReporters.add(reporter);
					((CheckBox) view.findViewById(R.id.cb_select)).setChecked(true);
				}
				mBtnDone.setText(getResources().getString(
						R.string.text_done, mSelectReporters.size()));
			} else {
				// Single-select returns the tapped user at once under the "reporter" extra.
				Intent intent = new Intent();
				intent.putExtra("reporter", reporter);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onLastItemVisible() {
		// Loads the next page only when nothing is pending and the last response set
		// STATE_LOAD_MORE, so repeated end-of-list events during a load do nothing.
		if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
			mCurrentPage++;
			mState = STATE_LOADMORE;
			requestData(false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Passes true so that the refresh skips the cache.
		mCurrentPage = 1;
		mState = STATE_REFRESH;
		requestData(true);
	}
}
