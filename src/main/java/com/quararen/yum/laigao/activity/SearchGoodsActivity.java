/*
 * Searches the goods of one shop by keyword in a pull-to-refresh list. A tapped row either goes
 * back to the caller as a result or opens in a browser. The shop id and the fromAddLive flag come
 * from the launching intent in init, before initView starts the first load. Each load sets
 * mCurrentPage and mState. Then requestData fetches or reads a cached page in the background and
 * hands it to getResult on the UI thread, which fills the adapter, sets the footer state and
 * returns mState to STATE_NONE.
 */
package com.quararen.yum.laigao.activity;

import android.content.Intent;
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
import com.quararen.yum.laigao.adapter.GoodsAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.GoodsModle;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.GoodsListJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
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
public class SearchGoodsActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener{

	/**
	 * mState values: NONE is idle, REFRESH replaces rows with page 1, and LOADMORE appends the
	 * next page.
	 */
	protected static final int STATE_NONE = 0;
	protected static final int STATE_REFRESH = 1;
	protected static final int STATE_LOADMORE = 2;
	@ViewById(R.id.error_layout)
	protected EmptyLayout mErrorLayout;
	@ViewById(R.id.title)
	protected TextView mTitle;
	/**
	 * Created once in initView; later initView calls only reattach it.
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
	 * -1 means unset; otherwise it holds the error-layout state saved by onDestroy, and initView
	 * reapplies it.
	 */
	protected int mStoreEmptyState = -1;
	/**
	 * When true, a tapped item goes back to the caller instead of opening in a browser.
	 */
	private boolean fromAddLive;
	/**
	 * From the shop_id intent extra, defaulting to 0. It is sent as shopid and becomes part of the
	 * cache prefix.
	 */
	private int shop_id;

	/**
	 * 1-based page of the next request.
	 */
	public int mCurrentPage = 1;
	/**
	 * Search text. It starts empty, so the first load lists the shop's goods with an empty
	 * keyword.
	 */
	public String keyword;

	/**
	 * Runs before views are bound and reads the intent, so shop_id and cacheKey are in place for
	 * the first request.
	 */
	@AfterInject
	public void init(){
		keyword="";
		shop_id = this.getIntent().getIntExtra("shop_id", 0);
		fromAddLive = this.getIntent().getBooleanExtra("fromAddLive", false);
		cacheKey = "goodslist_" + shop_id;
	}
	@AfterViews
	public void initView() {
		mTitle.setText("查找商品");
		mEtContent.setHint("搜索商品");
		mEtContent.addTextChangedListener(mEtContentWatcher);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		

		// With no adapter yet, this branch builds a GoodsAdapter, shows loading and asks for page
		// 1.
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
			if (mStoreEmptyState != -1) {
				mErrorLayout.setErrorType(mStoreEmptyState);
			}
		}
	}

	protected ListBaseAdapter getListAdapter() {
		return new GoodsAdapter();
	}

	protected boolean requestDataIfViewCreated() {
		return true;
	}

	@Override
	public void onDestroy() {
		// Saves the error-layout state for initView to restore.
		mStoreEmptyState = mErrorLayout.getErrorState();
		super.onDestroy();
	}

	private String cacheKey;

	/**
	 * Background load keyed by shop, page and keyword. Example: shop 12, page 3 and keyword red
	 * cup give the key goodslist_12_3_red cup and a URL ending &shopid=12&keyword=red+cup&page=3.
	 */
	@Background
	void requestData(boolean refresh) {

		try {
			List<GoodsModle> list = null;
			// A refresh skips the cache; otherwise a stored page is used when isReadDataCache
			// allows it.
			if (App.instance().isReadDataCache(cacheKey + "_" + mCurrentPage + "_" + keyword)
					&& !refresh) {
				list = (List<GoodsModle>) App.instance().readObject(cacheKey + "_" + mCurrentPage + "_" + keyword);
			} else {
				// URLEncoder encodes as form data, so spaces become + and & or = in the keyword
				// cannot start a new parameter.
				String url = Url.GOODSLIST + "&shopid=" + shop_id +"&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + mCurrentPage;
				String datas = HttpUtil.getByHttpClient(SearchGoodsActivity.this,
						url);
				list = GoodsListJson.instance(SearchGoodsActivity.this).readJsonGoodsListModles(datas);
				// Only non-empty pages are stored; a null list from the parser throws here and the
				// catch reports null.
				if (list.size() > 0)
					App.instance().saveObject((Serializable) list, cacheKey
							+ "_" + mCurrentPage + "_" + keyword);
			}
			// An exception hands getResult a null list, which ends the load.
			getResult(list);
		} catch (Exception e) {
			e.printStackTrace();
			getResult(null);
		}
	}

	/**
	 * Sets the footer state by page size. Example: with a page size of 10, 10 goods keep load-more
	 * on, 6 end it, and 0 on a refresh show the no-data view.
	 */
	@UiThread
	void getResult(List<GoodsModle> list) {
		try {
			// Only a refresh clears existing rows, and only once a result exists.
			if (mState == STATE_REFRESH && list != null) {
				mAdapter.clear();
			}
			if (list != null) {
				mAdapter.addData(list);

				mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

				// An empty load-more page is treated as a short page and only sets STATE_NO_MORE.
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
				// Back to NONE, so load-more can fire again.
				executeOnLoadFinish();
			} else {
				// A failed request keeps the rows shown and ends the load; a failed load-more asks
				// for the same page again next time.
				if (mState == STATE_LOADMORE) {
					// Undoes the increment from onLastItemVisible so the same page is requested
					// again.
					mCurrentPage--;
				}
				mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
				showShortToast(getString(R.string.tip_network_error));
				executeOnLoadFinish();
			}
		} catch (Exception e) {
			// Only logs, so on an exception executeOnLoadFinish does not run and mState keeps its
			// value.
			e.printStackTrace();
		}
	}

	/**
	 * Stops the refresh indicator and returns mState to idle so load-more can fire.
	 */
	protected void executeOnLoadFinish() {
		mListView.onRefreshComplete();
		mState = STATE_NONE;
	}

	/**
	 * Hides the clear button whenever the field is empty.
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
	 * Runs a new search from page 1 without forcing the network, so cached pages for this shop and
	 * keyword are reused.
	 */
	@Click(R.id.ib_search)
	void clickSearch() {
		keyword = mEtContent.getText().toString();
		mCurrentPage = 1;
		mState = STATE_REFRESH;
		requestData(false);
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
	public void onItemClick(final AdapterView<?> parent, View view,
							int position, long id) {
		// The list position is shifted down by one to index the adapter, so position 1 reads item
		// 0.
		GoodsModle goods = (GoodsModle) mAdapter.getItem(position - 1);
		if (goods != null) {
			// Returns the picked goods under the goods extra with RESULT_OK, then closes this
			// screen.
			if (fromAddLive){
				// hand the picked goods back to the calling screen
				Intent intent = new Intent();
				intent.putExtra("goods", goods);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				
				// Opens the product page in a browser, with the goods id appended to the link.
				UIHelper.openBrowser(view.getContext(), "http://shop.example/wap/tmpl/product_detail.html?goods_id="+goods.getGoodsId());
			}
		
			
			
		}
	}
	
	@Override
	public void onLastItemVisible() {
		// Fetches the next page only when nothing is loading and the last page was full; the page
		// number rises first, so the request uses it.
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
		// true forces page 1 from the network.
		requestData(true);
	}
}
