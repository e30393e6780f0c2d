package com.quararen.yum.laigao.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MediaUnitModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * Detail page for one media unit, passed in as the serializable "mediaUnitModle" extra, from which
 * the user can apply to join it.
 */
@EActivity(R.layout.activity_mediaunitdetail)
public class MediaUnitDetailsActivity extends BaseActivity {

    @ViewById(R.id.tv_apply)
    protected TextView tvApply;
    @ViewById(R.id.tv_name)
    protected TextView tvName;
    @ViewById(R.id.tv_myid)
    protected TextView tvMyid;
    @ViewById(R.id.tv_desc)
    protected TextView tvDesc;
    @ViewById(R.id.iv_icon)
    protected ImageView ivIcon;

    @ViewById(R.id.title)
    protected TextView mTitle;


    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;

    private MediaUnitModle mediaUnitModle;
    private String mediaTypeName;


    @AfterInject
    public void init() {
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();

        // The launching intent must carry extras holding "mediaUnitModle"; fillUi uses it without
        // a null check.
        mediaUnitModle = (MediaUnitModle) getIntent().getExtras().getSerializable("mediaUnitModle");

    }

    @AfterViews
    public void initView() {
        mTitle.setText(mediaUnitModle.getAppname());
        fillUi();
    }

    public void fillUi(){
        tvName.setText(mediaUnitModle.getAppname());
        String typeString = "";
        // mediaTypeName is set only for types 1 and 2, and the apply button text and the apply
        // dialog reuse it.
        if(mediaUnitModle.getType() == 1){
            typeString = "\t\t类型：云媒App";
            mediaTypeName = "记者";
        }else if(mediaUnitModle.getType() == 2){
            typeString = "\t\t类型：云媒号";
            mediaTypeName = "小伙伴";
        }
        tvMyid.setText("ID："+mediaUnitModle.getAppid()+typeString);
        tvDesc.setText(mediaUnitModle.getDesc());
        // Icons whose path ends in "default.png" are not loaded; the bundled launcher icon is
        // shown instead.
        if(!StringUtils.isEmpty(mediaUnitModle.getAppicon()) && !mediaUnitModle.getAppicon().endsWith("default.png")){
            imageLoader.displayImage(mediaUnitModle.getAppicon(), ivIcon, options);
        }else{
            ivIcon.setImageResource(R.drawable.ic_launcher);
        }

        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the download page; every other type opens the second page, keyed by
                // the same appid.
                if(mediaUnitModle.getType() == 1){
                    UIHelper.openBrowser(v.getContext(), Url.APP_DOWNLOAD_URL + "&id=" + mediaUnitModle.getAppid());
                }else{
                    UIHelper.openBrowser(v.getContext(), Url.YUNMEIHAO_HOME + "&id="+mediaUnitModle.getAppid());
                }
            }
        });

        // Status 1 disables applying, so the confirm dialog cannot be reached.
        if(mediaUnitModle.getStatus() == 1){ //已聘用
            tvApply.setEnabled(false);
            tvApply.setText("您已是该媒体的" + mediaTypeName);
        }else {
            tvApply.setText("申请成为该媒体的" + mediaTypeName);
        }
    }


    @Click(R.id.tv_apply)
    void click_apply(){
        //apply
        handleApplyMessage();
    }

    private void handleApplyMessage(){
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setMessage(getString(R.string.confirm_apply,mediaUnitModle.getAppname(),mediaTypeName));
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The wait dialog is hidden in onApplyResult once the post returns.
                showWaitDialog(R.string.progress_submit);
                onApply();
            }
        });
        dialog.show();
    }

    @Background
    void onApply(){

        try{
            User loginUser = App.instance().getLoginInfo();
            BasicNameValuePair uidParam = new BasicNameValuePair("uid", String.valueOf(loginUser.getUid()));
            BasicNameValuePair nameParam = new BasicNameValuePair("name", loginUser.getName());
            BasicNameValuePair mediaIdParam ;
            // The same getAppid value goes under "appid" for type 1 and under "media_id" for any
            // other type.
            if(mediaUnitModle.getType() == 1){
                mediaIdParam = new BasicNameValuePair("appid", String.valueOf(mediaUnitModle.getAppid()));
            }else{
                mediaIdParam = new BasicNameValuePair("media_id", String.valueOf(mediaUnitModle.getAppid()));
            }
            String result = HttpUtil.postByHttpClient(MediaUnitDetailsActivity.this,
                    Url.APPLY_TO_REPORTER,
                    uidParam, nameParam, mediaIdParam);
            onApplyResult(result);
        }catch (Exception e){
            e.printStackTrace();
            onApplyResult(null);
        }
    }

    @UiThread
    void onApplyResult(String result){
        hideWaitDialog();
        if(!StringUtils.isEmpty(result)){
            try{
                Result res = ResultJson.instance(MediaUnitDetailsActivity.this).readJsonResultModles(result);
                if(res.OK()){
                    showShortToast(getString(R.string.msg_apply_success));
                }else{
                    showShortToast(res.getErrorMessage());
                }
            }catch (Exception e){
                showShortToast("申请发生异常");
            }
        }
        else{
            showShortToast(getString(R.string.msg_apply_fail));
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
