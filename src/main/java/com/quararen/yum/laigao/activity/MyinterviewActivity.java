/*
 * Shows the logged-in user's interviews as a paged, searchable list with pull-to-refresh, and lets
 * them open, approve or refuse, edit, delete and share entries. Each load goes requestData
 * (background HTTP plus JSON parsing) then getResult (UI thread), which merges rows and sets the
 * adapter's paging state. mCurrentPage, mState and keyword are shared by every load path: each
 * refresh resets the page to 1, and only onLastItemVisible advances it. Approve, delete and the
 * registered broadcast receiver report their results on the UI thread, and a successful approval
 * or broadcast reloads page 1.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.InterviewAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.InterviewModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.InterviewJson;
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
public class MyinterviewActivity extends BaseActivity implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener,
		OnItemLongClickListener,InterviewAdapter.OnClickListener {
    /**
     * mState records the load in flight: STATE_REFRESH makes getResult replace the rows,
     * STATE_LOADMORE appends to them, and STATE_NONE (restored by executeOnLoadFinish) is the only
     * state in which onLastItemVisible starts another page.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    protected int mState = STATE_NONE;
    
    /**
     * -1 means no saved state; onDestroy stores the error layout's state here and initView
     * reapplies any other value after its first request.
     */
    protected int mStoreEmptyState = -1;
    
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.ib_clear)
    protected ImageButton mIbClear;
    @ViewById(R.id.ib_search)
    protected ImageButton mIbSearch;
    @ViewById(R.id.et_content)
    protected EditText mEtContent;
    @ViewById(R.id.btnAdd)
    protected TextView mBtnAdd;

    /**
     * One-based page number placed in the request URL; every refresh path sets it back to 1.
     */
    public int mCurrentPage = 1;
    
    protected ListBaseAdapter mAdapter;
    /**
     * Search filter sent with each request; only clickSearch changes it, so typing in the box
     * alone does not refilter.
     */
    public String keyword;
    
    private boolean refresh;
    
    private RefreshReceiver refreshReceiver;
    
    /**
     * Runs before views are bound and registers the receiver that onDestroy unregisters, so the
     * two must stay paired.
     */
    @AfterInject
    public void init(){
    	refresh = false;
        // A launch carrying the NOTICE extra sets refresh, which initView passes to its first
        // requestData call.
        if (getIntent().hasExtra("NOTICE")) {
        	refresh = true;
        }
        // Starting empty makes the first request end in "/keyword/" followed by an empty encoded
        // value.
        keyword = "";
    	refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.longsun.yum.laigao.action.INTERVIEW_LIST_UPDATE");
        // Only the app's own broadcasts reach it (UIHelper sends them to this package); before API 33
        // the sender needs the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter, UIHelper.PERMISSION_BROADCAST, null);
        }
    }
    
    /**
     * Runs once views are bound and wires the list listeners before the first load, so a pull or
     * scroll can't fire against unset handlers.
     */
    @AfterViews
    public void initView() {
        mTitle.setText("我的访谈");
        mBtnAdd.setVisibility(View.VISIBLE);
        mEtContent.addTextChangedListener(mEtContentWatcher);
        mListView.getRefreshableView().setOnItemLongClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        // An existing adapter already holds rows, so it is reattached without a new request.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter = getListAdapter();
            mListView.setAdapter(mAdapter);
            // Always true here, so the first page loads at once with the loading layout shown; a
            // subclass may override it to skip this.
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
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would still return the launch intent and the NOTICE check below
        // would read stale extras.
        setIntent(intent); // 必须要调用这句
        if (getIntent().hasExtra("NOTICE")) {
          refresh = true;
          mCurrentPage = 1;
          mState = STATE_REFRESH;
          requestData(refresh);
        }
    }
    
    @Override
    public void onDestroy() {
        // Saves the error layout state before teardown; the receiver is unregistered here because
        // init registered it.
        mStoreEmptyState = mErrorLayout.getErrorState();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * 创建适配器
     */
    protected ListBaseAdapter getListAdapter() {
        return new InterviewAdapter(this);
    }

    /**
     * 是否创建适配器后就请求数据
     */
    protected boolean requestDataIfViewCreated() {
        return true;
    }

    /**
     * 请求網路数据
     */
    @Background
    void requestData(boolean refresh) {
    	// Runs on a background thread. The keyword is URL-encoded and "+" is turned into "%20", so
    	// page 2 with keyword "a b" requests Url.MYINTERVIEW + "/page/2/keyword/a%20b". A network
    	// or parse exception passes null to getResult.
    	try {
	    	//http请求获得返回的JSON数据
	  		String result = HttpUtil.getByHttpClient(this,Url.MYINTERVIEW + "/page/"+mCurrentPage+"/keyword/"+URLEncoder.encode(keyword, "UTF-8").replace("+", "%20"));
	  		//获得InterviewModle对象集合
	  		List<InterviewModle> list = InterviewJson.instance(this).readJsonInterviewModles(result);
	  		// getResult is posted to the UI thread, so adapter and layout changes never run on
	  		// this thread.
	  		getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            //请求网络失败或解析失败
            getResult(null);
        }
    }

    /**
     * Every branch that handles a list ends in executeOnLoadFinish, which restores STATE_NONE so
     * the next load-more can start.
     */
    @UiThread
    void getResult(List<InterviewModle> list) {
    	try {
		    // Only a refresh that got its page discards the old rows; a load-more appends to them.
		    if (mState == STATE_REFRESH && list != null) {
		        mAdapter.clear();
		    }
			// A null list (a failed request) keeps the rows, ends the load and stops load-more
			// until a refresh.
			if (list != null) {
	            mAdapter.addData(list);
	            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
	            // Only an empty refresh shows the no-data layout; an empty load-more falls to the
	            // short-page branch and just marks the end.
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
	                // A full page means more may exist, and STATE_LOAD_MORE is what lets
	                // onLastItemVisible fetch mCurrentPage + 1.
	                mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
	            } 
	            executeOnLoadFinish();
	        } else {
	            // On failure the rows stay and the error layout is hidden, so the user keeps the
	            // list they had plus a network-error toast.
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
     * Stops the pull-to-refresh spinner and marks the activity idle; skipping it would leave
     * mState set and block further load-more.
     */
    protected void executeOnLoadFinish() {
    	mListView.onRefreshComplete();
    	mState = STATE_NONE;
    }
  
    /**
     * Shows the clear button only while the search box has text.
     */
    private TextWatcher mEtContentWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            mIbClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    
    @Click(R.id.ib_clear)
    void clearSearch() {
       mEtContent.setText("");
    }
    
    
    /**
     * Takes the box text as the new filter and reloads from page 1, replacing the current rows.
     */
    @Click(R.id.ib_search)
    void clickSearch() {
       keyword = mEtContent.getText().toString();
       mCurrentPage = 1;
       mState = STATE_REFRESH;
       requestData(false);
    }
    
    /**
     * Status 1 or 3 opens the interview screen with the model in the bundle; status 0 asks to
     * approve or refuse only when someone else created it; any other status does nothing.
     */
    public void handleInterview(InterviewModle interviewModle){
    	if (interviewModle.getStatus() == 1 || interviewModle.getStatus() == 3) {
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("interviewModle", interviewModle);
    		openActivity(InterviewActivity_.class, bundle, 0);
    	} else if (interviewModle.getStatus() == 0) {
    		if (App.instance().getLoginUid() != interviewModle.getUid()) {
    			handleAgree(interviewModle);
    		}
    	}
    }
    
    /**
     * Offers two choices whose list positions become the request type: position 0 sends "1" and
     * position 1 sends "2".
     */
    private void handleAgree(final InterviewModle interviewModle) {
    	String []items = new String[]{getString(R.string.agreet),getString(R.string.unagreet)};
    	final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
    	dialog.setTitle(getString(R.string.agreet_or_refuse_interview,interviewModle.getUsername()));
    	dialog.setItemsWithoutChk(items, new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			dialog.dismiss();
    			if (position == 0) {
    				agreeInterview(interviewModle.getId(),"1");
    			} else if (position == 1) {
    				agreeInterview(interviewModle.getId(),"2");
    			}
    		}
    	});
    	dialog.setNegativeButton(R.string.cancle, null);
    	dialog.show(); 
    }
    
    /**
     * Posts the interview id and type on a background thread; any exception is reported as a null
     * result.
     */
    @Background
    void agreeInterview(int id,String type) {
    	BasicNameValuePair param1 = new BasicNameValuePair("id", String.valueOf(id));
    	BasicNameValuePair param2 = new BasicNameValuePair("type", type);
    	try {
	    	//http请求获得返回的JSON数据
	  		String result = HttpUtil.postByHttpClient(this,Url.INTERVIEW_AGREE,param1,param2);
	  		onAgreeResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onAgreeResult(null);
        }
    }
    
    /**
     * A null or empty reply gives the failure toast, a parse exception gives a generic one, and
     * only a reply whose Result is OK reloads page 1 so the changed status appears.
     */
    @UiThread
    void onAgreeResult(String result) {
    	hideWaitDialog();
		if (!StringUtils.isEmpty(result)) {
			try {
				// 将JSON格式和状态信息保存至Result对象
				Result res = ResultJson.instance(this).readJsonResultModles(result);
				// 请求成功
				if (res.OK()) {
					showShortToast(getString(R.string.tip_handle_success));
					mCurrentPage = 1;
					mState = STATE_REFRESH;
					requestData(true);
				} else {
					showShortToast(res.getErrorMessage());
				}
			} catch (Exception e) {
				   showShortToast("发生异常");
			}
		} else {
			showShortToast(getString(R.string.tip_handle_faile));
		}
    }
    
    /**
     * True only when the interview's uid equals the logged-in uid; edit and delete check it on
     * both the long-press menu and adapter paths, while share does not.
     */
    public boolean has_permissions(InterviewModle interviewModle){
       if (interviewModle.getUid() == App.instance().getLoginUid())
           return true;
       return false;
   }

    /**
     * Opens the add screen in edit mode with the model to edit; clickAdd opens the same screen
     * with isEdit false.
     */
    public void enterEdit(InterviewModle interviewModle){
        Bundle bundle = new Bundle();
        bundle.putSerializable("interviewModle", interviewModle);
        bundle.putBoolean("isEdit", true);
        openActivity(AddInterviewActivity_.class, bundle, 0);
    }
    
    /**
     * Handles the list-update broadcast registered in init: an OK Result reloads page 1 and any
     * other Result shows its error message.
     */
    public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("RefreshReceiver", "daole111");
			int what = intent.getIntExtra("MSG_WHAT", 0);
			// Only MSG_WHAT 1 with a Result triggers a reload; a missing extra reads as 0 and is ignored.
			if (what == 1 && intent.getSerializableExtra("RESULT") instanceof Result) {
				Result res = (Result) intent
						.getSerializableExtra("RESULT");
				if (res.OK()){
                    mCurrentPage = 1;
					mState = STATE_REFRESH;
					requestData(true);	
				}else{
					showShortToast(res.getErrorMessage());
				}
		    }
		}
	}

    /**
     * Builds an edit/delete/share menu for the pressed row; returning true only when a row was
     * found consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean issucees = false;
		// Subtracts one so that list position 1 maps to adapter index 0, the first interview.
		final InterviewModle interviewModle = (InterviewModle) mAdapter.getItem(position - 1);
		if (interviewModle != null) {
			String[] items = {getResources().getString(R.string.edit),
					getResources().getString(R.string.delete),
					getResources().getString(R.string.share)};
			final CommonDialog dialog = DialogHelper
					.getPinterestDialogCancelable(this);
			dialog.setNegativeButton(R.string.cancle, null);
			dialog.setItemsWithoutChk(items,
					new OnItemClickListener() {
						@Override
						public void onItemClick(
								final AdapterView<?> parent, View view,
								final int position, long id) {
							dialog.dismiss();
							// Menu positions follow the items array: 0 edit, 1 delete (no handler
							// passed), 2 share.
							switch (position) {
							case 0:
								if(has_permissions(interviewModle)){
									enterEdit(interviewModle);
								}else{
									 showShortToast("您没有权限！");
								}
								break;
							case 1:
								if(has_permissions(interviewModle)){
									handleDeleteMessage(interviewModle,null);
								}else{
									showShortToast("您没有权限！");
								}
								break;
							case 2:
								handleShare(interviewModle);
								break;
							}
						}
					});
			dialog.show();
			issucees = true;
		}
		return issucees;
	}

	/**
	 * Loads the next page only when idle and the last result was a full page; setting
	 * STATE_LOADMORE first keeps repeated scroll callbacks from requesting the same page twice.
	 */
	@Override
	public void onLastItemVisible() {
		if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            requestData(true);
      }
	}

	/**
	 * A pull always restarts at page 1 with the current keyword.
	 */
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
         openActivity(AddInterviewActivity_.class, bundle, 0);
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
	 * Adapter row callbacks lead into the same handlers as the long-press menu.
	 */
	@Override
	public void onClickMain(InterviewModle interviewModle) {
		  this.handleInterview(interviewModle);
	}

	@Override
	public void onClickEdit(InterviewModle interviewModle) {
		   if(has_permissions(interviewModle)){
			   this.enterEdit(interviewModle);
			}else{
				 showShortToast("您没有权限！");
			}
	}

	/**
	 * The adapter's handler is forwarded so it can be told once deletion is confirmed.
	 */
	@Override
	public void onClickDel(InterviewModle interviewModle,Handler handler) {
		 if(has_permissions(interviewModle)){
			 this.handleDeleteMessage(interviewModle,handler);
		   }else{
		      showShortToast("您没有权限！");
		   }
	}

	/**
	 * Nothing is deleted until the user confirms, and cancel only closes the dialog.
	 */
	public void handleDeleteMessage(final InterviewModle interviewModle,
			final Handler handler) {
	       final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
	       dialog.setMessage(getString(R.string.confirm_delete));
	       dialog.setNegativeButton(R.string.cancle,null);
	       dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialogInterface, int which) {
	        	   dialogInterface.dismiss();
	               handleDeleteInterview(interviewModle);
	               // The handler gets what = 1 as soon as the delete request starts, not after the
	               // server replies.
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
	
	/**
	 * Shows the wait dialog that onDelResult hides once the background request reports back.
	 */
	private void handleDeleteInterview(InterviewModle interviewModle){
	    showWaitDialog(R.string.progress_submit);
		deleteInterview(interviewModle);
    }
	
	/**
	 * Posts the interview id on a background thread and reports the reply or a null result on the
	 * UI thread.
	 */
	@Background
    void deleteInterview(InterviewModle interviewModle) {
  	BasicNameValuePair param1 = new BasicNameValuePair("id", String.valueOf(interviewModle.getId()));
  	try {
  	//http请求获得返回的JSON数据
		String result = HttpUtil.postByHttpClient(MyinterviewActivity.this,Url.DELETE_INTERVIEW,param1);
		onDelResult(interviewModle,result);
      } catch (Exception e) {
          e.printStackTrace();
          onDelResult(interviewModle,null);
      }
    }
    
    /**
     * On an OK Result the row is removed from the adapter locally instead of reloading, and the
     * Result is broadcast through UIHelper with what 1; other outcomes only show a toast.
     */
    @UiThread
    void onDelResult(InterviewModle interviewModle,String result) {
  	hideWaitDialog();
		if (!StringUtils.isEmpty(result)) {
			try {
				// 将JSON格式和状态信息保存至Result对象
				Result res = ResultJson.instance(MyinterviewActivity.this).readJsonResultModles(result);
				// 请求成功
				if (res.OK()) {
					showShortToast(getString(R.string.tip_delete_success));
	                mAdapter.removeItem(interviewModle);
	                UIHelper.sendBroCastPersonCenter(MyinterviewActivity.this,1,res);	
				} else {
					showShortToast(res.getErrorMessage());
				}
			} catch (Exception e) {
				   showShortToast("发生异常");
			}
		} else {
			showShortToast(getString(R.string.tip_delete_faile));
		}
     }
    
    /**
     * The title serves as both share text and share title, and the link is the share base URL plus
     * the interview id.
     */
    protected String getShareContent(InterviewModle interviewModle){
    	  return interviewModle.getTitle();
    }
    
    protected String getShareUrl(InterviewModle interviewModle){
  	  return Url.INTERVIEW_SHARE + "/"+interviewModle.getId();
    }
    
    protected String getShareTitle(InterviewModle interviewModle) {
		return interviewModle.getTitle();
	}
    
    /**
     * Refuses to share when the content or link is empty; otherwise opens the share panel.
     */
    protected void handleShare(final InterviewModle interviewModle) {
        if (TextUtils.isEmpty(getShareContent(interviewModle)) || TextUtils.isEmpty(getShareUrl(interviewModle))) {
      	  showShortToast(getString(R.string.tip_share_error));
            return;
        }
        UMImage shareImage;
        // The image prefers the thumbnail, then the long image, then a bundled drawable, so a
        // share always carries an image.
        if (!StringUtils.isEmpty(interviewModle.getThumb())) {
            shareImage = new UMImage(this, interviewModle.getThumb());
        }else if (!StringUtils.isEmpty(interviewModle.getLongImg())) {
            shareImage = new UMImage(this, interviewModle.getLongImg());
        }else{
            shareImage = new UMImage(this, R.drawable.botaction_image_icon);
        }
        new Share(this,getShareTitle(interviewModle),getShareContent(interviewModle),getShareUrl(interviewModle),shareImage).show();
    }
    
}
