/*
 * Shows one article and its comments. It reads the article id from the launching intent, then
 * loads the article detail either from the App disk cache or over HTTP on a background thread. The
 * title, time, author, optional video and HTML body are drawn in a header placed above a comment
 * ListView. Each @Background method hands its result to a @UiThread method, and these share the
 * fields newsDetailModle, mState and mCurrentPage. When the logged-in user wrote the article, a
 * popup menu offers edit, delete and share, and comments are only listed. Any other reader gets a
 * toolbar and emoji input to post comments (an attached image is compressed and uploaded first)
 * and a card to subscribe to the author.
 */
package com.quararen.yum.laigao.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.AppConfig;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.CommentAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.Comment;
import com.quararen.yum.laigao.bean.NewsDetailModle;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.Upload;
import com.quararen.yum.laigao.emoji.EmojiFragment;
import com.quararen.yum.laigao.fragment.BaseFragment;
import com.quararen.yum.laigao.fragment.ToolbarFragment;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.CommentListJson;
import com.quararen.yum.laigao.http.json.NewsDetailJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.json.UploadJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.DateUtil;
import com.quararen.yum.laigao.utils.ImageUtils;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.wedget.Share;
import com.quararen.yum.laigao.wedget.webview.DownloadWebImgTask;
import com.quararen.yum.laigao.wedget.webview.HtmlParser;
import com.quararen.yum.videoplayer.VideoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * 资讯详情
 */
@EActivity(R.layout.activity_details)
public class DetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnTouchListener {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.btnMore)
    protected TextView mBtnMore;
    @ViewById(R.id.imgView)
    protected ImageView mImageView;
    @ViewById(R.id.newsSourceCard)
    protected RelativeLayout mRlSourceCard;
    @ViewById(R.id.subscribeTv)
    protected TextView mSubscribeTv;
    @ViewById(R.id.subscribeBtn)
    protected FrameLayout mSubscribeBtn;

    @ViewById(R.id.progress)
    protected ProgressBar mProgressBar;
    @ViewById(R.id.tvChannel)
    protected TextView mTvChannel;
    @ViewById(R.id.listview)
    protected ListView mListView;

    /**
     * WebView that renders the article body inside the list header; recycleWebView destroys it and
     * sets the field to null.
     */
    private WebView mWebView;
    private TextView newTitle;
    private TextView newsTime;
    private TextView newsSource;

    /**
     * The loaded article detail. It stays null until getResult or the cache read in loadData sets
     * it, and the methods reached from fillUi read it without a null check.
     */
    private NewsDetailModle newsDetailModle;
    /**
     * The list item passed in the intent. When the screen is opened by id, fillUi builds it from
     * the detail's id, title and time. Share, edit and delete all read it.
     */
    private NewsModle newsModle;
    private DisplayImageOptions options;
    private MenuAdapter mMenuAdapter;
    private ListPopupWindow mMenuWindow;
    private ImageLoader imageLoader;
    /**
     * Icons drawn left of the subscribe text; init gives them bounds because setCompoundDrawables
     * draws nothing without them.
     */
    private Drawable drawableadd;
    private Drawable drawableadded;

    /**
     * mState tracks the comment request in flight. NONE is idle and lets the scroll listener start
     * a load-more. REFRESH makes getCommentResult clear the adapter first. LOADMORE marks a page
     * increment that a failed load takes back.
     */
    private final static int STATE_NONE = 0;
    private final static int STATE_REFRESH = 1;
    private final static int STATE_LOADMORE = 2;

    private int mState = STATE_NONE;
    private WebSettings settings;

    private VideoPlayer mVideoPlayer;
    private FrameLayout mVideoFrameLayout;

    /**
     * "newsdetail_" plus the article id. The detail object is cached under this key, and each
     * comment page under key + "_" + page, e.g. "newsdetail_42_1" for page 1 of article 42.
     */
    private String cacheKey;
    private String newsId;
    private String newsUrl;
    /**
     * Whether the current user follows the author; set from the check reply and flipped after each
     * successful subscribe request.
     */
    private boolean is_subscribe;
    private ListBaseAdapter mListBaseAdapter;
    /**
     * One-based comment page number; reset to 1 on every refresh and raised by the scroll
     * listener.
     */
    private int mCurrentPage = 1;

    private LinearLayout mLlComment;
    private UMImage shareImage;

    @ViewById(R.id.toolbar_container)
    protected View mViewToolBarContaienr;

    @ViewById(R.id.emoji_container)
    protected View mViewEmojiContaienr;

    private boolean mIsFavorited;
    /**
     * Held only for readers, since initCommentLayout is the one place that sets it; onKeyDown
     * dereferences it behind the same author check.
     */
    private WeakReference<BaseFragment> mEmojiFragment;
    private ToolbarFragment mToolBarFragment;
    private WebViewClient _webviewClient;
    /**
     * Built from the final page HTML in fillWebViewBody; onPageFinished reads its image URL list
     * after the page loads.
     */
    private HtmlParser parser;

    /**
     * Runs after injection but before views are bound, so only intent data and resources are
     * touched. A "fromHtml" launch carries an "article_id" string; any other launch carries a
     * serialized NewsModle under "newsModle". Both paths set the same three fields: docid 42 gives
     * newsId "42", cacheKey "newsdetail_42" and newsUrl ARTICLEDETAIL + "/id/42".
     */
    @AfterInject
    public void init() {
        drawableadd = getResources().getDrawable(R.drawable.explore_ch_icon_add);
        drawableadded = getResources().getDrawable(R.drawable.explore_ch_icon_added);

        // setBounds with the drawables' minimum size is required for the later
        // setCompoundDrawables calls to show them.
        drawableadd.setBounds(0, 0, drawableadd.getMinimumWidth(), drawableadd.getMinimumHeight());
        drawableadded.setBounds(0, 0, drawableadded.getMinimumWidth(), drawableadded.getMinimumHeight());
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        // The launching intent must carry extras, because this call runs outside the try.
        if (getIntent().getExtras().getBoolean("fromHtml", false)) {
            newsId = getIntent().getStringExtra("article_id");
            cacheKey = "newsdetail_" + newsId;
            newsUrl = Url.ARTICLEDETAIL + "/id/" + newsId;
        } else {
            // If the NewsModle extra is missing or of another type, the exception is caught and
            // printed, and newsId, cacheKey and newsUrl stay null.
            try {
                newsModle = (NewsModle) getIntent().getExtras().getSerializable("newsModle");
                cacheKey = "newsdetail_" + newsModle.getDocid();
                newsId = String.valueOf(newsModle.getDocid());
                newsUrl = Url.ARTICLEDETAIL + "/id/" + newsModle.getDocid();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Runs once the layout views are bound. The article header is inflated and added with
     * addHeaderView before setAdapter, the order older ListView versions require, so comments
     * appear as rows beneath the article. Setup is then wrapped in a try so a failure only prints
     * a trace.
     */
    @SuppressLint("JavascriptInterface")
    @AfterViews
    public void initView() {
        mListView.setOnScrollListener(mScrollListener);
        View header = LayoutInflater.from(this).inflate(R.layout.details_head, null);
        newTitle = (TextView) header.findViewById(R.id.new_title);
        newsTime = (TextView) header.findViewById(R.id.news_time);
        newsSource = (TextView) header.findViewById(R.id.news_source);
        mWebView = (WebView) header.findViewById(R.id.wb_details);
        mVideoFrameLayout = (FrameLayout) header.findViewById(R.id.body_video);
        mVideoPlayer = (VideoPlayer) header.findViewById(R.id.videoplayer);
        mLlComment = (LinearLayout) header.findViewById(R.id.ll_comment);
        // The header occupies list position 0, which is why ACTION_VIEW_COMMENT jumps to position
        // 1 and the scroll listener compares against getCount() - 1, which includes the header.
        mListView.addHeaderView(header);

        if (mListBaseAdapter == null) {
            mListBaseAdapter = new CommentAdapter();
        }
        mListView.setAdapter(mListBaseAdapter);

        // This listener lets onTouch detect a rightward swipe on the body and close the screen.
        mWebView.setOnTouchListener(this);
        try {
            initWebView(mWebView);
            // The progress dialog opened here is closed either by fillUi or by getResult when no
            // article comes back.
            showProgressDialog();
            loadData(newsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without network a toast is shown, but loading still goes on so a cached copy can be
     * displayed. A cache hit fills the UI at once on this thread; otherwise the fetch runs in the
     * background and getResult fills the UI later.
     */
    private void loadData(String url) {
        if (hasNetWork() != true) {
            showShortToast(getString(R.string.not_network));
        }
        if (App.instance().isReadDataCache(cacheKey)) {
            newsDetailModle = (NewsDetailModle) App.instance().readObject(cacheKey);
            fillUi();
        } else {
            showProgressDialog();
            loadNewDetailData(url);
        }
    }

    /**
     * Runs on a background thread. Any exception becomes getResult(null), so the UI thread always
     * receives exactly one callback per fetch.
     */
    @Background
    public void loadNewDetailData(String url) {
        try {// 网络请求
            String result = HttpUtil.getByHttpClient(this, url);
            getResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    /**
     * Runs on the UI thread. When the parser yields no model, a toast is shown and the progress
     * dialog closed, leaving the screen empty. A model is saved under cacheKey before fillUi, so
     * the next open of the same article reads it from the cache.
     */
    @UiThread
    public void getResult(String result) {
        newsDetailModle = NewsDetailJson.instance(this).readJsonNewsModles(result);
        if (newsDetailModle == null) {
            showShortToast("该文章不存在或已被删除");
            dismissProgressDialog();
        } else {
            App.instance().saveObject(newsDetailModle, cacheKey);
            fillUi();
        }
    }

    /**
     * JavaScript is enabled for the asset scripts added in fillWebViewBody. Network images are
     * blocked so the text lays out first; onPageFinished lifts the block. Pinch zoom stays on
     * while the zoom buttons are hidden: through setDisplayZoomControls from Honeycomb on, and by
     * hiding the ZoomButtonsController controls below it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView(WebView webView) {

        settings = webView.getSettings();
        settings.setDefaultFontSize(20);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setBlockNetworkImage(true);
        //隐藏图片放大缩小的按钮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        } else {
            ZoomButtonsController zbc = new ZoomButtonsController(webView);
            zbc.getZoomControls().setVisibility(View.GONE);
        }
        UIHelper.addWebImageShow(DetailsActivity.this, webView);
    }

    /**
     * 填充webview内容并设置webview样式
     */
    private void fillWebViewBody() {
        // The page is built in order: local script assets and a SyntaxHighlighter call, an inline
        // style (17px text, 28px line height, images no wider than the screen), then the article
        // body.
        String body = "<script type=\"text/javascript\" src=\"file:///android_asset/shCore.js\"></script>" +
                "<script type=\"text/javascript\" src=\"file:///android_asset/brush.js\"></script>" +
                "<script type=\"text/javascript\" src=\"file:///android_asset/client.js\"></script>" +
                "<script type=\"text/javascript\">SyntaxHighlighter.all();</script>" +
                "<script type=\"text/javascript\">function showImagePreview(var url){window.location.url= url;}</script>" +
                "<style>* {font-size:17px;line-height:28px;} body {margin:0px;padding:0px;word-wrap:break-word;word-break:normal;} p {color:#333;} a {color:#3E62A6;} img {max-width:100%;} </style>"
                + newsDetailModle.getBody();
        // Escaped characters in the joined HTML are turned back into characters before the image
        // preview markup is added.
        body = UIHelper.setHtmlCotentSupportImagePreview(StringUtils.htmlEscapeCharsToString(body));
        body = body + "<br/>";
        // The trailing script runs after the body is in the document, so getAllImgOriLink sees
        // every image.
        body = body + "<script type=\"text/javascript\"> var allImgUrls = getAllImgOriLink(document.body.innerHTML);</script>";

        // The client's onPageFinished reads the parser field when the page finishes, which is
        // after parser is assigned below, so building the client before the parser is harmless.
        _webviewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the page loads, the images listed by the parser are downloaded for the
                // WebView. The network image block from initWebView is then lifted, and automatic
                // image loading is switched on if it was off.
                DownloadWebImgTask downloadTask = new DownloadWebImgTask(mWebView);
                List<String> urlStrs = parser.getImgUrls();
                String[] urlStrArray = new String[urlStrs.size() + 1];
                urlStrs.toArray(urlStrArray);
                downloadTask.execute(urlStrArray);

                settings.setBlockNetworkImage(false);
                if (!settings.getLoadsImagesAutomatically()) {
                    settings.setLoadsImagesAutomatically(true);
                }
            }

            // Every link tapped in the body goes to UIHelper.showUrlRedirect; returning true stops
            // the WebView from navigating itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UIHelper.showUrlRedirect(view, url);
                return true;
            }
        };
        // The parser receives the final HTML, and its getHtml output, not body itself, is what
        // gets loaded.
        parser = new HtmlParser(body);
        body = parser.getHtml();
        mWebView.setWebViewClient(_webviewClient);

        UIHelper.addWebImageShow(this, mWebView);
        // A null base URL with type text/html and utf-8 renders the string directly instead of
        // fetching a page.
        mWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
    }

    /**
     * 填充控件
     */
    public void fillUi() {
        // Precondition: newsDetailModle is set. When the screen was opened by id there is no
        // NewsModle, so a minimal one is built from the detail for share, edit and delete.
        if (newsModle == null) {
            newsModle = new NewsModle();
            newsModle.setDocid(newsDetailModle.getId());
            newsModle.setTitle(newsDetailModle.getTitle());
            newsModle.setPtime(newsDetailModle.getPtime());
        }

        // The video player appears only when the video path is a non-empty string.
        if (!"".equals(newsDetailModle.getVideo_path())) {
            mVideoFrameLayout.setVisibility(View.VISIBLE);
            mVideoPlayer.setUp(newsDetailModle.getVideo_path(), newsDetailModle.getViedeo_cover(), newsDetailModle.getTitle(), false);
            shareImage = new UMImage(DetailsActivity.this, newsDetailModle.getViedeo_cover());
        }
        // The share image ends as the first entry in the image list, or the bundled icon when that
        // list is empty.
        if (newsDetailModle.getImgList().size() > 0) {
            shareImage = new UMImage(DetailsActivity.this, newsDetailModle.getImgList().get(0).getPath());
        } else {
            shareImage = new UMImage(DetailsActivity.this, R.drawable.botaction_image_icon);
        }
        newTitle.setText(newsDetailModle.getTitle());
        // ptime is seconds since the epoch held as a string, so it is multiplied by 1000 for Date.
        // For example, "1500000000" becomes 1500000000000 ms, which is formatted and then turned
        // into relative text by friendly_time.
        newsTime.setText(StringUtils.friendly_time(DateUtil.dateToString(new Date(StringUtils.toLong(newsDetailModle.getPtime()) * 1000), "")));
        newsSource.setText(newsDetailModle.getUsername());


        // This branch decides the screen's mode. The author gets a title, a forced first-page
        // comment load in REFRESH state and the More menu. Any other reader gets the toolbar and
        // emoji input, an author card and a subscription check.
        if (newsDetailModle.getUid() == App.instance().getLoginUid()) {
            mTitle.setText("文章详情");
            mState = STATE_REFRESH;
            mCurrentPage = 1;
            requestGetCommentData(false);
            mBtnMore.setVisibility(View.VISIBLE);
            mBtnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreOptionMenu(v);
                }
            });
        } else {
            mTitle.setVisibility(View.GONE);
            initCommentLayout();
            // A uid above zero means the article has an author account; only then is the author
            // card shown, with the avatar or a default image and taps leading to the author's home
            // page.
            if (newsDetailModle.getUid() > 0) {
                mRlSourceCard.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(newsDetailModle.getUserFace())) {
                    ImageLoader.getInstance().displayImage(newsDetailModle.getUserFace(), mImageView);
                } else {
                    mImageView.setImageResource(R.drawable.ic_default_avatar);
                }
                mTvChannel.setText(newsDetailModle.getUsername());
                mImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        redirectHome(v.getContext());
                    }
                });
                mTvChannel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        redirectHome(v.getContext());
                    }
                });
            }

            // The subscription check runs for every non-author reader, outside the uid test above.
            checkSubscribe();
        }
        // The body goes into the WebView last, and the progress dialog opened in initView is
        // closed after it.
        fillWebViewBody();
        dismissProgressDialog();
    }

    /**
     * 获取评论列表数据
     */
    @Background
    void requestGetCommentData(boolean isRefresh) {
        List<Comment> list = null;
        String cacheKeyPage = cacheKey + "_" + mCurrentPage;
        try {
            if (!App.instance().isExistDataCache(cacheKeyPage, 3600000)) {
                list = (List<Comment>) App.instance().readObject(cacheKeyPage);
            }
            if (list == null || list.size() != Integer.valueOf(newsDetailModle.getComment_count()) || isRefresh) {
                String url = Url.COMMENT + "/document_id/" + newsId + "/page/" + mCurrentPage;
                String result = HttpUtil.getByHttpClient(this, url);
                list = CommentListJson.instance(this).readJsonCommentListModles(result);
                // Only non-empty pages are cached. A null list from the parser throws on size()
                // and lands in the catch, which reports a failed load.
                if (list.size() > 0) {
                    App.instance().saveObject((Serializable) list, cacheKeyPage);
                }
            }
            getCommentResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            getCommentResult(null);
        }
    }

    @UiThread
    void getCommentResult(List<Comment> list) {
        if (list != null && list.size() > 0) {
            mLlComment.setVisibility(View.VISIBLE);
            if (this.mToolBarFragment != null)
                mToolBarFragment.setCommentCount(newsDetailModle.getComment_count());
        }
        try {
            if (mState == STATE_REFRESH) {
                mListBaseAdapter.clear();
            }
            if (list != null) {
                // 判断当前为没有数据或者当前已经实在是最后一页了,就提示数据全部加载完毕
                if (list.size() == 0) {
                    if (mState == STATE_REFRESH) {
                        mListBaseAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                    } else
                        mListBaseAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                } else if (list.size() < 10) {
                    mListBaseAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                }
                // 表示还有数据需要加载
                else {
                    mListBaseAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
                }
                // Returning to NONE before adding rows lets the scroll listener start the next
                // page once the new rows are laid out.
                mState = STATE_NONE;
                mListBaseAdapter.addData(list);
            } else {
                // A failed load: the next scroll to the end asks the same page again.
                mCurrentPage -= mState == STATE_LOADMORE ? 1 : 0;
                mState = STATE_NONE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The spinner replaces the subscribe text while the background check runs;
     * onCheckSubscribeResult swaps them back.
     */
    private void checkSubscribe() {
        mSubscribeTv.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        onCheckSubscribe();
    }

    @Background
    void onCheckSubscribe() {
        try {
            String url = Url.CHECK_SUBSCRIBE + "/dy_uid/" + newsDetailModle.getUid();
            String result = HttpUtil.getByHttpClient(this, url);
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
        if ("1".equals(result)) {
            mSubscribeTv.setText(getString(R.string.booked));
            mSubscribeTv.setCompoundDrawables(drawableadded, null, null, null);
            is_subscribe = true;
        } else {
            mSubscribeTv.setText(getString(R.string.book));
            is_subscribe = false;
        }

        mSubscribeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSubcribe();
            }
        });
    }

    /**
     * Opens the author's home page with name, uid and avatar from the loaded detail.
     */
    protected void redirectHome(Context context) {
        String url = Url.MYHOME + "/" + newsDetailModle.getUid();
        UIHelper.showHomePageRedirect(context, newsDetailModle.getUsername(), url, newsDetailModle.getUid(), newsDetailModle.getUserFace());
    }

    /**
     * Both containers are filled in one transaction, the emoji input starts hidden and the toolbar
     * shown. mState is left as it is, NONE on the first fill, so the first comment page is
     * appended without a clear.
     */
    private void initCommentLayout() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        EmojiFragment emojiFragment = new EmojiFragment();
        mEmojiFragment = new WeakReference<BaseFragment>(emojiFragment);
        trans.replace(R.id.emoji_container, emojiFragment);
        // The send listener is attached before commit, so it is in place before the fragment can
        // be shown.
        setEmojiFragment(emojiFragment);

        ToolbarFragment toolbarFragment = new ToolbarFragment();
        trans.replace(R.id.toolbar_container, toolbarFragment);
        setToolBarFragment(toolbarFragment);

        mViewEmojiContaienr.setVisibility(View.GONE);
        mViewToolBarContaienr.setVisibility(View.VISIBLE);
        trans.commit();

        requestGetCommentData(false);
    }

    /**
     * Wires the toolbar actions. Share uses the NewsModle. View-comment scrolls to position 1, the
     * first row after the header, or shows a toast when no comments are loaded. Write-comment
     * swaps the toolbar for the emoji input. The favorite action has no effect and is hidden
     * below.
     */
    private void setToolBarFragment(ToolbarFragment fragment) {
        mToolBarFragment = fragment;
        mToolBarFragment.setOnActionClickListener(new ToolbarFragment.OnActionClickListener() {
            @Override
            public void onActionClick(ToolbarFragment.ToolAction action) {
                switch (action) {
                    case ACTION_FAVORITE: {
                        if (newsDetailModle != null) {
                        }
                        break;
                    }
                    case ACTION_SHARE:
                        if (newsDetailModle != null) {
                            handleShare(newsModle);
                        }
                        break;
                    case ACTION_VIEW_COMMENT:
                        if (newsDetailModle != null) {
                            if (mListBaseAdapter.getDataSize() > 0) {
                                mListView.setSelection(1);
                            } else {
                                showShortToast("还没有评论。");
                            }
                        }
                        break;
                    case ACTION_WRITE_COMMENT: {
                        toggleToolbarEmoji();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_FAVORITE, false);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_WRITE_COMMENT, true);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_VIEW_COMMENT, true);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_SHARE, true);
    }

    /**
     * Swaps the toolbar and the emoji input. The outgoing panel slides out first, and only in
     * onAnimationEnd is it hidden and the other panel shown and slid in, so the two never appear
     * at once. clearAnimation on both panels cancels any swap still running.
     */
    protected void toggleToolbarEmoji() {
        if (mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
            if (mEmojiFragment != null) {
            }

            // The soft keyboard is hidden before the input panel slides away.
            TDevice.hideSoftKeyboard(this.getCurrentFocus());

            final Animation in = AnimationUtils.loadAnimation(this, R.anim.footer_menu_slide_in);
            final Animation out = AnimationUtils.loadAnimation(this, R.anim.footer_menu_slide_out);
            mViewEmojiContaienr.clearAnimation();
            mViewToolBarContaienr.clearAnimation();
            mViewEmojiContaienr.startAnimation(out);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mViewEmojiContaienr.setVisibility(View.GONE);
                    mViewToolBarContaienr.setVisibility(View.VISIBLE);
                    mViewToolBarContaienr.clearAnimation();
                    mViewToolBarContaienr.startAnimation(in);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        } else {
            final Animation in = AnimationUtils.loadAnimation(this, R.anim.footer_menu_slide_in);
            final Animation out = AnimationUtils.loadAnimation(this, R.anim.footer_menu_slide_out);
            mViewToolBarContaienr.clearAnimation();
            mViewEmojiContaienr.clearAnimation();
            mViewToolBarContaienr.startAnimation(out);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mViewToolBarContaienr.setVisibility(View.GONE);
                    mViewEmojiContaienr.setVisibility(View.VISIBLE);
                    mViewEmojiContaienr.clearAnimation();
                    mViewEmojiContaienr.startAnimation(in);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Three fixed rows whose positions match onItemClick: 0 edit, 1 delete, 2 share. getItem and
     * getItemId return placeholders because the click handler reads only the position. Each row is
     * inflated fresh, with no convertView reuse.
     */
    private static class MenuAdapter extends BaseAdapter {
        MenuAdapter() {
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.v2_list_cell_popup_menu, null);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            int iconResId = 0;
            if (position == 0) {
                name.setText(R.string.edit);
                iconResId = R.drawable.actionbar_menu_icn_edit;
            } else if (position == 1) {
                name.setText(R.string.delete);
                iconResId = R.drawable.actionbar_menu_icn_del;
            } else if (position == 2) {
                name.setText(R.string.share);
                iconResId = R.drawable.actionbar_menu_icn_share;
            }
            // Bounds must be set before setCompoundDrawables or the icon is not drawn.
            Drawable drawable = App.resources().getDrawable(iconResId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            name.setCompoundDrawables(drawable, null, null, null);
            return view;
        }
    }

    /**
     * The listener keeps the Uri from onSelectImage in img. On send it checks network, then login,
     * then empty text, in that order. With an image the comment goes through the upload path;
     * without one it is posted directly. The input is reset once the request has been started.
     */
    public void setEmojiFragment(EmojiFragment fragment) {
        fragment.setEmojiTextListener(new EmojiFragment.EmojiTextListener() {
            private Uri img;

            {
                img = null;
            }

            @Override
            public void onSendClick(String text) {
                if (!TDevice.hasInternet()) {
                    showShortToast(getString(R.string.tip_network_error));

                } else if (!App.instance().isLogin()) {// 判断登录状态
                    openActivity(LoginActivity_.class);
                } else if (TextUtils.isEmpty(text)) {
                    showShortToast(getString(R.string.tip_comment_content_empty));
                    fragment.requestFocusInput();
                } else {
                    // The wait dialog opened here is closed by onCommentResult, or earlier on the
                    // upload path.
                    showWaitDialog(R.string.progress_submit);
                    if (img == null)
                        onComment(text, null/** 不上传图片 **/);
                    else
                        onCommentUploadImg(text, img);
                    fragment.reset();
                }
            }

            @Override
            public void onSelectImage(Uri imguri) {
                img = imguri;
            }
        });
    }

    /**
     * 提交评论-上传图片并异步评论
     *
     * @param text   评论内容
     * @param imguri 评论图片
     */
    private void onCommentUploadImg(String text, Uri imguri) {
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_network_error));
        } else if (!App.instance().isLogin()) {// 判断登录状态
            openActivity(LoginActivity_.class);
        } else {
            showWaitDialog(R.string.progress_upload);
            String tmpSavaUploadImgPath = compressImg(imguri, 480/** 上传图片最大宽度480 **/);
            File imgFile = tmpSavaUploadImgPath == null ? null : new File(tmpSavaUploadImgPath);
            if (imgFile != null && !StringUtils.isEmpty(tmpSavaUploadImgPath) && imgFile.exists()) {
                Map<String, File> files = new HashMap<String, File>();
                files.put("file", imgFile);
                onCommentUploadFile(files, text);
            } else {
                showShortToast("评论失败，上传图片不存在!");
                hideWaitDialog();
            }
        }
    }

    /**
     * 压缩上传图片
     *
     * @param imguri      图片uri
     * @param imgMaxWidth 指定压缩的图片最大宽度
     * @return 压缩输出的图片路径
     */
    @SuppressLint("SimpleDateFormat")
    private String compressImg(Uri imguri, int imgMaxWidth) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(System.currentTimeMillis());//获取文件名的时间

        String tmpSavaImgPath = AppConfig.DEFAULT_SAVE_IMAGE_PATH
                + "uploadImg_tmpsava_" + timeStamp + ".jpg";
        try {
            ImageUtils.createImageThumbnail(this,
                    imguri.getPath(), tmpSavaImgPath, imgMaxWidth,
                    100);
        } catch (IOException e) {
            // 创建压缩图失败
            e.printStackTrace();
            // 移除开始创建的空文件
            File tmpFile = new File(tmpSavaImgPath);
            if (tmpFile.exists() && tmpFile.isFile())
                tmpFile.delete();
            tmpSavaImgPath = null;
        }
        return tmpSavaImgPath;
    }

    /**
     * 异步上传图片
     *
     * @param files   文件
     * @param comment 评论
     */
    @Background
    void onCommentUploadFile(Map<String, File> files, String comment) {
        try {
            String result = HttpUtil.uploadByHttpClient(getApplicationContext(), Url.UPLOADIMG_URL, files);
            onCommentUploadFileResult(result, comment);
        } catch (Exception e) {
            e.printStackTrace();
            //上传图片失败
            onCommentResult(null);
        } finally {
            File uploadFile = files.get("file");
            // 评论附加图片提交完毕，无论成功失败都删除临时文件
            if (uploadFile.exists() && uploadFile.isFile())
                uploadFile.delete();
        }
    }

    /**
     * 上传图片后根据返回结果异步评论
     */
    @UiThread
    void onCommentUploadFileResult(String result, String comment) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            Upload upload = UploadJson.instance(getApplicationContext()).readJsonUploadModles(result);
            Result res = upload.getValidate();
            if (res.OK()) {
                onComment(comment, upload.getFilePath()/** 上传成功，带图片地址 **/);
            } else {
                showShortToast(res.getErrorMessage());
            }
        }
    }

    /**
     * 提交评论-异步评论
     *
     * @param comment        评论
     * @param commentImgPath 附加图片
     */
    @Background
    void onComment(String comment, String commentImgPath) {
        try {

            BasicNameValuePair param1 = new BasicNameValuePair("dp_content", comment);
            BasicNameValuePair param2 = new BasicNameValuePair("document_id", newsDetailModle.getId() + "");
            BasicNameValuePair param3 = new BasicNameValuePair("image", commentImgPath == null ? "" : commentImgPath);
            String result = HttpUtil.postByHttpClient(DetailsActivity.this,
                    Url.ADD_COMMENT, param1, param2, param3);
            onCommentResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onCommentResult(null);
        }
    }

    /**
     * 根据回执结果刷新评论列表
     */
    @UiThread
    void onCommentResult(String commentJson) {
        hideWaitDialog();

        Result res = ResultJson.instance(this).readJsonResultModles(commentJson);
        if (res != null && res.OK()) {
            if (mListBaseAdapter != null) {
                mState = STATE_NONE;
                mState = STATE_REFRESH;
                mCurrentPage = 1;
                requestGetCommentData(true);
            }
            showShortToast(getString(R.string.comment_success));
            newsDetailModle.setComment_count(newsDetailModle.getComment_count() + 1);
            App.instance().saveObject(newsDetailModle, cacheKey);
            if (this.mToolBarFragment != null)
                mToolBarFragment.setCommentCount(newsDetailModle.getComment_count());
        } else {
            showShortToast(getString(R.string.comment_faile));
        }
    }

    private View.OnClickListener mMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleToolbarEmoji();
        }
    };

    /**
     * Starts a load-more when the list has comments, the last row is visible, no request is in
     * flight and the adapter is in load-more state. Setting LOADMORE before the request stops
     * onScroll, which fires repeatedly, from asking for the same page twice.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mListBaseAdapter != null && mListBaseAdapter.getDataSize() > 0 && mListView.getLastVisiblePosition() == mListView.getCount() - 1 && mState == STATE_NONE) {
                if (mListBaseAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
                    mState = STATE_LOADMORE;
                    mCurrentPage++;
                    requestGetCommentData(true);
                }
            }
        }
    };


    /**
     * Any open menu is dismissed before a new modal popup is anchored on the button; the adapter
     * is created once and reused. The divider is set after show() because ListPopupWindow builds
     * its ListView only when shown.
     */
    private void showMoreOptionMenu(View view) {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
        mMenuWindow = new ListPopupWindow(this);

        if (mMenuAdapter == null) {
            mMenuAdapter = new MenuAdapter();
        }
        mMenuWindow.setModal(true);
        mMenuWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popo_menu_dialog_width));
        mMenuWindow.setAdapter(mMenuAdapter);
        mMenuWindow.setOnItemClickListener(this);
        mMenuWindow.setAnchorView(view);

        mMenuWindow.show();
        mMenuWindow.getListView().setDividerHeight(1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        switch (position) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putSerializable("newsModle", newsModle);
                bundle.putBoolean("isEdit", true);
                openActivity(AddArticleActivity_.class, bundle, 1000);
                break;
            case 1:
                handleDeleteMessage(newsModle);
                break;
            case 2:
                handleShare(newsModle);
                break;
        }

        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
    }

    /**
     * When the editor reports RESULT_OK, the article is fetched again, skipping the cache, and
     * getResult re-saves it and fills the screen.
     */
    @OnActivityResult(1000)
    void onEditResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            loadNewDetailData(newsUrl);
        }
    }

    /**
     * Deletion starts only from the confirm button; the negative button has no listener of its
     * own.
     */
    private void handleDeleteMessage(final NewsModle newsModle) {
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setMessage(getString(R.string.confirm_delete));
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showWaitDialog(R.string.progress_submit);
                deleteArticle(newsModle);
            }
        });
        dialog.show();
    }

    /**
     * Shows the wait dialog and passes the article's docid to the background overload that posts
     * the delete request.
     */
    private void deleteArticle(NewsModle newsModle) {
        showWaitDialog(R.string.progress_submit);
        deleteArticle(newsModle.getDocid());
    }

    @Background
    void deleteArticle(int id) {
        BasicNameValuePair param1 = new BasicNameValuePair("id", String.valueOf(id));
        try {
            String result = HttpUtil.postByHttpClient(this, Url.DELETE_ARTICLE, param1);
            onDelResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onDelResult(null);
        }
    }

    @UiThread
    void onDelResult(String result) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            try {
                Result res = ResultJson.instance(this).readJsonResultModles(result);
                if (res.OK()) {
                    showShortToast(getString(R.string.tip_delete_success));
                    UIHelper.sendBroCastPersonCenter(this, 1, res);
                    UIHelper.sendBroCastUpdataArticleList(this, 1, res);
                    finish();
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
     * Takes the text from the loaded body, not from the parameter. Escapes are unescaped, the HTML
     * is reduced to plain text, U+FFFC object-replacement characters are removed and the text
     * trimmed, and the result is cut to 60 by subStringCN.
     */
    protected String getShareContent(NewsModle newsModle) {
        return StringUtils.subStringCN(Html.fromHtml(StringUtils.htmlEscapeCharsToString(newsDetailModle.getBody())).toString().replace("\uFFFC", "").trim(), 60);
    }

    /**
     * Share link is ARTICLE_SHARE + "/" + docid, e.g. ARTICLE_SHARE + "/42".
     */
    protected String getShareUrl(NewsModle newsModle) {
        return Url.ARTICLE_SHARE + "/" + newsModle.getDocid();
    }

    protected String getShareTitle(NewsModle newsModle) {
        return newsModle.getTitle();
    }

    /**
     * Sharing is refused with a toast when the share text or link is empty, so a body that reduces
     * to no text cannot be shared.
     */
    protected void handleShare(NewsModle newsModle) {
        if (TextUtils.isEmpty(getShareContent(newsModle)) || TextUtils.isEmpty(getShareUrl(newsModle))) {
            showShortToast(getString(R.string.tip_share_error));
        } else {
            new Share(DetailsActivity.this, getShareTitle(newsModle), getShareContent(newsModle), getShareUrl(newsModle), shareImage).show();
        }
    }

    /**
     * Checks network and login first, a user not logged in being sent to the login screen;
     * otherwise the spinner replaces the text while the request runs.
     */
    protected void handleSubcribe() {
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_network_error));
        } else if (!App.instance().isLogin()) {// 未登录则跳转到登录界面
            openActivity(LoginActivity_.class);
        } else {
            mSubscribeTv.setVisibility(View.GONE);

            mProgressBar.setVisibility(View.VISIBLE);
            onSubscribe();
        }
    }

    @Background
    void onSubscribe() {
        try {
            BasicNameValuePair param1 = new BasicNameValuePair("dy_uid", String.valueOf(newsDetailModle.getUid()));
            String result;
            if (is_subscribe) {
                result = HttpUtil.postByHttpClient(this, Url.MEDIA_BOOK, param1);
            } else {
                result = HttpUtil.postByHttpClient(this, Url.MEDIA_BOOK, param1);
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

        Result res = ResultJson.instance(this).readJsonResultModles(result);
        if (res != null && res.OK()) {
            if (is_subscribe) {
                mSubscribeTv.setText(getString(R.string.book));
                mSubscribeTv.setCompoundDrawables(drawableadd, null, null, null);
                showShortToast(getString(R.string.unbook_channel_suc_tip));
                is_subscribe = false;
            } else {
                mSubscribeTv.setText(getString(R.string.booked));
                mSubscribeTv.setCompoundDrawables(drawableadded, null, null, null);
                showShortToast(getString(R.string.book_channel_suc_tip));
                is_subscribe = true;
            }
        } else {
            showShortToast(getString(R.string.bookFailed));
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

    /**
     * Touch-down position, used by onTouch to measure the swipe.
     */
    private float mDownX, mDownY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                if (Math.abs(mDownY - currentY) < TDevice.dpToPixel(40) && (currentX - mDownX) > TDevice.dpToPixel(30)) {
                    if (!mWebView.canScrollHorizontally(-1)) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Removes the WebView's children, destroys it and clears the field, so a second call does
     * nothing.
     */
    protected void recycleWebView() {
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is released before the superclass teardown.
        recycleWebView();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (newsDetailModle != null && newsDetailModle.getUid() != App.instance().getLoginUid()) {
            switch (((EmojiFragment) mEmojiFragment.get()).onKeyDown(keyCode, event)) {
                case EmojiFragment.KEY_CONSUMED:
                    return true;
                case EmojiFragment.KEY_CLOSE_INPUT:
                    if (closeCommentInput())
                        return true;
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (newsDetailModle != null && newsDetailModle.getUid() != App.instance().getLoginUid() && ev.getAction() == MotionEvent.ACTION_DOWN && mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
            float y = this.findViewById(R.id.bottom_layout).getY();
            if (y > ev.getY()) {
                if (closeCommentInput())
                    return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Slides the emoji input out and the toolbar back in, in the same order as toggleToolbarEmoji.
     * Returns true when it started closing, and false when the input was already hidden, so
     * callers let the event go on.
     */
    private boolean closeCommentInput() {
        if (mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
            TDevice.hideSoftKeyboard(this.getCurrentFocus());

            final Animation in = AnimationUtils.loadAnimation(this, R.anim.footer_menu_slide_in);
            final Animation out = AnimationUtils.loadAnimation(this, R.anim.footer_menu_slide_out);
            mViewEmojiContaienr.clearAnimation();
            mViewToolBarContaienr.clearAnimation();
            mViewEmojiContaienr.startAnimation(out);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mViewEmojiContaienr.setVisibility(View.GONE);
                    mViewToolBarContaienr.setVisibility(View.VISIBLE);
                    mViewToolBarContaienr.clearAnimation();
                    mViewToolBarContaienr.startAnimation(in);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            return true;
        }
        return false;
    }
}
