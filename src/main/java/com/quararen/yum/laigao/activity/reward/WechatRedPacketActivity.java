/*
 * Shows the user's name and balance for a WeChat red-packet payout and enables the claim button
 * only when the balance is at least 100. After the payment password check, provingPasswordFinishDo
 * runs wx_packets in the background, which posts the claim. On success it shows a toast, pops back
 * to MyRewardSumActivity and reloads the user information. sum comes from the held information or,
 * when none is held, from a load whose callback updates it and redraws.
 */
package com.quararen.yum.laigao.activity.reward;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyInformation;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.FormatRewardUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/** 微信红包显示页面 */
@EActivity(R.layout.activity_myreward_wechat_redpacke)
public class WechatRedPacketActivity extends ProvingPasswordBaseActivity{
	
	@ViewById(R.id.title)
	protected TextView tvTitle;
	@ViewById(R.id.back)
	protected TextView tvBack;
	@ViewById
	protected Button btnGoAndGetRedPacke;
	@ViewById
	protected TextView tvYourName,tvRedPackeSum;
	/**
	 * The balance used both for the label and for the 100 threshold; it stays 0 until information
	 * is available.
	 */
	private float sum = 0.0f;
	
	@AfterViews
	protected void initUI(){
		tvTitle.setText(R.string.myreward_carryshow_title);
		
		if(getMyInformation() != null){
			sum = getMyInformation().getReward();
		}else{
			// The listener is registered before loadMyInformation so the result updates sum and
			// the label.
			setOnLoadMyInformation(new RewardBaseActivity.OnLoadMyInformation() {
				@Override
				public void onSuccess(MyInformation mInfo) {
					sum = mInfo.getReward();
					updateSumToUI();
				}
				@Override
				public void onFail(String errorMsg) { Toast(errorMsg); }
			});
			loadMyInformation();
		}
		
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null){
			Bundle bundle = intent.getExtras();
			bundle.getInt("openid");
			tvYourName.setText(bundle.getString("username"));
		}
		// Runs at once even while a load is pending, so 0.00 and a disabled button show until the
		// callback redraws.
		updateSumToUI();
	}
	
	@UiThread
	protected void updateSumToUI(){
		tvRedPackeSum.setText("余额：" + FormatRewardUtil.formatReward(sum) + "元");
		// Example: a sum of 99.99 greys and disables the button, while exactly 100.0 enables it.
		if(sum >= 100.0f){
			btnGoAndGetRedPacke.setEnabled(true);
		}else{
			btnGoAndGetRedPacke.setBackgroundResource(R.color.gray);
			btnGoAndGetRedPacke.setEnabled(false);
		}
	}
	
	@Click(R.id.btnGoAndGetRedPacke)
	protected void btnGoAndGetRedPacke_click(){
		// The password dialog is given a fixed amount of 100.0, not sum.
		showInputPasswordDialog("请输入支付密码", "微信红包", 100.0f);
	}
	
	@Background
	protected void wx_packets(){
		BasicNameValuePair uid = new BasicNameValuePair("uid", String.valueOf(App.instance().getLoginUid()));
		try {
			// Only the user id is posted; an errorCode of 1 is success, any other code shows the
			// server message, and a null result shows a generic error.
			String reslut = HttpUtil.postByHttpClient(this, Url.WX_PACKETS, uid);
			Result res = ResultJson.instance(this).readJsonResultModles(reslut);
			if(res != null){
				if(res.getErrorCode() == 1){ok();loadMyInformation();}else{Toast(res.getErrorMessage());}
			}else{ Toast("未知错误，请与来搞提供商联系！"); }
		} catch (Exception e) {
			e.printStackTrace();
			// Without a network the toast says so; any other failure says the network failed.
			if(!hasNetWork()) { Toast("网络未连接，请打开网络设置！"); }else{ Toast("网络异常，请检查网络设置！"); }
		}
	}
	
	/**
	 * On the UI thread because wx_packets calls it from the background before reloading the
	 * information.
	 */
	@UiThread
	protected void ok(){
		Toast("红包领取成功！");
		popToClass(MyRewardSumActivity_.class);
	}
	
	@Click(R.id.back)
	protected void click_back() {
		finish();
	}
	
	@Override
	@UiThread
	protected void Toast(String msg){
		android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void provingPasswordFinishDo() {
		wx_packets();
	}
}
