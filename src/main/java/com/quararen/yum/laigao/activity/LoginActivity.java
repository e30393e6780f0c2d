/*
 * Drives the phone-and-password sign-in screen. Text watchers keep each clear icon and the login
 * button in step with the two fields. A click runs local checks, posts the credentials on a
 * background thread, and the reply comes back on the UI thread, where success saves the user with
 * remember-me on, sets RESULT_OK and closes the screen. The wait dialog opened before the request
 * is always hidden by onLoginResult, whether the request succeeded, failed or threw, and the saved
 * login prefills the phone field on the next visit.
 */
package com.quararen.yum.laigao.activity;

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
import com.quararen.yum.laigao.http.json.UserJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {


    @ViewById(R.id.title)
    protected TextView mTitle;

    @ViewById(R.id.et_phone_number)
    protected EditText mEtPhoneNumber;

    @ViewById(R.id.et_password)
    protected EditText mEtPassword;

    @ViewById(R.id.tv_login)
    protected TextView mTvLogin;

    @ViewById(R.id.iv_clear_phone_number)
    protected View mIvClearPhoneNumber;

    @ViewById(R.id.iv_clear_password)
    protected View mIvClearPassword;


    @AfterViews
    public void initView() {

        mTitle.setText("登录");
        // The watchers are attached before the prefill below, so setText fires them and the clear
        // icon and button state match the restored number.
        mEtPhoneNumber.addTextChangedListener(mPhoneNumberWatcher);
        mEtPassword.addTextChangedListener(mPassswordWatcher);
        User user = App.instance().getLoginInfo();
        // The number is restored only when a saved login exists, remember-me is on and the mobile
        // is non-empty; selectAll lets the first keystroke replace it.
        if (user != null && user.isRememberMe() && !StringUtils.isEmpty(user.getMobile())) {
            mEtPhoneNumber.setText(user.getMobile());
            mEtPhoneNumber.selectAll();
        }
    }

    private TextWatcher mPhoneNumberWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The password watcher does the same: an empty field hides its clear icon, any text
            // shows it, and then the button state is recomputed from both fields.
            mIvClearPhoneNumber.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            checkLoginEnable();
        }
    };

    private TextWatcher mPassswordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearPassword.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            checkLoginEnable();
        }
    };

    @Click(R.id.tv_login)
    public void login(View view) {
        // When a check fails, prepareForLogin has already shown the reason, so no dialog is opened
        // and no request is sent.
        if (prepareForLogin()) {
            showWaitDialog(R.string.progress_login);
            onLogin(mEtPhoneNumber.getText().toString(), mEtPassword.getText().toString());
        }
    }

    @Background
    void onLogin(String account, String pwd) {
        try {
            BasicNameValuePair params1 = new BasicNameValuePair("username", account);
            BasicNameValuePair params2 = new BasicNameValuePair("password", pwd);
            BasicNameValuePair params3 = new BasicNameValuePair("device_token", App.DEVICE_TOKEN);
            // Any exception from building or sending the request falls into the catch, which
            // reports a null result and so reaches the generic failure toast.
            String result = HttpUtil.postByHttpClient(this, Url.LOGIN_URL, params1, params2, params3);
            onLoginResult(result, pwd);
        } catch (Exception e) {
            e.printStackTrace();
            onLoginResult(null, pwd);
        }
    }

    private User user;

    @UiThread
    void onLoginResult(String result, String pwd) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            try {
                // A parse failure or a null validate result throws here and is caught below, which
                // gives the exception toast instead of the success or error path.
                user = UserJson.instance(this).readJsonUserModles(result);
                Result res = user.getValidate();
                if (res.OK()) {
                    // The typed password is stored with the user and remember-me is forced on, so
                    // initView can restore the number next time.
                    user.setPwd(pwd);
                    user.setRememberMe(true);
                    App.instance().saveLoginInfo(user);

                    showShortToast(getString(R.string.msg_login_success));
                    UIHelper.sendBroCastPersonCenter(LoginActivity.this, 1, res);
                    // RESULT_OK tells the caller that started this screen for a result to open the
                    // main screen; here that caller is LoginMainActivity, with request code 1000.
                    setResult(RESULT_OK);
                    finish();

                } else {
                    // A rejected login wipes any previously saved login before the server's
                    // message is shown.
                    App.instance().cleanLoginInfo();
                    showShortToast(res.getErrorMessage());
                }
            } catch (Exception e) {
                showShortToast("登录发生异常");
            }
        } else {
            showShortToast(getString(R.string.msg_login_fail));
        }
    }

    private void checkLoginEnable() {
        // The button is enabled only when both fields hold at least one character; for example,
        // phone "138" with an empty password leaves it disabled.
        if (TextUtils.isEmpty(mEtPhoneNumber.getText().toString()) || TextUtils.isEmpty(mEtPassword.getText
                ().toString())) {
            mTvLogin.setEnabled(false);
        } else {
            mTvLogin.setEnabled(true);
        }
    }

    private boolean prepareForLogin() {

        boolean result = false;
        // The checks run in a fixed order and stop at the first failure: connectivity, then phone,
        // then password, and focus moves to the empty field so the user can type at once.
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_no_internet));
        } else {
            String uName = mEtPhoneNumber.getText().toString();
            if (TextUtils.isEmpty(uName)) {
                showShortToast(getString(R.string.tip_please_input_username));
                mEtPhoneNumber.requestFocus();
            } else {
                String pwd = mEtPassword.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    showShortToast(getString(R.string.tip_please_input_password));
                    mEtPassword.requestFocus();
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Click(R.id.iv_clear_phone_number)
    void click_clear_username() {

        // Clearing through getText() fires the phone watcher, which hides this icon and disables
        // the login button.
        mEtPhoneNumber.getText().clear();
        mEtPhoneNumber.requestFocus();
    }

    @Click(R.id.iv_clear_password)
    void click_clear_password() {

        mEtPassword.getText().clear();
        mEtPassword.requestFocus();
    }

    @Click(R.id.tv_forget)
    void click_forget() {

        openActivity(ResetPasswordActivity_.class);
    }

}
