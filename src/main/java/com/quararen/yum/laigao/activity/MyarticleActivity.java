/*
 * Shows the signed-in user's own articles as a paged, searchable, pull-to-refresh list, and lets
 * each row be edited, deleted or shared. Every load begins on the UI thread by setting
 * mCurrentPage and mState. requestData then fetches that page on a background thread, and
 * getResult applies it on the UI thread. A refresh replaces the rows and a load-more appends them.
 * The adapter state set from each result decides whether reaching the end of the list may fetch
 * the next page. Deletes pass through a confirm dialog, a background post and onDelResult.
 */
package com.quararen.yum.laigao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.ArticleAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.NewsListJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.view.empty.EmptyLayout;
import com.quararen.yum.laigao.wedget.Share;
import com.umeng.socialize.media.UMImage;

import java.net.URLEncoder;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_main)
public class MyarticleActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemLongClickListener, ArticleAdapter.OnClickListener {

	/**
	 * Load phase kept in mState. STATE_NONE means idle, and getResult uses STATE_REFRESH to decide
	 * whether the old rows are cleared.
	 */
	protected static final int STATE_NONE = 0;
	protected static final int STATE_REFRESH = 1;
	protected static final int STATE_LOADMORE = 2;

	@ViewById(R.id.title)
	protected TextView mTitle;
	@ViewById(R.id.btnAdd)
	protected TextView mBtnAdd;

	@ViewById(R.id.et_content)
	protected EditText mEtContent;

	@ViewById(R.id.ib_clear)
	protected ImageButton mIbClear;
	
	@ViewById(R.id.ib_search)
	protected ImageButton mIbSearch;

	@ViewById(R.id.listview)
	protected PullToRefreshListView mListView;

	@ViewById(R.id.error_layout)
	protected EmptyLayout mErrorLayout;

	protected ListBaseAdapter mAdapter;

	protected int mState = STATE_NONE;
	/**
	 * Error-layout state copied in onDestroy and reapplied in initView when it is not -1; -1 means
	 * nothing was stored.
	 */
	protected int mStoreEmptyState = -1;
	/**
	 * Page number sent to the server, starting at 1. Refresh, search and the receiver reset it to
	 * 1, and each load-more raises it by one.
	 */
	public int mCurrentPage = 1;

	/**
	 * Search term sent with every page request. It is empty until a search runs, and it is kept
	 * for later pages and refreshes.
	 */
	public String keyword;
	private RefreshReceiver refreshReceiver;
	
	/**
	 * Runs before the views are bound, so the keyword is set and the receiver is registered before
	 * the first request; onDestroy unregisters it.
	 */
	@AfterInject
	public void init(){
		keyword = "";
		refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.longsun.yum.laigao.action.ARTICLE_LIST_UPDATE");
        // Only the app's own broadcasts reach it (UIHelper sends them to this package); before API 33
        // the sender needs the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter, UIHelper.PERMISSION_BROADCAST, null);
        }
	}
	
	/**
	 * An adapter that already exists is shown again without a request. Otherwise a new adapter is
	 * made and page 1 is requested behind the loading screen.
	 */
	@AfterViews
	public void initView() {
		
		mTitle.setText("我的投稿");
		mBtnAdd.setVisibility(View.VISIBLE);
		mEtContent.addTextChangedListener(mEtContentWatcher);
		mListView.getRefreshableView().setOnItemLongClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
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

			// A stored error state overrides whichever state was chosen above.
			if (mStoreEmptyState != -1)
             mErrorLayout.setErrorType(mStoreEmptyState);
		}
	}

	protected ListBaseAdapter getListAdapter() {
		return new ArticleAdapter(this);
	}

	/**
	 * Hook a subclass may override to skip the first automatic load; here it always allows it.
	 */
	protected boolean requestDataIfViewCreated() {
		return true;
	}

	@Override
	public void onDestroy() {
		mStoreEmptyState = mErrorLayout.getErrorState();
		if(refreshReceiver != null){
		   unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Runs on a background thread. The keyword is URL-encoded and every '+' becomes %20, so "a b"
	 * is sent as /keyword/a%20b. Any failure, in the request or in the JSON parsing, reaches
	 * getResult as a null list.
	 */
	@Background
	void requestData(boolean refresh) {
		try {
			String result = HttpUtil
					.getByHttpClient(this,
							Url.MYARTICLELIST + "/page/"
									+ mCurrentPage + "/keyword/"+URLEncoder.encode(keyword, "UTF-8").replace("+", "%20"));
			List<NewsModle> list = NewsListJson.instance(this).readJsonNewsModles(result);
			getResult(list);			
		} catch (Exception e) {
			e.printStackTrace();
			getResult(null);
		}
	}

	/**
	 * Runs on the UI thread. A non-null list is appended, and its size against
	 * TDevice.getPageSize() sets the footer state. For a page size of 20, 20 rows allow another
	 * load and 7 rows mean no more. 0 rows on a refresh show the no-data layout, while 0 rows on a
	 * load-more only mean no more. A null list keeps the rows, shows a network-error toast and
	 * stops further paging.
	 */
	@UiThread
	void getResult(List<NewsModle> list) {
		try {
			// A failed refresh (null) keeps the rows.
			if (mState == STATE_REFRESH && list != null) {
				mAdapter.clear();
			}
			if (list != null) {
				mAdapter.addData(list);
             mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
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
				mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
				mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
				showShortToast(getString(R.string.tip_network_error));
				executeOnLoadFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the pull-to-refresh animation and puts mState back to STATE_NONE, which
	 * onLastItemVisible needs before it fetches another page.
	 */
	protected void executeOnLoadFinish() {
     mListView.onRefreshComplete();
     mState = STATE_NONE;
	}
	
	@Click(R.id.ib_clear)
	void clearSearch(){
		mEtContent.setText("");
	}

	/**
	 * Takes the box text as the new keyword and reloads from page 1; an empty box searches with an
	 * empty keyword.
	 */
	@Click(R.id.ib_search)
	void clickSearch(){
		keyword = mEtContent.getText().toString();
        mCurrentPage = 1;
        mState = STATE_REFRESH;
 		requestData(false);
	}
	
	public void enterDetailActivity(NewsModle news) {
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("newsModle", news);
		openActivity(DetailsActivity_.class, bundle, 0);
	}


	@Override
	public void onLastItemVisible() {
		// Fetches only when idle and when the last result was a full page, so repeated end-of-list
		// events during one load do not skip pages.
		if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
			mCurrentPage+=1;
             mState = STATE_LOADMORE;
			requestData(false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage = 1;
		mState = STATE_REFRESH;
		requestData(true);
	}

	@Click(R.id.btnAdd)
	void clickAdd() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isEdit", false);
		openActivity(AddArticleActivity_.class, bundle, 0);
	}

	private TextWatcher mEtContentWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
             mIbClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}
	};

    /**
     * Reloads page 1 when a broadcast carries MSG_WHAT 1 and a Result that reports OK. A failed
     * Result only shows its error message, and any other MSG_WHAT is ignored.
     */
    public class RefreshReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {
            Log.i("RefreshReceiver", "daole111");
            int what = intent.getIntExtra("MSG_WHAT", 0);
            if(what == 1 && intent.getSerializableExtra("RESULT") instanceof Result){
            	Result res = (Result)intent.getSerializableExtra("RESULT");
            	if(res.OK()){
            		
    	        	mCurrentPage = 1 ;
    	            mState = STATE_REFRESH;
    	            requestData(true);
            	}else {
					showShortToast(res.getErrorMessage());
				}
            }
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

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// List positions are offset by one from the adapter index, so list position 1 maps to
		// adapter item 0.
		final NewsModle newsModle = (NewsModle) mAdapter.getItem(position - 1);
		if (newsModle != null) {
			String[] dialogItems = { getResources().getString(R.string.edit),
					getResources().getString(R.string.delete),
					getResources().getString(R.string.share) };
			final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
			dialog.setNegativeButton(R.string.cancle, null);
			dialog.setItemsWithoutChk(dialogItems, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialog.dismiss();
					// Positions follow dialogItems: 0 edits, 1 deletes, 2 shares.
					switch (position) {
					case 0:// 编辑
						enterEdit(newsModle);
						break;
					case 1:// 删除
						handleDeleteMessage(newsModle, null);
						break;
					case 2:// 分享
						handleShare(newsModle);
						break;
					}
				}
			});
			dialog.show();
			return true;
		}
		return false;
	}

	public void enterEdit(NewsModle news) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("newsModle", news);
		bundle.putBoolean("isEdit", true);
		openActivity(AddArticleActivity_.class, bundle, 0);
	}

	/**
	 * Asks for confirmation first. When a handler is given, it gets a message with what 1 as soon
	 * as the delete request has been started, before the server has answered.
	 */
	public void handleDeleteMessage(final NewsModle newsModle,
			final Handler handler) {
		final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
		dialog.setMessage(getString(R.string.confirm_delete));
		dialog.setNegativeButton(R.string.cancle, null);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				showWaitDialog(R.string.progress_submit);

				handleDeleteArticle(newsModle);
				if (handler != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = null;
					handler.sendMessage(msg);
				}
			}
		});
		dialog.show();
	}

	private void handleDeleteArticle(NewsModle newsModle) {
		showWaitDialog(R.string.progress_submit);
		deleteArticle(newsModle);
	}

	/**
	 * Posts the article's docid to the delete endpoint on a background thread. An exception
	 * becomes a null result, which onDelResult reports as a failed delete.
	 */
	@Background
	void deleteArticle(NewsModle newsModle) {
		BasicNameValuePair param1 = new BasicNameValuePair("id", String.valueOf(newsModle.getDocid()));
		try {
			String result = HttpUtil.postByHttpClient(this, Url.DELETE_ARTICLE, param1);
			onDelResult(newsModle, result);	
		} catch (Exception e) {
			e.printStackTrace();
			onDelResult(newsModle, null);
		}
	}
	
	/**
	 * Closes the wait dialog. Only an OK result removes the row locally and sends the
	 * person-center broadcast; an empty response or an error Result leaves the list unchanged and
	 * shows a toast.
	 */
	@UiThread
	void onDelResult(NewsModle newsModle, String result){
		hideWaitDialog();
		if (!StringUtils.isEmpty(result)) {
			try {
				Result res = ResultJson.instance(this).readJsonResultModles(result);
				if (res.OK()) {
					showShortToast(getString(R.string.tip_delete_success));
					mAdapter.removeItem(newsModle);
					UIHelper.sendBroCastPersonCenter(this, 1,res);
				}else {
					showShortToast(res.getErrorMessage());
				}
			} catch (Exception e) {
				showShortToast("发生异常");
			}
		}else {
			showShortToast(getString(R.string.tip_delete_faile));
		}
	}
	
	protected String getShareContent(NewsModle newsModle) {
		return newsModle.getTitle();
	}

	/**
	 * The share link is the share base plus the docid, so docid 42 gives ARTICLE_SHARE + "/42".
	 */
	protected String getShareUrl(NewsModle newsModle) {
		return Url.ARTICLE_SHARE + "/"
				+ newsModle.getDocid();
	}

	protected String getShareTitle(NewsModle newsModle) {
		return newsModle.getTitle();
	}

	/**
	 * Stops with a toast when the title or the link is empty. The thumbnail is the share image
	 * when present, otherwise a bundled drawable.
	 */
	protected void handleShare(NewsModle newsModle) {
		if (TextUtils.isEmpty(getShareContent(newsModle))
				|| TextUtils.isEmpty(getShareUrl(newsModle))) {
			showShortToast(getString(R.string.tip_share_error));
			return;
		}
		UMImage shareImage = null;
		if (!StringUtils.isEmpty(newsModle.getThumb())) {
			shareImage = new UMImage(this, newsModle.getThumb());
		} else {
			shareImage = new UMImage(this, R.drawable.botaction_image_icon);
		}
		new Share(this, getShareTitle(newsModle),
				getShareContent(newsModle), getShareUrl(newsModle), shareImage).show();
	}
	
	/**
	 * Adapter callbacks: a tap opens the details screen, and the edit and delete buttons reuse the
	 * long-press paths.
	 */
	@Override
	public void onClickMain(NewsModle newsModle) {
		if (newsModle != null) {
			enterDetailActivity(newsModle);
		}
	}

	@Override
	public void onClickEdit(NewsModle newsModle) {
		enterEdit(newsModle);
	}

	@Override
	public void onClickDel(NewsModle newsModle,Handler handler) {
		handleDeleteMessage(newsModle, handler);
	}
}
