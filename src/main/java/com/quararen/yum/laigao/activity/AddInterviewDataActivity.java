/*
 * Keeps the draft in fields rather than in the views: image models in mToUploadImages, the sound
 * and the video each as an id plus a path, and the position in preferences written by
 * savePosition. An id above 0 marks media already on the server, while 0 with a path marks a local
 * file. Media come from the record button, the image picker, the video recorder or a file picker;
 * iFlytek dictation inserts text at the cursor. submit copies the fields into an
 * InterviewDataModle and hands it to ServerTaskUtils.publicInterviewData, so nothing is uploaded
 * here. When quick submit is on, each new piece of media submits at once.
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
import com.quararen.yum.laigao.bean.InterviewDataModle;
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

/**
 * Composes an interview entry from text, images, one sound recording, one video and a position,
 * in add mode ("interview_id") or edit mode ("isEdit", "interview_id" and an "interviewData"
 * bundle holding the parcelable "interviewDataModle"). The twin of AddLiveDataActivity on the same
 * layout; the entry is published in the background by ServerTaskService.
 */
@EActivity(R.layout.activity_add_livedata)
public class AddInterviewDataActivity extends BaseActivity implements SoftKeyboardStateHelper.SoftKeyboardStateListener {
    /**
     * Longest video that may be picked, in milliseconds.
     */
    public static final int RECORD_TIME_MAX = 10000;
    /**
     * Tag for this screen's log lines.
     */
    private static final String TAG = AddInterviewDataActivity.class.getSimpleName();
    /**
     * The image picker result is handled in the overridden onActivityResult, while the video and
     * position codes go to the annotated result methods.
     */
    private static final int REQUEST_IMAGE = 0x2;
    private static final int REQUEST_VIDEO_FILE = 1001;
    private static final int REQUEST_VIDEO_CAMARA = 1002;
    private static final int REQUEST_POSITION = 1000;
    /**
     * Matched in onRequestPermissionsResult to reopen the picker once read access is granted.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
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
     * Set only in edit mode; its content fills the form and submit reuses its id.
     */
    private InterviewDataModle interviewDataModle;
    private boolean isEdit;
    private int interviewID;
    /**
     * 0 with a non-empty sound_path means a new local recording; a value above 0 means the saved
     * server sound.
     */
    private int sound_id;
    /**
     * Whole seconds as text, shown in the sound row followed by a double-quote mark.
     */
    private String sound_length = "";
    private String sound_path = "";
    /**
     * Same rule as sound_id: 0 means video_path is a local file for the publisher to upload.
     */
    private int video_id;
    private String video_path = "";
    /**
     * Dictation segments by their "sn", in arrival order.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Created in initView; setParam configures it before each dictation.
     */
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // Only failures are reported, with the engine's code in the toast.
            if (code != ErrorCode.SUCCESS) {
                showShortToast("初始化失败，错误码：" + code);
            }
        }
    };
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            // A result flagged as last is not inserted; every earlier one goes through
            // printResult.
            if (!isLast)
                printResult(results);
        }

        public void onError(SpeechError error) {
            showShortToast(error.getPlainDescription(true));
        }
    };
    private SoftKeyboardStateHelper mKeyboardHelper;
    /**
     * Tracked from the keyboard helper's callbacks and read by click_insert_sound.
     */
    private boolean mIsKeyboardVisible;
    /**
     * Holds both local images (no id) and server images (with an id); deleting an image removes it
     * from here by path.
     */
    private List<ImageModle> mToUploadImages;

    @AfterInject
    public void init() {
        mToUploadImages = new ArrayList<>();
        sound_id = 0;
        video_id = 0;
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        if (getIntent().getBooleanExtra("isEdit", false)) {
            isEdit = true;//true 编辑   false 添加
            // In edit mode the "interviewData" bundle must be present.
            interviewDataModle = (InterviewDataModle) getIntent().getBundleExtra("interviewData").getParcelable("interviewDataModle");
        } else {
            isEdit = false;
        }
        // Read in both modes; it defaults to 0 when the extra is missing.
        interviewID = getIntent().getIntExtra("interview_id", 0);
    }

    private TextWatcher mContentWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The label shows the current character count.
            mTvClear.setText("" + s.length());
        }
    };

    /**
     * Edit mode: shows the entry's text, images, sound and video. Media already on the server
     * keep their ids and are not uploaded again.
     */
    private void fillUi() {
        mEtContent.setText(interviewDataModle.getContent());
        // The count is set directly because the watcher is attached only later in initView.
        mTvClear.setText(String.valueOf(mEtContent.getText().length()));
        if (interviewDataModle.getImgList().size() > 0) {
            mLvSelectImage.setVisibility(View.VISIBLE);
            // The first row must exist before add_image_item appends to the last one.
            add_first_inner();
            for (int i = 0; i < interviewDataModle.getImgList().size(); i++) {
                // Server images go into mToUploadImages too, so a submit sends them back with
                // their ids.
                add_image_item(interviewDataModle.getImgList().get(i));
            }
        }
        if (interviewDataModle.getSound_id() > 0) {
            sound_id = interviewDataModle.getSound_id();
            sound_length = interviewDataModle.getSound_length();
            sound_path = interviewDataModle.getSound_path();
            // The sound row plays sound_path, which here is the server's copy.
            showRecorder(sound_length, sound_path);
        }
        if (interviewDataModle.getVideo_id() > 0) {
            video_id = interviewDataModle.getVideo_id();
            video_path = interviewDataModle.getVideo_path();
            if (!"".equals(interviewDataModle.getViedeo_cover())) {
                imageLoader.displayImage(interviewDataModle.getViedeo_cover(), mVideoCover, options);
            }
            // The cover is only loaded when the server gives a non-empty address.
            showVideo();
        }
    }

    @AfterViews
    public void initView() {
        if (isEdit) {
            mTitle.setText("编辑内容");
            // Runs before the watcher is attached, so the setText inside fires no count update.
            fillUi();
        } else {
            mTitle.setText("添加内容");
            mTvClear.setText("0");
        }
        mBtnPost.setVisibility(View.VISIBLE);
        mEtContent.addTextChangedListener(mContentWatcher);

        // Both recognizers share mInitListener, which reports a failed engine set-up.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        // The helper watches the decor view and calls onSoftKeyboardOpened and
        // onSoftKeyboardClosed here.
        mKeyboardHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        mKeyboardHelper.addSoftKeyboardStateListener(this);
        mRecordButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, final String filePath) {
                Recorder recorder = new Recorder(seconds, filePath);
                // A fresh recording has no server id yet, so submit sends its path.
                sound_id = 0;
                // Math.round turns a time of 3.6 into 4, so the row reads 4".
                sound_length = String.valueOf(Math.round(recorder.getTime()));
                sound_path = recorder.getFilePathString();
                showRecorder(sound_length, sound_path);
                // Quick submit posts at once, together with whatever else the form holds.
                if (App.isQuickSubmitEnable()) {
                    showShortToast("快速发布");
                    submit();
                }
            }
        });

        //获取当前经纬度
        mLocationClient = new LocationClient(getApplicationContext());
        // myListener fills the city, district and street fields and may save the position.
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");  //百度经纬度坐标系
        option.setScanSpan(0);  //只定位一次
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // The fix arrives asynchronously in MyLocationListener.onReceiveLocation.
        mLocationClient.start();
    }

    /**
     * Shows the sound row; a tap plays the file or URL given.
     */
    private void showRecorder(String length, final String path) {
        mRecorderTime.setText(length + "\"");
        mRecordLayout.setVisibility(View.VISIBLE);
        // The listener is replaced on each call, so the row always plays the path passed most
        // recently.
        mRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecordAnim.setBackgroundResource(R.drawable.play);
                // The background is set first; the cast needs R.drawable.play to be an animation
                // drawable.
                AnimationDrawable animationDrawable = (AnimationDrawable) mRecordAnim.getBackground();
                animationDrawable.start();
                MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Putting the static background back ends the playing animation.
                        mRecordAnim.setBackgroundResource(R.drawable.adj);
                    }
                });
            }
        });
    }

    /**
     * Shows the video row; a tap plays video_path as it is then.
     */
    private void showVideo() {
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
    }

    /**
     * 开始听写
     */
    @Click(R.id.voice_in)
    void recognize() {
        // The recorder and the dictation dialog are never shown together.
        if (mRecordButton.getVisibility() == View.VISIBLE) {
            hideRecoder();
        }
        // Each session starts empty, so text from an earlier one is not inserted again.
        mIatResults.clear();
        setParam();
        mIatDialog.setListener(mRecognizerDialogListener);
        mIatDialog.show();
        showShortToast(getString(R.string.text_begin));
    }

    public void setParam() {
        // Null clears parameters left from earlier settings before the new ones are set.
        mIat.setParameter(SpeechConstant.PARAMS, null);
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 前端点、后端点静音超时
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The spoken audio is also kept as a wav file at this path.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives "" when "sn" is missing; sn stays null only if the result is not
            // valid JSON.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // LinkedHashMap accepts a null key, so a segment without sn is still stored.
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        // Only this segment's text is inserted, so each result is added at the cursor as it
        // arrives.
        add_text(mEtContent, text);
    }

    /**
     * Inserts at the cursor, or appends when there is none or it is at the end.
     */
    public void add_text(EditText et, String text) {
        int index = et.getSelectionStart();
        Editable editable = et.getEditableText();
        // For example, text "abc" with the cursor at 1 and "X" gives "aXbc" with the cursor at 2;
        // a cursor at 3 appends instead.
        if (index < 0 || index >= editable.length()) {
            editable.append(text);
        } else {
            editable.insert(index, text);
        }
        // Moves the cursor behind the inserted text so the next segment follows it.
        et.setSelection(Math.max(index, 0) + text.length());
    }

    @Click(R.id.tv_clear)
    void click_clear() {
        // An empty box is not cleared and shows no dialog.
        if (!TextUtils.isEmpty(mEtContent.getText().toString())) {
            final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
            dialog.setMessage(R.string.clearwords);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The watcher then updates the count to 0.
                    mEtContent.getText().clear();
                }
            });
            dialog.setNegativeButton(R.string.cancle, null);
            dialog.show();
        }
    }

    @Click(R.id.recorder_delete)
    void click_del_recorder() {
        // After this, submit sends no sound, including a server sound loaded in edit mode.
        sound_id = 0;
        sound_path = "";
        sound_length = "";
        mRecordLayout.setVisibility(View.GONE);
    }

    /**
     * Edit mode posts under the entry's id and closes. Add mode posts with id 0 and keeps an
     * emptied form open for the next entry.
     */
    @Click(R.id.btnPost)
    public void submit() {
        if (prepareForSubmit()) {
            InterviewDataModle interviewModel = new InterviewDataModle();
            interviewModel.setContent(mEtContent.getText().toString());
            // interviewID comes from the intent in both modes.
            interviewModel.setInterviewId(interviewID);
            // The list itself is handed over, which is why clearForm creates a new one.
            interviewModel.setImgList(mToUploadImages);
            interviewModel.setVideo_id(video_id);
            interviewModel.setVideo_path(video_path);
            interviewModel.setSound_id(sound_id);
            interviewModel.setSound_path(sound_path);
            interviewModel.setSound_length(sound_length);
            // KEY_XPOINT is the latitude and KEY_YPOINT the longitude.
            interviewModel.setLatitude(App.getVal("KEY_XPOINT", ""));
            interviewModel.setLongitude(App.getVal("KEY_YPOINT", ""));
            // These are the values saved by savePosition, possibly for an earlier entry; they are
            // empty strings when none has ever been saved.
            interviewModel.setPosition(App.getVal("KEY_POSITION", ""));
            if (isEdit) {
                interviewModel.setId(interviewDataModle.getId());
                // Publishing runs in ServerTaskService, so the screen can close before it
                // finishes.
                ServerTaskUtils.publicInterviewData(this, interviewModel);
                finish();
            } else {
                interviewModel.setId(0);
                ServerTaskUtils.publicInterviewData(this, interviewModel);
                // The position label and the saved position stay, so the next entry reuses the
                // place.
                clearForm();
            }
        }
    }

    private void clearForm() {
        mEtContent.setText("");
        sound_id = 0;
        sound_path = "";
        sound_length = "";
        video_id = 0;
        video_path = "";
        // A new list: the one just handed over still belongs to the published entry.
        mToUploadImages = new ArrayList<>();
        mLvSelectImage.removeAllViews();
        mLvSelectImage.setVisibility(View.GONE);
        mRecordLayout.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.GONE);
    }

    private boolean prepareForSubmit() {
        // Network is the only check, so an entry with no text and no media is still handed over.
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
            return false;
        }
        return true;
    }

    @Click(R.id.bot_insert_sound)
    void click_insert_sound() {
        // A second tap hides the recorder again; the keyboard is hidden so it does not cover it.
        if (mRecordButton.getVisibility() == View.VISIBLE) {
            hideRecoder();
        } else {
            if (mIsKeyboardVisible) {
                TDevice.hideSoftKeyboard(getCurrentFocus());
            }
            mRecordButton.setVisibility(View.VISIBLE);
            // The highlighted icon marks the recorder as open; hideRecoder restores the plain
            // icon.
            mBotInsertSound.setBackgroundResource(R.drawable.botaction_sound_icon_focus);
        }
    }

    private void hideRecoder() {
        mRecordButton.setVisibility(View.GONE);
        mBotInsertSound.setBackgroundResource(R.drawable.botaction_sound_icon);
    }

    @Click(R.id.bot_insert_image)
    void click_insert_image() {
        if (mRecordButton.getVisibility() == View.VISIBLE) {
            hideRecoder();
        }
        // pickImage may first ask for storage permission.
        pickImage();
    }

    @Click(R.id.bot_insert_video)
    void click_insert_video() {
        if (mRecordButton.getVisibility() == View.VISIBLE) {
            hideRecoder();
        }
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setTitle(R.string.upload_video);
        dialog.setNegativeButton(R.string.cancle, null);
        // Item 0 records a new video and item 1 picks a video file.
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_uploadvideo_type),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        if (position == 0) {//录制视频
                            Bundle cameraBundle = new Bundle();
                            // The recorder settings are stored as text in preferences; the
                            // defaults apply when none are saved, e.g. PreviewSizeLevel 3.
                            cameraBundle.putInt("PreviewSizeRatio", StringUtils.toInt(App.getVal("PreviewSizeRatio", "0")));
                            cameraBundle.putInt("PreviewSizeLevel", StringUtils.toInt(App.getVal("PreviewSizeLevel", "3")));
                            cameraBundle.putInt("EncodingMode", StringUtils.toInt(App.getVal("EncodingMode", "0")));
                            cameraBundle.putInt("EncodingSizeLevel", StringUtils.toInt(App.getVal("EncodingSizeLevel", "7")));
                            cameraBundle.putInt("EncodingBitrateLevel", StringUtils.toInt(App.getVal("EncodingBitrateLevel", "2")));
                            openActivity(VideoRecordActivity.class, cameraBundle, REQUEST_VIDEO_CAMARA);
                        } else if (position == 1) {//选择本地视频
                            Intent intent = new Intent();
                            intent.setType("video/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // The result comes back under REQUEST_VIDEO_FILE.
                            startActivityForResult(intent, REQUEST_VIDEO_FILE);
                        }
                    }
                });
        dialog.show();
    }

    @OnActivityResult(REQUEST_VIDEO_FILE)
    void onSelectVideoResult(int resultCode, Intent data) {
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        Uri uri = data.getData();
        // The content URI is resolved to a file so MediaMetadataRetriever can open it by path.
        File file = FileUtils.getVideoFileByUri(this, uri);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(file.getAbsolutePath());
        // The cover frame is read before the length check, even for a clip that is then refused.
        Bitmap bFrame = mmr.getFrameAtTime();
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Duration is in milliseconds: 12000 is refused, 8000 is accepted, and a missing value
        // counts as 0 and passes.
        if (StringUtils.toInt(duration, 0) > RECORD_TIME_MAX) {
            Toast.makeText(this.getApplicationContext(), "视频时长超过10秒请重新选择", Toast.LENGTH_SHORT).show();
        } else {
            video_path = file.toString();
            // Any server video loaded in edit mode is replaced by the new local file.
            video_id = 0;
            mVideoCover.setImageBitmap(bFrame);
            showVideo();
            if (App.isQuickSubmitEnable()) {
                showShortToast("快速发布");
                submit();
            }
        }
    }

    @Click(R.id.video_delete)
    void click_del_video() {
        // After this, submit sends no video.
        video_id = 0;
        video_path = "";
        mVideoLayout.setVisibility(View.GONE);
    }

    @OnActivityResult(REQUEST_VIDEO_CAMARA)
    void onVideoResult(int resultCode, Intent data) {
        // Any returned intent counts as a result; its "videoPath" becomes the local video.
        if (data != null) {
            video_path = data.getStringExtra("videoPath");
            video_id = 0;
            // No frame is read from a recorded clip, so the cover is cleared.
            mVideoCover.setImageBitmap(null);
            showVideo();
            if (App.isQuickSubmitEnable()) {
                showShortToast("快速发布");
                submit();
            }
        } else {
            showShortToast("no video");
        }
    }

    public void add_first_inner() {
        // Only creates the first row; add_image_item adds the later ones.
        if (mLvSelectImage.getChildCount() == 0) {
            LinearLayout innerLayoutFirst = new LinearLayout(this.getApplicationContext());
            innerLayoutFirst.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            innerLayoutFirst.setOrientation(LinearLayout.HORIZONTAL);
            mLvSelectImage.addView(innerLayoutFirst, 0);
        }
    }

    /**
     * Adds the image to the upload list and to the last row, five to a row. add_first_inner must
     * have run.
     */
    public void add_image_item(ImageModle imageItem) {
        // The model is listed before its view is placed, so the list order follows the order of
        // calls.
        mToUploadImages.add(imageItem);
        final View imgItemView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.item_image2, null);
        ImageView imgView = (ImageView) imgItemView.findViewById(R.id.id_item_image);
        ImageButton imgButton = (ImageButton) imgItemView.findViewById(R.id.id_item_delete);
        // An image without an id is a local file; one with an id is already on the server.
        if (StringUtils.isEmpty(imageItem.getId())) {
            ImageLoaderLocal.getInstance(3, ImageLoaderLocal.Type.LIFO).loadImage(imageItem.getPath(), imgView);
        } else {
            imageLoader.displayImage(imageItem.getPath(), imgView, options);
        }
        // The tag lets the delete button find its model.
        imgItemView.setTag(imageItem);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) (imgItemView.getParent())).removeView(imgItemView);
                // The view has just left its row; rows are not refilled, so a row can end up
                // holding fewer than five.
                deleteToUploadImages((ImageModle) imgItemView.getTag());
            }
        });
        int topChildCount = mLvSelectImage.getChildCount();
        LinearLayout innerLayoutCur = (LinearLayout) mLvSelectImage.getChildAt(topChildCount - 1);
        // A full row holds five images: with 5 children already, the sixth image starts a new row
        // after the last one.
        if (innerLayoutCur.getChildCount() > 4) {
            LinearLayout innerLayoutNew = new LinearLayout(this.getApplicationContext());
            innerLayoutNew.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            innerLayoutNew.setOrientation(LinearLayout.HORIZONTAL);
            innerLayoutNew.addView(imgItemView);
            mLvSelectImage.addView(innerLayoutNew, topChildCount);
        } else {
            innerLayoutCur.addView(imgItemView);
        }
    }

    protected void deleteToUploadImages(ImageModle toDel) {
        Iterator<ImageModle> it = mToUploadImages.iterator();
        while (it.hasNext()) {
            // Matches by path, so every entry with that path is removed at once.
            if (it.next().getPath().equals(toDel.getPath())) {
                it.remove();
            }
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        // The stored height excludes the status bar, e.g. 900 px with a 60 px bar saves 840.
        App.setSoftKeyboardHeight(keyboardHeightInPx - TDevice.getStatusBarHeight());
        mIsKeyboardVisible = true;
        // The recorder and the bottom tools make way for the keyboard; the tool row returns when
        // the keyboard closes.
        hideRecoder();
        mOtherLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyboardClosed() {
        mIsKeyboardVisible = false;
        mOtherLayout.setVisibility(View.VISIBLE);
    }

    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    String mStrName = "";
    String mStrCity = "";
    String mStrDistrict = "";

    @Click(R.id.my_position)
    void setPosition() {
        // Opens the place picker with the last known city, district and name, and does nothing
        // while city or district is null.
        if (mStrCity != null && mStrDistrict != null) {
            Bundle bundle = new Bundle();
            bundle.putString("city", mStrCity);
            bundle.putString("district", mStrDistrict);
            bundle.putString("name", mStrName);
            openActivity(SetPostionActivity_.class, bundle, REQUEST_POSITION);
        }
    }

    @OnActivityResult(REQUEST_POSITION)
    void onResult(int resultCode, Intent data) {
        if (data != null) {
            mStrCity = data.getStringExtra("city");
            mStrDistrict = data.getStringExtra("district");
            mStrName = data.getStringExtra("name");
            // Missing coordinates arrive as 0.0.
            savePosition(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
        }
    }

    /**
     * Keeps the position and coordinates only when city, district and name are all known.
     */
    private void savePosition(double latitude, double longitude) {
        // The city text "null" also counts as unknown. For example, city "A", district "B" and
        // name "C" show and save "ABC".
        if (!"null".equals(mStrCity) && !StringUtils.isEmpty(mStrCity) && !StringUtils.isEmpty(mStrName) && !StringUtils.isEmpty(mStrDistrict)) {
            String myPostion = mStrCity + mStrDistrict + mStrName;
            mPostion.setText(myPostion);
            App.saveVal("KEY_POSITION", myPostion);
            // Saved in preferences, where later submits read them through App.getVal.
            App.saveVal("KEY_XPOINT", String.valueOf(latitude));
            App.saveVal("KEY_YPOINT", String.valueOf(longitude));
        }
    }

    private void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Permission is only checked from API 16 on, where READ_EXTERNAL_STORAGE is defined.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        getString(R.string.mis_permission_rationale),
                        REQUEST_STORAGE_READ_ACCESS_PERMISSION);
                // The picker is opened again from onRequestPermissionsResult once access is
                // granted.
                return;
            }
        }
        // Up to nine images per pick.
        SImagePicker.from(this)
                .maxCount(9)
                .rowCount(3)
                .showCamera(true)
                .pickMode(SImagePicker.MODE_IMAGE)
                .forResult(REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            ArrayList<String> mSelectImgs = data.getStringArrayListExtra(SImagePicker.EXTRA_RESULT_SELECTION);
            if (mSelectImgs != null && mSelectImgs.size() > 0) {
                // Each pick is added after the images already shown.
                mLvSelectImage.setVisibility(View.VISIBLE);
                add_first_inner();
                for (String p : mSelectImgs) {
                    ImageModle imageModle = new ImageModle();
                    // No id is set, so add_image_item loads it as a local file and publishing
                    // uploads it.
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

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // The rationale dialog is shown only when the system says one is due; its OK button makes
        // the same request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(AddInterviewDataActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            // A refusal does nothing; the user must tap the image button again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            // Other request codes go to the base handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Receives the single location fix requested in initView.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored.
            if (location == null) {
                return;
            }
            try {
                // Street and number are joined into the name used by savePosition and the place
                // picker.
                mStrName = location.getStreet() + location.getStreetNumber();
                mStrCity = location.getCity();
                mStrDistrict = location.getDistrict();
                savePosition(location.getLatitude(), location.getLongitude());
            } catch (Exception e) {
                // Exceptions here are only logged, and values assigned before the failure remain.
                e.printStackTrace();
            }
        }
    }
}
