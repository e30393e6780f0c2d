/*
 * Serves as the entry screen for signing in: it opens registration or the password login screen,
 * or runs a third-party sign-in through UMShareAPI. A third-party reply is mapped to a common
 * field set and posted to the server on a background thread. The answer is handled on the UI
 * thread, where success saves the user and opens MainActivity. The password login screen is
 * started with request code 1000, and onActivityResult opens MainActivity when it returns
 * RESULT_OK; every other result is handed to UMShareAPI, which reports to authListener, and
 * onDestroy releases the UMShareAPI instance.
 */
package com.quararen.yum.laigao.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.UserJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_login_main)
public class LoginMainActivity extends BaseActivity {

    @AfterViews
    public void initView() {
        Log.i("loginapi", TDevice.getIMEI() + "_" + App.DEVICE_TOKEN);
    }

    @Click(R.id.tv_register)
    public void regist(View view) {
        openActivity(RegActivity_.class);
    }

    @Click(R.id.tv_login)
    public void login(View view) {
        // Request code 1000 must match the check in onActivityResult; null passes no extras.
        openActivity(LoginActivity_.class, null, 1000);
    }

    @Click(R.id.rb_login_uc)
    void login_sina() {
        SHARE_MEDIA share_media = com.umeng.socialize.bean.SHARE_MEDIA.SINA.toSnsPlatform().mPlatform;
        // getPlatformInfo asks the platform for the user's profile, and the outcome arrives in
        // authListener, with onComplete called only on success.
        UMShareAPI.get( this ).getPlatformInfo( this, share_media, authListener);

    }

    @Click(R.id.rb_login_qq)
    void login_qq() {
        SHARE_MEDIA share_media = com.umeng.socialize.bean.SHARE_MEDIA.QQ.toSnsPlatform().mPlatform;
        UMShareAPI.get(this).getPlatformInfo(this, share_media, authListener);
    }

    @Click(R.id.rb_login_wechat)
    void login_wx() {
        SHARE_MEDIA share_media = com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform;
        UMShareAPI.get(this).getPlatformInfo(this,share_media, authListener);
    }

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            Toast.makeText(LoginMainActivity.this, "请稍候...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only the key names are joined, one per line, for the log at the end of onComplete.
            String keys = "";
            for (String key : data.keySet()) {
                //只记录字段名，避免授权令牌写入日志
                keys = keys + key + "\n";
            }
            String openid = "";
            String username = "";
            String face = "";
            String sex = "";
            String access_token = "";
            String unionid = "";
            String api = "";

            // Platforms are told apart by enum name, and each maps its own keys to the server's
            // fields plus a platform code: WEIXIN 1, QQ 2, SINA 3. Any other platform sends
            // nothing. unionid is read only for WEIXIN, so QQ and SINA post it as an empty string.
            if ("WEIXIN".equals(platform.name())) {
                openid = data.get("openid");
                username = data.get("screen_name");
                face = data.get("profile_image_url");
                // Gender becomes "1" only when the value equals 男; any other value, including a
                // missing one, becomes "0".
                sex = "男".equals(data.get("gender")) ? "1" : "0";
                access_token = data.get("accessToken");
                unionid = data.get("onComplete_unionid");
                api = "1";
                api_login(openid, username, face, sex, access_token, unionid, api);
            } else if ("QQ".equals(platform.name())) {
                openid = data.get("openid");
                username = data.get("screen_name");
                face = data.get("profile_image_url");
                sex = "男".equals(data.get("gender")) ? "1" : "0";
                access_token = data.get("access_token");
                api = "2";
                api_login(openid, username, face, sex, access_token, unionid, api);
            } else if ("SINA".equals(platform.name())) {
                // SINA identifies the user by uid, which is sent in the openid field.
                openid = data.get("uid");
                username = data.get("screen_name");
                face = data.get("profile_image_url");
                sex = "男".equals(data.get("gender")) ? "1" : "0";
                access_token = data.get("access_token");
                api = "3";
                api_login(openid, username, face, sex, access_token, unionid, api);
            }
            Log.i("loginapi", "onComplete_"+keys);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权错误的回调
            Log.i("loginapi","onError_"+t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //授权取消的回调
        }
    };

    protected void api_login(String openid, String username, String face, String sex, String access_token, String unionid, String api) {
        // The dialog is shown on the calling thread before the background request starts, and
        // onLoginResult hides it on every outcome.
        showWaitDialog(R.string.progress_login);
        onApiLogin(openid, username, face, sex, access_token, unionid, api);
    }

    @Background
    void onApiLogin(String openid, String username, String face, String sex, String access_token, String unionid, String api) {
        try {
            BasicNameValuePair params0 = new BasicNameValuePair("openid", openid);
            BasicNameValuePair params1 = new BasicNameValuePair("username", username);
            BasicNameValuePair params2 = new BasicNameValuePair("face", face);
            BasicNameValuePair params3 = new BasicNameValuePair("sex", sex);
            BasicNameValuePair params4 = new BasicNameValuePair("access_token", access_token);
            BasicNameValuePair params5 = new BasicNameValuePair("unionid", unionid);
            BasicNameValuePair params6 = new BasicNameValuePair("api_platform", api);
            BasicNameValuePair params7 = new BasicNameValuePair("device_token", App.DEVICE_TOKEN);
            // The device token is sent along with the platform data; any exception here becomes a
            // null result, which shows the generic failure toast.
            String result = HttpUtil.postByHttpClient(this, Url.APILOGIN_URL, params0, params1, params2, params3, params4, params5, params6, params7);
            Log.i("loginapi", "loginresult_"+result);
            // Third-party logins have no password, so an empty string is stored as the user's
            // password.
            onLoginResult(result, "");
        } catch (Exception e) {
            e.printStackTrace();
            onLoginResult(null, "");
        }
    }

    @UiThread
    void onLoginResult(String result, String pwd) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            try {
                // Parse errors, or a null validate result, land in the catch below and show the
                // exception toast.
                user = UserJson.instance(this).readJsonUserModles(result);
                Result res = user.getValidate();
                if (res.OK()) {
                    user.setPwd(pwd);
                    user.setRememberMe(true);
                    App.instance().saveLoginInfo(user);

                    showShortToast(getString(R.string.msg_login_success));
                    // Unlike the password screen, success here opens MainActivity directly,
                    // because no caller is waiting for a result.
                    openActivity(MainActivity_.class);
                    finish();
                } else {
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the password login screen opens the main screen; a return
        // with code 1000 and any other result code falls to the else branch and is passed to
        // UMShareAPI as well.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            //在登录页点击登录按钮
            //跳转首页
            openActivity(MainActivity_.class);
            finish();
        } else {
            //在授权登录刚回跳时
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get( this ).release();
    }

    /**
     * Holds the user parsed from the latest server reply; it is written only in onLoginResult, on
     * the UI thread.
     */
    private User user;
}
