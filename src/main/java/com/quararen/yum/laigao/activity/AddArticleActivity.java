/*
 * Lets the user write or edit an article with a title, a rich-text body, an optional source URL,
 * images and one video, then posts it through ServerTaskUtils. An edit loads the existing article
 * by id from the network or its cache. A new article starts from the saved draft, shared text or
 * images, or a passed-in URL, and a back press can store a draft under one fixed key.
 * AndroidAnnotations drives the flow: init runs after injection, initView after views bind, and
 * background methods fetch data and pass results to UI-thread methods. Speech dictation, a QR scan
 * and a page fetch fill in fields, and a formatting toolbar replaces the top form while the body
 * editor has focus.
 */
package com.quararen.yum.laigao.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.imnjh.imagepicker.SImagePicker;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.ImageModle;
import com.quararen.yum.laigao.bean.LinkModle;
import com.quararen.yum.laigao.bean.NewsDetailModle;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.emoji.SoftKeyboardStateHelper;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.CatchJson;
import com.quararen.yum.laigao.http.json.NewsDetailJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.service.ServerTaskUtils;
import com.quararen.yum.laigao.utils.FileUtils;
import com.quararen.yum.laigao.utils.JsonParser;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.Utils;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.view.dialog.ImageDialog;
import com.quararen.yum.laigao.view.dialog.LinkDialog;
import com.quararen.yum.laigao.wedget.rich.AlignPopupWindow;
import com.quararen.yum.laigao.wedget.rich.FontPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is bound by AndroidAnnotations. The activity also receives keyboard open and close
 * events and the choices made in the font and align popups.
 */
@EActivity(R.layout.activity_add_article)
public class AddArticleActivity extends BaseActivity implements SoftKeyboardStateHelper.SoftKeyboardStateListener,
        FontPopupWindow.OnFontChangeListener, AlignPopupWindow.OnAlignChangeListener {
    /**
     * Key of the single draft slot. saveDraft writes it, initView reads it for a new article, and
     * posting or discarding stores null there.
     */
    private static final String KEY_DRAFT = "KEY_DRAFT_ARTICLE";
    /**
     * Longest accepted video in milliseconds, 45 * 1000 = 45000.
     */
    public static final int RECORD_TIME_MAX = 45 * 1000;

    /**
     * Request codes that tell returning activities apart. The two video codes go to their
     * annotated handlers, while the image and QR codes are handled in onActivityResult.
     */
    private static final int REQUEST_VIDEO_FILE = 1001;
    private static final int REQUEST_VIDEO_CAMARA = 1002;
    private static final int REQUEST_INSERT_IMAGE = 1;
    private static final int REQUEST_QRCODE = 3;

    @ViewById(R.id.title)
    protected TextView mTitle;

    @ViewById(R.id.btnPost)
    protected TextView mBtnPost;

    @ViewById(R.id.btnDone)
    protected TextView mBtnDone;

    @ViewById(R.id.et_url)
    protected EditText mEtUrl;

    /**
     * Title field; an empty title blocks posting in prepareForPost.
     */
    @ViewById(R.id.et_article_title)
    protected EditText mEtArtileTitle;

    /**
     * Rich HTML body editor; its focus decides whether the formatting toolbar is shown.
     */
    @ViewById(R.id.et_article_content)
    protected RichEditor mEtArticleContent;

    /**
     * Shows the body length and doubles as the clear-body button.
     */
    @ViewById(R.id.tv_clear)
    protected TextView mTvClear;

    /**
     * One button both adds and removes the video, depending on whether video_path is empty.
     */
    @ViewById(R.id.video_delete)
    protected ImageButton mVideoDelete;

    @ViewById(R.id.video_cover)
    protected ImageView mVideoCover;

    @ViewById(R.id.public_is_open)
    protected CheckBox mCbIsOpen;

    @ViewById(R.id.public_is_dashang)
    protected CheckBox mCbIsDashang;

    @ViewById(R.id.editer_layout)
    protected FrameLayout mEditerLayout;

    @ViewById(R.id.editer_bar_layout)
    protected LinearLayout mEditerBarLayout;

    @ViewById(R.id.iv_clear_url)
    protected View mIvClearUrl;

    @ViewById(R.id.iv_clear_article_title)
    protected View mIvClearArticleTitle;

    @ViewById(R.id.rl_editer_tools)
    protected RelativeLayout mEditerTools;

    @ViewById(R.id.other_layout)
    protected LinearLayout mOtherLayout;

    /**
     * Its GONE state marks that the formatting toolbar is open, which onBackPressed checks.
     */
    @ViewById(R.id.top_layout)
    protected LinearLayout mTopLayout;

    private AlignPopupWindow mAlignWindow;
    private FontPopupWindow mFontPopupWindow;
    private boolean mIsKeyboardVisible;
    /**
     * Images sent with the next post: picked, shared and restored ones. Remote images inserted by
     * address are not added here.
     */
    private List<ImageModle> mToUploadImages;

    /**
     * Set once in init from the isEdit extra and never changed afterwards.
     */
    private boolean isEdit;
    /**
     * Server id of an existing video; 0 means no video, or a local file that is not uploaded yet.
     */
    private int video_id;
    /**
     * Local or stored path of the current video; empty means there is none.
     */
    private String video_path = "";
    /**
     * Cover address of a stored video. Only fillUi sets it, and saveDraft keeps it in the draft.
     */
    private String video_cover = "";
    /**
     * Cache key and request address, both set only in edit mode.
     */
    private String cacheKey;
    private NewsModle newsModle;
    /**
     * Screen title that hideEditorBar restores after the toolbar has shown its own title.
     */
    private String pageTitle;
    private String newsUrl;
    private Intent intent;

    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;
    /**
     * Last loaded or restored article; fillUi reads every field from here.
     */
    private NewsDetailModle newsDetailModle;
    private SoftKeyboardStateHelper mKeyboardHelper;

    /**
     * Optional URL passed by the caller and put into the URL field once the views are ready.
     */
    private String collectUrl;

    @AfterInject
    public void init() {
        // @AfterInject runs before views are bound, so only intent data and non-view state are set
        // up here.
        intent = getIntent();
        if (intent.hasExtra("collectUrl")) {
            collectUrl = getIntent().getStringExtra("collectUrl");
        }
        mToUploadImages = new ArrayList<>();
        video_id = 0;
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        // Edit mode needs a serialized NewsModle in the extras, and its docid builds both keys.
        // For example, docid 42 gives the cache key newsdetail_42 and the address ARTICLEDETAIL +
        // /id/42.
        if (intent.getExtras().getBoolean("isEdit", false)) {
            isEdit = true;
            newsModle = (NewsModle) intent.getExtras().getSerializable("newsModle");
            cacheKey = "newsdetail_" + newsModle.getDocid();
            newsUrl = Url.ARTICLEDETAIL + "/id/" + newsModle.getDocid();
        } else {
            isEdit = false;
        }
    }

    @AfterViews
    public void initView() {
        // The editor is set up first so its listeners, the title watcher included, are in place
        // before any text is filled in.
        initEditer();
        if(isEdit){
            pageTitle = "编辑文章";
            mTitle.setText(pageTitle);
            // Edit mode loads asynchronously. fillUi runs later from getResult, or at once from
            // the cache when offline.
            super.setDialogVisible();
            loadData(newsUrl);
        }else{
            pageTitle = "新建文章";
            mTitle.setText(pageTitle);
            // A new article resumes from the stored draft when one exists.
            NewsDetailModle draftDetailModle = (NewsDetailModle) App.instance().readObject(KEY_DRAFT);
            if (draftDetailModle != null) {
                newsDetailModle = draftDetailModle;
                fillUi();
            } else {
                mTvClear.setText("0");
            }
            // Set after fillUi, so a new article starts with both boxes checked even when a draft
            // was restored.
            mCbIsOpen.setChecked(true);//默认为公开
            mCbIsDashang.setChecked(true);//默认打赏开启
        }
        mBtnPost.setVisibility(View.VISIBLE);
        // The watcher is attached after any draft has been filled in, so only later changes, such
        // as collectUrl below, toggle the clear button.
        mEtUrl.addTextChangedListener(mUrlWatcher);
        if (!StringUtils.isEmpty(collectUrl)) {
            mEtUrl.setText(collectUrl);
        }
        // Keyboard events decide when the formatting toolbar opens; see onSoftKeyboardOpened.
        mKeyboardHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        mKeyboardHelper.addSoftKeyboardStateListener(this);
        // The recognizer and its dialog must exist before recognize() or onDestroy() run, and both
        // report init errors through mInitListener.
        mIat = SpeechRecognizer.createRecognizer(AddArticleActivity.this, mInitListener);
        mIatDialog = new RecognizerDialog(AddArticleActivity.this, mInitListener);


        String action = intent.getAction();
        String type = intent.getType();

        // Share intents: plain text fills the title and URL, and one or several images join the
        // upload list without being placed in the body.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            } else if (type.startsWith("image/")) {
                handleSendImage(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent);
            }
        }

    }



    private void loadData(String url) {
        // Offline, a cached copy under cacheKey is shown if one exists, and the no-network toast
        // appears either way. Online, the wait dialog covers the background load.
        if (!hasNetWork()) {
            if (App.instance().isReadDataCache(cacheKey)) {
                newsDetailModle = (NewsDetailModle) App.instance().readObject(cacheKey);
                fillUi();
            }
            showShortToast(getString(R.string.not_network));
        } else {
            showWaitDialog(R.string.drop_down_list_header_loading_text);
            loadNewDetailData(url);
        }
    }

    /**
     * Runs on a background thread. Only non-null results are cached, and getResult hops back to
     * the UI thread before any view is touched, also when the request fails.
     */
    @Background
    public void loadNewDetailData(String url) {
        try {
            String result = HttpUtil.getByHttpClient(AddArticleActivity.this, url);
            // Whatever the parser returns replaces newsDetailModle, and a null there makes
            // getResult report a failure.
            newsDetailModle = NewsDetailJson.instance(AddArticleActivity.this).readJsonNewsModles(result);
            if (newsDetailModle != null) {
                App.instance().saveObject(newsDetailModle, cacheKey);
            }
            getResult();
        } catch (Exception e) {
            e.printStackTrace();
            getResult();
        }
    }

    @UiThread
    public void getResult() {
        // On success, fillUi hides the wait dialog itself. On failure it is hidden here and an
        // error toast is shown.
        if (newsDetailModle != null) {
            fillUi();
        } else {
            hideWaitDialog();
            showShortToast("网络异常，数据加载失败！");
        }
    }

    /**
     * Fills every form field from newsDetailModle, which must be non-null. It serves a loaded
     * article, a cached one and a restored draft.
     */
    private void fillUi() {
        hideWaitDialog();
        mEtUrl.setText(newsDetailModle.getSource_url());
        mEtArtileTitle.setText(newsDetailModle.getTitle());
        mEtArticleContent.setHtml(newsDetailModle.getBody());
        // The counter shows the length of the stored HTML, or 0 when the body is empty or null.
        // For example, <p>Hi</p> counts 9.
        int bodyLength = StringUtils.isEmpty(newsDetailModle.getBody()) ? 0 : newsDetailModle.getBody().length();
        mTvClear.setText(String.valueOf(bodyLength));
        // The stored images (uploaded ones with their ids, a draft's local ones without) are posted again.
        mToUploadImages.addAll(newsDetailModle.getImgList());
        // Video fields are copied only when the stored id is positive; otherwise the current empty
        // video state stays.
        if (StringUtils.toInt(newsDetailModle.getVideo_id()) > 0) {
            video_id = StringUtils.toInt(newsDetailModle.getVideo_id());
            video_cover = newsDetailModle.getViedeo_cover();
            video_path = newsDetailModle.getVideo_path();
            if (!"".equals(newsDetailModle.getViedeo_cover())) {
                imageLoader.displayImage(newsDetailModle.getViedeo_cover(), mVideoCover, options);
            }
        }
        // Only 1 checks the box; 0 or any other value leaves it unchecked.
        if (newsDetailModle.getIsOpen() == 1) {
            mCbIsOpen.setChecked(true);
        } else {
            mCbIsOpen.setChecked(false);
        }
        if (newsDetailModle.getIsDashang() == 1) {
            mCbIsDashang.setChecked(true);
        } else {
            mCbIsDashang.setChecked(false);
        }
    }

    /**
     * An edit keeps the server id and closes the screen. A new article is sent with id 0, its draft
     * slot is emptied, and the form stays open but cleared for the next post.
     */
    @Click(R.id.btnPost)
    public void clickPost(View v) {
        // Nothing is built or sent unless prepareForPost passes.
        if (prepareForPost()) {
            NewsDetailModle  newArticle= new NewsDetailModle();
            newArticle.setTitle(mEtArtileTitle.getText().toString());
            newArticle.setBody(mEtArticleContent.getHtml());
            newArticle.setImgList(mToUploadImages);
            newArticle.setVideo_id(video_id);
            newArticle.setVideo_path(video_path);
            newArticle.setIsOpen(mCbIsOpen.isChecked() ? 1 : 0);
            newArticle.setIsDashang(mCbIsDashang.isChecked() ? 1 : 0);
            // Location comes from values stored under these keys, or empty strings when none were
            // saved.
            newArticle.setLatitude(App.getVal("KEY_XPOINT", ""));
            newArticle.setLongitude(App.getVal("KEY_YPOINT", ""));
            newArticle.setPosition(App.getVal("KEY_POSITION", ""));
            newArticle.setSource_url(mEtUrl.getText().toString());

            if(isEdit){
                // The server id marks this post as an update of the loaded article.
                newArticle.setId(newsModle.getDocid());
                ServerTaskUtils.publicArticle(AddArticleActivity.this, newArticle);
                setResult(RESULT_OK);
                finish();
            }else {
                newArticle.setId(0);
                ServerTaskUtils.publicArticle(AddArticleActivity.this, newArticle);
                // Saving null empties the draft slot, so the next new article starts blank.
                App.instance().saveObject(null, KEY_DRAFT);
            }
            // Runs after either branch. The two checkboxes keep their state.
            clearForm();
        }
    }

    /**
     * Resets the URL, title, body, upload list and video. video_cover and the checkboxes are left
     * as they are.
     */
    private void clearForm() {
        mEtUrl.setText("");
        mEtArtileTitle.setText("");
        mEtArticleContent.setHtml("");
        mToUploadImages.clear();
        video_id = 0;
        video_path = "";
        mVideoCover.setImageBitmap(null);
    }

    @Click(R.id.tv_clear)
    void click_clear() {
        handleClearWords();
    }

    private void handleClearWords() {
        // With an empty body there is nothing to clear, and no dialog is shown.
        if (!TextUtils.isEmpty(mEtArticleContent.getHtml())) {
            final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(AddArticleActivity.this);
            dialog.setMessage(R.string.clearwords);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mEtArticleContent.setHtml("");
                }
            });
            dialog.setNegativeButton(R.string.cancle, null);
            dialog.show();
        }
    }


    /**
     * Blocks posting when the device has no connection or the title is empty, and an empty title
     * also moves focus to that field. The body may be empty.
     */
    private boolean prepareForPost() {
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
            return false;
        }

        if (TextUtils.isEmpty(mEtArtileTitle.getText().toString())) {
            showShortToast(getString(R.string.tip_please_input_username));
            mEtArtileTitle.requestFocus();
            return false;
        }

        return true;
    }

    @Click(R.id.iv_clear_url)
    void click_clear_url() {
        // Clears the text in place, which fires mUrlWatcher and hides the clear button.
        mEtUrl.getText().clear();
        mEtUrl.requestFocus();

    }

    @Click(R.id.iv_clear_article_title)
    void click_clear_title() {
        mEtArtileTitle.getText().clear();
        mEtArtileTitle.requestFocus();
    }

    /**
     * Recognizer configured by setParam. Dictation itself is shown through mIatDialog, which is
     * built from the same init listener.
     */
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    /**
     * Cleared at the start of each dictation so pieces from different sessions don't mix.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private String mEngineType = "cloud";
    /**
     * Return code of the last startListening call.
     */
    int ret = 0;

    @Click(R.id.iv_recognize)
    void recognize() {
        // Each session clears earlier results and sets the parameters again before anything
        // starts.
        mIatResults.clear();
        setParam();
        boolean isShowDialog = true;
        // With isShowDialog set to true, the dialog path runs and results arrive through
        // mRecognizerDialogListener.
        if (isShowDialog) {
            mIatDialog.setListener(mRecognizerDialogListener);
            mIatDialog.show();
            showShortToast(getString(R.string.text_begin));
        } else {
            ret = mIat.startListening(mRecognizerListener);
            if (ret != ErrorCode.SUCCESS) {
                showShortToast("听写失败,错误码：" + ret);
            } else {
                showShortToast(getString(R.string.text_begin));
            }
        }
    }

    public void setParam() {
        // Passing null for params first clears earlier settings. JSON results are requested so
        // that JsonParser and the sn lookup in printResult can read them.
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", mEngineType);
        mIat.setParameter("result_type", "json");
        // language is a fixed local, so the else branch runs: Chinese with the mandarin accent.
        String language = "mandarin";
        if (language.equals("en_us")) {
            mIat.setParameter("language", "en_us");
        } else {
            mIat.setParameter("language", "zh_cn");
            mIat.setParameter("accent", language);
        }
        mIat.setParameter("vad_bos", "4000");
        mIat.setParameter("vad_eos", "1000");
        mIat.setParameter("asr_ptt", "1");
        mIat.setParameter("audio_format", "wav");
        // The session audio is saved as a wav file under the external storage root.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    private static String TAG = "xunfei";
    /**
     * Init failures only show a toast; the recognizer objects are kept either way.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showShortToast("初始化失败，错误码：" + code);
            }
        }
    };

    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Only results with isLast false are inserted, so the text of the final callback is
            // dropped.
            if (!isLast) {
                printResult(results);
            }
        }

        @Override
        public void onError(SpeechError error) {
            showShortToast(error.getPlainDescription(true));
        }

    };

    /**
     * Listener for the direct startListening path. It toasts at the start and end of speech, on
     * errors and on each volume change.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            showShortToast("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            showShortToast(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            showShortToast("结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            printResult(results);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            showShortToast("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * Rebuilds the whole dictation text from every result received since recognize() cleared the
     * map. Results are keyed by their "sn" field, and LinkedHashMap keeps them in arrival order. A
     * repeated sn replaces its earlier text in place. If the JSON cannot be parsed, sn stays null,
     * which LinkedHashMap accepts as a key. Only the newest result is inserted, as the earlier ones
     * are already in the field.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }


        // The newest text goes into the focused field: the body first, then the title, and the URL
        // field when neither has focus.
        if (mEtArticleContent.isFocused()) {
            add_text(mEtArticleContent, text);
        } else if (mEtArtileTitle.isFocused()) {
            add_text(mEtArtileTitle, text);
        } else {
            add_text(mEtUrl, text);
        }
    }

    /**
     * Only a view whose runtime class is exactly android.widget.EditText takes the first branch.
     * Any other view, subclasses included, has the text inserted as HTML into the body editor.
     */
    public void add_text(View editText, String resultString) {
        if ("android.widget.EditText".equals(editText.getClass().getName())) {
            EditText mEditText = (EditText) editText;
            int index = mEditText.getSelectionStart();
            Editable edit = mEditText.getEditableText();
            // A missing caret or one at the end appends the text; otherwise it goes in at the
            // caret. For example, with abc and the caret at 1, inserting X gives aXbc and moves
            // the caret to 2.
            if (index < 0 || index >= edit.length()) {
                edit.append(resultString);
            } else {
                edit.insert(index, resultString);
            }
            mEditText.setSelection(index + resultString.length());
        } else { //RichEditText
            mEtArticleContent.insertHtml(resultString);
        }
    }

    @Override
    public void onDestroy() {
        // The recognizer created in initView is stopped first, then released.
        super.onDestroy();
        mIat.cancel();
        mIat.destroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start and end for TAG are paired across onResume and onPause.
        FlowerCollector.onResume(this);
        FlowerCollector.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(this);
        super.onPause();
    }

    //打开相册
    private void pickImage(int requstCode) {
        // Allows up to 9 images, 3 per row, with a camera tile. The selection comes back to
        // onActivityResult under the given code.
        SImagePicker
                .from(this)
                .maxCount(9)
                .rowCount(3)
                .showCamera(true)
                .pickMode(SImagePicker.MODE_IMAGE)
                .forResult(requstCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image-insert and QR codes are handled here; the video codes go to their
        // annotated handlers.
        switch (requestCode) {
            case REQUEST_INSERT_IMAGE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> mSelectImgs = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
                    List<ImageModle> imageModles = new ArrayList<>();
                    if (mSelectImgs.size() > 0) {
                        // Focus moves into the editor first so the images land in the body.
                        if (!mEtArticleContent.isFocused()) {
                            mEtArticleContent.focusEditor();
                        }
                        for (String p : mSelectImgs) {
                            // Each path is placed in the body with empty alt text and recorded for
                            // upload. For example, picking 3 images adds 3 entries.
                            mEtArticleContent.insertImage(p, "");
                            ImageModle imageModle = new ImageModle();
                            imageModle.setPath(p);
                            imageModles.add(imageModle);
                        }
                        mToUploadImages.addAll(imageModles);
                    }
                }
                break;
            case REQUEST_QRCODE:
                if (resultCode == RESULT_OK) {
                    // The scanned address comes back in the url extra.
                    mEtUrl.setText(data.getStringExtra("url"));
                }
                break;
            default:
                break;
        }


    }


    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        // The stored height excludes the status bar. For example, 900 px reported with a 60 px bar
        // stores 840.
        int realKeyboardHeight = keyboardHeightInPx - TDevice.getStatusBarHeight();
        App.setSoftKeyboardHeight(realKeyboardHeight);

        try {
            // findFocus can return null when no view has focus, and the catch covers that. The
            // toolbar opens only when the body editor has focus.
            View inputTo = getWindow().getDecorView().findFocus();
            if (inputTo.getId() == R.id.et_article_content) {
                showEditorBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSoftKeyboardClosed() {
    }

    private void showEditorBar() {
        // Swaps the form for the formatting toolbar: the top and other sections hide, the toolbar
        // shows, and Done replaces Post.
        mTopLayout.setVisibility(View.GONE);
        mOtherLayout.setVisibility(View.GONE);
        mEditerBarLayout.setVisibility(View.VISIBLE);
        mTitle.setText("编辑内容");
        mBtnPost.setVisibility(View.GONE);
        mBtnDone.setVisibility(View.VISIBLE);
        mEditerTools.setVisibility(View.VISIBLE);
    }

    private void hideEditorBar() {
        // Undoes showEditorBar and restores pageTitle. The editor's focus is cleared, so the next
        // tap in it gains focus again and reopens the toolbar.
        mTopLayout.setVisibility(View.VISIBLE);
        mOtherLayout.setVisibility(View.VISIBLE);
        mEditerBarLayout.setVisibility(View.GONE);
        mTitle.setText(pageTitle);
        mBtnPost.setVisibility(View.VISIBLE);
        mBtnDone.setVisibility(View.GONE);
        mEditerTools.setVisibility(View.GONE);
        if (mEtArticleContent.isFocused()) {
            mEtArticleContent.clearFocusEditor();
        }
    }

    @Click(R.id.btnDone)
    void clickDone() {
        hideEditorBar();
    }


    //////////////视频操作///////////////
    @Click(R.id.video_delete)
    void click_insert_video() {
        // With no video, this offers to add one; otherwise it asks to confirm removal.
        if (StringUtils.isEmpty(video_path)) {
            insert_video();
        } else {
            final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(AddArticleActivity.this);
            dialog.setMessage(getString(R.string.confirm_delete));
            dialog.setNegativeButton(R.string.cancle, null);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int i) {
                    dlg.dismiss();
                    del_video();
                }
            });
            dialog.show();

        }
    }


    void insert_video() {
        // Item 0 records a clip and item 1 picks one from the gallery; any other index only closes
        // the list.
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(AddArticleActivity.this);
        dialog.setTitle(R.string.upload_video);
        dialog.setNegativeButton(R.string.cancle, null);

        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_uploadvideo_type), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                dialog.dismiss();
                if (index == 0) {
                    Bundle bundle = new Bundle();
                    // Recording settings come from stored values, using the given defaults when
                    // none are saved.
                    bundle.putInt("PreviewSizeRatio", StringUtils.toInt(App.getVal("PreviewSizeRatio", "0")));
                    bundle.putInt("PreviewSizeLevel", StringUtils.toInt(App.getVal("PreviewSizeLevel", "3")));
                    bundle.putInt("EncodingMode", StringUtils.toInt(App.getVal("EncodingMode", "0")));
                    bundle.putInt("EncodingSizeLevel", StringUtils.toInt(App.getVal("EncodingSizeLevel", "7")));
                    bundle.putInt("EncodingBitrateLevel", StringUtils.toInt(App.getVal("EncodingBitrateLevel", "2")));
                    openActivity(VideoRecordActivity.class, bundle, REQUEST_VIDEO_CAMARA);
                } else if (index == 1) {
                    goToSelectVideo();
                }
            }
        });
        dialog.show();
    }

    private void goToSelectVideo() {
        // Opens any app that can pick a video, and the result goes to onSelectVideoResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_VIDEO_FILE);
    }

    /**
     * A picked video is rejected when its duration exceeds RECORD_TIME_MAX. For example, 46000 ms
     * is rejected while exactly 45000 ms is kept, and so is a video whose duration cannot be read.
     * The first frame retrieved becomes the cover preview, and the id goes back to 0 because this
     * file replaces any earlier video.
     */
    @OnActivityResult(REQUEST_VIDEO_FILE)
    void onSelectVideoResult(int resultCode, Intent data) {
        if (data != null && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The URI is turned into a file so the retriever can open it by path.
            File file = FileUtils.getVideoFileByUri(AddArticleActivity.this, uri);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            Bitmap bitmap = mmr.getFrameAtTime();
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (StringUtils.toInt(duration, 0) > RECORD_TIME_MAX) {
                Toast.makeText(getApplicationContext(), "视频时长超过45秒请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
            video_path = file.toString();
            video_id = 0;
            mVideoCover.setImageBitmap(bitmap);
        }
    }

    void del_video() {
        // Clears the video state; video_cover keeps its last value.
        video_id = 0;
        video_path = "";
        mVideoCover.setImageBitmap(null);
    }

    @OnActivityResult(REQUEST_VIDEO_CAMARA)
    void onVideoResult(int resultCode, Intent data) {
        // Any returned data is taken as the new video, whatever the result code, and no duration
        // limit is applied here.
        if (data != null) {
            video_path = data.getStringExtra("videoPath");
            video_id = 0;
            File file = new File(video_path);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            Bitmap bitmap = mmr.getFrameAtTime();
            mVideoCover.setImageBitmap(bitmap);
        }
    }

    @Click(R.id.btnCatch)
    void clickCatch() {
        // Asks the server to fetch the page at the entered address and fill the title and body
        // from it. This needs a connection and a non-empty URL.
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
        } else {
            String mUrl = mEtUrl.getText().toString();
            if (TextUtils.isEmpty(mUrl)) {
                showShortToast(getString(R.string.tip_please_input_url));
                mEtUrl.requestFocus();
            } else {
                showWaitDialog("正在获取内容，请稍候...");
               requestData(mUrl);
            }
        }
    }

    /**
     * The entered address is URL-encoded and sent as the s_url query parameter. The parsed result
     * is handed to the UI thread; an empty response or a failed request hands null.
     */
    @Background
    void requestData(String url){
        try {
            String result = HttpUtil.getByHttpClient(AddArticleActivity.this, Url.CATCH_URL + URLEncoder.encode(url));
            if(!StringUtils.isEmpty(result)){
                catchReturn(CatchJson.instance(AddArticleActivity.this).readJsonNewsModles(result));
            } else {
                catchReturn(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            catchReturn(null);
        }

    }

    @UiThread
    void catchReturn(NewsDetailModle newsDetailModle){
        // A null result only closes the dialog and leaves the form untouched. The URL field and
        // the images are never changed here.
        hideWaitDialog();
        if(newsDetailModle!=null){
            mEtArtileTitle.setText(newsDetailModle.getTitle());
            mEtArticleContent.setHtml(newsDetailModle.getBody());
        }
    }

    @Override
    public void onBackPressed() {
        // While the toolbar is open, a back press only closes it.
        if (mTopLayout.getVisibility() == View.GONE) {
            hideEditorBar();
        } else {
            // Only a new article with a title, body text, images or a stored video (video_id above
            // 0) asks to save a draft. A video chosen on this screen has id 0, so it alone does
            // not bring up the prompt.
            if (!isEdit && (!TextUtils.isEmpty(mEtArtileTitle.getText().toString()) || !TextUtils.isEmpty(mEtArticleContent.getHtml()) || mToUploadImages.size() > 0 || video_id > 0)) {
                final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(AddArticleActivity.this);
                dialog.setMessage(R.string.draft_save_message);
                dialog.setNegativeButton(R.string.draft_unsave, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discarding also empties any earlier draft before the screen closes.
                        App.instance().saveObject(null, KEY_DRAFT);
                        finish();
                    }
                });
                dialog.setPositiveButton(R.string.draft_save, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveDraft();
                        finish();
                    }
                });
                dialog.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void saveDraft() {
        // Stores the title, body, images and video fields. The URL and the two checkboxes are not
        // kept.
        NewsDetailModle newsDetailModle = new NewsDetailModle();
        newsDetailModle.setTitle(mEtArtileTitle.getText().toString());
        newsDetailModle.setBody(mEtArticleContent.getHtml());
        newsDetailModle.setImgList(mToUploadImages);
        newsDetailModle.setVideo_path(video_path);
        newsDetailModle.setViedeo_cover(video_cover);
        newsDetailModle.setVideo_id(video_id);
        App.instance().saveObject(newsDetailModle, KEY_DRAFT);
    }

    @Override
    public void onBoldChange(boolean isBold) {
        // Focus moves to the editor first so the command acts on it. The flag passed in is not
        // used; each call just runs the editor's bold command, and the three handlers below follow
        // the same pattern.
        if (!mEtArticleContent.isFocused()) {
            mEtArticleContent.focusEditor();
        }
        mEtArticleContent.setBold();
    }

    @Override
    public void onItalicChange(boolean isItalic) {
        if (!mEtArticleContent.isFocused()) {
            mEtArticleContent.focusEditor();
        }
        mEtArticleContent.setItalic();
    }

    @Override
    public void onMidLineChange(boolean isMidLine) {
        if (!mEtArticleContent.isFocused()) {
            mEtArticleContent.focusEditor();
        }
        mEtArticleContent.setStrikeThrough();
    }

    @Override
    public void onUnderlineChange(boolean isUnderLine) {
        if (!mEtArticleContent.isFocused()) {
            mEtArticleContent.focusEditor();
        }
        mEtArticleContent.setUnderline();
    }

    @Override
    public void onAlignChange(int align) {
        // 1 centers and 2 aligns right; any other value, such as 0, aligns left.
        if (!mEtArticleContent.isFocused()) {
            mEtArticleContent.focusEditor();
        }
        switch (align) {
            case 1:
                mEtArticleContent.setAlignCenter();
                break;
            case 2:
                mEtArticleContent.setAlignRight();
                break;
            default:
                mEtArticleContent.setAlignLeft();
                break;
        }
    }

    private void initEditer() {
        // Sizes the editor to the height measured for mEditerLayout. initEditer must run after
        // views are bound, since it looks the toolbar buttons up by id.
        mEtArticleContent.setEditorHeight(Utils.getViewHeight(mEditerLayout, true));
        mEtArticleContent.setEditorFontSize(16);
        mEtArticleContent.setEditorFontColor(Color.BLACK);
        mEtArticleContent.setPadding(10, 10, 10, 50);
        mEtArticleContent.setPlaceholder(getResources().getString(R.string.hint_input_article_content));
        mEtArtileTitle.addTextChangedListener(mArticleTitleWatcher);
        mEtArticleContent.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // The counter shows the length of the string the editor reports, markup included.
                mTvClear.setText("" + text.length());
            }
        });

        mEtArticleContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the toolbar; losing it does nothing here.
                if (hasFocus) {
                    showEditorBar();
                }
            }
        });

        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtArticleContent.undo();
            }
        });

        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtArticleContent.redo();
            }
        });

        // One font popup and one align popup are reused, and their choices reach this activity
        // through onBoldChange and the other callbacks.
        mFontPopupWindow = new FontPopupWindow(this, this);
        findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFontPopupWindow.show(v);
            }
        });

        findViewById(R.id.action_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEtArticleContent.isFocused()) {
                    mEtArticleContent.focusEditor();
                }
                AlertDialog dialog = new AlertDialog.Builder(AddArticleActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.font_size)
                        .setCancelable(true)
                        .setItems(R.array.font_size, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The chosen row's index picks the size from font_size_value, so
                                // both arrays must match in order and length.
                                int fontSize = getResources().getIntArray(R.array.font_size_value)[which];
                                mEtArticleContent.setFontSize(fontSize);
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        findViewById(R.id.action_txt_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEtArticleContent.isFocused()) {
                    mEtArticleContent.focusEditor();
                }
                AlertDialog dialog = new AlertDialog.Builder(AddArticleActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.choice_text_color)
                        .setCancelable(true)
                        .setItems(R.array.text_back_color_items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Rows 0 to 5 map to colors; any other index changes nothing.
                                switch (which) {
                                    case 0: //red
                                        mEtArticleContent.setTextColor(Color.RED);
                                        break;
                                    case 1: //yellow
                                        mEtArticleContent.setTextColor(Color.YELLOW);
                                        break;
                                    case 2: //green
                                        mEtArticleContent.setTextColor(Color.GREEN);
                                        break;
                                    case 3: //blue
                                        mEtArticleContent.setTextColor(Color.BLUE);
                                        break;
                                    case 4: //black
                                        mEtArticleContent.setTextColor(Color.BLACK);
                                        break;
                                    case 5: //白色，透明无色
                                        mEtArticleContent.setTextColor(R.color.transparent);
                                        break;
                                }

                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        mAlignWindow = new AlignPopupWindow(this, this);
        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlignWindow.show(v);
            }
        });

        findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEtArticleContent.isFocused()) {
                    mEtArticleContent.focusEditor();
                }
                AlertDialog dialog = new AlertDialog.Builder(AddArticleActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.insert_img)
                        .setCancelable(true)
                        .setItems(R.array.choose_upload_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Row 0 picks local images; any other row asks for a remote image
                                // address.
                                if (which == 0) {
                                    pickImage(REQUEST_INSERT_IMAGE);
                                } else {
                                    handleImageDialog();
                                }
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        findViewById(R.id.action_insert_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEtArticleContent.isFocused()) {
                    mEtArticleContent.focusEditor();
                }
                // A new link dialog is built on each tap.
                final LinkDialog mLinkDialog = new LinkDialog(AddArticleActivity.this);
                mLinkDialog.setCanceledOnTouchOutside(true);
                mLinkDialog.setCancelable(true);
                mLinkDialog.setTitle("超链接");
                mLinkDialog.setCanceledOnTouchOutside(true);
                mLinkDialog.setNegativeButton(R.string.cancel, null);
                mLinkDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog stays open when the link data is null.
                        LinkModle data = mLinkDialog.getLinkData();
                        if (data != null) {
                            mLinkDialog.dismiss();
                            mEtArticleContent.insertLink(data.getUrl(), data.getText());
                        }
                    }
                });
                mLinkDialog.show();
            }
        });


    }

    private void handleImageDialog() {
        // Inserts an image from the path and description typed into the dialog. The dialog stays
        // open while the data is null, and the image is not added to mToUploadImages.
        final ImageDialog mImageDialog = new ImageDialog(this);
        mImageDialog.setCanceledOnTouchOutside(true);
        mImageDialog.setCancelable(true);
        mImageDialog.setTitle("远程图片");
        mImageDialog.setCanceledOnTouchOutside(true);
        mImageDialog.setNegativeButton(R.string.cancel, null);
        mImageDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ImageModle data = mImageDialog.getImageData();
                if (data != null) {
                    mImageDialog.dismiss();
                    if (!mEtArticleContent.isFocused()) {
                        mEtArticleContent.focusEditor();
                    }
                    mEtArticleContent.insertImage(data.getPath(), data.getDesc());
                }
            }
        });
        mImageDialog.show();
    }

    @Click(R.id.btnQRcode)
    public void enterQrcode() {
        // The extra tells the scanner it was opened from here, and the address comes back under
        // REQUEST_QRCODE.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("fromAddArticle", 1);
        startActivityForResult(intent, REQUEST_QRCODE);
    }

    private TextWatcher mUrlWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button shows only while the field has text; the title watcher below does
            // the same for its field.
            mIvClearUrl.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    private TextWatcher mArticleTitleWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearArticleTitle.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            /**分享的格式有2种
             * { 1：【标题】后面跟着网址
             * { 2：标题 | 网址
             */
            String title="";
            String url="";
            // Splits on a pipe with whitespace on each side. The first piece becomes the title and
            // the last one the URL, so "A | B | C" gives title A and URL C.
            String[] strs = sharedText.split("\\s\\|\\s");
            if(strs.length>1){
                title = strs[0];
                url = strs[strs.length-1];
            }

            if(StringUtils.isEmpty(url)){
                // Without a pipe, everything from the last "http" is the URL and the text before
                // it is the title, trailing space included. If neither form matches, both fields
                // are set empty.
                int urlPosition = sharedText.lastIndexOf("http");
                if (urlPosition >= 0) {
                    title = sharedText.substring(0,urlPosition);
                    url = sharedText.substring(urlPosition,sharedText.length());
                }
            }
            mEtUrl.setText(url);
            mEtArtileTitle.setText(title);
        }
    }

    void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A single shared image joins the upload list unless its path lies inside this app's data
        // directory.
        if (imageUri != null && !isAppDataPath(imageUri.getPath())) {
            ImageModle imageModle = new ImageModle();
            imageModle.setPath(imageUri.getPath());
            List<ImageModle> imageModles = new ArrayList<>();
            imageModles.add(imageModle);
            mToUploadImages.addAll(imageModles);
        }
    }

    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            List<ImageModle> imageModles = new ArrayList<>();
            for(Uri uri:imageUris){
                // Null URIs and paths inside this app's data directory are skipped.
                if (uri == null || isAppDataPath(uri.getPath())) {
                    continue;
                }
                ImageModle imageModle = new ImageModle();
                imageModle.setPath(uri.getPath());
                imageModles.add(imageModle);
            }
            mToUploadImages.addAll(imageModles);
        }
    }

    private boolean isAppDataPath(String path) {
        if (path == null) {
            return false;
        }
        try {
            // Compares canonical paths, so .. segments and symbolic links are resolved first.
            // Adding the separator avoids bare prefix matches: with a base of /data/x, /data/x/a
            // matches but /data/xy does not. A null path gives false, and a path that cannot be
            // resolved gives true, so its image is skipped.
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Click(R.id.selectAll)
    void onSelectAll(){
        // Focuses the body editor, then selects all of its content.
        if (!mEtArticleContent.isFocused()) {
            mEtArticleContent.focusEditor();
        }
        mEtArticleContent.selectAll();
    }

}
