/*
 * Shows the logged-in user's profile and lets each entry be changed. init takes a MyInformation
 * from the intent extras, and fillUi copies it into the views. Nickname and signature open
 * EditNickNameActivity_ with request codes 1001 and 1002; the returned "setVal" then updates mInfo
 * and the view. Sex, the public toggle and the avatar post directly: each is a @Background request
 * followed by a @UiThread handler that shows a toast and, on success, broadcasts through UIHelper.
 * The avatar is chosen through SImagePicker and comes back in onActivityResult before it is
 * uploaded.
 */
package com.quararen.yum.laigao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imnjh.imagepicker.SImagePicker;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyInformation;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.Upload;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.json.UploadJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.imagepicker.cache.CacheManager;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.view.tooglebutton.ToggleButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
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

@EActivity(R.layout.activity_edit_user)
public class EditUserInfoActivity extends BaseActivity  {
    @ViewById(R.id.title)
    protected TextView mTitle;

    @ViewById(R.id.iv_avatar)
    protected ImageView mIvAvatar;
    @ViewById(R.id.tv_nickname)
    protected TextView mTvNickName;
    @ViewById(R.id.tv_sex)
    protected TextView mTvSex;
    @ViewById(R.id.tv_sign)
    protected TextView mTvSign;
    @ViewById(R.id.tv_mobile)
    protected TextView mTvMobile;

    @ViewById(R.id.tb_is_open)
    protected ToggleButton mTbIsOpen;
    @ViewById(R.id.ly_mobile)
    protected LinearLayout mLyMobile;
    @ViewById(R.id.ly_reset_pwd)
    protected LinearLayout mLyResetPwd;

    /**
     * Held for the life of the screen and updated in place as edits come back, so the next edit
     * screen starts from the latest value.
     */
    private MyInformation mInfo;

    private String cacheKey;
    /**
     * File name of the cropped avatar inside the inner image cache directory, passed to the picker
     * as its crop path.
     */
    public final static String AVATAR_FILE_NAME = "avatar.png";
    @AfterInject
    public void init(){
        // Expects the launcher to put a Serializable MyInformation under "mInfo". fillUi reads it
        // without a null check.
        mInfo = (MyInformation)getIntent().getExtras().getSerializable("mInfo");
        cacheKey = "userprofileinfo_"+ App.instance().getLoginUid();
    }

    @AfterViews
    public void initView() {
        mTitle.setText("个人信息");
        fillUi();
    }

    private void fillUi(){
        ImageLoader.getInstance().displayImage(mInfo.getFace(), mIvAvatar);
        mTvNickName.setText(mInfo.getName());
        // Gender 1 shows the first label; any other value, 0 included, shows the second.
        mTvSex.setText(mInfo.getGender()==1?"男":"女");

        // The phone row is hidden when there is no number. The reset-password row is made visible
        // only when the stored login info holds a password.
        if(StringUtils.isEmpty(mInfo.getMobile())){
            mLyMobile.setVisibility(View.GONE);
        }else{
            mTvMobile.setText(mInfo.getMobile());
        }

        if(!StringUtils.isEmpty(App.instance().getLoginInfo().getPwd())){
            mLyResetPwd.setVisibility(View.VISIBLE);
        }

        mTvSign.setText(mInfo.getSign());

        // Each toggle change sends the new state to the server through onEditIsOpen.
        mTbIsOpen.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean isOpen) {
                onEditIsOpen(isOpen);
            }
        });

        // Is_open 1 starts the toggle on; any other value starts it off.
        if(mInfo.getIs_open()==1){
            mTbIsOpen.setToggleOn();
        }else{
            mTbIsOpen.setToggleOff();
        }
    }


    @Background
    void onEditIsOpen(boolean isOpen){
        try {
            // The toggle state is sent as is_open, with 1 for on and 0 for off.
            BasicNameValuePair keyIsOpenValue = new BasicNameValuePair("is_open", isOpen?"1":"0");
            String result = HttpUtil.postByHttpClient(EditUserInfoActivity.this,Url.EDIT_USERINFO,keyIsOpenValue);
            onEditIsOpenResult(result,isOpen);
        }catch (Exception e){
            e.printStackTrace();
            onEditIsOpenResult(null,isOpen);
        }
    }

    @UiThread
    void onEditIsOpenResult(String result,boolean isOpen){
        // onEditIsOpen opens no wait dialog, so this handler only shows a toast and, on success,
        // broadcasts.
        if (!StringUtils.isEmpty(result)){
            Result res = ResultJson.instance(EditUserInfoActivity.this).readJsonResultModles(result);
            if(res.OK()){
                showShortToast(getString(R.string.msg_submit_success));
                UIHelper.sendBroCastPersonCenter(this, 1,res);
            }else{
                showShortToast(getString(R.string.msg_submit_fail));
            }
        }else{
            showShortToast(getString(R.string.msg_submit_fail));
        }

    }

    @Click(R.id.ly_nickname)
    void edit_nick(){
        Bundle extras = new Bundle();
        extras.putString("setKey","nickname");
        extras.putString("setVal",mInfo.getName());
        // Request code 1001 routes the reply to onResult; the edit screen returns the saved text
        // under "setVal".
        openActivity(EditNickNameActivity_.class, extras, 1001);
    }

    @OnActivityResult(1001)
    void onResult(int resultCode, Intent data) {
        // data is null when the edit screen closes without saving, so only a successful save
        // changes mInfo and the label; resultCode itself is not consulted.
        if (data != null) {
            String newnickname = data.getStringExtra("setVal");
            mInfo.setName(newnickname);
            mTvNickName.setText(newnickname);
        }
    }

    @Click(R.id.ly_reset_pwd)
    void edit_pwd(){
        openActivity(EditPasswordActivity_.class);
    }

    @Click(R.id.ly_sign)
    void edit_sign(){
        Bundle extras = new Bundle();
        extras.putString("setKey","sign");
        extras.putString("setVal",mInfo.getSign());
        // The same edit screen as for the nickname, with key "sign"; code 1002 routes the reply to
        // onSignResult.
        openActivity(EditNickNameActivity_.class, extras,1002);
    }

    @OnActivityResult(1002)
    void onSignResult(int resultCode, Intent data) {
        if (data != null) {
            String newSign = data.getStringExtra("setVal");
            mInfo.setSign(newSign);
            mTvSign.setText(newSign);
        }
    }

    @Click(R.id.ly_sex)
    void edit_sex(){
        final CommonDialog dialog = DialogHelper
                .getPinterestDialogCancelable(this);
        dialog.setTitle(R.string.choose_sex);
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_sex),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The choice dialog is dismissed before the wait dialog opens.
                        // onEditSexResult closes the wait dialog on every outcome.
                        dialog.dismiss();
                        showWaitDialog(R.string.progress_submit);
                        // 第二项提交 1（男），其余提交 2（女）
                        if (position == 1) {
                            onEditSex(position);
                        } else {
                            onEditSex(2);
                        }
                    }
                });
        dialog.show();
    }

    @Background
    void onEditSex(int sex){
        try {
            // The value is sent as sex=1 or sex=2 and also passed to the result handler, so the
            // label shows exactly what was sent.
            BasicNameValuePair keySexValue = new BasicNameValuePair("sex", String.valueOf(sex));
            String result = HttpUtil.postByHttpClient(EditUserInfoActivity.this,Url.EDIT_USERINFO,keySexValue);
            onEditSexResult(result,sex);
        }catch (Exception e){
            e.printStackTrace();
            onEditSexResult(null,sex);
        }
    }

    @UiThread
    void onEditSexResult(String result,int sex){
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)){
            Result res = ResultJson.instance(EditUserInfoActivity.this).readJsonResultModles(result);
            if(res.OK()){
                showShortToast(getString(R.string.msg_submit_success));
                // The label changes only after the server confirms: 1 shows the first label, and 2
                // shows the second.
                mTvSex.setText(sex==1?"男":"女");
                UIHelper.sendBroCastPersonCenter(this, 1,res);
            }else{
                showShortToast(getString(R.string.msg_submit_fail));
            }
        }else{
            showShortToast(getString(R.string.msg_submit_fail));
        }

    }

    private static final int REQUEST_CODE_AVATAR=2;
    @Click(R.id.ly_face)
    void edit_face(){
        pickImage();
    }

    private void pickImage() {
        // Opens the picker in avatar mode, three images per row with a camera entry, and writes
        // the crop to AVATAR_FILE_NAME in the image cache. The reply returns to onActivityResult
        // with REQUEST_CODE_AVATAR.
        SImagePicker.from(this)
                .rowCount(3)
                .pickMode(SImagePicker.MODE_AVATAR)
                .showCamera(true)
                .cropFilePath(CacheManager.getInstance().getImageInnerCache().getAbsolutePath(AVATAR_FILE_NAME))
                .forResult(REQUEST_CODE_AVATAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first for every request code; this block handles only an OK reply to the
        // avatar request.
        if (requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK) {
            ArrayList<String> selectedImages = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            // Only the first selected path is uploaded; an empty list uploads nothing and opens no
            // dialog.
            if(selectedImages.size()>0){
                uploadImg(selectedImages.get(0));
            }
        }
    }

    private void uploadImg(String imgPath){
        super.setDialogVisible();
        showWaitDialog(R.string.progress_upload);
        File imgFile=new File(imgPath);
        Log.i("uploadThumb", "准备上传"+imgPath);
        // The upload starts only for a non-empty path that names an existing file, sent as the
        // multipart field "file". Otherwise the wait dialog opened just above is closed here.
        if(!StringUtils.isEmpty(imgPath)&&imgFile.exists()){
            Map<String,File> files = new HashMap<String,File>();
            files.put("file", imgFile);
            onUpload(files);
        }else{
            showShortToast("图片不存在");
            hideWaitDialog();
        }
    }

    @Background
    void onUpload(Map<String,File> files){
        try {
            // The background upload passes the application context rather than the activity.
            String result = HttpUtil.uploadByHttpClient(getApplicationContext(),Url.EDIT_USERFACE,files);
            onUploadResult(result);
        }catch (Exception e){
            e.printStackTrace();
            onUploadResult(null);
        }
    }

    @UiThread
    void onUploadResult(String result){
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)){
            Upload upload = UploadJson.instance(getApplicationContext()).readJsonUploadModles(result);
            // Success is read from the Result inside the upload reply. On OK the avatar view loads
            // the returned file path; otherwise the server's own error message is shown.
            Result res = upload.getValidate();
            if(res.OK()){
                ImageLoader.getInstance().displayImage(upload.getFilePath(), mIvAvatar);
                UIHelper.sendBroCastPersonCenter(this, 1,res);
                showShortToast(getString(R.string.msg_upload_success));
            }else{
                showShortToast(res.getErrorMessage());
            }

        }else{
            showShortToast(getString(R.string.msg_upload_fail));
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

}
