/*
 * Shows a web page whose address comes from the launching intent, with the app's stored
 * HTTP-client cookies copied into the WebView first, and adds a subscribe toggle and a share
 * action for a media id. `init` reads the intent extras and prepares the icons. `initView` then
 * sets up and loads the WebView and starts the subscription check. Each server call runs in a
 * `@Background` method and hands its string result to a `@UiThread` method, which swaps a spinner
 * back to the label and updates the shared `is_subscribe` flag. Tapping subscribe goes through
 * network and login checks before posting.
 */
package com.quararen.yum.laigao.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.PersistentCookieStore;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.wedget.Share;
import com.umeng.socialize.media.UMImage;

import java.net.URL;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_homepage)
public class HomePageActivity extends BaseActivity {

    private static final String TAG = HomePageActivity.class
            .getSimpleName();

    @ViewById(R.id.webview_browser)
    protected WebView mWebView;

    @ViewById(R.id.progressBar1)
    protected ProgressBar progressBar;

    @ViewById(R.id.subscribeBtn)
    protected FrameLayout mSubscribeBtn;

    @ViewById(R.id.subscribeTv)
    protected TextView mSubscribeTv;

    /**
     * Spinner inside the subscribe button, shown in place of `mSubscribeTv` while a request runs;
     * `progressBar` above tracks page loading instead.
     */
    @ViewById(R.id.progress)
    protected ProgressBar mProgressBar;

    @ViewById(R.id.title_bar)
    protected RelativeLayout mTitlebar;

    private String title;
    private String url;
    /**
     * Defaults to 0 when the extra is absent and is sent to the server as `dy_uid`.
     */
    private int mediaId;
    /**
     * Uses the `face` extra as the image address when it is non-empty, else the default avatar
     * drawable.
     */
    private UMImage shareImage;

    private Drawable drawableadd;
    private Drawable drawableadded;
    /**
     * Set from the check result and flipped only after a successful post; it decides which label
     * and icon the next success shows.
     */
    private boolean is_subscribe;

    @AfterInject
    protected void init() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        mediaId = getIntent().getIntExtra("mediaId", 0);

        if (!TextUtils.isEmpty(getIntent().getStringExtra("face"))) {
            shareImage = new UMImage(this, getIntent().getStringExtra("face"));
        } else {
            shareImage = new UMImage(this, R.drawable.ic_default_avatar);
        }

        drawableadd = getResources().getDrawable(
                R.drawable.explore_ch_icon_add);

        drawableadded = getResources().getDrawable(
                R.drawable.explore_ch_icon_added);

        // `setCompoundDrawables` draws with the drawable's own bounds, so without these bounds the
        // icons would have zero size and not appear.
        drawableadd.setBounds(0, 0, drawableadd.getMinimumWidth(),
                drawableadd.getMinimumHeight());
        drawableadded.setBounds(0, 0, drawableadded.getMinimumWidth(),
                drawableadded.getMinimumHeight());
    }


    @AfterViews
    public void initView() {
        // Every link navigation is intercepted: child views are cleared, the address goes to
        // `UIHelper.showUrlRedirect`, and returning true stops the WebView loading it itself.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.removeAllViews();
                UIHelper.showUrlRedirect(view, url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Hides the bar once progress reaches 100; nothing here makes it visible again for
                // later loads.
                progressBar.setProgress(progress);
                if (progressBar.getProgress() == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Cookies are copied before `loadUrl` so the first request already carries them.
        syncCookie(getApplicationContext(), url);
        mWebView.loadUrl(url);

        mSubscribeBtn.setVisibility(View.VISIBLE);
        checkSubscribe();
    }

    private void checkSubscribe() {
        mSubscribeTv.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        onCheckSubscribe();
    }

    /**
     * Runs off the UI thread; any exception, network or otherwise, is reported as a null result.
     */
    @Background
    void onCheckSubscribe() {
        try {
            String result = HttpUtil
                    .getByHttpClient(
                            this,
                            Url.CHECK_SUBSCRIBE + "/dy_uid/"
                                    + mediaId);
            onCheckSubscribeResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onCheckSubscribeResult(null);
        }
    }

    @UiThread
    void onCheckSubscribeResult(String result) {
        mProgressBar.setVisibility(View.GONE);
        mSubscribeTv.setVisibility(View.VISIBLE);

        // Only a body of exactly `"1"` counts as subscribed, so null from a failed request shows
        // the unsubscribed label.
        if ("1".equals(result)) {
            mSubscribeTv.setText(getString(R.string.booked));
            mSubscribeTv.setCompoundDrawables(drawableadded, null, null, null);
            is_subscribe = true;
        } else {
            mSubscribeTv.setText(getString(R.string.book));
            is_subscribe = false;
        }
        // The listener is attached only after the first check finishes, so taps before then do
        // nothing.
        mSubscribeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSubcribe();
            }

        });
    }

    protected void handleSubcribe() {
        // Without a connection only a toast shows; without login the login screen opens, and in
        // both cases the flag and label stay unchanged.
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_network_error));
            return;
        } else if (!App.instance().isLogin()) {
            openActivity(LoginActivity_.class);
        } else {
            // The label is hidden behind the spinner until `onSubscribeResult` restores it.
            mSubscribeTv.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            onSubscribe();
        }
    }

    @Background
    void onSubscribe() {
        try {
            // The media id goes as a decimal string, e.g. 42 becomes `"42"`.
            BasicNameValuePair param = new BasicNameValuePair("dy_uid",
                    String.valueOf(mediaId));
            String result = "";
            if (is_subscribe) {
                result = HttpUtil.postByHttpClient(this,
                        Url.MEDIA_BOOK, param);
            } else {
                result = HttpUtil.postByHttpClient(this,
                        Url.MEDIA_BOOK, param);
            }
            onSubscribeResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onSubscribeResult(null);
        }
    }

    @UiThread
    void onSubscribeResult(String result) {
        mProgressBar.setVisibility(View.GONE);
        mSubscribeTv.setVisibility(View.VISIBLE);

        // The label and flag change only when parsing yields a result whose `OK()` holds;
        // otherwise the failure toast shows and the state is kept.
        Result res = ResultJson.instance(this).readJsonResultModles(result);
        if (res != null && res.OK()) {
            // For example, with `is_subscribe` true a successful reply shows the book label and
            // add icon, then sets the flag false.
            if (is_subscribe) {
                mSubscribeTv.setText(getString(R.string.book));
                mSubscribeTv.setCompoundDrawables(drawableadd, null, null, null);
                showShortToast(getString(R.string.unbook_channel_suc_tip));
                is_subscribe = false;
            } else {
                mSubscribeTv.setText(getString(R.string.booked));
                mSubscribeTv.setCompoundDrawables(drawableadded, null, null,
                        null);
                showShortToast(getString(R.string.book_channel_suc_tip));
                is_subscribe = true;
            }
        } else {
            showShortToast(getString(R.string.bookFailed));
        }
    }

    @Click(2131624402)
    void clickShare() {
        handleShare();
    }

    /**
     * The share text is the title extra and the link is the page URL, both taken from the intent.
     */
    protected String getShareContent() {
        return title;
    }

    protected String getShareUrl() {
        return url;
    }

    protected String getShareTitle() {
        return getString(R.string.share_title);
    }

    protected void handleShare() {
        // Both values must be non-empty; a missing title, for instance, gives the error toast and
        // no share dialog.
        if (TextUtils.isEmpty(getShareContent())
                || TextUtils.isEmpty(getShareUrl())) {
            showShortToast(getString(R.string.tip_share_error));
            return;
        }

        new Share(this, getShareTitle(), getShareContent(),
                getShareUrl(), shareImage).show();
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
    public void finish() {
        // Replaces the page with a blank one before closing, so the loaded page stops running.
        mWebView.loadUrl("about:blank");
        super.finish();
    }

    // Copies the stored HTTP client cookies for the page's host into the WebView's cookie store
    private void syncCookie(Context context, String url) {
        try {
            // `createInstance` must run before `CookieSyncManager.getInstance()` is used for the
            // `sync` call at the end.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Clears every WebView cookie first, so afterwards only the matching stored cookies
            // are present.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            URL pageUrl = new URL(url);

            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            List<Cookie> cookies = myCookieStore.getCookies();
            for (Cookie cookie : cookies) {
                if (pageUrl.getHost().equals(cookie.getDomain())) {
                    // Builds a string such as `name=value;domain=d;path=p` and sets it for the
                    // page address.
                    String cookieValue = String.format(cookie.getName() + "=%s", cookie.getValue()) + String.format(";domain=%s", cookie.getDomain()) + String.format(";path=%s", cookie.getPath());
                    cookieManager.setCookie(url, cookieValue);
                }
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            // Any failure, including a null or malformed address, is only logged, and the page
            // then loads without the copied cookies.
            Log.e("Nat: webView.syncCookie failed", e.toString());
        }
    }
}
