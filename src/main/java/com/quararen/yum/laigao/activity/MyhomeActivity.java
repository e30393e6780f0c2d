/*
 * Shows the signed-in user's personal page in a pull-to-refresh WebView and lets the user share
 * that page. It loads the url from the intent after copying the stored cookies for its host. When
 * no network is available at start, an error layout is shown instead. The connectivity receiver
 * then loads the page the first time a network reports connected while that layout is visible. The
 * WebView sits in a static field so the static refresh listener can reload it. The page title and
 * load progress drive the header and the progress bar.
 */
package com.quararen.yum.laigao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.utils.PersistentCookieStore;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.wedget.Share;
import com.umeng.socialize.media.UMImage;

import java.net.URL;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.cookie.Cookie;

@EActivity(R.layout.activity_myhome)
public class MyhomeActivity extends BaseActivity {

	/**
	 * Time of the last unhandled back press, in milliseconds. It starts at 0, so the first press
	 * only shows the exit toast.
	 */
	private double back_pressed;
	private static WebView mWebView;
	private String title;
	private String url;

	private UMImage shareImage;

	private User user;

	private NetWorkChangeBroadcastReceiver netWorkChangeBroadcastReceiver;
	
	@ViewById(R.id.webview_browser)
	protected PullToRefreshWebView mPullRefreshWebView;
	@ViewById(R.id.title)
	protected TextView mTitle;
	@ViewById(R.id.btnShare)
	protected TextView mBtnShare;

	@ViewById(R.id.progressBar1)
	protected ProgressBar progressBar;
	
	@ViewById(R.id.pageerrLayout)
	protected RelativeLayout mPageerLayout;
	
	@ViewById(R.id.tv_error_layout)
	protected TextView mTvErrorLayout;
	
	/**
	 * Reloads the current page and ends the refresh animation at once, without waiting for the
	 * reload to finish.
	 */
	private static PullToRefreshBase.OnRefreshListener<WebView> myOnRefreshListener = new PullToRefreshBase.OnRefreshListener<WebView>(){
		@Override
		public void onRefresh(PullToRefreshBase<WebView> refreshView) {
			mWebView.reload();
			Log.i("myhomeactivity", "dddddd");
			refreshView.onRefreshComplete();
		}
	};
	
	/**
	 * Picks the avatar URL as the share image, or a default drawable when it is empty. It also
	 * reads title and url from the intent, which initWebView and sharing rely on.
	 */
	@AfterInject
	protected void init() {
		user = App.instance().getLoginInfo();
		if (!StringUtils.isEmpty(user.getFace())) {
			shareImage = new UMImage(this, user.getFace());
		} else {
			shareImage = new UMImage(this, R.drawable.ic_default_avatar);
		}
		
		netWorkChangeBroadcastReceiver = new NetWorkChangeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangeBroadcastReceiver, filter);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
	}
	
	@AfterViews
	public void initView() {
		
		if(!hasNetWork()){
			mPullRefreshWebView.setVisibility(View.GONE);
			mPageerLayout.setVisibility(View.VISIBLE);
		}else {
			initWebView();
		}
	}

	@Override
	public void onDestroy() {
		if (netWorkChangeBroadcastReceiver != null) {
			unregisterReceiver(netWorkChangeBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Wires the refresh listener, link handling and progress to the WebView, then copies cookies
	 * before loadUrl so the first request already carries them. The network receiver may run it
	 * again.
	 */
	private void initWebView(){
		
		mWebView = mPullRefreshWebView.getRefreshableView();
		
		mPullRefreshWebView.setOnRefreshListener(myOnRefreshListener);
		
		mBtnShare.setVisibility(View.VISIBLE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is passed to UIHelper.showUrlRedirect, and returning true keeps
				// the WebView from loading it itself.
				view.removeAllViews();
				UIHelper.showUrlRedirect(view, url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitle.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// The bar hides once progress reaches 100, and nothing here shows it again for
				// later loads.
				if (progressBar.getProgress() == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		syncCookie(getApplicationContext(),url);
		mWebView.loadUrl(url);
	}

	// Copies the stored cookies of the page's host into the WebView cookie manager
	private void syncCookie(Context context, String url){
	 
        // All WebView cookies are removed first, so only the copied ones remain. A stored cookie
        // is copied only when its domain equals the page host exactly, as
        // name=value;domain=host;path=p, so a domain with a leading dot is skipped. A malformed
        // url throws and is only logged, leaving the cookie manager empty.
        try {
            Log.d("Nat: webView.syncCookie.url", url);
            CookieSyncManager.createInstance(context);
 
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            URL pageUrl = new URL(url);
            
            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            List<Cookie> cookies = myCookieStore.getCookies();
            for (Cookie cookie : cookies) {
                if(pageUrl.getHost().equals(cookie.getDomain())){
                    String cookieString = String.format(cookie.getName() + "=%s",cookie.getValue())
                            + String.format(";domain=%s", cookie.getDomain())
                            + String.format(";path=%s", cookie.getPath());
                    cookieManager.setCookie(url, cookieString);
                }
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e("Nat: webView.syncCookie failed", e.toString());
        }
	}
	/**
	 * A back press first closes an open progress dialog. Otherwise it exits only within 3000 ms of
	 * the previous press: presses at t and t+2000 exit, while presses at t and t+4000 only show
	 * the toast again.
	 */
	@Override
	public void onBackPressed() {
		System.out.println(isShow());
		if (isShow()) {
			dismissProgressDialog();
		} else {
			if (back_pressed + 3000 > System.currentTimeMillis()) {
				finish();
				super.onBackPressed();
			} else {
				Toast.makeText(this, getString(R.string.press_again_exit),
						Toast.LENGTH_LONG).show();
			}
			back_pressed = System.currentTimeMillis();
		}
	}

	@Click(R.id.btnShare)
	void clickShare() {
		handleShare();
	}

	/**
	 * The title from the intent is followed by a fixed suffix, so this text is never empty and
	 * handleShare's check can stop only on an empty url.
	 */
	protected String getShareContent() {
		return title + "的个人空间";
	}

	protected String getShareUrl() {
		return url;
	}

	protected String getShareTitle() {
		return getString(R.string.share_title);
	}

	protected void handleShare() {
		if (TextUtils.isEmpty(getShareContent())
				|| TextUtils.isEmpty(getShareUrl())) {
			showShortToast(getString(R.string.tip_share_error));
			return;
		}
		new Share(this, getShareTitle(), getShareContent(),
				getShareUrl(), shareImage).show();
	}
	
	/**
	 * Scans every network on each connectivity change. The first connected one, while the error
	 * layout is visible, swaps that layout for the WebView and calls initWebView, and the return
	 * ends the scan. Once the page is shown, later changes do nothing.
	 */
	public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) { 
            	NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                for (int i = 0; i < networkInfos.length; i++) {
                    NetworkInfo.State state = networkInfos[i].getState();
                	// Only a page that could not load for want of a network is loaded now
                	if (NetworkInfo.State.CONNECTED == state && mPageerLayout.getVisibility() == View.VISIBLE) {
                        	mPageerLayout.setVisibility(View.GONE);
                			mPullRefreshWebView.setVisibility(View.VISIBLE);
                			initWebView();
        				System.out.println("------------> Network is ok");
    					return;
                    }
                }
                
            }
        }
    }
	
}
