/*
 * Shows one live entry and the goods tied to it, with a two-page hall/comments pager, an
 * auto-advancing image header, sharing and, for anyone but the entry's owner, a comment composer.
 * init reads the id from the intent, and initView starts loading. The detail comes from the app
 * cache or from a background request whose UI-thread result runs fillUi. fillUi then fetches the
 * goods in the background to build the header. A comment goes from the emoji fragment's send
 * callback through an optional image compress and upload, then a background post whose result is
 * broadcast.
 */
package com.quararen.yum.laigao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.AppConfig;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.MyOnClickListener;
import com.quararen.yum.laigao.adapter.MyViewPagerAdapter;
import com.quararen.yum.laigao.adapter.NewsFragmentPagerAdapter;
import com.quararen.yum.laigao.bean.GoodsModle;
import com.quararen.yum.laigao.bean.LiveModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.Upload;
import com.quararen.yum.laigao.emoji.EmojiFragment;
import com.quararen.yum.laigao.fragment.BaseFragment;
import com.quararen.yum.laigao.fragment.LiveCommentsFragment_;
import com.quararen.yum.laigao.fragment.LiveHallFragment_;
import com.quararen.yum.laigao.fragment.ToolbarFragment;
import com.quararen.yum.laigao.fragment.ToolbarFragment.ToolAction;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.GoodsListJson;
import com.quararen.yum.laigao.http.json.LiveDetailJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.json.UploadJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.ImageUtils;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.wedget.Share;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * 代言页面
 */
@EActivity(R.layout.activity_daiyan)
public class DaiyanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown while the emoji panel is open and hidden when it closes, both by toggleToolbarEmoji.
     */
    @ViewById(R.id.back_50off)
    protected ImageView mBack;
    /**
     * Made visible only when the loaded entry's uid equals the logged-in uid; a click opens the
     * add-data screen for this live id.
     */
    @ViewById(R.id.bot_add)
    protected ImageView mBotAdd;
    /**
     * fillUi makes it visible, so sharing from here waits until liveDetailModle and shareImage are
     * set.
     */
    @ViewById(R.id.btnShare)
    protected TextView mBtnShare;
    /**
     * Gets this activity as click listener only once goods info has arrived; onClick then opens
     * the goods page.
     */
    @ViewById(R.id.goods_info)
    protected LinearLayout mGoodsInfo;
    @ViewById(R.id.goods_name)
    protected TextView mGoodsName;
    @ViewById(R.id.goods_price)
    protected TextView mGoodsPrice;
    @ViewById(R.id.goods_sales)
    protected TextView mGoodsSales;
    /**
     * Holds two pages: index 0 is the live hall fragment and index 1 the comments fragment, in the
     * order init adds them to fragments.
     */
    @ViewById(R.id.vPager)
    protected ViewPager mViewPager;
    @ViewById(R.id.livehall)
    protected RadioButton mLivehall;
    @ViewById(R.id.comments)
    protected RadioButton mComments;
    /**
     * Null until the detail is read from cache or parsed; share and toolbar actions check it, and
     * fillUi needs it non-null.
     */
    private LiveModle liveDetailModle;
    private GoodsModle goodsModle;
    /**
     * Set in init and used for both cache keys, the fragments' arguments and the comment post.
     */
    private int liveID;
    private ArrayList<Fragment> fragments;
    private Fragment liveHallfragment;
    private Fragment liveCommentfragment;
    /**
     * Normal and pressed icons for the two tab buttons, swapped by setRadioButtonCheck.
     */
    private Drawable drawableliving;
    private Drawable drawablelivingpress;
    private Drawable drawabletalking;
    private Drawable drawabletalkingpress;
    private UMImage shareImage;
    /**
     * App cache keys; live id 42 gives livedetail_42 for the detail and goodsdetail_42 for the
     * goods.
     */
    private String cacheKey;
    private String cacheGoods;

    /**
     * One inflated image view per non-empty header URL, the same list object handed to the header
     * adapter.
     */
    private List<View> headListViews;
    private ViewPager mHeadPager;
    /**
     * Indicator dots, built only when the image list has more than one entry; the selected one
     * uses ad_figure_point_2.
     */
    private List<ImageView> headPoint;
    private MyViewPagerAdapter headPagerAdapter;
    private LinearLayout mImageListLayout;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    /**
     * Runs before views are injected, so it only prepares data: icons, the live id, cache keys,
     * the image loader and both page fragments. The intent must carry extras, and without fromHtml
     * it must carry a liveModle extra.
     */
    @AfterInject
    public void init() {
        headListViews = new ArrayList<>();
        headPoint = new ArrayList<>();
        headPagerAdapter = new MyViewPagerAdapter(headListViews);

        drawableliving = getResources().getDrawable(R.drawable.live_bar_icon_living);
        drawablelivingpress = getResources().getDrawable(R.drawable.live_bar_icon_living_press);
        drawabletalking = getResources().getDrawable(R.drawable.live_bar_icon_talking);
        drawabletalkingpress = getResources().getDrawable(R.drawable.live_bar_icon_talking_press);
        // All four icons get the living icon's minimum size as bounds, because
        // setCompoundDrawables draws only with bounds already set, and equal bounds keep the tabs
        // steady when icons swap.
        drawableliving.setBounds(0, 0, drawableliving.getMinimumWidth(), drawableliving.getMinimumHeight());
        drawablelivingpress.setBounds(0, 0, drawableliving.getMinimumWidth(), drawableliving.getMinimumHeight());
        drawabletalking.setBounds(0, 0, drawableliving.getMinimumWidth(), drawableliving.getMinimumHeight());
        drawabletalkingpress.setBounds(0, 0, drawableliving.getMinimumWidth(), drawableliving.getMinimumHeight());

        // With fromHtml the id arrives as a plain int extra; otherwise it is read from the
        // serialized LiveModle.
        if (getIntent().getExtras().getBoolean("fromHtml", false)) {
            liveID = getIntent().getExtras().getInt("live_id");
        } else {
            LiveModle liveModle = (LiveModle) getIntent().getExtras().getSerializable("liveModle");
            liveID = liveModle.getId();
        }

        cacheKey = "livedetail_" + liveID;
        cacheGoods = "goodsdetail_" + liveID;

        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();

        // The order here fixes the page indices that MyOnClickListener, ACTION_VIEW_COMMENT and
        // onPageSelected use.
        fragments = new ArrayList<>();
        fragments.add(getLiveHallFragment());
        fragments.add(getLiveCommentFragment());
    }

    /**
     * Creates a new fragment on each call, stores it in liveHallfragment and passes the id under
     * the key liveid.
     */
    public Fragment getLiveHallFragment() {
        liveHallfragment = new LiveHallFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt("liveid", liveID);
        liveHallfragment.setArguments(bundle);
        return liveHallfragment;
    }

    /**
     * Same pattern as the hall fragment, storing into liveCommentfragment.
     */
    public Fragment getLiveCommentFragment() {
        liveCommentfragment = new LiveCommentsFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt("liveid", liveID);
        liveCommentfragment.setArguments(bundle);
        return liveCommentfragment;
    }

    /**
     * Runs after view injection, so the injected fields and findViewById work here. The header
     * pager gets its adapter before any image exists, and loading starts last.
     */
    @AfterViews
    public void initView() {
        mHeadPager = (ViewPager) findViewById(R.id.head_pager);
        mHeadPager.setAdapter(headPagerAdapter);
        mImageListLayout = (LinearLayout) findViewById(R.id.image_list_layout);

        loadData(liveID);
    }

    /**
     * A missing network only shows a toast and does not stop the method: a cached detail still
     * fills the UI, and otherwise the request still runs and getResult reports its failure.
     */
    private void loadData(int live_id) {
        if (!hasNetWork())
            showShortToast(getString(R.string.not_network));
        // A cache hit skips both the progress dialog and the request.
        if (App.instance().isReadDataCache(cacheKey)) {
            liveDetailModle = (LiveModle) App.instance().readObject(cacheKey);
            fillUi();
        } else {
            showProgressDialog();
            loadLiveDetailData(live_id);
        }
    }

    /**
     * Runs off the UI thread and hands the raw response to getResult on the UI thread; a failed
     * request hands it null.
     */
    @Background
    public void loadLiveDetailData(int live_id) {
        try {
            // The id is appended as a path segment, e.g. id 42 adds /id/42 to Url.LIVEDETAIL.
            String result = HttpUtil.getByHttpClient(this, Url.LIVEDETAIL + "/id/" + live_id);
            getResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    @UiThread
    public void getResult(String result) {
        liveDetailModle = LiveDetailJson.instance(this).readJsonLiveModles(result);
        // A null parse result (or a failed request) closes the dialog and says the network failed;
        // cache and UI stay untouched.
        if (liveDetailModle != null) {
            // Saving before fillUi lets the next open of the same id read this object and skip the
            // request.
            App.instance().saveObject(liveDetailModle, cacheKey);
            fillUi();
        } else {
            dismissProgressDialog();
            showShortToast(getString(R.string.tip_network_error));
        }

    }

    /**
     * Closes the dialog and starts the goods request. Then it picks the share image and builds the
     * tab pager. Last, it shows the add button to the owner, or the comment toolbar to everyone
     * else.
     */
    private void fillUi() {
        dismissProgressDialog();

        loadGoodsInfo();

        // The share image falls back from the thumbnail to the long image to a bundled icon, and
        // only an empty string counts as missing.
        if (!"".equals(liveDetailModle.getThumb())) {
            shareImage = new UMImage(this, liveDetailModle.getThumb());
        } else if (!"".equals(liveDetailModle.getLongImg())) {
            shareImage = new UMImage(this, liveDetailModle.getLongImg());
        } else {
            shareImage = new UMImage(this, R.drawable.botaction_image_icon);
        }
        mBtnShare.setVisibility(View.VISIBLE);
        // Errors while building the pager are printed and swallowed, so the owner check below
        // still runs.
        try {

            initPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (liveDetailModle.getUid() == App.instance().getLoginUid()) {
            mBotAdd.setVisibility(View.VISIBLE);
        } else {
            initCommentLayout();
        }
    }

    /**
     * Runs in the background and reads liveDetailModle's goods id, so it must start after the
     * detail is set. After the first fetch the goods come from cacheGoods. Any exception is
     * printed and getGoodsInfoResult is skipped, which leaves the goods area empty.
     */
    @Background
    public void loadGoodsInfo() {
        try {
            if (App.instance().isReadDataCache(cacheGoods)) {
                goodsModle = (GoodsModle) App.instance().readObject(cacheGoods);
            } else {
                // The goods id goes in as a query parameter, e.g. goods 7 appends &goods_id=7.
                String result = HttpUtil.getByHttpClient(this,
                        Url.GOODSDETAIL + "&goods_id="
                        + liveDetailModle.getGoodsId());
                goodsModle = GoodsListJson.instance(this).readJsonGoodsModles(result);
                App.instance().saveObject(goodsModle, cacheGoods);
            }
            getGoodsInfoResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills name, price and sales, and enables the goods click, only when goodsModle is non-null.
     * The header takes the goods image list, or else the entry's single long image; with neither,
     * the header stays empty.
     */
    @UiThread
    public void getGoodsInfoResult() {
        if (goodsModle != null) {
            mGoodsName.setText(goodsModle.getGoodsname());
            mGoodsPrice.setText(getString(R.string.goods_price, goodsModle.getPrice()));
            mGoodsSales.setText(getString(R.string.goods_sales, Integer.valueOf(goodsModle.getSales())));
            mGoodsInfo.setOnClickListener(this);
            if (goodsModle.getImgList().size() > 0) {
                initHeadViewPager(goodsModle.getImgList());
            } else if (!"".equals(liveDetailModle.getLongImg())) {
                List<String> imgList = new ArrayList<>();
                imgList.add(liveDetailModle.getLongImg());
                initHeadViewPager(imgList);
            }
        }
    }

    /**
     * Keeps the soft keyboard hidden, then puts a new emoji fragment and a new toolbar fragment
     * into their containers in one transaction. Both listeners are wired before commit. The
     * toolbar starts visible and the emoji panel gone.
     */
    private void initCommentLayout() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);     // 输入法
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        EmojiFragment emojiFragment = new EmojiFragment();
        mEmojiBaseFragment = new WeakReference<BaseFragment>(emojiFragment);
        trans.replace(R.id.emoji_container, emojiFragment);
        setEmojiFragment(emojiFragment);

        ToolbarFragment toolbarFragment = new ToolbarFragment();
        trans.replace(R.id.toolbar_container, toolbarFragment);
        setToolBarFragment(toolbarFragment);

        mViewEmojiContaienr.setVisibility(View.GONE);
        mViewToolBarContaienr.setVisibility(View.VISIBLE);
        trans.commit();
    }

    /**
     * Set by setToolBarFragment; the two injected containers below are shown and hidden as a pair
     * by toggleToolbarEmoji.
     */
    private ToolbarFragment mToolBarFragment;
    @ViewById(R.id.toolbar_container)
    protected View mViewToolBarContaienr;

    /**
     * Read only by onBackPressed, which checks both the reference and its target for null.
     */
    private WeakReference<BaseFragment> mEmojiBaseFragment;
    @ViewById(R.id.emoji_container)
    protected View mViewEmojiContaienr;
    private EmojiFragment mEmojiFragment;

    /**
     * Routes toolbar actions: write comment toggles the emoji panel, view comment jumps to page 1
     * and share opens the share dialog. Favourite does nothing and is hidden. View and share are
     * ignored until the detail is loaded.
     */
    private void setToolBarFragment(ToolbarFragment fragment) {
        mToolBarFragment = fragment;
        mToolBarFragment.setOnActionClickListener(new ToolbarFragment.OnActionClickListener() {

            @Override
            public void onActionClick(ToolAction action) {
                switch (action) {
                    case ACTION_FAVORITE:
                        break;
                    case ACTION_WRITE_COMMENT:
                        toggleToolbarEmoji();
                        break;
                    case ACTION_VIEW_COMMENT:
                        if (liveDetailModle != null)
                            mViewPager.setCurrentItem(1);
                        break;
                    case ACTION_SHARE:
                        if (liveDetailModle != null)
                            handleShare();
                        break;
                }
            }
        });
        mToolBarFragment.setActionVisiable(ToolAction.ACTION_FAVORITE, false);
        mToolBarFragment.setActionVisiable(ToolAction.ACTION_WRITE_COMMENT, true);
        mToolBarFragment.setActionVisiable(ToolAction.ACTION_VIEW_COMMENT, true);
        mToolBarFragment.setActionVisiable(ToolAction.ACTION_SHARE, true);
    }

    /**
     * Flips between toolbar and emoji panel, using the emoji container's visibility as the state.
     * Closing hides the keyboard and the back button. Opening calls mEmojiFragment, which only
     * initCommentLayout sets.
     */
    protected void toggleToolbarEmoji() {
        if (mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
            if (mEmojiFragment != null) {
            }

            mBack.setVisibility(View.GONE);
            TDevice.hideSoftKeyboard(getCurrentFocus());
            mViewEmojiContaienr.setVisibility(View.GONE);
            mViewToolBarContaienr.setVisibility(View.VISIBLE);
        } else {
            mBack.setVisibility(View.VISIBLE);
            mViewToolBarContaienr.setVisibility(View.GONE);
            mViewEmojiContaienr.setVisibility(View.VISIBLE);
            mEmojiFragment.showKeyboardIfNoEmojiGrid();
        }
    }

    /**
     * An offscreen limit of 2 keeps both pages alive when switching. Each radio button gets a
     * MyOnClickListener with its page index, and swipes flow back through MyOnPageChangeListener
     * to the button icons.
     */
    private void initPager() {

        mViewPager.setOffscreenPageLimit(2);// 预先加载多少页
        mViewPager.setAdapter(new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mLivehall.setOnClickListener(new MyOnClickListener(0, mViewPager));
        mComments.setOnClickListener(new MyOnClickListener(1, mViewPager));
    }

    /**
     * Only the first flag picks the icons: true shows the hall pressed and comments normal, false
     * the reverse. Each flag sets its own button's checked state.
     */
    private void setRadioButtonCheck(boolean isLivehallChecked, boolean isCommentsChecked) {
        if (isLivehallChecked) {
            mLivehall.setCompoundDrawables(drawablelivingpress, null, null, null);
            mComments.setCompoundDrawables(drawabletalking, null, null, null);
        } else {
            mLivehall.setCompoundDrawables(drawableliving, null, null, null);
            mComments.setCompoundDrawables(drawabletalkingpress, null, null, null);
        }
        mLivehall.setChecked(isLivehallChecked);
        mComments.setChecked(isCommentsChecked);
    }

    public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            switch (position) {
                case 0:
                    setRadioButtonCheck(true, false);
                    break;
                case 1:
                    setRadioButtonCheck(false, true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Passes the live id under live_id with request code 0; only the owner sees this button.
     */
    @Click(R.id.bot_add)
    void add_livedata() {
        Bundle bundle = new Bundle();
        bundle.putInt("live_id", liveID);
        openActivity(AddLiveDataActivity_.class, bundle, 0);
    }

    /**
     * Each send checks network, then login, then non-empty text, and returns at the first failure.
     * With a selected image it takes the upload path; otherwise the text is posted directly.
     */
    public void setEmojiFragment(EmojiFragment fragment) {
        mEmojiFragment = fragment;
        mEmojiFragment.setEmojiTextListener(new EmojiFragment.EmojiTextListener() {
            // Last image picked through onSelectImage; null means a text-only comment.
            private Uri img = null;

            @Override
            public void onSendClick(String text) {
                if (!TDevice.hasInternet()) {
                    showShortToast(getString(R.string.tip_network_error));
                    return;
                }
                if (!App.instance().isLogin()) {
                    openActivity(LoginActivity_.class);
                    return;
                }
                if (TextUtils.isEmpty(text)) {
                    showShortToast(getString(R.string.tip_comment_content_empty));
                    mEmojiFragment.requestFocusInput();
                    return;
                }
                showWaitDialog(R.string.progress_submit);
                if (img == null) {
                    onComment(text, null);
                } else {
                    onCommentUploadImg(text, img);
                }
                // The input is reset as soon as the request starts, before any result arrives.
                mEmojiFragment.reset();
            }

            @Override
            public void onSelectImage(Uri imguri) {
                img = imguri;
            }
        });
    }

    /**
     * Repeats the network and login checks, then compresses the image with width limit 480 and
     * uploads it under the form key file. A missing compressed file shows a failure toast and
     * closes the wait dialog.
     */
    private void onCommentUploadImg(String text, Uri imguri) {
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_network_error));
            return;
        }
        if (!App.instance().isLogin()) {
            openActivity(LoginActivity_.class);
            return;
        }
        showWaitDialog(R.string.progress_upload);
        String tmpSavaUploadImgPath = compressImg(imguri, 480);
        File imgFile = StringUtils.isEmpty(tmpSavaUploadImgPath) ? null : new File(tmpSavaUploadImgPath);
        if (imgFile == null || !imgFile.exists()) {
            showShortToast("评论失败，上传图片不存在!");
            hideWaitDialog();
        } else {
            Map<String, File> files = new HashMap<>();
            files.put("file", imgFile);
            onCommentUploadFile(files, text);
        }
    }

    /**
     * Writes a thumbnail of the Uri's file path into the save directory under a name built from a
     * yyyyMMddHHmmss timestamp. On IOException any partial file is deleted and null returned,
     * which the caller treats as a missing file.
     */
    @SuppressLint("SimpleDateFormat")
    private String compressImg(Uri imguri, int imgMaxWidth) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
        String tmpSavaImgPath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + "uploadImg_tmpsava_" + timeStamp + ".jpg";
        try {
            ImageUtils.createImageThumbnail(this, imguri.getPath(), tmpSavaImgPath, imgMaxWidth, 100);
        } catch (IOException e1) {
            e1.printStackTrace();
            File tmpFile = new File(tmpSavaImgPath);
            if (tmpFile.exists() && tmpFile.isFile())
                tmpFile.delete();
            tmpSavaImgPath = null;
        }
        return tmpSavaImgPath;
    }

    /**
     * The finally block deletes the temp file whether the upload returned or threw. A thrown error
     * goes to onCommentResult(null), which shows the comment-failed toast.
     */
    @Background
    void onCommentUploadFile(Map<String, File> files, String text) {
        try {
            String result = HttpUtil.uploadByHttpClient(getApplicationContext(),
                    Url.UPLOADIMG_URL, files);
            onCommentUploadFileResult(result, text);
        } catch (Exception e) {
            e.printStackTrace();
            onCommentResult(null);
        } finally {
            File uploadFile = files.get("file");
            if (uploadFile.exists() && uploadFile.isFile())
                uploadFile.delete();
        }
    }

    /**
     * Closes the wait dialog first. A valid upload passes its returned path to onComment as the
     * comment image, and a rejected one shows the server's message. An empty result ends silently.
     */
    @UiThread
    void onCommentUploadFileResult(String result, String text) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            Upload upload = UploadJson.instance(getApplicationContext()).readJsonUploadModles(result);
            Result res = upload.getValidate();
            if (res.OK()) {
                onComment(text, upload.getFilePath());
            } else {
                showShortToast(res.getErrorMessage());
            }
        }
    }

    /**
     * Posts dp_content, live_id and image; image is sent empty when imageUrl is null, e.g. a text
     * comment on live 42 sends live_id 42 and no image.
     */
    @Background
    void onComment(String text, String imageUrl) {
        try {
            BasicNameValuePair param1 = new BasicNameValuePair("dp_content", text);
            BasicNameValuePair param2 = new BasicNameValuePair("live_id", "" + liveID);
            BasicNameValuePair param3 = new BasicNameValuePair("image", imageUrl == null ? "" : imageUrl);
            String result = HttpUtil.postByHttpClient(this, Url.ADD_COMMENT, param1,
                    param2, param3);
            onCommentResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onCommentResult(null);
        }
    }

    /**
     * Null or unparsable results count as failure. On success the parsed result is broadcast
     * through UIHelper with the value 1.
     */
    @UiThread
    void onCommentResult(String result) {
        hideWaitDialog();
        Result res = ResultJson.instance(this).readJsonResultModles(result);
        if (res != null && res.OK()) {
            showShortToast(getString(R.string.comment_success));
            UIHelper.sendBroCastUpdataLiveComment(this, 1, res);
        } else {
            showShortToast(getString(R.string.comment_faile));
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
     * Interrupting the header thread ends its loop, whether it is asleep or between checks.
     */
    @Override
    public void onDestroy() {
        if (mThread != null) {
            mThread.interrupt();
        }
        super.onDestroy();
    }

    @Click(R.id.btnShare)
    void clickShare() {
        handleShare();
    }

    /**
     * The title serves as both share title and content; the share URL is GOODS_LIVE_SHARE plus the
     * goods id, the same page onClick opens.
     */
    protected String getShareContent() {
        return liveDetailModle.getTitle();
    }

    protected String getShareUrl() {
        return Url.GOODS_LIVE_SHARE + liveDetailModle.getGoodsId();
    }

    protected String getShareTitle() {
        return liveDetailModle.getTitle();
    }

    /**
     * Needs liveDetailModle set. An empty title or URL shows a toast instead of the dialog, and
     * the image is whatever fillUi chose.
     */
    protected void handleShare() {
        if (TextUtils.isEmpty(getShareContent()) || TextUtils.isEmpty(getShareUrl())) {
            showShortToast(getString(R.string.tip_share_error));
            return;
        }
        new Share(this, getShareTitle(), getShareContent(), getShareUrl(), shareImage).show();
    }

    /**
     * Last selected header page, written by MyOnHeadViewPageChangeListener and used as the start
     * page when the header is rebuilt.
     */
    private int headCurrIndex = 0;

    /**
     * Rebuilds the header from scratch: it clears the views, the dots and the dot layout, then
     * adds one clickable view per non-empty URL, tagged with that URL. URLs ending in default.png
     * show a bundled placeholder instead of being loaded. Dots, the page listener, touch pausing
     * and the auto-advance thread are set up only when the list has more than one entry.
     */
    private void initHeadViewPager(List<String> imageList) {
        if (imageList.size() > 0) {
            headListViews.clear();
            headPoint.clear();
            mImageListLayout.removeAllViews();
            for (int i = 0; i < imageList.size(); i++) {
                if (StringUtils.isEmpty(imageList.get(i)))
                    continue;
                View headView = LayoutInflater.from(this).inflate(R.layout.pull_list_image_head, null);
                ImageView headImg = (ImageView) headView.findViewById(R.id.list_head_image);
                if (StringUtils.isEmpty(imageList.get(i)) || imageList.get(i).endsWith("default.png")) {
                    headImg.setImageResource(R.drawable.list_photo_default_image);
                } else {
                    imageLoader.displayImage(imageList.get(i), headImg, options);
                }
                headView.setTag(imageList.get(i));
                headView.setOnClickListener(this);
                headListViews.add(headView);

                // This size test uses the full list, empty entries included. Index 0 gets the
                // selected dot with no margin; later ones get the plain dot 10dp to the left.
                if (imageList.size() > 1) {
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    if (i > 0) {
                        imageView.setBackgroundResource(R.drawable.ad_figure_point_1);
                        LinearLayout.LayoutParams layoutParamsImageMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParamsImageMain.leftMargin = dip2px(this, 10f);
                        mImageListLayout.addView(imageView, layoutParamsImageMain);
                        headPoint.add(imageView);
                    } else {
                        imageView.setBackgroundResource(R.drawable.ad_figure_point_2);
                        mImageListLayout.addView(imageView);
                        headPoint.add(imageView);
                    }
                }
            }
            headPagerAdapter = new MyViewPagerAdapter(headListViews);
            mHeadPager.getAdapter().notifyDataSetChanged();

            if (imageList.size() > 1) {
                mHeadPager.setOnPageChangeListener(new MyOnHeadViewPageChangeListener());
                mHeadPager.setCurrentItem(headCurrIndex);
                // Touch pauses auto-advance: down and move clear isContinue, and up or any other
                // action sets it again. Returning false leaves the pager's own swipe handling in
                // place.
                mHeadPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                isContinue = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                isContinue = false;
                                break;
                            case MotionEvent.ACTION_UP:
                                isContinue = true;
                                break;
                            default:
                                isContinue = true;
                                break;
                        }
                        return false;
                    }
                });
                // At most one auto-advance thread is started per activity, and onDestroy ends it.
                // Later calls reuse it, and it keeps the list size from the call that started it.
                if (mThread == null) {
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!Thread.currentThread().isInterrupted()) {
                                if (isContinue) {
                                    // The page change is posted through viewHandler because the
                                    // pager must be changed on the main thread; advanceAutoPage
                                    // then moves the index and waits.
                                    viewHandler.sendEmptyMessage(autoPageIndex.get());
                                    advanceAutoPage(imageList.size());
                                }
                            }
                        }
                    });
                    mThread.start();
                    mHeadPager.requestFocus();
                }
            }
        }
    }

    /**
     * Written by the touch listener on the main thread and read by the header thread.
     */
    private boolean isContinue = true;
    private Thread mThread;
    /**
     * Created during activity construction on the main thread, so it handles messages there;
     * msg.what carries the page index.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mHeadPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };
    /**
     * Next header page to post; advanceAutoPage keeps it within 0 to itemCount - 1.
     */
    private AtomicInteger autoPageIndex = new AtomicInteger(0);

    /**
     * Steps and wraps the index, e.g. with 3 images it goes 0, 1, 2, then 3 exceeds 2 and drops
     * back to 0. It then sleeps four seconds before the next post.
     */
    private void advanceAutoPage(int itemCount) {
        autoPageIndex.incrementAndGet();
        if (autoPageIndex.get() > itemCount - 1) {
            autoPageIndex.getAndAdd(-itemCount);
        }
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            // onDestroy ends the thread: the flag stops its loop.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Converts dp to pixels by display density, rounding half up; 10dp at density 1.5 gives
     * (int)(0.5 + 15) = 15, and at 2.75 gives (int)(0.5 + 27.5) = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (0.5F + dpValue * scale);
    }

    /**
     * Records the selected header page and lights only the dot at that index.
     */
    public class MyOnHeadViewPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int index) {
            headCurrIndex = index;
            for (int i = 0; i < headPoint.size(); i++) {
                if (headCurrIndex == i) {
                    headPoint.get(i).setBackgroundResource(R.drawable.ad_figure_point_2);
                } else {
                    headPoint.get(i).setBackgroundResource(R.drawable.ad_figure_point_1);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Used by both the goods info row and every header image view, and ignores which view was
     * clicked. Both open the goods page in BrowserActivity_, titled with the goods name, so
     * goodsModle must be loaded.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", Url.GOODS_LIVE_SHARE + goodsModle.getGoodsId());
        bundle.putString("title", goodsModle.getGoodsname());
        openActivity(BrowserActivity_.class, bundle, 0);
    }

    /**
     * Tapping the shade toggles the emoji panel the same way the toolbar's write action does.
     */
    @Click(R.id.shade_layer)
    void clickShadeLayer() {
        toggleToolbarEmoji();
    }

    /**
     * With the emoji panel open, the emoji fragment handles back first; if it does not consume it,
     * the panel closes. Back leaves the activity only when the panel is closed or absent.
     */
    @Override
    public void onBackPressed() {
        if (mEmojiBaseFragment != null
                && mEmojiBaseFragment.get() != null
                && mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
            if (mEmojiBaseFragment.get().onBackPressed()) {
                return;
            } else {
                if (mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
                    toggleToolbarEmoji();
                    return;
                }
            }
        }
        super.onBackPressed();
    }
}
