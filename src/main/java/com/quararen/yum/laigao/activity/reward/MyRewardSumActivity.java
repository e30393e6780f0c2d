/*
 * Reward balance home screen. It loads account info at start and shows the balance. The exchange,
 * withdraw and record buttons only open their screens once info is loaded and a payment password
 * exists. If no password is set, it opens the password entry screen; a returned six-character
 * password is posted to the server, and a reusable dialog reports the outcome. The
 * isFistLoadMyInfo flag limits how often a load may prompt for password setup automatically.
 */
package com.quararen.yum.laigao.activity.reward;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyInformation;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.FormatRewardUtil;
import com.quararen.yum.laigao.view.dialog.InputPasswordErrorDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * 奖励余额界面
 */
@EActivity(R.layout.activity_myreward_sum)
public class MyRewardSumActivity extends RewardBaseActivity {

    @ViewById(R.id.title)
    protected TextView tvTitle;

    @ViewById(R.id.back)
    protected TextView tvBack;

    @ViewById
    protected TextView btnRecord;

    @ViewById(R.id.myreward_sum_tvRemaining)
    protected TextView tvRemaining;

    @ViewById(R.id.myreward_sum_btnTiXian)
    protected Button btnTiXian;

    @ViewById(R.id.myreward_sum_btnDuiHuan)
    protected Button btnDuiHuan;

    /**
     * While true, the next successful info load may open password setup. It is cleared after that
     * prompt and set again when a button click has to reload info.
     */
    private boolean isFistLoadMyInfo = true;


    @AfterViews
    protected void init() {
        tvTitle.setText(R.string.myreward_title);
        btnRecord.setVisibility(View.VISIBLE);
        btnRecord.setText("记录");
        // Registered before the load so its callback is caught.
        setOnLoadMyInformation(onLoadMyInformation);
        loadMyInformation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows whatever account info is held when the screen returns to the front, such as after
        // an exchange triggered a reload.
        MyInformation mInfo = getMyInformation();
        if (mInfo != null) {
            tvRemaining.setText("￥"+FormatRewardUtil.formatReward(mInfo.getReward()));
        }
    }

    @UiThread
    protected void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private OnLoadMyInformation onLoadMyInformation = new OnLoadMyInformation() {

        @Override
        public void onSuccess(MyInformation mInfo) {
            updateUIAndPaypwd(mInfo);
        }

        @Override
        public void onFail(String errorMsg) {
            Toast(errorMsg);
        }
    };

    private void updateUIAndPaypwd(MyInformation mInfo){
        if (mInfo != null) {
            tvRemaining.setText("￥"+FormatRewardUtil.formatReward(mInfo.getReward()));
            // Prompts only on the first load while the flag is set, so later loads do not keep
            // reopening setup.
            if (!mInfo.isPaypwd()&&isFistLoadMyInfo) {
                settingPassword();
                isFistLoadMyInfo =false;
            }
        }
    }

    @Click(R.id.myreward_sum_btnDuiHuan)
    protected void btnDuiHuan_click() {
        if (verificationLoad())
            openActivity(MyRewardDuiHuanActivity_.class);
    }

    @Click(R.id.myreward_sum_btnTiXian)
    protected void click_TiXian() {
        if (verificationLoad())
            openActivity(RewardCarryShowActivity_.class);
    }

    @Click(R.id.btnRecord)
    protected void btnRecord_click() {
        if (verificationLoad())
            openActivity(MyRewardRecordActivity_.class);
    }

    /**
     * Returns true only when info is loaded and a password is set. Missing info starts a reload
     * and re-arms the auto-prompt. A missing password opens setup. Both of those cases return
     * false.
     */
    private boolean verificationLoad() {
        boolean ready = false;
        MyInformation mInfo = getMyInformation();
        if (mInfo == null) {
            loadMyInformation();
            isFistLoadMyInfo =true;
        } else if (!mInfo.isPaypwd()) {
            settingPassword();
        } else {
            ready = true;
        }
        return ready;
    }

    @Click(R.id.back)
    protected void click_back() {
        finish();
    }

    protected void settingPassword() {
        // Uses request code 100; onActivityResult matches on the result code instead.
        openActivityForResult(InputOrEnterPasswordActivity_.class, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the password screen's result code and reads the password from the
        // "InputOrEnterPasswordActivity" extra.
        switch (resultCode) {
            case InputOrEnterPasswordActivity.REQUEST_CODE:
                String password = data.getStringExtra("InputOrEnterPasswordActivity");
                // Only exactly six characters proceed; any other length is ignored without a
                // message.
                if (password.length() == 6) {
                    // The connection is checked on the UI thread before starting the background
                    // post.
                    if (!hasNetWork()) {
                        Dialog("网络未连接，请检查网络设置！");
                    } else {
                        settingPasswordHttpPost(password);
                    }
                }
                break;
        }
    }

    @Background
    protected void settingPasswordHttpPost(String password) {
        String uid = String.valueOf(App.instance().getLoginUid());
        BasicNameValuePair uidParam = new BasicNameValuePair("uid", uid);
        BasicNameValuePair pwdParam = new BasicNameValuePair("payment_pwd", password);
        try {
            String result = HttpUtil.postByHttpClient(MyRewardSumActivity.this, Url.SET_PAYMENT_PWD, uidParam, pwdParam);
            if (result != null) {
                Result res = ResultJson.instance(MyRewardSumActivity.this).readJsonResultModles(result);
                // Success marks the held info as having a password and saves it under the per-user
                // profile key. With no info held, it reloads instead.
                if (res.getErrorCode() == 1) {
                    MyInformation mInfo = getMyInformation();
                    if(mInfo!=null) {
                        mInfo.setPaypwd(true);
                        App.instance().saveObject(mInfo, "userprofileinfo_"+App.instance().getLoginUid());
                    }else {
                        loadMyInformation();
                    }
                    Dialog("密码设置完成！");
                } else {
                    Dialog(res.getErrorMessage());
                }
            } else {
                // A null response is reported as a failed setting.
                Dialog("密码设置失败，请重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dialog("网络异常，密码设置失败！");
        }
    }

    /**
     * Built lazily on first use and reused; later calls only change its title.
     */
    private InputPasswordErrorDialog settingPwdResultDialog = null;

    @UiThread
    protected void Dialog(String msg) {
        if (settingPwdResultDialog == null) {
            settingPwdResultDialog = new InputPasswordErrorDialog(this);
            settingPwdResultDialog.setButtonText("确定");
            // The dialog's single button just dismisses it.
            settingPwdResultDialog.setOnRetryClickListener(new InputPasswordErrorDialog.OnRetryClickListener() {
                @Override
                public void onRetryClick() {
                    settingPwdResultDialog.dismiss();
                }
            });
        }
        // The title carries the message, so each call overwrites the previous text before showing
        // the dialog.
        settingPwdResultDialog.setDialogTitle(msg);
        settingPwdResultDialog.show();
    }

}
