/*
 * Runs the password-reset screen. Phone, code and password fields toggle their clear icons and
 * gate the confirm button on being non-empty, and the phone field alone enables code requests
 * while it holds a valid mobile number. Requesting a code posts the number on a background thread.
 * An OK reply, handled on the UI thread, starts a 60-second countdown on the request button that
 * is shared with a timer thread and cancelled in onDestroy. Confirming checks connectivity and the
 * number's format, posts phone, code and new password in the background, and closes the screen on
 * success.
 */
package com.quararen.yum.laigao.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.et_phone_number)
    protected EditText mEtPhoneNumber;
    @ViewById(R.id.iv_clear_phone_number)
    protected View mIvClearPhoneNumber;
    @ViewById(R.id.et_verification_code)
    protected EditText mEtVerificationCode;
    @ViewById(R.id.iv_clear_verification_code)
    protected View mIvVerificationCode;
    @ViewById(R.id.et_password)
    protected EditText mEtPassword;
    @ViewById(R.id.iv_clear_password)
    protected View mIvClearPassword;
    @ViewById(R.id.et_nickname)
    protected EditText mEtNickname;
    @ViewById(R.id.btn_request_verification_code)
    protected TextView mBtnRequest;
    @ViewById(R.id.tv_confirm)
    protected TextView mTvConfirm;
    /**
     * Countdown timer. startCount replaces it after cancelling the old one, and onDestroy cancels
     * it.
     */
    private Timer timer;
    /**
     * Seconds left. It is reset to 60 per countdown and decremented on the timer thread.
     */
    int count = 60;

    private TextWatcher mPhoneNumberWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearPhoneNumber.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            checkSubmitEnable();

            // The request-code button is enabled exactly while the phone text passes isMobileNO,
            // so code requests never need to recheck the number.
            if (StringUtils.isMobileNO(mEtPhoneNumber.getText().toString())) {
                mBtnRequest.setEnabled(true);
            } else {
                mBtnRequest.setEnabled(false);
            }
        }
    };

    private TextWatcher mVerificationCodeWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvVerificationCode.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            checkSubmitEnable();
        }
    };

    private TextWatcher mPassswordWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearPassword.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            checkSubmitEnable();
        }
    };

    /**
     * Confirm needs the phone, code and password fields all non-empty; no other field is
     * consulted.
     */
    private void checkSubmitEnable() {
        if (TextUtils.isEmpty(mEtPhoneNumber.getText().toString())
                || TextUtils.isEmpty(mEtPassword.getText().toString())
                || TextUtils.isEmpty(mEtVerificationCode.getText().toString())) {
            mTvConfirm.setEnabled(false);
        } else {
            mTvConfirm.setEnabled(true);
        }
    }

    /**
     * Watchers are attached only after view injection, because their callbacks dereference the
     * injected views.
     */
    @AfterViews
    public void initView() {
        mTitle.setText("重置密码");

        mEtPhoneNumber.addTextChangedListener(mPhoneNumberWatcher);
        mEtVerificationCode.addTextChangedListener(mVerificationCodeWatcher);
        mEtPassword.addTextChangedListener(mPassswordWatcher);
    }

    @Click(R.id.tv_confirm)
    public void confirm(View view) {
        // The submit path still checks connectivity and the number's format, because non-empty
        // fields alone let confirm through. onSubmitResult hides the wait dialog on every outcome.
        if (prepareForSubmit()) {
            showWaitDialog(R.string.progress_submit);
            onSubmit(mEtPhoneNumber.getText().toString(),
                    mEtVerificationCode.getText().toString(),
                    mEtPassword.getText().toString());
        }
    }

    /**
     * Exceptions are caught and reported as a null result, so the UI callback always runs and the
     * dialog is never left open.
     */
    @Background
    void onSubmit(String mobile, String verificationCode, String password) {
        try {
            BasicNameValuePair param1 = new BasicNameValuePair("mobile", mobile);
            BasicNameValuePair param2 = new BasicNameValuePair("code", verificationCode);
            BasicNameValuePair param3 = new BasicNameValuePair("password", password);
            String result = HttpUtil.postByHttpClient(ResetPasswordActivity.this,
                    Url.RESET_PASSWORD, param1, param2, param3);
            onSubmitResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onSubmitResult(null);
        }
    }

    @UiThread
    void onSubmitResult(String result) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            // The reply is parsed directly into a Result; an OK result closes the screen and any
            // other shows the server's error message.
            Result res = ResultJson.instance(ResetPasswordActivity.this).readJsonResultModles(result);
            if (res.OK()) {
                showShortToast(getString(R.string.msg_reset_success));
                finish();
            } else {
                showShortToast(res.getErrorMessage());
            }
        } else
            showShortToast(getString(R.string.msg_reset_fail));
    }

    /**
     * True only when the device is online and the number is valid. A bad number also refocuses the
     * phone field.
     */
    private boolean prepareForSubmit() {
        boolean flag = false;
        if (!TDevice.hasInternet())
            showShortToast(getString(R.string.tip_no_internet));
        else {
            String phoneNumber = mEtPhoneNumber.getText().toString();
            if (!StringUtils.isMobileNO(phoneNumber)) {
                showShortToast(getString(R.string.tip_mobile_error));
                mEtPhoneNumber.requestFocus();
            } else
                flag = true;
        }
        return flag;
    }

    /**
     * Clearing fires the phone watcher, which hides this icon and disables confirm.
     */
    @Click(R.id.iv_clear_phone_number)
    void click_clear_phone_number() {
        mEtPhoneNumber.getText().clear();
        mEtPhoneNumber.requestFocus();
    }

    @Click(R.id.iv_clear_verification_code)
    void click_clear_verification_code() {
        mEtVerificationCode.getText().clear();
        mEtVerificationCode.requestFocus();
    }

    @Click(R.id.iv_clear_password)
    void click_clear_password() {
        mEtPassword.getText().clear();
        mEtPassword.requestFocus();
    }

    /**
     * Disabled up front so a second tap cannot fire another request. onSendResult restores it on
     * failure, and the countdown restores it at zero.
     */
    @Click(R.id.btn_request_verification_code)
    void click_request_verification_code() {
        showWaitDialog(R.string.progress_submit);
        mBtnRequest.setEnabled(false);
        onSendCode(mEtPhoneNumber.getText().toString());
    }

    /**
     * Called from the UI-thread callback, so the Handler binds to the main looper. The timer posts
     * 60 down to 0 once per second, starting immediately; at 0 the handler restores the "发送"
     * label, re-enables the button and cancels the timer.
     */
    public void startCount() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    mBtnRequest.setEnabled(true);
                    mBtnRequest.setText("发送");
                    timer.cancel();
                } else {
                    mBtnRequest.setText(msg.what + "秒");
                }
            }
        };
        count = 60;
        mBtnRequest.setEnabled(false);
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Post-decrement: the message carries the value before it is lowered.
                handler.sendEmptyMessage(count--);
            }
        }, 0, 1000);
    }

    @Background
    void onSendCode(String mobile) {
        try {
            BasicNameValuePair param1 = new BasicNameValuePair("mobile", mobile);
            // Code requests from this screen carry type "2", where registration sends "1".
            BasicNameValuePair param2 = new BasicNameValuePair("type", "2");
            String result = HttpUtil.postByHttpClient(ResetPasswordActivity.this,
                    Url.SEND_CERIFICATION_CODE, param1, param2);
            onSendResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onSendResult(null);
        }
    }

    /**
     * Only an OK reply starts the countdown. An empty reply or a server error re-enables the
     * button for another try.
     */
    @UiThread
    void onSendResult(String result) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            Result res = ResultJson.instance(ResetPasswordActivity.this).readJsonResultModles(result);
            if (res.OK()) {
                showShortToast(getString(R.string.msg_send_success));
                startCount();
            } else {
                mBtnRequest.setEnabled(true);
                showShortToast(res.getErrorMessage());
            }
        } else {
            mBtnRequest.setEnabled(true);
            showShortToast(getString(R.string.msg_send_fail));
        }
    }

    /**
     * Stops the countdown so no messages are posted to the handler after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }
}
