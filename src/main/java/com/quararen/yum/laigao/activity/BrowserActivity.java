/*
 * Shows a web page inside the app. The title and url extras are read after injection. The view
 * setup then wires the WebView: links stay inside it, the progress bar follows loading, and the
 * page's own title fills the header when no title was given. The header back button and the system
 * back key both go through onBackPressed, which steps back through the page history before it
 * closes the screen.
 */
package com.quararen.yum.laigao.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the page given in the "url" extra under the "title" extra (the user agreement, a goods
 * page). Links open in the same view; back steps back through the pages first.
 */
@EActivity(R.layout.activity_browser)
public class BrowserActivity extends BaseActivity {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.webview_browser)
    protected WebView mWebView;
    @ViewById(R.id.progressBar1)
    protected ProgressBar progressBar;

    private String title;
    private String url;

    @AfterInject
    public void init() {
        // Either extra can be null; reading them in the AfterInject step has them ready before
        // initView runs.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
    }

    @AfterViews
    public void initView() {
        mTitle.setText(title);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps navigation in this view rather
                // than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                // For example, at 40 the bar shows 40 and stays visible; at 100 it hides.
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // Without a title extra the page's own title is shown.
                if (TextUtils.isEmpty(title)) {
                    mTitle.setText(pageTitle);
                }
            }
        });
        // JavaScript is turned on so that pages relying on scripts can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Missing network only produces a warning; the load below is still attempted.
        if (!hasNetWork()) {
            showShortToast(getString(R.string.not_network));
        }
        mWebView.loadUrl(url);
    }

    @Click(R.id.back)
    void clickBack() {
        // The header button gets the same history-first behaviour as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and super.onDestroy then dismisses the
        // dialogs from BaseActivity.
        mWebView.destroy();
        super.onDestroy();
    }
}
