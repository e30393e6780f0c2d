/*
 * Runs the sign-up screen. Each of the four text fields toggles its clear icon and rechecks
 * whether the register button may be enabled, and the phone field also gates the request-code
 * button on a valid mobile number. Requesting a code posts the number on a background thread. A
 * successful reply, handled back on the UI thread, starts a 60-second countdown that relabels the
 * button each second. Registering checks connectivity and the number's format, shows a wait
 * dialog, posts all four fields in the background, and closes the screen on a successful reply.
 * The timer and count fields are shared by startCount, the timer thread and onDestroy.
 */
package com.quararen.yum.laigao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.json.UserJson;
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

@EActivity(R.layout.activity_reg)
public class RegActivity extends BaseActivity {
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
    @ViewById(R.id.iv_clear_nickname)
    protected View mIvClearNickname;
    @ViewById(R.id.btn_request_verification_code)
    protected TextView mBtnRequest;
    @ViewById(R.id.tv_reg)
    protected TextView mTvReg;
    /**
     * Countdown timer for the request-code button. startCount cancels the previous one before
     * replacing it, and onDestroy cancels it, so at most one schedule held here is running.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown. startCount resets it to 60, and the timer thread decrements
     * it, sending each value to the handler as the message code.
     */
    int count = 60;

    /**
     * The watchers are built along with the activity, but they only fire after initView attaches
     * them, and by then the injected views are set.
     */
    private TextWatcher mPhoneNumberWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearPhoneNumber.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            checkRegEnable();

            // Only the phone watcher drives the request-code button. The button is enabled exactly
            // while the text passes isMobileNO, so the click handler sends the number without
            // rechecking it.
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
            checkRegEnable();
        }
    };

    private TextWatcher mPassswordWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearPassword.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            checkRegEnable();
        }
    };

    private TextWatcher mNicknameWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearNickname.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            checkRegEnable();
        }
    };

    /**
     * Register stays disabled while any of the four fields is empty. Nothing beyond non-emptiness
     * is checked here for the code, password or nickname.
     */
    private void checkRegEnable() {
        if (TextUtils.isEmpty(mEtPhoneNumber.getText().toString())
                || TextUtils.isEmpty(mEtPassword.getText().toString())
                || TextUtils.isEmpty(mEtVerificationCode.getText().toString())
                || TextUtils.isEmpty(mEtNickname.getText().toString())) {
            mTvReg.setEnabled(false);
        } else {
            mTvReg.setEnabled(true);
        }
    }

    /**
     * Runs once the annotated views are injected. Attaching the watchers any earlier would touch
     * views that are not yet set.
     */
    @AfterViews
    public void initView() {
        mTitle.setText("注册");

        mEtPhoneNumber.addTextChangedListener(mPhoneNumberWatcher);
        mEtVerificationCode.addTextChangedListener(mVerificationCodeWatcher);
        mEtPassword.addTextChangedListener(mPassswordWatcher);
        mEtNickname.addTextChangedListener(mNicknameWatcher);
    }

    @Click(R.id.tv_reg)
    public void reg(View view) {
        // prepareForReg adds the checks the empty-field gate cannot make: connectivity and a valid
        // mobile number. The wait dialog shown next is hidden in onRegResult on every path.
        if (prepareForReg()) {
            showWaitDialog(R.string.progress_reg);
            onReg(mEtPhoneNumber.getText().toString(),
                    mEtVerificationCode.getText().toString(),
                    mEtPassword.getText().toString(),
                    mEtNickname.getText().toString());
        }
    }

    /**
     * Runs off the main thread. Any exception, including a network failure, becomes a null result,
     * so onRegResult still runs and hides the dialog.
     */
    @Background
    void onReg(String mobile, String verificationCode, String password, String nickname) {
        try {
            BasicNameValuePair param1 = new BasicNameValuePair("mobile", mobile);
            BasicNameValuePair param2 = new BasicNameValuePair("code", verificationCode);
            BasicNameValuePair param3 = new BasicNameValuePair("password", password);
            BasicNameValuePair param4 = new BasicNameValuePair("username", nickname);
            // The nickname is sent under the "username" key and the verification code under
            // "code".
            String result = HttpUtil.postByHttpClient(RegActivity.this, Url.REG_URL,
                    param1, param2, param3, param4);
            onRegResult(result, password);
        } catch (Exception e) {
            e.printStackTrace();
            onRegResult(null, password);
        }
    }

    @UiThread
    void onRegResult(String result, String pwd) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            // Parses the reply into a User whose validate Result carries the success flag and the
            // server's error message.
            User user = UserJson.instance(RegActivity.this).readJsonUserModles(result);
            Result res = user.getValidate();
            if (res.OK()) {
                showShortToast(getString(R.string.msg_reg_success));
                finish();
            } else {
                // When sign-up is rejected, the app's stored login info is cleared before the
                // server's message is shown.
                App.instance().cleanLoginInfo();
                showShortToast(res.getErrorMessage());
            }
        } else
            showShortToast(getString(R.string.msg_reg_fail));
    }

    /**
     * Returns true only when the device is online and the phone text passes isMobileNO. Otherwise
     * it shows a toast, and for a bad number it also moves focus to the phone field.
     */
    private boolean prepareForReg() {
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
     * Clearing the text fires the phone watcher, which hides this icon and disables register
     * because a field is now empty.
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

    @Click(R.id.iv_clear_nickname)
    void click_clear_nickname() {
        mEtNickname.getText().clear();
        mEtNickname.requestFocus();
    }

    /**
     * Disabling the button before the request stops repeated taps from sending twice. onSendResult
     * re-enables it on failure, and the countdown re-enables it at zero.
     */
    @Click(R.id.btn_request_verification_code)
    void click_request_verification_code() {
        showWaitDialog(R.string.progress_submit);
        mBtnRequest.setEnabled(false);
        onSendCode(mEtPhoneNumber.getText().toString());
    }

    /**
     * Must run on the main thread, because the Handler takes the calling thread's looper and the
     * timer thread only posts to it. The task fires at once and then every 1000 ms. Messages carry
     * 60, 59 … 0, so the button shows "60秒" immediately and comes back about 60 seconds later.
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
                // The post-decrement sends the current value and then lowers it. The handler
                // cancels the timer when it receives 0.
                handler.sendEmptyMessage(count--);
            }
        }, 0, 1000);
    }

    @Background
    void onSendCode(String mobile) {
        try {
            BasicNameValuePair param1 = new BasicNameValuePair("mobile", mobile);
            // This screen sends type "1" with the code request, whereas the reset-password screen
            // sends "2".
            BasicNameValuePair param2 = new BasicNameValuePair("type", "1");
            String result = HttpUtil.postByHttpClient(RegActivity.this,
                    Url.SEND_CERIFICATION_CODE, param1, param2);
            onSendResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onSendResult(null);
        }
    }

    /**
     * Hides the wait dialog opened by the click handler. Only a parsed OK reply starts the
     * countdown; an empty reply or an error re-enables the button so the user can retry.
     */
    @UiThread
    void onSendResult(String result) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            Result res = ResultJson.instance(RegActivity.this).readJsonResultModles(result);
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
     * Cancelling the timer stops its thread from posting countdown messages after the activity is
     * gone.
     */
    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * Passes the screen title and the agreement URL to the browser activity in a bundle, opened
     * through openActivity with request code 0.
     */
    @Click(R.id.tv_agreement)
    void show_agreement() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "来稿App用户协议");
        bundle.putString("url", Url.AGREEMENT);
        openActivity(BrowserActivity_.class, bundle, 0);
    }
}
