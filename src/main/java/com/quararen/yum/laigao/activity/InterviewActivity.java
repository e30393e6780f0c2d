/*
 * Shows one interview's detail screen: a title, a long image, and a two-page pager holding the
 * interview fragment and the live comment fragment, with two radio buttons kept in step with the
 * page. The model arrives either in the launching intent or, when launched with the fromHtml flag,
 * from a cache keyed by the interview id or from a background HTTP request whose result is handed
 * back to the UI thread before fillUi runs. fillUi then decides, from the logged-in user id,
 * whether to show the comment toolbar or the add-data button and the settings button. Comments are
 * typed in an emoji fragment; when an image was picked it is compressed to a temporary file,
 * uploaded and deleted, and the returned path is posted with the text.
 */
package com.quararen.yum.laigao.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.AppConfig;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.MyOnClickListener;
import com.quararen.yum.laigao.adapter.NewsFragmentPagerAdapter;
import com.quararen.yum.laigao.bean.InterviewModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.Upload;
import com.quararen.yum.laigao.emoji.EmojiFragment;
import com.quararen.yum.laigao.fragment.BaseFragment;
import com.quararen.yum.laigao.fragment.InterviewFragment_;
import com.quararen.yum.laigao.fragment.LiveCommentsFragment_;
import com.quararen.yum.laigao.fragment.ToolbarFragment;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.InterviewJson;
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
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity( R.layout.activity_interview)
public class InterviewActivity extends BaseActivity{
    @ViewById(R.id.vPager)
    protected ViewPager mViewPager;
    @ViewById(R.id.livehall)
    protected RadioButton mLivehall;
    @ViewById(R.id.comments)
    protected RadioButton mComments;

    /**
     * Page order matters: index 0 is the interview fragment and index 1 the comment fragment,
     * matching the indices used by the radio buttons, onPageSelected and the view-comment toolbar
     * action.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Normal and pressed icons for the two tab radio buttons; setRadioButtonCheck swaps them, and
     * init gives each one bounds because setCompoundDrawables draws nothing for a drawable without
     * bounds.
     */
    private Drawable drawableliving;
    private Drawable drawablelivingpress;
    private Drawable drawabletalking;
    private Drawable drawabletalkingpress;

    //设置
    @ViewById(R.id.btnSetting)
    protected TextView mBtnSetting;

    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.photo_item_image)
    protected ImageView mIvImage;

    @ViewById(R.id.back_50off)
    protected ImageView mBack;

    @ViewById(R.id.bot_add)
    protected ImageView mBotAdd;

    //题目Fragment
    private Fragment interviewHallfragment;
    //评论列表Fragment
    private Fragment liveCommentfragment;

    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;

    /**
     * Null until init reads it from the intent or the load finishes; fillUi and the share getters
     * read it directly, so they must run only after it is set.
     */
    private InterviewModle interviewModle;
    /**
     * Comes from the interview_id extra or from the model, and feeds the cache key, both fragment
     * arguments, the add-data screen and the comment post.
     */
    private int interviewId;

    //详情缓存
    private String cacheKey;
    /**
     * True only when the intent carries fromHtml; then only an id arrives and the detail has to be
     * loaded before anything is shown.
     */
    private boolean fromHtml;
    /**
     * Chosen in fillUi and passed to the share dialog by handleShare.
     */
    private UMImage shareImage;

    /**
     * Runs before views are bound, so it only prepares state and builds the fragments; nothing
     * here touches a view.
     */
    @AfterInject
    public void init(){
        drawableliving = getResources().getDrawable(R.drawable.live_bar_icon_living);
        drawablelivingpress = getResources().getDrawable(R.drawable.live_bar_icon_living_press);
        drawabletalking = getResources().getDrawable(R.drawable.live_bar_icon_talking);
        drawabletalkingpress = getResources().getDrawable(R.drawable.live_bar_icon_talking_press);

        // All four icons take the living icon's minimum size, so both tabs draw at one size
        // whatever the other images measure.
        drawableliving.setBounds(0, 0, drawableliving.getMinimumWidth(), drawableliving.getMinimumHeight());
        drawablelivingpress.setBounds(0, 0, drawableliving.getMinimumWidth(),drawableliving.getMinimumHeight());
        drawabletalking.setBounds(0, 0, drawableliving.getMinimumWidth(),drawableliving.getMinimumHeight());
        drawabletalkingpress.setBounds(0, 0, drawableliving.getMinimumWidth(),drawableliving.getMinimumHeight());

        //初始化状态
        if (getIntent().getExtras().getBoolean("fromHtml", false)) {
            fromHtml = true;
            interviewId = getIntent().getExtras().getInt("interview_id");
        } else {
            fromHtml = false;
            // The caller must put a serializable InterviewModle under this key; the id is read
            // from it.
            interviewModle = (InterviewModle) getIntent().getExtras().getSerializable("interviewModle");
            interviewId= interviewModle.getId();
        }
        //初始化缓存key
        cacheKey = "interviewdetail_" + interviewId;
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();

        // Both fragments are built here, after interviewId is known, because each copies the id
        // into its arguments; the adapter is only attached later in initPager.
        fragments = new ArrayList<Fragment>();
        fragments.add(getInterviewFragment());
        fragments.add(getLiveCommentFragment());
    }

    /**
     * Builds a new fragment on each call and overwrites interviewHallfragment; its only argument
     * is the interviewId key.
     */
    public Fragment getInterviewFragment() {
        interviewHallfragment = new InterviewFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt("interviewId", interviewId);
        interviewHallfragment.setArguments(bundle);
        return interviewHallfragment;
    }

    public Fragment getLiveCommentFragment() {
        liveCommentfragment = new LiveCommentsFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt("interviewId", interviewId);
        liveCommentfragment.setArguments(bundle);
        return liveCommentfragment;
    }

    /**
     * Runs once views are bound, so fillUi may touch them: the intent path fills at once, the web
     * path loads first.
     */
    @AfterViews
    public void initView(){
       if(fromHtml){
           loadData(this.interviewId);
       }else {
           fillUi();
       }
    }

    /**
     * A missing network only shows a toast and the method goes on to the cache check, so a cached
     * detail still displays offline.
     */
    private void loadData(int interview_id) {
        if (!hasNetWork()) {
            showShortToast(getString(R.string.not_network));
        }
        // cacheKey is interviewdetail_ plus the id, e.g. interviewdetail_42 for id 42, so a later
        // opening of the same interview can skip the request.
        if (App.instance().isReadDataCache(cacheKey)) {
            interviewModle = (InterviewModle) App.instance().readObject(cacheKey);
            fillUi();
        } else {
            // This dialog is closed either by fillUi or by getResult when no model came back.
            showProgressDialog();
            loadInterviewDetailData(interview_id);
        }
    }

    /**
     * Runs off the main thread. The URL is INTERVIEWDETAIL plus /id/ plus the id, e.g. /id/42;
     * only a non-null parsed model is cached, and getResult is called after success and after any
     * exception so the dialog is closed on both paths.
     */
    @Background
    public void loadInterviewDetailData(int interview_id){
        try {
            String url = Url.INTERVIEWDETAIL + "/id/" + interview_id;
            String result = HttpUtil.getByHttpClient(this,url);
            interviewModle = InterviewJson.instance(this).readJsonInterviewModle(result);
            if (interviewModle != null) {
                App.instance().saveObject(interviewModle, cacheKey);
            }
            getResult();
        } catch (Exception e) {
            e.printStackTrace();
            getResult();
        }
    }

    /**
     * Returns to the UI thread, because fillUi touches views. Without a model it closes the
     * dialog and says the network failed.
     */
    @UiThread
    public void getResult(){
        if (interviewModle != null) {
            fillUi();
        } else {
            dismissProgressDialog();
            showShortToast(getString(R.string.tip_network_error));
        }
    }
    /**
     * Needs a non-null model and bound views. The share image prefers the thumb, then the long
     * image, then a bundled drawable, each tested against the empty string.
     */
    private void fillUi() {
        dismissProgressDialog();
        mTitle.setText(interviewModle.getTitle());
        if(!"".equals(interviewModle.getThumb())){
            shareImage = new UMImage(this, interviewModle.getThumb());//网络图片
        }else if(!"".equals(interviewModle.getLongImg())){
            shareImage = new UMImage(this, interviewModle.getLongImg());//网络图片
        }else{
            shareImage = new UMImage(this, R.drawable.botaction_image_icon);//本地图片
        }
        if (!"".equals(interviewModle.getLongImg())) {
            imageLoader.displayImage(interviewModle.getLongImg(), mIvImage, options);
        }

        mBtnShare.setVisibility(View.VISIBLE);
        // A failure while building the pager only prints the trace, so the toolbar, add button and
        // settings below are still set up.
        try{
            initPager();
        }catch (Exception e){
            e.printStackTrace();
        }

        // A user whose id matches neither getUid nor getToUid gets the comment toolbar; a user
        // matching either sees the add-data button instead.
        if(interviewModle.getUid() != App.instance().getLoginUid() && interviewModle.getToUid()!= App.instance().getLoginUid()){
            initCommentLayout();
        }else{
            mBotAdd.setVisibility(View.VISIBLE);
        }
        // Settings depend on getUid alone, so the getToUid user can add data but not edit.
        if (has_permissions(interviewModle)){
            mBtnSetting.setVisibility(View.VISIBLE);
        }
    }

    public boolean has_permissions(InterviewModle interviewModle){
        return interviewModle.getUid() == App.instance().getLoginUid();
    }

    /**
     * Opens the edit screen with the whole model and isEdit set to true.
     */
    @Click(R.id.btnSetting)
    void enterSetting(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("interviewModle", interviewModle);
        bundle.putBoolean("isEdit", true);
        openActivity(AddInterviewActivity_.class, bundle,0);
    }

    /**
     * 初始化评论Layout
     */
    private void initCommentLayout() {
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Both fragments are replaced in one transaction committed at the end; their listeners are
        // attached before the commit.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        EmojiFragment emojiFragment = new EmojiFragment();
        // Held weakly for onBackPressed, while mEmojiFragment keeps a strong reference to the same
        // object.
        mEmojiBaseFragment = new WeakReference<BaseFragment>(emojiFragment);
        trans.replace(R.id.emoji_container, emojiFragment);
        setEmojiFragment(emojiFragment);

        ToolbarFragment toolbarFragment = new ToolbarFragment();
        trans.replace(R.id.toolbar_container, toolbarFragment);
        setToolBarFragment(toolbarFragment);


        // Start with the toolbar shown and the emoji input hidden; toggleToolbarEmoji swaps these
        // two.
        mViewEmojiContaienr.setVisibility(View.GONE);
        mViewToolBarContaienr.setVisibility(View.VISIBLE);

        trans.commit();
    }

    /**
     * View-comment jumps to pager page 1, the comment page; view-comment and share do nothing
     * until the model is loaded.
     */
    private void setToolBarFragment(ToolbarFragment fragment) {
        mToolBarFragment = fragment;
        mToolBarFragment.setOnActionClickListener(new ToolbarFragment.OnActionClickListener() {
            @Override
            public void onActionClick(ToolbarFragment.ToolAction action) {
                switch (action) {
                    case ACTION_WRITE_COMMENT:
                        toggleToolbarEmoji();
                        break;
                    case ACTION_VIEW_COMMENT:
                        if (null != interviewModle) {
                            mViewPager.setCurrentItem(1);
                        }
                        break;
                    case ACTION_SHARE:
                        if (null != interviewModle) {
                            handleShare();
                        }
                        break;
                    default:
                        break;
                }
            }

        });

        // Favorite is hidden; write, view and share are shown.
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_FAVORITE, false);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_WRITE_COMMENT, true);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_VIEW_COMMENT, true);
        mToolBarFragment.setActionVisiable(ToolbarFragment.ToolAction.ACTION_SHARE, true);
    }

    /*
     * 触发表情隐藏显示事件*/

    protected void toggleToolbarEmoji() {
        // With the emoji panel visible it hides the back image, the keyboard and the panel and
        // brings the toolbar back; otherwise it does the reverse and asks the emoji fragment to
        // raise the keyboard, which needs mEmojiFragment set by initCommentLayout.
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
            //实现弹出输入框 又显示表情布局
            mEmojiFragment.showKeyboardIfNoEmojiGrid();
        }
    }
    /**
     * 初始化Viewpager
     */
    private void initPager() {
        //预加载两个界面
        mViewPager.setOffscreenPageLimit(2);
        // The adapter takes the list built in init, so page positions follow its order.
        mViewPager.setAdapter(new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mViewPager.setCurrentItem(0);
        // Each radio button is given its page index and the pager; the page listener redraws the
        // tab icons whenever the page changes, by swipe or by tap.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mLivehall.setOnClickListener(new MyOnClickListener(0, mViewPager));
        mComments.setOnClickListener(new MyOnClickListener(1, mViewPager));
    }


    /**
     * 普通Fragment改变ViewPager也要跟着改变
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Re-selects the page already selected; then position 0 marks the hall tab and 1 the
            // comment tab, and any other position changes nothing.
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

    }

    /**
     * 根据选择的Fragment，绘制底部tab
     */
    private void setRadioButtonCheck(boolean isHall, boolean isComment) {
        // Only isHall picks the icons: true gives pressed living with plain talking, false the
        // reverse; both flags set the checked states.
        if (isHall) {
            mLivehall.setCompoundDrawables(drawablelivingpress, null, null, null);
            mComments.setCompoundDrawables(drawabletalking, null, null, null);
        } else {
            mLivehall.setCompoundDrawables(drawableliving, null, null, null);
            mComments.setCompoundDrawables(drawabletalkingpress, null, null, null);
        }
        mLivehall.setChecked(isHall);
        mComments.setChecked(isComment);
    }

    /**
     * Passes the id under interview_id, the same key init reads for web launches.
     */
    @Click(R.id.bot_add)
    void add_livedata(){
        Bundle bundle = new Bundle();
        bundle.putInt("interview_id", interviewId);
        openActivity(AddInterviewDataActivity_.class, bundle,0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @ViewById(R.id.btnShare)
    protected TextView mBtnShare;
    /**
     * 触发分享事件
     */
    @Click(R.id.btnShare)
    void clickShare() {
        handleShare();
    }

    /**
     * Content and title are both the model's title.
     */
    protected String getShareContent() {
        return this.interviewModle.getTitle();
    }

    /**
     * The share link is INTERVIEW_SHARE, a slash and the id, e.g. /42 for id 42.
     */
    protected String getShareUrl() {
        return Url.INTERVIEW_SHARE + "/" + interviewModle.getId();
    }

    protected String getShareTitle() {
        return this.interviewModle.getTitle();
    }

    protected void handleShare() {
        // The URL always holds at least the slash, so only an empty or null title leads to the
        // error toast.
        if (TextUtils.isEmpty(getShareContent()) || TextUtils.isEmpty(getShareUrl())) {
            showShortToast(getString(R.string.tip_share_error));
        } else {
            new Share(this,getShareTitle(), getShareContent(), getShareUrl(),shareImage).show();
        }
    }

    @ViewById(R.id.emoji_container)
    protected View mViewEmojiContaienr;

    @ViewById(R.id.toolbar_container)
    protected View mViewToolBarContaienr;


    /**
     * The picked image lives inside this listener: onSelectImage stores it and onSendClick uses it
     * to choose between the upload path and a text-only post.
     */
    public void setEmojiFragment(EmojiFragment fragment) {
        mEmojiFragment = fragment;
        mEmojiFragment.setEmojiTextListener(new EmojiFragment.EmojiTextListener() {
            private Uri img = null;

            @Override
            public void onSendClick(String text) {
                // 发送评论
                if (!TDevice.hasInternet()) {
                    // Without a network nothing is sent; without a login the login screen opens
                    // and the typed text is left as it is.
                    showShortToast(getString(R.string.tip_network_error));
                    return;
                }else if (!App.instance().isLogin()){
                    openActivity(LoginActivity_.class);
                } else if (TextUtils.isEmpty(text)) {
                    showShortToast(getString(R.string.tip_comment_content_empty));
                    mEmojiFragment.requestFocusInput();
                } else {
                    // The submit dialog goes up here; the upload path raises its own upload
                    // dialog, and either result handler hides it.
                    showWaitDialog(R.string.progress_submit);
                    if (null == img) {
                        onComment(text, null);
                    } else {
                        onCommentUploadImg(text, img);
                    }
                    // The input is reset as soon as the request is started, before any result
                    // arrives.
                    mEmojiFragment.reset();
                }
            }

            @Override
            public void onSelectImage(Uri imguri) {
                this.img = imguri;
            }

        });
    }



    /**
     * 评论上传图片代码
     * @param Text
     * @param imguri
     */
    private void onCommentUploadImg(String Text, Uri imguri) {
        // Repeats the network and login checks, since it is a separate entry to the upload path.
        if(!TDevice.hasInternet()){
            showShortToast(getString(R.string.tip_network_error));
            return;
        }else if(!App.instance().isLogin()){
            openActivity(LoginActivity_.class);
        }else{
            showWaitDialog(R.string.progress_upload);
            /*** 压缩图片 */
            String tmpSavaUploadImgPath = compressImg(imguri, 480);

            // compressImg returns null when compression failed; the null guard keeps new File from
            // receiving null, and the isEmpty test runs first so exists is only reached for a real
            // path.
            File imgFile = tmpSavaUploadImgPath == null ? null : new File(tmpSavaUploadImgPath);
            if (!StringUtils.isEmpty(tmpSavaUploadImgPath) && imgFile.exists()) {
                Map<String, File> files = new HashMap<String, File>();
                // The image is sent under the part name file, which onCommentUploadFile reads back
                // to delete it.
                files.put("file", imgFile);
                onCommentUploadFile(files, Text);
            } else {
                showShortToast("评论失败，上传图片不存在!");
                hideWaitDialog();
            }
        }
    }

    /**
     * Writes a copy through ImageUtils with imgMaxWidth (480 from the caller) and 100 to a file
     * named uploadImg_tmpsava_ plus a yyyyMMddHHmmss stamp plus .jpg; on IOException it deletes
     * any partial file and returns null.
     */
    @SuppressLint("SimpleDateFormat")
    private String compressImg(Uri imguri, int imgMaxWidth) {
        final String fileFormat = "yyyyMMddHHmmss";
        String timeStamp = new SimpleDateFormat(fileFormat).format(System.currentTimeMillis());
        String tmpSavaImgPath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + "uploadImg_tmpsava_" + timeStamp + ".jpg";
        try {
            ImageUtils.createImageThumbnail(this, imguri.getPath(), tmpSavaImgPath, imgMaxWidth, 100);
        } catch (IOException e) {
            e.printStackTrace();
            File tmpFile = new File(tmpSavaImgPath);
            if (tmpFile.exists() && tmpFile.isFile()) {
                tmpFile.delete();
            }
            tmpSavaImgPath = null;
        }
        return tmpSavaImgPath;
    }



    /**
     * 上传评论图片，完成后删除临时文件
     * @param files
     * @param text
     */
    @Background
    void onCommentUploadFile(Map<String, File> files, String text) {
        // Runs off the main thread; the finally block deletes the compressed copy after success or
        // failure, and a thrown upload hands null to onCommentResult, which hides the dialog.
        try{
            String result = HttpUtil.uploadByHttpClient(getApplicationContext(), Url.UPLOADIMG_URL, files);
            onCommentUploadFileResult(result, text);
        } catch (Exception e) {
            e.printStackTrace();
            onCommentResult(null);
        } finally {
            File uploadFile = files.get("file");
            if (uploadFile.exists() && uploadFile.isFile()) {
                uploadFile.delete();
            }
        }
    }

    @UiThread
    void onCommentUploadFileResult(String result, String text) {
        // A valid upload posts the comment with the returned file path as image, a validation
        // error shows its message, and an empty result only hides the dialog.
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

    @Background
    void onComment(String text,String image){
        try{
            // Posts dp_content, interview_id and image; image is an empty string for a text-only
            // comment.
            String path = Url.ADD_COMMENT;
            BasicNameValuePair param1 = new BasicNameValuePair("dp_content", text);
            BasicNameValuePair param2 = new BasicNameValuePair("interview_id",""+interviewId);
            BasicNameValuePair param3 = new BasicNameValuePair("image", image == null ? "" : image);
            String result = HttpUtil.postByHttpClient(this, path, param1, param2, param3);
            onCommentResult(result);
        }catch (Exception e){
            e.printStackTrace();
            onCommentResult(null);
        }
    }

    @UiThread
    void onCommentResult(String result){
        // A null or failed result shows the failure toast; success shows the success toast and
        // sends UIHelper's live-comment broadcast with 1 and the result.
        hideWaitDialog();
        Result res = ResultJson.instance(this).readJsonResultModles(result);
        if (res != null && res.OK()) {
            showShortToast(getString(R.string.comment_success));
            UIHelper.sendBroCastUpdataLiveComment(this, 1, res);
        } else {
            showShortToast(getString(R.string.comment_faile));
        }
    }

    /**
     * 阴影层点击事件
     */
    @Click(R.id.bot_add_layer)
    void clickShadeLayer() {
        // Tapping the shade layer collapses or opens the emoji panel the same way the toolbar
        // write action does.
        toggleToolbarEmoji();
    }


    private ToolbarFragment mToolBarFragment;

    private EmojiFragment mEmojiFragment;

    private WeakReference<BaseFragment> mEmojiBaseFragment;
    /**
     * 如果表情布局显示的时候 点击物理返回键 隐藏表情布局*/
    @Override
    public void onBackPressed() {
        // Back first goes to the emoji fragment, and if it handles it nothing more happens; if the
        // panel is still visible after that it collapses to the toolbar; only otherwise does the
        // activity handle back as usual.
        if (mEmojiBaseFragment != null && null != mEmojiBaseFragment.get()) {
            if (mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
                if (mEmojiBaseFragment.get().onBackPressed()) {
                    return;
                }

                // Checked again after the fragment's handler returned false, and the panel is
                // closed only if it is still shown.
                if (mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
                    toggleToolbarEmoji();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

}
