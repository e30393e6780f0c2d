/*
 * Lets the user compose a live-data entry from text, picked images, one voice clip and one short
 * video, tags it with a location, and hands it to ServerTaskUtils.publicLiveData. The intent sets
 * the mode. In edit mode an existing LiveDataModle fills the form; in add mode a saved draft does,
 * and the back key can store a new draft. Each attachment path writes shared fields (the sound_*
 * and video_* fields and mToUploadImages), which submit copies into a fresh model and clearForm
 * then empties. Text comes from typing or from iFlytek dictation inserted at the cursor, while the
 * Baidu location fix and the position picker both store coordinates in App values that submit
 * reads.
 */
package com.quararen.yum.laigao.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.imnjh.imagepicker.SImagePicker;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.ImageModle;
import com.quararen.yum.laigao.bean.LiveDataModle;
import com.quararen.yum.laigao.bean.Recorder;
import com.quararen.yum.laigao.emoji.EmojiEditText;
import com.quararen.yum.laigao.emoji.SoftKeyboardStateHelper;
import com.quararen.yum.laigao.service.ServerTaskUtils;
import com.quararen.yum.laigao.utils.FileUtils;
import com.quararen.yum.laigao.utils.ImageLoaderLocal;
import com.quararen.yum.laigao.utils.JsonParser;
import com.quararen.yum.laigao.utils.MediaManager;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.view.audiorecord.AudioRecordButton;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_add_livedata)
public class AddLiveDataActivity extends BaseActivity implements SoftKeyboardStateHelper.SoftKeyboardStateListener {
    /**
     * Upper limit in milliseconds for a chosen local video; onSelectVideoResult compares the
     * file's duration string against it.
     */
    public static final int RECORD_TIME_MAX = 10000;
    private static final String TAG = AddLiveDataActivity.class.getSimpleName();
    private static final String KEY_DRAFT = "KEY_DRAFT_LIVE_DATA";
    private static final int REQUEST_IMAGE = 0x2;
    private static final int REQUEST_VIDEO_FILE = 1001;
    private static final int REQUEST_VIDEO_CAMARA = 1002;
    private static final int REQUEST_POSITION = 1000;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    @ViewById(R.id.bot_insert_sound)
    protected ImageView mBotInsertSound;
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.tv_clear)
    protected TextView mTvClear;
    @ViewById(R.id.et_content)
    protected EmojiEditText mEtContent;
    @ViewById(R.id.uploaded_img_layout)
    protected LinearLayout mLvSelectImage;
    @ViewById(R.id.recorder_time)
    protected TextView mRecorderTime;
    @ViewById(R.id.recorder_delete)
    protected ImageButton mRecoderDelete;
    @ViewById(R.id.recorder_layout)
    protected RelativeLayout mRecordLayout;
    @ViewById(R.id.video_cover)
    protected ImageView mVideoCover;
    @ViewById(R.id.video_delete)
    protected ImageButton mVideoDelete;
    @ViewById(R.id.video_preview)
    protected RelativeLayout mVideoPreview;
    @ViewById(R.id.video_layout)
    protected RelativeLayout mVideoLayout;
    @ViewById(R.id.btnPost)
    protected TextView mBtnPost;
    @ViewById(R.id.recordButton)
    protected AudioRecordButton mRecordButton;
    @ViewById(R.id.other_layout)
    protected LinearLayout mOtherLayout;
    @ViewById(R.id.id_recorder_anim)
    protected View mRecordAnim;
    @ViewById(R.id.my_position)
    protected TextView mPostion;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /**
     * Entry being edited, or the draft restored in add mode; fillUi reads it, and submit takes its
     * id in edit mode.
     */
    private LiveDataModle liveDataModle;
    private boolean isEdit;
    private int liveID;
    /**
     * Attachment state shared by fillUi, the recorder and video callbacks, submit, clearForm and
     * the draft. A positive id is only ever copied from liveDataModle in fillUi; every new
     * recording or video sets it back to 0, and empty strings mean no attachment.
     */
    private int sound_id;
    private String sound_length = "";
    private String sound_path = "";
    private int video_id;
    private String video_path = "";
    private String video_cover = "";
    /**
     * Dictation segments keyed by each result's sn field; LinkedHashMap keeps arrival order, and a
     * repeated sn replaces its earlier text.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private String mEngineType = "cloud";
    /**
     * Return code of mIat.startListening, kept for the error toast.
     */
    int ret = 0;
    /**
     * Shared by mIat and mIatDialog; a non-success code is only logged and reported as a toast.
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
    /**
     * Listener used by the dictation dialog; results flagged isLast are not passed to printResult.
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            if (!isLast)
                printResult(results);

        }

        public void onError(SpeechError error) {
            showShortToast(error.getPlainDescription(true));
        }

    };
    /**
     * Listener for listening without the dialog; each callback only toasts or logs, and onResult
     * forwards every result to printResult.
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
        public void onResult(RecognizerResult result, boolean isLast) {
            Log.d(TAG, result.getResultString());
            printResult(result);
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
    private SoftKeyboardStateHelper mKeyboardHelper;
    private boolean mIsKeyboardVisible;
    /**
     * Images in the form, in display order: add_image_item appends, the thumbnail delete button
     * removes through deleteToUploadImages, and submit and the draft pass the list on.
     */
    private List<ImageModle> mToUploadImages;

    /**
     * Runs before the views exist, so isEdit and liveDataModle are ready when initView calls
     * fillUi. The intent must carry extras; the "liveData" bundle is only read when isEdit is
     * true, and a missing live_id gives 0.
     */
    @AfterInject
    public void init() {
        mToUploadImages = new ArrayList<>();
        sound_id = 0;
        video_id = 0;
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        if (getIntent().getExtras().getBoolean("isEdit", false)) {
            isEdit = true;//true 编辑   false 添加
            liveDataModle = (LiveDataModle) getIntent().getBundleExtra("liveData").getParcelable("liveDataModle");
        } else {
            isEdit = false;
        }

        liveID = getIntent().getExtras().getInt("live_id");
    }

    /**
     * Keeps mTvClear showing the character count; setText("") in clearForm also passes through
     * here and resets it to 0.
     */
    private TextWatcher mContentWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mTvClear.setText("" + s.length());
        }
    };

    /**
     * Copies liveDataModle into the form. Images go through add_image_item, so they also enter
     * mToUploadImages; sound and video are restored only when their id parses to a positive
     * number, and their tap handlers play the stored path.
     */
    private void fillUi() {
        mEtContent.setText(liveDataModle.getContent());
        mTvClear.setText(String.valueOf(liveDataModle.getContent().length()));
        // add_first_inner must run before the first add_image_item, which always adds to the last
        // row of mLvSelectImage.
        if (liveDataModle.getImgList().size() > 0) {
            mLvSelectImage.setVisibility(View.VISIBLE);
            add_first_inner();
            if (isEdit) {

            }
            for (int i = 0; i < liveDataModle.getImgList().size(); i++) {
                add_image_item(liveDataModle.getImgList().get(i));
            }
        }

        if (StringUtils.toInt(liveDataModle.getSound_id()) > 0) {
            sound_id = StringUtils.toInt(liveDataModle.getSound_id());
            sound_length = liveDataModle.getSound_length();
            sound_path = liveDataModle.getSound_path();
            mRecordLayout.setVisibility(View.VISIBLE);
            mRecorderTime.setText(liveDataModle.getSound_length() + "\"");
            mRecordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the indicator to the play animation while the clip runs, and back
                    // to the idle drawable when MediaManager reports completion.
                    mRecordAnim.setBackgroundResource(R.drawable.play);
                    AnimationDrawable animationDrawable = (AnimationDrawable) mRecordAnim.getBackground();
                    animationDrawable.start();
                    Log.i("echodir", liveDataModle.getSound_path());
                    MediaManager.playSound(liveDataModle.getSound_path(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mRecordAnim.setBackgroundResource(R.drawable.adj);
                        }
                    });
                }
            });
        }
        if (StringUtils.toInt(liveDataModle.getVideo_id()) > 0) {
            video_id = StringUtils.toInt(liveDataModle.getVideo_id());
            video_cover = liveDataModle.getViedeo_cover();
            video_path = liveDataModle.getVideo_path();
            // An empty cover skips loading, leaving whatever mVideoCover already shows.
            if (!"".equals(liveDataModle.getViedeo_cover())) {
                imageLoader.displayImage(liveDataModle.getViedeo_cover(), mVideoCover, options);
            }
            mVideoLayout.setVisibility(View.VISIBLE);
            // The player gets the path kept in liveDataModle, not the video_path field.
            mVideoPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), VideoPlayActivity_.class);
                    intent.putExtra("playUrl", liveDataModle.getVideo_path());
                    intent.putExtra("filename", "播放视频");
                    v.getContext().startActivity(intent);
                }
            });
        }

    }

    /**
     * Picks the mode. Edit fills the form from the passed entry; add restores a draft if App holds
     * one under KEY_DRAFT, and otherwise starts with a count of 0. It then wires the text counter,
     * dictation, keyboard tracking, the recorder callback and the location request.
     */
    @AfterViews
    public void initView() {
        if (isEdit) {
            mTitle.setText("编辑内容");
            fillUi();
        } else {
            mTitle.setText("添加内容");
            LiveDataModle draft;
            draft = (LiveDataModle) App.instance().readObject(KEY_DRAFT);
            if (draft != null) {
                liveDataModle = draft;
                fillUi();
            } else {
                mTvClear.setText("0");
            }
        }
        mBtnPost.setVisibility(View.VISIBLE);

        mEtContent.addTextChangedListener(mContentWatcher);

        // Both recognizers are created here, so recognize and setParam can only work after
        // initView has run.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        mKeyboardHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        mKeyboardHelper.addSoftKeyboardStateListener(this);
        mRecordButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, final String filePath) {
                // A new recording replaces any earlier clip: the id goes to 0 and the length is
                // the rounded seconds, so 3.6 s gives "4" and the label 4".
                final Recorder recorder = new Recorder(seconds, filePath);
                sound_id = 0;
                sound_length = String.valueOf(Math.round(recorder.getTime()));
                sound_path = recorder.getFilePathString();
                mRecorderTime.setText(Math.round(recorder.getTime()) + "\"");
                mRecordLayout.setVisibility(View.VISIBLE);
                mRecordLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRecordAnim.setBackgroundResource(R.drawable.play);
                        AnimationDrawable animationDrawable = (AnimationDrawable) mRecordAnim.getBackground();
                        animationDrawable.start();
                        Log.i("echodir", recorder.getFilePathString());
                        MediaManager.playSound(recorder.getFilePathString(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mRecordAnim.setBackgroundResource(R.drawable.adj);
                            }
                        });

                    }
                });
                // With quick submit on, a finished recording is posted at once, together with
                // whatever else the form holds.
                if (App.isQuickSubmitEnable()) {
                    showShortToast("快速发布");
                    submit();
                }
            }
        });

        //获取当前经纬度
        Log.i(TAG, "定位开始");
        // The listener fills mStrName, mStrCity and mStrDistrict and stores the coordinates in App
        // values that submit reads later.
        mLocationClient = new LocationClient(getApplicationContext());//创建定位客户
        mLocationClient.registerLocationListener(myListener);  //注册定位监听
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);  //打开GPs
        option.setCoorType("bd09ll");  //百度经纬度坐标系
        option.setScanSpan(0);  //只定位一次
        option.setIsNeedAddress(true); //详细地址信息
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 开始听写
     */
    @Click(R.id.btnRecognize)
    void recognize() {

        // Closes the recorder panel first, as the other bottom actions do, so only one input tool
        // stays open.
        if (mRecordButton.getVisibility() == View.VISIBLE) {
            hideRecoder();
        }

        // A new session empties the sn map, so only segments of this session are kept.
        mIatResults.clear();

        // 设置参数
        setParam();

        boolean isShowDialog = true;
        if (isShowDialog) {
            // 显示听写对话框
            mIatDialog.setListener(mRecognizerDialogListener);
            mIatDialog.show();
            showShortToast(getString(R.string.text_begin));
        } else {
            // 不显示听写对话框
            ret = mIat.startListening(mRecognizerListener);
            if (ret != ErrorCode.SUCCESS) {
                showShortToast("听写失败,错误码：" + ret);
            } else {
                showShortToast(getString(R.string.text_begin));
            }
        }

    }

    /**
     * Clears all recognizer parameters, then sets the cloud engine and JSON results, which
     * printResult parses. It also sets the language, the endpoint timeouts, punctuation and a WAV
     * copy of the audio on external storage. With language fixed to mandarin, the else branch
     * runs: Chinese with the mandarin accent.
     */
    public void setParam() {
        String language = "mandarin";

        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        if (language.equals("en_us")) {
            // 设置引擎语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, language);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

        // 设置标点符号，设置为"0"返回结果无标点，设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Extracts the text of one result with JsonParser and files it under the result's sn. If the
     * JSON can't be parsed, sn stays null and the text goes under a null key, which LinkedHashMap
     * allows.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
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

        // Only the newest segment is inserted at the cursor; the earlier ones are already in the
        // field.
        add_text(mEtContent,text);

    }

    /**
     * Inserts text at the cursor and moves the cursor past it. With "abc", the cursor at 1 and
     * "xy", the field becomes "axybc" with the cursor at 3. A cursor at the end appends instead:
     * "abc" with the cursor at 3 gives "abcxy" with the cursor at 5.
     */
    public void add_text(EditText et,String text)
    {
        int index  = et.getSelectionStart();
        Editable editable = et.getEditableText();
        if(index < 0 || index >= editable.length() ){
            editable.append(text);
        }
        else{
            editable.insert(index,text);
        }
        et.setSelection(index+text.length());
    }

    @Click(R.id.tv_clear)
    void click_clear() {
        handleClearWords();
    }

    /**
     * Asks for confirmation only when there is text, so on an empty field the tap does nothing.
     * Confirming clears the text, which the watcher turns into a count of 0.
     */
    private void handleClearWords() {
        if (!TextUtils.isEmpty(mEtContent.getText().toString())) {

            final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
            dialog.setMessage(R.string.clearwords);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mEtContent.getText().clear();
                }
            });
            dialog.setNegativeButton(R.string.cancle, null);
            dialog.show();
        }
    }

    /**
     * Drops the clip from the form; the recorded file itself is left in place.
     */
    @Click(R.id.recorder_delete)
    void click_del_recorder() {
        sound_id = 0;
        sound_path = "";
        sound_length = "";
        mRecordLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a new LiveDataModle from the form fields and the App-stored position. In edit mode it
     * keeps the entry's id and closes the screen. In add mode the id is 0 and the screen stays
     * open, with clearForm emptying it for the next entry. Nothing is sent when prepareForSubmit
     * returns false.
     */
    @Click(R.id.btnPost)
    public void submit() {
        if (prepareForSubmit()) {
            LiveDataModle liveModel = new LiveDataModle();
            liveModel.setContent(mEtContent.getText().toString());
            liveModel.setLiveId(liveID);
            liveModel.setImgList(mToUploadImages);
            liveModel.setVideo_id(video_id);
            liveModel.setVideo_path(video_path);
            liveModel.setSound_id(sound_id);
            liveModel.setSound_path(sound_path);
            liveModel.setSound_length(sound_length);
            // KEY_XPOINT holds latitude and KEY_YPOINT longitude, written by the location listener
            // or the position picker; both are empty strings when neither has run.
            liveModel.setLatitude(App.getVal("KEY_XPOINT", ""));
            liveModel.setLongitude(App.getVal("KEY_YPOINT", ""));
            liveModel.setPosition(App.getVal("KEY_POSITION", ""));
            if (isEdit) {
                liveModel.setId(liveDataModle.getId());
                ServerTaskUtils.publicLiveData(this, liveModel);
                finish();
            } else {
                liveModel.setId(0);
                ServerTaskUtils.publicLiveData(this, liveModel);
            }
            clearForm();
        }
    }

    /**
     * Resets the text, attachments and their views; video_cover and the shown position are not
     * touched.
     */
    private void clearForm() {
        // Form clear
        mEtContent.setText("");
        sound_id = 0;
        sound_path = "";
        sound_length = "";
        video_id = 0;
        video_path = "";
        mToUploadImages.clear();
        mLvSelectImage.removeAllViews();
        mLvSelectImage.setVisibility(View.GONE);
        mRecordLayout.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.GONE);
    }

    /**
     * The only check before posting is connectivity; empty content with no attachments still
     * passes.
     */
    private boolean prepareForSubmit() {
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
            return false;
        }
        return true;
    }

    /**
     * Toggles the voice recorder panel. Opening it hides the soft keyboard first and marks the
     * sound button as active.
     */
    @Click(R.id.bot_insert_sound)
    void click_insert_sound() {

        if (mRecordButton.getVisibility() == View.VISIBLE) {
            hideRecoder();
        } else {
            if (mIsKeyboardVisible) {
                TDevice.hideSoftKeyboard(getCurrentFocus());
            }
            mRecordButton.setVisibility(View.VISIBLE);
            mBotInsertSound.setBackgroundResource(R.drawable.botaction_sound_icon_focus);
        }

    }

    @Click(R.id.bot_insert_image)
    void click_insert_image() {
        if (mRecordButton.getVisibility() == View.VISIBLE) {
            hideRecoder();
        }
        pickImage();
    }

    /**
     * Offers two sources by list position. Position 0 opens VideoRecordActivity with capture
     * settings read from App values, whose string defaults are parsed to int. Position 1 opens the
     * system picker for a local video file.
     */
    @Click(R.id.bot_insert_video)
    void click_insert_video() {
        if (mRecordButton.getVisibility() == View.VISIBLE) {
            hideRecoder();
        }
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setTitle(R.string.upload_video);
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_uploadvideo_type),
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        if (position == 0) {//录制视频
                            Bundle cameraBundle = new Bundle();
                            cameraBundle.putInt("PreviewSizeRatio", StringUtils.toInt(App.getVal("PreviewSizeRatio", "0")));
                            cameraBundle.putInt("PreviewSizeLevel", StringUtils.toInt(App.getVal("PreviewSizeLevel", "3")));
                            cameraBundle.putInt("EncodingMode", StringUtils.toInt(App.getVal("EncodingMode", "0")));
                            cameraBundle.putInt("EncodingSizeLevel", StringUtils.toInt(App.getVal("EncodingSizeLevel", "7")));
                            cameraBundle.putInt("EncodingBitrateLevel", StringUtils.toInt(App.getVal("EncodingBitrateLevel", "2")));
                            openActivity(VideoRecordActivity.class, cameraBundle, REQUEST_VIDEO_CAMARA);

                        } else if (position == 1) {//"选择本地视频"
                            goToSelectVideo();
                        }
                    }
                });

        dialog.show();

    }

    /**
     * Any app that returns video content can answer; the result comes back to onSelectVideoResult.
     */
    private void goToSelectVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_VIDEO_FILE);
    }

    /**
     * Ignores cancelled picks. The chosen file's first frame becomes the cover, and its duration
     * is checked against RECORD_TIME_MAX before the form accepts it.
     */
    @OnActivityResult(REQUEST_VIDEO_FILE)
    void onSelectVideoResult(int resultCode, Intent data) {
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        Uri videoUri = data.getData();//选中视频的地址
        File file = FileUtils.getVideoFileByUri(this, videoUri);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(file.getAbsolutePath());
        Bitmap bFrame = mmr.getFrameAtTime();
        // The string holds the video duration in milliseconds.
        String duration = mmr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//获得视频时长
        // A missing or unreadable duration counts as 0. 12000 is rejected; exactly 10000 is
        // accepted.
        if (StringUtils.toInt(duration, 0) > RECORD_TIME_MAX) {
            Toast.makeText(this.getApplicationContext(), "视频时长超过10秒请重新选择", Toast.LENGTH_SHORT).show();
        } else {
            // The cover shown is the first frame of the selected file; video_cover is left as it
            // is, and the id goes back to 0 because this file replaces any earlier video.
            video_path = file.toString();
            video_id = 0;
            mVideoCover.setImageBitmap(bFrame);
            mVideoLayout.setVisibility(View.VISIBLE);
            // The player reads video_path at tap time, so a later pick or delete changes what
            // plays.
            mVideoPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), VideoPlayActivity_.class);
                    intent.putExtra("playUrl", video_path);
                    intent.putExtra("filename", "播放视频");
                    v.getContext().startActivity(intent);
                }
            });
            if (App.isQuickSubmitEnable()) {
                showShortToast("快速发布");
                submit();
            }
        }
    }

    /**
     * Forgets the video; video_cover keeps its value.
     */
    @Click(R.id.video_delete)
    void click_del_video() {
        video_id = 0;
        video_path = "";
        mVideoLayout.setVisibility(View.GONE);
    }

    /**
     * Takes the path from the recorder's "videoPath" extra whenever any data comes back;
     * resultCode is not consulted, and no cover image is set for a recorded clip.
     */
    @OnActivityResult(REQUEST_VIDEO_CAMARA)
    void onVideoResult(int resultCode, Intent data) {
        if (data != null) {
            video_path = data.getStringExtra("videoPath");
            video_id = 0;
            mVideoLayout.setVisibility(View.VISIBLE);
            mVideoPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), VideoPlayActivity_.class);
                    intent.putExtra("playUrl", video_path);
                    intent.putExtra("filename", "播放视频");
                    v.getContext().startActivity(intent);
                }
            });
            if (App.isQuickSubmitEnable()) {
                showShortToast("快速发布");
                submit();
            }
        } else {
            showShortToast("no video");
        }
    }

    /**
     * Adds the first horizontal row only when mLvSelectImage is empty, so calling it again before
     * adding more images changes nothing.
     */
    public void add_first_inner() {
        if (mLvSelectImage.getChildCount() == 0) {
            LinearLayout innerLayoutFirst = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            innerLayoutFirst.setLayoutParams(innerLayoutParams);
            innerLayoutFirst.setOrientation(LinearLayout.HORIZONTAL);
            mLvSelectImage.addView(innerLayoutFirst, 0);
        }
    }

    /**
     * Adds an image to mToUploadImages and shows it as a thumbnail with its own delete button. An
     * image without an id is loaded from its local path by ImageLoaderLocal; one with an id goes
     * through the universal image loader with the list options.
     */
    public void add_image_item(ImageModle imageItem) {
        mToUploadImages.add(imageItem);
        final View imgItemView = LayoutInflater.from(this.getApplicationContext()).inflate(
                R.layout.item_image2, null);
        ImageView imgView = (ImageView) imgItemView.findViewById(R.id.id_item_image);
        ImageButton imgButton = (ImageButton) imgItemView.findViewById(R.id.id_item_delete);
        if(StringUtils.isEmpty(imageItem.getId())){
            ImageLoaderLocal.getInstance(3, ImageLoaderLocal.Type.LIFO)
                    .loadImage(imageItem.getPath(), imgView);
        }else{
            imageLoader.displayImage(imageItem.getPath(), imgView, options);
        }

        imgItemView.measure(0, 0);//计算子View的大小
        // The tag carries the model, so the delete handler knows which list entry to remove.
        imgItemView.setTag(imageItem);
        imgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ViewGroup) (imgItemView.getParent())).removeView(imgItemView);//删掉前端显示
                // The view leaves its row first; then every list entry with the same path is
                // dropped.
                deleteToUploadImages((ImageModle) imgItemView.getTag());
            }
        });
        // Rows hold five thumbnails. When the last row already has five children, the sixth image
        // starts a new row at the end; otherwise the image joins the last row. At least one row
        // must exist, which add_first_inner provides.
        int topChildCount = mLvSelectImage.getChildCount();
        LinearLayout innerLayoutCur = (LinearLayout) mLvSelectImage.getChildAt(topChildCount - 1);
        innerLayoutCur.measure(0, 0);
        if (innerLayoutCur.getChildCount() > 4) {
            LinearLayout innerLayoutNew = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            innerLayoutNew.setLayoutParams(innerLayoutParams);
            innerLayoutNew.setOrientation(LinearLayout.HORIZONTAL);
            innerLayoutNew.addView(imgItemView);
            mLvSelectImage.addView(innerLayoutNew, topChildCount);//当前行已满，新起一行
        } else {
            innerLayoutCur.addView(imgItemView);
        }

    }

    /**
     * Removes every entry whose path equals the deleted one, so duplicates of one path all go at
     * once; the other thumbnails stay in their rows.
     */
    protected void deleteToUploadImages(ImageModle toDel) {
        int index = 0;
        Iterator<ImageModle> it = mToUploadImages.iterator();
        while (it.hasNext()) {
            if (it.next().getPath().equals(toDel.getPath())) {
                it.remove();
            }
            index++;
        }
    }

    /**
     * Stores the keyboard height minus the status bar height in App, so 900 px reported with a 75
     * px bar gives 825. It then hides the recorder and the bottom tools while typing.
     */
    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        Log.i("addlivedata", "onSoftKeyboardOpened");
        int realKeyboardHeight = keyboardHeightInPx - TDevice.getStatusBarHeight();
        App.setSoftKeyboardHeight(realKeyboardHeight);
        mIsKeyboardVisible = true;
        hideRecoder();
        hideOtherLayout();
    }

    private void hideRecoder() {
        mRecordButton.setVisibility(View.GONE);
        mBotInsertSound.setBackgroundResource(R.drawable.botaction_sound_icon);
    }

    /**
     * Brings the bottom tools back only if they are hidden.
     */
    @Override
    public void onSoftKeyboardClosed() {
        Log.i("addlivedata", "onSoftKeyboardClosed");
        mIsKeyboardVisible = false;
        if (mOtherLayout.getVisibility() == View.GONE) {
            showOtherLayout();
        }
    }

    /**
     * Only add mode deals with drafts. If the form has text, images, or an attachment with a
     * positive id, a dialog offers to save or discard; either choice finishes the screen, and
     * cancelling keeps it open. An empty form clears any stored draft and goes back normally.
     */
    @Override
    public void onBackPressed() {
        if (!isEdit) {
            final String liveContent = mEtContent.getText().toString();
            // A new recording or video has id 0, so on its own it does not bring up the dialog.
            if (!TextUtils.isEmpty(liveContent) || mToUploadImages.size() > 0 || video_id > 0 || sound_id > 0) {
                final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
                dialog.setMessage(R.string.draft_save_message);
                dialog.setNegativeButton(R.string.draft_unsave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing null under KEY_DRAFT means initView finds no draft next time.
                        App.instance().saveObject(null, KEY_DRAFT);
                        finish();
                    }
                });
                dialog.setPositiveButton(R.string.draft_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The draft keeps the content and attachments only; liveID and the
                        // location are not stored.
                        LiveDataModle draft = new LiveDataModle();
                        draft.setContent(liveContent);
                        draft.setImgList(mToUploadImages);
                        draft.setVideo_path(video_path);
                        draft.setViedeo_cover(video_cover);
                        draft.setVideo_id(video_id);
                        draft.setSound_id(sound_id);
                        draft.setSound_length(sound_length);
                        draft.setSound_path(sound_path);
                        App.instance().saveObject(draft, KEY_DRAFT);
                        finish();
                    }
                });
                dialog.show();
                return;
            } else {
                App.instance().saveObject(null, KEY_DRAFT);
            }
        }
        super.onBackPressed();
    }

    /**
     * Baidu client created in initView; myListener receives its fixes.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Place-name parts shared by the location listener, the position picker and setPosition; the
     * listener sets them to whatever the SDK returns, which can include null.
     */
    String mStrName = "";
    String mStrCity = "";
    String mStrDistrict = "";

    /**
     * Opens the position picker with the current city, district and name; it does nothing when
     * city or district is null.
     */
    @Click(R.id.my_position_layout)
    void setPosition() {
        if (mStrCity != null && mStrDistrict != null) {
            Bundle bundle = new Bundle();
            bundle.putString("city", mStrCity);
            bundle.putString("district", mStrDistrict);
            bundle.putString("name", mStrName);
            openActivity(SetPostionActivity_.class, bundle, REQUEST_POSITION);
        }
    }

    /**
     * Accepts the picked place only when city, district and name are non-empty and the city isn't
     * the text "null". It then shows city+district+name and stores it with the coordinates (0.0
     * when the extras are missing). These go under the same App keys the location listener uses,
     * so whichever runs later wins.
     */
    @OnActivityResult(REQUEST_POSITION)
    void onResult(int resultCode, Intent data) {

        if (data != null) {
            mStrCity = data.getStringExtra("city");
            mStrDistrict = data.getStringExtra("district");
            mStrName = data.getStringExtra("name");
            if (!"null".equals(mStrCity) && !StringUtils.isEmpty(mStrCity) && !StringUtils.isEmpty(mStrName) && !StringUtils.isEmpty(mStrDistrict)) {

                String myPostion = mStrCity + mStrDistrict + mStrName;
                mPostion.setText(myPostion);
                App.saveVal("KEY_POSITION", myPostion);
                //获取经纬度
                double latitude = data.getDoubleExtra("latitude", 0.0);
                double longitude = data.getDoubleExtra("longitude", 0.0);
                App.saveVal("KEY_XPOINT", String.valueOf(latitude));
                App.saveVal("KEY_YPOINT", String.valueOf(longitude));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * On API 16 and up, the storage read permission is checked first. Without it, a request is
     * made and the method returns; onRequestPermissionsResult calls it again once the permission
     * is granted. Each pick allows up to nine images in a three-column grid, with a camera entry.
     */
    private void pickImage() {
        // SImagePicker 相册选择图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int hasReadStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        getString(R.string.mis_permission_rationale),
                        REQUEST_STORAGE_READ_ACCESS_PERMISSION);
                return;
            }
        }
        // 选图
        SImagePicker.from(this)
                .maxCount(9)
                .rowCount(3)
                .showCamera(true)
                .pickMode(SImagePicker.MODE_IMAGE)
                .forResult(REQUEST_IMAGE);
    }

    /**
     * super runs for every result; only a successful REQUEST_IMAGE is handled here. Each selected
     * path becomes an ImageModle without an id, so add_image_item loads it from local storage, and
     * new images follow those already shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            ArrayList<String> mSelectImgs = data.getStringArrayListExtra(SImagePicker.EXTRA_RESULT_SELECTION);
            boolean isOrigin = data.getBooleanExtra(SImagePicker.EXTRA_RESULT_ORIGINAL, false);//是否选中原图
            // add_first_inner runs before the loop so add_image_item has a row to add to.
            if (mSelectImgs.size() > 0) {
                mLvSelectImage.setVisibility(View.VISIBLE);
                add_first_inner();
                for (String p : mSelectImgs) {
                    ImageModle imageModle = new ImageModle();
                    imageModle.setPath(p);
                    add_image_item(imageModle);
                }
                if (App.isQuickSubmitEnable()) {
                    showShortToast("快速发布");
                    submit();
                }
            }
        }
    }

    /**
     * When Android asks for a rationale, the request is made only after the user taps OK in the
     * dialog; otherwise the permission is requested right away.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(AddLiveDataActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * A grant for the storage read request resumes pickImage; a denial does nothing. Other request
     * codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showOtherLayout() {
        mOtherLayout.setVisibility(View.VISIBLE);
    }

    private void hideOtherLayout() {
        mOtherLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the fix from the Baidu client. The place fields are updated on every non-null fix.
     * The label and stored coordinates change only when city, district and street are all usable;
     * any exception is logged and the fix dropped.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            try {
                // 地址
                mStrName = location.getStreet() + location.getStreetNumber();
                //城市
                mStrCity = location.getCity();
                //行政区，县
                mStrDistrict = location.getDistrict();
                if (!"null".equals(mStrCity) && !StringUtils.isEmpty(mStrCity) && !StringUtils.isEmpty(mStrName) && !StringUtils.isEmpty(mStrDistrict)) {
                    String myPostion = mStrCity + mStrDistrict + mStrName;
                    App.saveVal("KEY_POSITION", myPostion);
                    mPostion.setText(myPostion);
                    //纬度
                    double latitude = location.getLatitude();
                    //经度
                    double longitude = location.getLongitude();
                    App.saveVal("KEY_XPOINT", String.valueOf(latitude));
                    App.saveVal("KEY_YPOINT", String.valueOf(longitude));
                    Log.i(TAG, "当前坐标：" + latitude + "_" + longitude);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }
}
