/*
 * Takes the card chosen on the previous screen, lets the user type an amount on a numeric keypad,
 * checks the payment password, then posts the withdrawal. onCreate rebuilds the card from the
 * intent extras and closes the screen if there are none. initListView wires the keypad and a
 * two-decimal limiter, then shows the balance, loading it if it is not yet held. click_tixian
 * validates the amount and opens the password dialog; provingPasswordFinishDo then starts
 * carryShow in the background, and carryShow hands its Result to carryShowFinish on the UI thread.
 */
package com.quararen.yum.laigao.activity.reward;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyBankCard;
import com.quararen.yum.laigao.bean.MyInformation;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.FormatRewardUtil;
import com.quararen.yum.laigao.view.NumberInputKeyboard;
import com.quararen.yum.laigao.view.dialog.InputPasswordErrorDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/** 我的钱包——提现——选择银行卡，选择后，跳到该Activity */
@EActivity(R.layout.activity_myreward_inputsum)
public class RewardInputSumActivity extends ProvingPasswordBaseActivity{
	
	@ViewById(R.id.title)
	protected TextView tvTitle;
	@ViewById(R.id.back)
	protected TextView tvBack;
	@ViewById(R.id.addbanckcard_numbernnputkeyboard)
	protected NumberInputKeyboard mKeyboard;
	@ViewById(R.id.myreward_inputsum_etInputSum)
	protected EditText etInputSum;
	@ViewById
	protected TextView tvAllSum;
	@ViewById(R.id.myreward_inputsum_btnAllTiXian)
	protected Button btnTiXianAll;
	@ViewById(R.id.myreward_inputsum_btnTiXian)
	protected Button btnTiXian;
	/**
	 * Filled only from the intent extras; it stays null when there are none, and the screen is
	 * then finished.
	 */
	private MyBankCard selectedBankCard = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null){
			Bundle bundle = intent.getExtras();
			selectedBankCard = new MyBankCard();
			selectedBankCard.setId(bundle.getInt("id"));
			selectedBankCard.setBank_type(bundle.getInt("bank_type"));
			selectedBankCard.setBank_name(bundle.getString("bank_name"));
			selectedBankCard.setNumber(bundle.getString("number"));
		}
		
		// Without extras there is no card to withdraw to, so the user is told and the screen
		// closes.
		if(selectedBankCard == null){
			Toast("银行卡读取出错，请重试！");
			finish();
		}
	}
	
	@AfterViews
	protected void initListView(){
		tvTitle.setText(R.string.myreward_carryshow_title);
		
		mKeyboard.addListenView(etInputSum);
		// Float mode lets the keypad enter a decimal point; the watcher below cuts input to two
		// decimals.
		mKeyboard.setInputType(NumberInputKeyboard.INPUT_TYPE_FLOAT);
		etInputSum.addTextChangedListener(watcher);
		
		// The listener is set before any load, so a balance fetched later still reaches tvAllSum.
		setOnLoadMyInformation(onLoadMyInformation);
		MyInformation mInfo = getMyInformation();
		if(mInfo != null){
			tvAllSum.setText(FormatRewardUtil.formatReward(mInfo.getReward()) + "元");
		}else{
			loadMyInformation();
		}
	}
	
	@Override
	@UiThread
	protected void Toast(String msg){
		android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Fills in the whole balance as formatted by FormatRewardUtil, or 0.00 when no information is
	 * held, and puts the cursor at the end.
	 */
	@Click(R.id.myreward_inputsum_btnAllTiXian)
	protected void btnAllTiXian_click(){
		//全部提现
		etInputSum.setText(getMyInformation() == null? "0.00" : FormatRewardUtil.formatReward(getMyInformation().getReward()));
		etInputSum.setSelection(etInputSum.getText().length());
	}
	
	@Click(R.id.myreward_inputsum_btnTiXian)
	protected void click_tixian(){
		// Hides the keypad first so it does not cover the dialog or messages that follow.
		if(mKeyboard.getVisibility() == View.VISIBLE)mKeyboard.setVisibility(View.GONE);
		if(etInputSum.getText().toString().equals("")){
			Toast("请输入提现金额！");
		}else{
			// Empty text and text Float cannot parse (such as ".") get the same prompt.
			float inputSum = 0.0f;
			try {
				inputSum = Float.valueOf(etInputSum.getText().toString());
			} catch (NumberFormatException e) {
				Toast("请输入提现金额！");
				return ;
			}
			
			// The minimum is 100: 99.99 is rejected, while 100 opens the password dialog, which is
			// given the amount parsed again from the text.
			if(inputSum < 100){
				Toast("提现金额不能小于100！");
			}else{
				showInputPasswordDialog("请输入支付密码", "提现", Float.valueOf(etInputSum.getText().toString()));
			}
		}
	}
	
	@Override
	protected void provingPasswordFinishDo() {
		carryShow();
	}
	
	@Background
	protected void carryShow(){
		try {
			BasicNameValuePair uid = new BasicNameValuePair("uid", String.valueOf(App.instance().getLoginUid()));
			// The amount is sent as the text typed, not the parsed float, so "100.5" goes as
			// "100.5".
			BasicNameValuePair money = new BasicNameValuePair("money", etInputSum.getText().toString());
			BasicNameValuePair bankcard_id = new BasicNameValuePair("bankcard_id", String.valueOf(selectedBankCard.getId()));
			String result = HttpUtil.postByHttpClient(this, Url.BANKCARD_PACKETS, uid, money,bankcard_id);
			Result res = ResultJson.instance(this).readJsonResultModles(result);
			carryShowFinish(res);
		}catch (Exception e) { e.printStackTrace(); carryShowFinish(null); }
	}
	
	@UiThread
	protected void carryShowFinish(Result res){
		// An errorCode of 1 is success; a null res means the request or parsing threw, and the
		// dialog then shows the network message.
		if(res != null && res.getErrorCode() == 1){
			//跳转到提现成功页面
			popToClass(MyRewardSumActivity_.class);								//pop到我的钱包页面 
			//指定跳转页面
			Bundle bundle = new Bundle();
			bundle.putInt("id", selectedBankCard.getId());
			bundle.putInt("bank_type", selectedBankCard.getBank_type());
			bundle.putString("bank_name", selectedBankCard.getBank_name());
			bundle.putString("number", selectedBankCard.getNumber());
			// Reloads the balance so the wallet screen reflects the withdrawal.
			loadMyInformation();
			// The amount is parsed again from the input text, which already passed the 100 check
			// before the password step.
			bundle.putFloat("sum", Float.valueOf(etInputSum.getText().toString()));
			openActivity(WithdrawFinishActivity_.class, bundle, 100);
		}else{
			new InputPasswordErrorDialog(this).setDialogTitle(res == null ? "网络异常，请检查网络设置！" : res.getErrorMessage()).setButtonText("确定").show();
		}
	}
	
	@Click(R.id.back)
	protected void click_back() {
		finish();
	}
	
	/**
	 * Back first hides a visible keypad and is consumed; only a press with the keypad hidden
	 * reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if(mKeyboard.getVisibility() == View.VISIBLE){
			mKeyboard.setVisibility(View.GONE);
			handled = true;
		}
		return handled ? true : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Refreshes the balance label after a load; a null result leaves it unchanged.
	 */
	private RewardBaseActivity.OnLoadMyInformation onLoadMyInformation = new RewardBaseActivity.OnLoadMyInformation() {
		@Override
		public void onSuccess(MyInformation mInfo) {
			if(mInfo != null)
				tvAllSum.setText(FormatRewardUtil.formatReward(mInfo.getReward()) + "元");
		}
		@Override
		public void onFail(String errorMsg) { Toast(errorMsg); }
	};
	
	private TextWatcher watcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void afterTextChanged(Editable s) {
			// Example: "12.345" gives dIndex 2 and floatNumb 3, so the text becomes "12.34";
			// setText fires this watcher again, but floatNumb is then 2 and it stops. With no
			// point dIndex is -1, and with a leading point dIndex is 0; neither case is trimmed.
			int dIndex = s.toString().indexOf('.');					//小数点
			int floatNumb = s.toString().length() - (dIndex + 1);	//小数多少位
			if(dIndex > 0 && floatNumb > 2){
				etInputSum.setText(s.subSequence(0, dIndex + 1 + 2));
				etInputSum.setSelection(etInputSum.getText().length());
			}
		}
	};
}
