/*
 * Drives the account screens under Robolectric. Each test opens an activity, fills its fields with
 * the inherited helpers and clicks views by id. It then checks the latest toast, whether the
 * screen finished, and what App or the server now reports. Screens are reached the way a user
 * reaches them, by taking the activity the previous screen started, so each step needs the one
 * before to have launched its successor. Server state is read straight through HttpUtil and
 * ResultJson. backend.Server.down(true) makes the requests that follow fail.
 */
package com.quararen.yum.laigao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.ResultJson;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register, log in (phone and social), reset and change the password, log out. */
public class AccountJobsTest extends JobTest {

    /**
     * Explicit intent for the generated MainActivity_. It serves both as the gate a logged-out
     * user passes through and as the logged-in host of the profile tab.
     */
    private static Intent start() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class);
    }

    /** The login landing, reached as a logged-out user reaches it: through the start's gate. */
    private static LoginMainActivity landing() throws Exception {
        // signUp leaves the new user logged in, as changePasswordFromProfile relies on. Logging
        // out here makes the start screen send the user on; without it the cast below would fail.
        App.instance().Logout();
        // openNext takes the activity the start screen launched. The cast holds only while the
        // gate sends a logged-out user to LoginMainActivity.
        return (LoginMainActivity) openNext(open(MainActivity_.class, start()));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The tab "我" of the logged-in start, opened with the intent the start gives it. */
    private static UserProfileActivity profile(MainActivity main) throws Exception {
        // The tab spec tagged "3" carries the profile's intent. Opening that intent gives the
        // screen the tab would launch, without driving the TabHost.
        UserProfileActivity profile = open(UserProfileActivity_.class, shadowOf(shadowOf(main.getTabHost()).getSpecByTag("3")).getContentAsIntent());
        // A non-empty name is taken as the sign that the profile has loaded, so no row is clicked
        // before then.
        waitFor(() -> profile.mTvName.getText().length() > 0);
        return profile;
    }

    /** What the server answers to a phone log-in: its message. */
    private static String serverLogin(String mobile, String pwd) throws Exception {
        // Posts to the login URL directly, so the server's view of a password can be checked
        // without touching App's login state.
        String result = HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.LOGIN_URL,
                new BasicNameValuePair("username", mobile), new BasicNameValuePair("password", pwd));
        // Only the message is kept. Callers compare it with "登录成功" for success or "用户名或密码错误" for a
        // refusal.
        return ResultJson.instance(RuntimeEnvironment.getApplication()).readJsonResultModles(result).getErrorMessage();
    }

    /** Asks for a code on a register or reset screen, and waits for the server's answer. */
    private static void requestCode(Activity screen, String mobile, String toast) throws Exception {
        // The count is taken before the click, so the wait ends on a toast this request caused
        // rather than on one left over from an earlier step.
        int shown = ShadowToast.shownToastCount();
        type(screen, R.id.et_phone_number, mobile);
        click(screen, R.id.btn_request_verification_code);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** A countdown cut to its last second ends on "发送" and stays there. */
    private static void countsDownOnce(TextView button) throws Exception {
        // Once the shortened countdown has re-enabled the button, the test sleeps past another
        // second and then idles the main looper. This checks that no second timer is still ticking
        // and rewriting the label.
        waitFor(button::isEnabled);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送", button.getText().toString());
    }

    @Test
    public void registerFromTheLanding() throws Exception {
        LoginMainActivity landing = landing();
        click(landing, R.id.tv_register);
        RegActivity reg = (RegActivity) openNext(landing);
        click(reg, R.id.tv_agreement);
        Activity agreement = openNext(reg);
        // The agreement opens in the generated BrowserActivity_, and its WebView must have loaded
        // Url.AGREEMENT.
        assertEquals(BrowserActivity_.class, agreement.getClass());
        assertEquals("来稿App用户协议", ((TextView) agreement.findViewById(R.id.title)).getText().toString());
        assertEquals(Url.AGREEMENT, shadowOf(((BrowserActivity) agreement).mWebView).getLastLoadedUrl());

        String mobile = newMobile();
        // A fresh number is accepted, and the code button is then disabled while the countdown
        // runs.
        requestCode(reg, mobile, "验证码已发送");
        assertFalse(reg.mBtnRequest.isEnabled());
        // The backend's record of the code sent to this number is typed in, so the register step
        // passes its code check.
        type(reg, R.id.et_verification_code, backend.Server.smsCode(mobile));
        type(reg, R.id.et_password, "pass01");
        type(reg, R.id.et_nickname, "新人" + mobile);
        click(reg, R.id.tv_reg);
        // Success finishes the screen. The direct server login then proves the account exists with
        // the chosen password.
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录成功", serverLogin(mobile, "pass01"));
    }

    @Test
    public void registerRules() throws Exception {
        RegActivity reg = open(RegActivity_.class, new Intent());
        // With a seven-digit number the code button stays disabled. The register button enables
        // once all four fields hold text, and the number's format is checked only on the click.
        type(reg, R.id.et_phone_number, "1380013");
        assertFalse("code button waits for a phone number", reg.mBtnRequest.isEnabled());
        type(reg, R.id.et_verification_code, "123456");
        type(reg, R.id.et_password, "pass01");
        assertFalse("register waits for all four fields", reg.mTvReg.isEnabled());
        type(reg, R.id.et_nickname, "nick");
        assertTrue(reg.mTvReg.isEnabled());
        click(reg, R.id.tv_reg);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        // A number that is already registered is refused when the code is requested, and the
        // button stays enabled instead of counting down.
        String taken = signUp().getMobile();
        requestCode(reg, taken, "该手机号已注册");
        assertTrue("a refused number may ask again", reg.mBtnRequest.isEnabled());

        String mobile = newMobile();
        requestCode(reg, mobile, "验证码已发送");
        // The "x" prefix makes the code wrong for a valid number. The screen stays open and uidOf
        // must give 0, so no account was made.
        type(reg, R.id.et_verification_code, "x" + backend.Server.smsCode(mobile));
        click(reg, R.id.tv_reg);
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
        assertEquals(0, backend.Server.uidOf(mobile));

        // the number fixed during the countdown asks again: one countdown runs
        requestCode(reg, newMobile(), "验证码已发送");
        // count is written on the activity to cut the countdown to its last second, so
        // countsDownOnce does not wait out the full length.
        reg.count = 1;
        countsDownOnce(reg.mBtnRequest);

        // the server out of reach: each wait closes, says so, and the code may be asked again
        backend.Server.down(true);
        // Every request now fails. The code request gets the send-failure toast and leaves the
        // button enabled.
        requestCode(reg, newMobile(), "验证码发送失败");
        assertTrue(reg.mBtnRequest.isEnabled());
        click(reg, R.id.tv_reg);
        // The toast is read only after the wait dialog is gone, so it is the one the failed
        // registration showed.
        waitForDialogGone();
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInFromTheLanding() throws Exception {
        String mobile = signUp().getMobile();
        LoginMainActivity landing = landing();
        click(landing, R.id.tv_login);
        // peek leaves the intent for openNext. receiveResult needs the very intent that was
        // started for result to route LoginActivity's answer back.
        Intent asked = shadowOf(landing).peekNextStartedActivityForResult().intent;
        LoginActivity login = (LoginActivity) openNext(landing);
        type(login, R.id.et_phone_number, mobile);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        // Robolectric does not deliver the result on its own. It is handed to the landing, which
        // then opens MainActivity_.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(landing).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(MainActivity_.class, openNext(landing).getClass());
        assertTrue(App.instance().isLogin());
        // The login must belong to this number's account, not just to any account.
        assertEquals(backend.Server.uidOf(mobile), App.instance().getLoginUid());
    }

    @Test
    public void logInRules() throws Exception {
        String mobile = signUp().getMobile();
        // Logging out first lets the isLogin check below show that the wrong password did not log
        // in.
        App.instance().Logout();
        LoginActivity login = open(LoginActivity_.class, new Intent());
        type(login, R.id.et_phone_number, mobile);
        type(login, R.id.et_password, "");
        assertFalse("log in waits for a password", login.mTvLogin.isEnabled());
        type(login, R.id.et_password, "wrong");
        click(login, R.id.tv_login);
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(App.instance().isLogin());

        // With requests failing, the same click ends in the generic failure toast instead of the
        // wrong-password toast.
        backend.Server.down(true);
        click(login, R.id.tv_login);
        waitForDialogGone();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialLogInFromTheLanding() throws Exception {
        // The openid is made unique from a new mobile, so the first sign-in creates an account.
        String openid = "wx" + newMobile();
        // These properties set the profile that the social sign-in returns for rb_login_wechat.
        // The finally block clears them so later tests see none.
        System.setProperty("stub.umeng.WEIXIN.openid", openid);
        System.setProperty("stub.umeng.WEIXIN.screen_name", "微信用户" + openid);
        System.setProperty("stub.umeng.WEIXIN.gender", "男");
        System.setProperty("stub.umeng.WEIXIN.accessToken", "token");
        try {
            LoginMainActivity landing = landing();
            click(landing, R.id.rb_login_wechat);
            // A successful social sign-in finishes the landing itself, with no result step. The
            // account takes the returned screen name.
            waitFor(landing::isFinishing);
            assertEquals(MainActivity_.class, openNext(landing).getClass());
            assertEquals("微信用户" + openid, App.instance().getLoginInfo().getName());
            int uid = App.instance().getLoginUid();
            assertTrue(uid > 0);

            landing = landing();
            click(landing, R.id.rb_login_wechat);
            waitFor(landing::isFinishing);
            // A second sign-in with the same openid must reuse the account, so the uid is
            // unchanged.
            assertEquals("the same account signs in again", uid, App.instance().getLoginUid());

            landing = landing();
            backend.Server.down(true);
            click(landing, R.id.rb_login_wechat);
            waitForDialogGone();
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
            assertFalse(landing.isFinishing());
            // The server is restored inside the try, so the rb_login_qq step after the finally
            // block reaches it.
            backend.Server.down(false);
        } finally {
            for (String key : new String[] {"openid", "screen_name", "gender", "accessToken"}) {
                System.clearProperty("stub.umeng.WEIXIN." + key);
            }
        }
        LoginMainActivity landing = landing();
        // No profile is set for this button, and the test expects the sign-in to end as cancelled.
        click(landing, R.id.rb_login_qq);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse("a cancelled sign-in stays on the landing", landing.isFinishing());
        assertFalse(App.instance().isLogin());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String mobile = signUp().getMobile();
        LoginMainActivity landing = landing();
        click(landing, R.id.tv_login);
        LoginActivity login = (LoginActivity) openNext(landing);
        // The forgot link on the login screen opens the reset screen, whose code request expects a
        // registered number.
        click(login, R.id.tv_forget);
        ResetPasswordActivity reset = (ResetPasswordActivity) openNext(login);
        requestCode(reset, mobile, "验证码已发送");
        type(reset, R.id.et_verification_code, backend.Server.smsCode(mobile));
        type(reset, R.id.et_password, "fresh2");
        click(reset, R.id.tv_confirm);
        waitFor(reset::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // secret1 is the password the signed-up account logs in with in logInFromTheLanding. After
        // the reset it must fail while the new one succeeds.
        assertEquals("用户名或密码错误", serverLogin(mobile, "secret1"));
        assertEquals("登录成功", serverLogin(mobile, "fresh2"));
    }

    @Test
    public void resetRules() throws Exception {
        ResetPasswordActivity reset = open(ResetPasswordActivity_.class, new Intent());
        // An unknown number is refused here, the opposite of register, and the button stays
        // enabled.
        requestCode(reset, newMobile(), "该手机号未注册");
        assertTrue("a refused number may ask again", reset.mBtnRequest.isEnabled());
        String mobile = signUp().getMobile();
        requestCode(reset, mobile, "验证码已发送");
        type(reset, R.id.et_verification_code, "x");
        type(reset, R.id.et_password, "fresh2");
        click(reset, R.id.tv_confirm);
        waitForToast("验证码错误");
        assertFalse(reset.isFinishing());
        // After a wrong code the server still refuses the new password, so nothing changed.
        assertEquals("用户名或密码错误", serverLogin(mobile, "fresh2"));

        // A different registered number starts a fresh countdown, shortened the same way as in
        // registerRules.
        requestCode(reset, signUp().getMobile(), "验证码已发送");
        reset.count = 1;
        countsDownOnce(reset.mBtnRequest);

        backend.Server.down(true);
        requestCode(reset, mobile, "验证码发送失败");
        assertTrue(reset.mBtnRequest.isEnabled());
        click(reset, R.id.tv_confirm);
        waitForDialogGone();
        assertEquals("密码重置失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordFromProfile() throws Exception {
        String mobile = signUp().getMobile();
        // Without a logout the start screen is the logged-in host. Its profile leads through
        // ly_info to the info screen and through ly_reset_pwd to EditPasswordActivity.
        Activity profile = profile(open(MainActivity_.class, start()));
        click(profile, R.id.ly_info);
        Activity info = openNext(profile);
        click(info, R.id.ly_reset_pwd);
        EditPasswordActivity edit = (EditPasswordActivity) openNext(info);
        type(edit, R.id.et_oldpassword, "secret1");
        type(edit, R.id.et_newpassword, "newpw3");
        click(edit, R.id.btnDone);
        waitFor(edit::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录成功", serverLogin(mobile, "newpw3"));
    }

    @Test
    public void changePasswordRules() throws Exception {
        String mobile = signUp().getMobile();
        EditPasswordActivity edit = open(EditPasswordActivity_.class, new Intent());
        type(edit, R.id.et_oldpassword, "secret1");
        click(edit, R.id.btnDone);
        // The toast is read without waiting: an empty new password is caught on the screen itself.
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_oldpassword, "wrong");
        type(edit, R.id.et_newpassword, "newpw3");
        click(edit, R.id.btnDone);
        // A wrong old password is refused with "提交失败". The screen stays open and secret1 still
        // logs in.
        waitForToast("提交失败");
        assertFalse(edit.isFinishing());
        assertEquals("登录成功", serverLogin(mobile, "secret1"));

        backend.Server.down(true);
        int shown = ShadowToast.shownToastCount();
        click(edit, R.id.btnDone);
        waitForDialogGone();
        // Under the outage a failed request shows exactly one toast, with the same text as a
        // refusal.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        signUp();
        // A controller is kept instead of using open(), so the start screen can be paused and
        // resumed after logout.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, start()).setup();
        Activity profile = profile(main.get());
        click(profile, R.id.ly_setting);
        Activity settings = openNext(profile);
        click(settings, R.id.logout_btn);
        assertTrue(settings.isFinishing());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(App.instance().isLogin());
        // The server must also treat the session as ended and answer MYINFORMATION with its log-in
        // prompt.
        String info = HttpUtil.getByHttpClient(RuntimeEnvironment.getApplication(), Url.MYINFORMATION);
        assertEquals("请先登录", ResultJson.instance(RuntimeEnvironment.getApplication()).readJsonResultModles(info).getErrorMessage());
        // After the pause-resume cycle, the start screen must finish and open LoginMainActivity_,
        // since nobody is logged in.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
        assertEquals(LoginMainActivity_.class, openNext(main.get()).getClass());
    }
}
