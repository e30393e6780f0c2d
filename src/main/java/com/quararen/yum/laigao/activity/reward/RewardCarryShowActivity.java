/*
 * Lets the user choose how to withdraw. The card row opens the card-selection screen. The WeChat
 * row asks the share library for the WEIXIN platform's user info. On completion, it keeps the
 * openid and screen name in a bundle and calls banding_weixin. That method runs in the background,
 * posts the uid, openid and access token to Url.WEIXIN_BINDING, and when the error code is 1 or 2
 * opens WechatRedPacketActivity_ with that bundle for a result. A failed request shows a toast
 * through the UI-thread Toast method.
 */
package com.quararen.yum.laigao.activity.reward;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提现
 *
 */
@EActivity(R.layout.activity_myreward_carryshow)
public class RewardCarryShowActivity extends RewardBaseActivity {
	// title 模块
	@ViewById(R.id.back)
	protected TextView tvBack;

	@ViewById(R.id.title)
	protected TextView tvTitle;
	// title 模块

	@ViewById(R.id.myreward_carrtsgow_lyWichat)
	protected LinearLayout lyWichat;

	@ViewById(R.id.myreward_carrtsgow_lyCard)
	protected LinearLayout lyCard;
	
	/**
	 * Set in onComplete before binding starts and read in onBindFinish, so the next screen gets
	 * the openid and username from the latest authorization.
	 */
	private Bundle bundle = null;

	@AfterViews
	protected void init() {
		tvTitle.setText(R.string.myreward_carryshow_title);
	}

	@Click(R.id.back)
	protected void click_back() {
		finish();
	}

	@Click(R.id.myreward_carrtsgow_lyWichat)
	protected void lyWichat_click() {
		// 微信登录授权
		SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform;
		UMShareAPI.get(RewardCarryShowActivity.this).getPlatformInfo(RewardCarryShowActivity.this,
				share_media, authListener);// 第三方登录
	}

	UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			Toast.makeText(RewardCarryShowActivity.this, "请稍候...", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Only callbacks whose platform enum name is WEIXIN go on; only openid and access
			// token are sent to the server, while openid and username go to the next screen.
			if ("WEIXIN".equals(platform.name())) {
				String access_token = data.get("accessToken");
				String openid = data.get("openid");
				String username = data.get("screen_name");
				String face = data.get("profile_image_url");
				String sex = data.get("gender");
				bundle = new Bundle();
				bundle.putString("openid", openid);
				bundle.putString("username", username);
				banding_weixin(openid, username, face, sex, access_token);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			
		}
	};

	@Click(R.id.myreward_carrtsgow_lyCard)
	protected void selectionCard() {
		openActivity(RewardCarryShowSelectCardActivity_.class);
	}
	
	@Background
	protected void banding_weixin(String openid, String username, String face, String sex,
			String access_token) {
		BasicNameValuePair uid_ = new BasicNameValuePair("uid", String.valueOf(App.instance()
				.getLoginUid()));
		BasicNameValuePair openid_ = new BasicNameValuePair("openid", openid);
		BasicNameValuePair access_token_ = new BasicNameValuePair("access_token", access_token);
		try {
			String reslut = HttpUtil.postByHttpClient(this, Url.WEIXIN_BINDING, uid_,
					openid_, access_token_);
			Result res = ResultJson.instance(this).readJsonResultModles(reslut);
			// Codes 1 and 2 both open the next screen, and any other code shows nothing. An
			// exception from the post, the parse or getErrorCode is caught and shows the failure
			// toast.
			if (res.getErrorCode() == 1 || res.getErrorCode() == 2) {
				onBindFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast("绑定微信失败！");
		}
	}
	
	@UiThread
	protected void Toast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@UiThread
	protected void onBindFinish(){
		// The request code 100 is not 0, so openActivity uses startActivityForResult.
		openActivity(WechatRedPacketActivity_.class, bundle, 100);
	}
}
