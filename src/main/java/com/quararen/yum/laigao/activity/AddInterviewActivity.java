/*
 * Runs one form from open to post. In edit mode the interview is fetched on a background thread,
 * then parsed and shown on the UI thread; in add mode the form starts empty and public. Each
 * picked image is uploaded at once, and the server id from the reply is kept in thumb_id or
 * long_img_id. The guest's uid comes back from SearchUserActivity. Submitting validates, posts
 * every id in the background and, on success, sends the personal-centre and interview-list
 * broadcasts before closing.
 */
package com.quararen.yum.laigao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.imnjh.imagepicker.SImagePicker;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.InterviewModle;
import com.quararen.yum.laigao.bean.Reporter;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.Upload;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.InterviewJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.json.UploadJson;
import com.quararen.yum.laigao.utils.FileUtils;
import com.quararen.yum.laigao.utils.ImageLoaderLocal;
import com.quararen.yum.laigao.utils.ImageUtils;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * Creates an interview ("isEdit" false) or edits one ("isEdit" true with a serializable
 * "interviewModle", of which only the id is used: the rest is re-fetched). The form holds the
 * title, the guest (picked in SearchUserActivity), a thumbnail, a long image and the public flag;
 * the images are uploaded when picked and posted by id.
 */
@EActivity(R.layout.activity_add_interview)
public class AddInterviewActivity extends BaseActivity {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.btnPost)
    protected TextView mBtnPost;
    @ViewById(R.id.et_interview_title)
    protected EditText mEtInterviewTitle;
    @ViewById(R.id.iv_clear_interview_title)
    protected View mIvClearInterviewTitle;
    @ViewById(R.id.tv_interview_guest)
    protected TextView mTvInterviewGuest;
    @ViewById(R.id.upload_thumb)
    protected ImageView mUploadThumb;
    @ViewById(R.id.upload_longimg)
    protected ImageView mUploadLongimg;
    @ViewById(R.id.public_is_open)
    protected CheckBox mCbIsOpen;

    /**
     * Scratch folder for shrunk copies of large images; getTempFilePath creates it on demand.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/longsunlaigao/images/";
    /**
     * Size argument passed to ImageUtils.createImageThumbnail when a large image is shrunk.
     */
    private static final int THUMB_SIZE = 500;
    /**
     * The request codes only need to differ from each other: 1 and 2 tell the two image pickers
     * apart, and 1003 marks the guest search.
     */
    private static final int REQUEST_THUMBIMAGE = 1;
    private static final int REQUEST_LONGIMAGE = 2;
    private static final int REQUEST_GUEST = 1003;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Set once in init from the intent, then read by initView, onPost and onPostResult.
     */
    private boolean isEdit;
    private int interviewID;
    /**
     * 0 means no guest is chosen; prepareForPost refuses to post while it is 0 or less.
     */
    private int guest_uid;
    /**
     * 0 means no image; any other value is a server id from an upload or from the loaded
     * interview, and is posted as is.
     */
    private int thumb_id;
    private int long_img_id;

    @AfterInject
    public void init() {
        // Reset here so a fresh form posts no guest or images until one is picked.
        guest_uid = 0;
        thumb_id = 0;
        long_img_id = 0;
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        if (getIntent().getBooleanExtra("isEdit", false)) {
            isEdit = true;
            // In edit mode the "interviewModle" extra is required; only its id is kept.
            InterviewModle interviewModle = (InterviewModle) getIntent().getSerializableExtra("interviewModle");
            interviewID = interviewModle.getId();
        } else {
            isEdit = false;
        }
    }

    @AfterViews
    public void initView() {
        if (isEdit) {
            mTitle.setText("编辑采访");
            loadData(interviewID);
        } else {
            mTitle.setText("新建采访");
            // A new interview starts public.
            mCbIsOpen.setChecked(true);
        }
        mBtnPost.setVisibility(View.VISIBLE);
        mEtInterviewTitle.addTextChangedListener(mTitleWatcher);
    }

    private TextWatcher mTitleWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearInterviewTitle.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    private void loadData(int interview_id) {
        // Only a warning: the fetch below is attempted anyway.
        if (!hasNetWork()) {
            showShortToast(getString(R.string.not_network));
        }
        loadInterviewDetailData(interview_id);
    }

    @Background
    public void loadInterviewDetailData(int interview_id) {
        try {
            // The detail URL is Url.INTERVIEWDETAIL followed by "/id/" and the id, e.g. id 42
            // gives ".../id/42".
            String result = HttpUtil.getByHttpClient(this, Url.INTERVIEWDETAIL + "/id/" + interview_id);
            // Hands the raw reply to the UI thread; an exception here is only logged, which leaves
            // the form empty.
            getResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void getResult(String result) {
        InterviewModle interviewModle = InterviewJson.instance(this).readJsonInterviewModle(result);
        // A reply that parses to null leaves the form as it was.
        if (interviewModle != null) {
            fillUi(interviewModle);
        }
    }

    /**
     * The ids read here are posted again unless a new guest or image is picked.
     */
    private void fillUi(InterviewModle interviewModle) {
        mEtInterviewTitle.setText(interviewModle.getTitle());
        // The guest is preset so that an edit that keeps the guest still passes prepareForPost.
        guest_uid = interviewModle.getToUid();
        mTvInterviewGuest.setText(interviewModle.getToUsername());
        if (!StringUtils.isEmpty(interviewModle.getThumb())) {
            imageLoader.displayImage(interviewModle.getThumb(), mUploadThumb, options);
            // Ids are only taken when an image URL is present; otherwise they keep the 0 set in
            // init.
            thumb_id = interviewModle.getThumb_id();
        }
        if (!StringUtils.isEmpty(interviewModle.getLongImg())) {
            imageLoader.displayImage(interviewModle.getLongImg(), mUploadLongimg, options);
            long_img_id = interviewModle.getLongimg_id();
        }
        // Server flag 1 means public; any other value unticks the box.
        mCbIsOpen.setChecked(interviewModle.getIsOpen() == 1);
    }

    @Click(R.id.back)
    void clickBack() {
        finish();
    }

    @Click(R.id.btnPost)
    public void submit(View v) {
        if (!prepareForPost()) {
            return;
        }
        // Dismissed in onPostResult, which every path through onPost reaches.
        showWaitDialog(R.string.progress_submit);
        // The public flag is sent as "1" or "0".
        onPost(mEtInterviewTitle.getText().toString(), mCbIsOpen.isChecked() ? "1" : "0");
    }

    @Background
    void onPost(String title, String is_open) {
        try {
            BasicNameValuePair param1 = new BasicNameValuePair("title", title);
            BasicNameValuePair param2 = new BasicNameValuePair("guest_uid", String.valueOf(guest_uid));
            BasicNameValuePair param3 = new BasicNameValuePair("thumb", String.valueOf(thumb_id));
            BasicNameValuePair param4 = new BasicNameValuePair("long_img", String.valueOf(long_img_id));
            BasicNameValuePair param5 = new BasicNameValuePair("is_open", is_open);
            String result;
            // Edit posts the same fields plus the interview id to the edit endpoint.
            if (isEdit) {
                BasicNameValuePair param6 = new BasicNameValuePair("id", String.valueOf(interviewID));
                result = HttpUtil.postByHttpClient(this, Url.EDIT_INTERVIEW, param1, param2, param3, param4, param5, param6);
            } else {
                result = HttpUtil.postByHttpClient(this, Url.ADD_INTERVIEW, param1, param2, param3, param4, param5);
            }
            onPostResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Null makes onPostResult hide the dialog and show the failure toast.
            onPostResult(null);
        }
    }

    @UiThread
    void onPostResult(String result) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            try {
                Result res = ResultJson.instance(this).readJsonResultModles(result);
                // On success both broadcasts carry the parsed result and the screen closes; on an
                // error message the form stays open for another try.
                if (res.OK()) {
                    showShortToast(isEdit ? "采访保存成功" : "采访创建成功");
                    UIHelper.sendBroCastPersonCenter(AddInterviewActivity.this, 1, res);
                    UIHelper.sendBroCastUpdataInterviewList(AddInterviewActivity.this, 1, res);
                    finish();
                } else {
                    showShortToast(res.getErrorMessage());
                }
            } catch (Exception e) {
                // Any exception while reading the reply or sending the broadcasts ends here with a
                // generic toast.
                showShortToast("发生异常");
            }
        } else {
            showShortToast("采访提交失败");
        }
    }

    /**
     * A title and a guest are required.
     */
    private boolean prepareForPost() {
        // The checks run in order and stop at the first failure, so only one toast is shown.
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
            return false;
        }
        // Whitespace-only text passes, since only emptiness is tested.
        if (TextUtils.isEmpty(mEtInterviewTitle.getText().toString())) {
            showShortToast(getString(R.string.tip_please_input_username));
            mEtInterviewTitle.requestFocus();
            return false;
        }
        if (guest_uid <= 0) {
            showShortToast("请选择受访人");
            return false;
        }
        return true;
    }

    @Click(R.id.iv_clear_interview_title)
    void click_clear_title() {
        mEtInterviewTitle.getText().clear();
        mEtInterviewTitle.requestFocus();
    }

    /**
     * SearchUserActivity without "multSelect" returns the one user tapped as "reporter".
     */
    @Click(R.id.tv_interview_guest)
    void toSelectGuest() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromSelect", true);
        openActivity(SearchUserActivity_.class, bundle, REQUEST_GUEST);
    }

    @OnActivityResult(REQUEST_GUEST)
    void onSelectGuestResult(int resultCode, Intent data) {
        // A cancelled search returns no data and keeps the current guest.
        if (data != null) {
            Reporter reporter = (Reporter) data.getSerializableExtra("reporter");
            if (reporter != null) {
                // Replaces any guest loaded in edit mode.
                guest_uid = reporter.getUid();
                mTvInterviewGuest.setText(reporter.getUsername());
            }
        }
    }

    @Click(R.id.upload_thumb)
    void click_upload_thumb() {
        // The picker allows one image and shows a camera tile; its result comes back under
        // REQUEST_THUMBIMAGE.
        SImagePicker.from(this).maxCount(1).rowCount(3).showCamera(true).pickMode(SImagePicker.MODE_IMAGE).forResult(REQUEST_THUMBIMAGE);
    }

    @Click(R.id.upload_longimg)
    void click_upload_longimg() {
        SImagePicker.from(this).maxCount(1).rowCount(3).showCamera(true).pickMode(SImagePicker.MODE_IMAGE).forResult(REQUEST_LONGIMAGE);
    }

    @OnActivityResult(REQUEST_THUMBIMAGE)
    void onThumbResult(int resultCode, Intent data) {
        onImageResult(resultCode, data, mUploadThumb, 0);
    }

    @OnActivityResult(REQUEST_LONGIMAGE)
    void onLongImageResult(int resultCode, Intent data) {
        onImageResult(resultCode, data, mUploadLongimg, 1);
    }

    /**
     * The picker is limited to one image, so only the first returned path is used.
     */
    private void onImageResult(int resultCode, Intent data, ImageView imageView, int index) {
        // A cancelled pick leaves both the image and its id unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> mSelectImgs = data.getStringArrayListExtra(SImagePicker.EXTRA_RESULT_SELECTION);
        if (mSelectImgs != null && mSelectImgs.size() > 0) {
            String imagePath = mSelectImgs.get(0);
            if (!StringUtils.isEmpty(imagePath)) {
                // The preview is shown from the local file before the upload finishes; if the
                // upload fails, the preview stays but the stored id does not change.
                ImageLoaderLocal.getInstance(3, ImageLoaderLocal.Type.LIFO).loadImage(imagePath, imageView);
                uploadImg(imagePath, index);
            } else {
                showShortToast("图片不存在");
            }
        }
    }

    /**
     * index 0 is the thumbnail and 1 the long image; the upload result is routed by it.
     */
    private void uploadImg(String imgPath, int index) {
        super.setDialogVisible();
        // Every path below ends by hiding this dialog, either directly or through onUploadResult.
        showWaitDialog(R.string.progress_upload);
        File imgFile = new File(imgPath);
        Log.i("uploadThumb", "准备上传" + imgPath);
        if (imgFile.exists()) {
            Map<String, File> files = new HashMap<>();
            // Images larger than 2 MB are shrunk to a thumbnail before upload.
            if (FileUtils.getFileSize(imgPath) > 2 * 1024 * 1024) {
                String thumbfilePath = getTempFilePath(imgPath);
                // getTempFilePath has already shown a toast explaining why.
                if (thumbfilePath == null) {
                    hideWaitDialog();
                    return;
                }
                try {
                    ImageUtils.createImageThumbnail(getApplicationContext(), imgPath, thumbfilePath, THUMB_SIZE, 100);
                    // The shrunk copy, not the original, is uploaded under the part name "file".
                    files.put("file", new File(thumbfilePath));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Passing null shows the upload-failure toast and dismisses the dialog.
                    onUploadResult(null, index);
                    return;
                }
            } else {
                files.put("file", imgFile);
            }
            // Runs on a background thread; the result is routed back with the same index.
            onUpload(files, index);
        } else {
            showShortToast("图片不存在");
            hideWaitDialog();
        }
    }

    @Background
    void onUpload(Map<String, File> files, int index) {
        try {
            // Uses the application context, which outlives this activity while the request runs.
            String result = HttpUtil.uploadByHttpClient(this.getApplicationContext(), Url.UPLOADIMG_URL, files);
            onUploadResult(result, index);
        } catch (Exception e) {
            e.printStackTrace();
            onUploadResult(null, index);
        }
    }

    @UiThread
    void onUploadResult(String result, int index) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            Upload upload = UploadJson.instance(this.getApplicationContext()).readJsonUploadModles(result);
            Result res = upload.getValidate();
            if (res.OK()) {
                // index 1 sets the long image and 0 the thumbnail; a failed upload keeps the
                // previous id.
                if (index > 0) {
                    long_img_id = upload.getId();
                } else {
                    thumb_id = upload.getId();
                }
                showShortToast(getString(R.string.msg_upload_success));
            } else {
                showShortToast(res.getErrorMessage());
            }
        } else {
            showShortToast(getString(R.string.msg_upload_fail));
        }
    }

    /**
     * FILE_SAVEPATH + "longsun_thumb_" + a yyyyMMddHHmmss timestamp + the source's extension
     * ("jpg" when it has none); null, after a toast, when external storage is not mounted.
     */
    private String getTempFilePath(String thePath) {
        // Without mounted external storage nothing is written and the caller gives up.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showShortToast("无法保存上传的图片，请检查SD卡是否挂载");
            return null;
        }
        File savedir = new File(FILE_SAVEPATH);
        if (!savedir.exists()) {
            savedir.mkdirs();
        }
        // The name has one-second resolution, so two shrinks in the same second share a name and
        // the later file replaces the earlier one.
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String ext = FileUtils.getFileFormat(thePath);
        if (StringUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        // For example, "/x/photo.png" gives FILE_SAVEPATH + "longsun_thumb_" + 14 digits + ".png".
        return FILE_SAVEPATH + "longsun_thumb_" + date + "." + ext;
    }
}
