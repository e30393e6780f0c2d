/*
 * Collects the details of a new bank card and posts them to the server once the phone number has
 * been verified. Every text field and the agreement checkbox feed into isInputFinish. It enables
 * the next button only when the phone and card numbers match their patterns, the name and branch
 * fields are non-empty, the box is checked and a bank has been picked. The chosen bank comes back
 * from AddCardSelectBackActivity_ through onActivityResult, which stores selectBankId. The next
 * button opens InputVerificationCodeActivity_, and a successful verification result runs
 * startAddCrad on a background thread, which posts the form and returns isAddCardSuccess to the
 * caller.
 */
package com.quararen.yum.laigao.activity.reward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.view.NumbEditText;
import com.quararen.yum.laigao.view.NumberInputKeyboard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity for 添加银行卡
 */
// 资源文件
@EActivity(R.layout.activity_myreward_add_bankcard)
public class AddBankCardActivity extends RewardBaseActivity {
	//请求码
	public static final int REQUEST_CODE=10000100;

	// region title

	/**
	 * 标题控件
	 */
	@ViewById(R.id.title)
	protected TextView tvTitle;
	@ViewById(R.id.back)
	protected TextView tvBack;
	// endregion

	//银行卡类型选择
	@ViewById
	protected TextView tvCardClass;
	/**
	 * Id of the bank chosen on the selection screen; it is -1 until a result arrives, and any
	 * value of zero or below keeps the next button disabled.
	 */
	private int selectBankId=-1;
	//开户人姓名
	@ViewById
	protected EditText etYourName;
	//开户行信息
	@ViewById
	protected EditText etOpenBankInfo;
	//银行卡号
	@ViewById(R.id.etBankCard)
	protected NumbEditText etBankCardNumb;
	//阅读协议
	@ViewById
	protected CheckBox cbAgree;
	//数字键盘控件
	@ViewById(R.id.addbanckcard_numbernnputkeyboard)
	protected NumberInputKeyboard mKeyboard;
	//手机号码
	@ViewById(R.id.etBankCardIphone)
	protected NumbEditText etIphoneNumb;
	//下一步
	@ViewById
	protected Button btnNext;
	/**
	 * Separate listener instances for the name and branch fields; they only toggle the system
	 * keyboard on focus, and their isNull is what isInputFinish uses for the emptiness check.
	 */
	private FocusChangeListener onNameFocusChangeListener=new FocusChangeListener();//姓名
	private FocusChangeListener onOpenBankInfoFocusChangeListener=new FocusChangeListener();//开户行信息监听
	/**
	 * Re-checks the whole form after every edit to any of the four text fields, so the next button
	 * always reflects the current input.
	 */
	private TextWatcher onTextChange=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			isInputFinish();
		}
	};
	//选中监听
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isInputFinish();
		}
	};

	@AfterViews
	protected void init() {
		//标题
		tvTitle.setText(R.string.myreward_addbankcard_title);

		// The card and phone fields are each registered with the custom number keyboard and given
		// their own NumbEditText input type.
		mKeyboard.addListenView(etBankCardNumb);
		etBankCardNumb.setInputType(NumbEditText.NUMB_BACK_CARD);

		//键盘事件
		mKeyboard.addListenView(etIphoneNumb);
		etIphoneNumb.setInputType(NumbEditText.NUMB_PHONE);

		// The name and branch fields use the system keyboard instead, which FocusChangeListener
		// shows and hides.
		etYourName.setOnFocusChangeListener(onNameFocusChangeListener);
		etOpenBankInfo.setOnFocusChangeListener(onOpenBankInfoFocusChangeListener);
		etYourName.addTextChangedListener(onTextChange);

		etBankCardNumb.addTextChangedListener(onTextChange);
		etIphoneNumb.addTextChangedListener(onTextChange);
		etOpenBankInfo.addTextChangedListener(onTextChange);

		cbAgree.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	// 判断是否输入完成
	private void isInputFinish() {
		// The number patterns are checked first; only if both match are the text fields, checkbox
		// and bank choice examined.
		if (!isInputNumbFinish()) {
			updateNextButtonState(false);//不可点击
		} else {
			if (onNameFocusChangeListener.isNull(etYourName)
					|| onOpenBankInfoFocusChangeListener.isNull(etOpenBankInfo)
					|| !cbAgree.isChecked()||selectBankId<=0) {
				updateNextButtonState(false);
			} else {
				updateNextButtonState(true);
			}
		}
	}
	//刷新下一步按钮的状态
	private void updateNextButtonState(boolean enabled) {
		// The click listener is attached only in the enabled state and removed otherwise, so the
		// button's look and behaviour change together.
		if (enabled) {
			btnNext.setBackgroundResource(R.drawable.btn_myreward_sum_duihuan);
			btnNext.setTextColor(Color.WHITE);
			//添加事件
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					// Passes the same formatted phone text that the pattern checked and that is
					// later posted as mobile; 363637 is the request code that onActivityResult
					// waits for.
					bundle.putString("phone",etIphoneNumb.getFormatText());
					openActivity(InputVerificationCodeActivity_.class,bundle,363637);
				}
			});
		} else {
			btnNext.setBackgroundColor(Color.argb(255, 230, 230, 230));
			btnNext.setTextColor(Color.argb(255, 80, 80, 80));
			btnNext.setOnClickListener(null);
		}
	}
	//选择银行卡种类
	@Click(R.id.tvCardClass)
	protected void fyCardClass_click(){
		// 363636 identifies this request when the chosen bank comes back in onActivityResult.
		openActivityForResult(AddCardSelectBackActivity_.class,363636);
	}

	@Click(R.id.back)
	protected void click_back() {
		finish();
	}

	/**
	 * 开始添加银行卡
     */
	@Background
	protected void startAddCrad(){
		// All values are read from the form at submit time; bank_type is always 1, and bank_id is
		// the id returned by the selection screen.
		BasicNameValuePair _uid=new BasicNameValuePair("uid",String.valueOf(App.instance().getLoginUid())); //uid
		BasicNameValuePair _name=new BasicNameValuePair("name",etYourName.getText().toString());//银行卡开户名字
		BasicNameValuePair _bank_type=new BasicNameValuePair("bank_type",String.valueOf(1));//银行卡类型 1-储蓄卡
		BasicNameValuePair _number=new BasicNameValuePair("number",etBankCardNumb.getFormatText());//银行卡号
		BasicNameValuePair _bank_id=new BasicNameValuePair("bank_id",String.valueOf(selectBankId));//所属银行
		BasicNameValuePair _bank_address=new BasicNameValuePair("bank_address",etOpenBankInfo.getText().toString());//开户支行
		BasicNameValuePair _mobile=new BasicNameValuePair("mobile",etIphoneNumb.getFormatText());//银行卡预留手机号
		try {
			// Network and parsing errors both land in the catch below, which picks its message by
			// whether a network is present.
			String json= HttpUtil.postByHttpClient(this, Url.ADD_BANKCARD,_uid,_name,_bank_type,_number,_bank_id,_bank_address ,_mobile);
			Result result= ResultJson.instance(this).readJsonResultModles(json);
			// An error code of 1 means the card was added.
			if (result.getErrorCode()==1){

				Toast("添加成功！");

				//返回值
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				if(result.getErrorCode()==1){
					bundle.putBoolean("isAddCardSuccess",true);
				}else{
					bundle.putBoolean("isAddCardSuccess",false);
				}
				intent.putExtras(bundle);
				// REQUEST_CODE is passed as the result code, so the caller recognises this screen
				// by resultCode.
				setResult(REQUEST_CODE,intent);
				finish();//结束当前
			}else {
				Toast("添加失败！"+result.getErrorMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!hasNetWork()){
				Toast("网络未连接，请检查网络设置！");
			}else{
				Toast("网络异常，请检查网络设置！");
			}
		}
	}

	/**
	 * 返回启动放回
	 * @param requestCode 启动时stratActivityForResult发送的id
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择银行卡信息
		if(requestCode==363636&&resultCode==AddCardSelectBackActivity.REQUEST_CODE){
			if(data!=null){
				Bundle bundle=data.getExtras();
				if(bundle!=null){
					selectBankId=bundle.getInt("bank_id");
					// Label for the card type field: the bank name, a "-", and the card class
					// string sent back by the selection screen.
					String updateText=bundle.getString("bank_name")+"-"+bundle.getString("bank_cardclass");
					//刷新页面标题信息
					tvCardClass.setText(updateText);
					// A bank choice is one of the conditions for the next button, so the form is
					// checked again.
					isInputFinish();
				}
			}
		//输入验证信息
		}else if(requestCode==363637&&resultCode==InputVerificationCodeActivity.REQUEST_CODE){
			if(data!=null){
				Bundle bundle=data.getExtras();
				if(bundle!=null){
					// A missing isSuccess key reads as false and is reported as a wrong code.
					Boolean isSuccess=bundle.getBoolean("isSuccess");
					if(isSuccess){
						startAddCrad();
					}else{
						Toast("验证码错误！");
					}
				}
			}
		}

	}

	/**
	 * 依据用户的输入判断是否键盘已经输入完毕
     */
	private boolean isInputNumbFinish(){
		// The phone must be 11 digits: a two-digit prefix allowed by the character classes,
		// followed by eight digits.
		Pattern pPhone=Pattern.compile("^((13[0-9])|(15[0-9])|(18[0,5-9]))\\d{8}$");
		Matcher mPhone=pPhone.matcher(etIphoneNumb.getFormatText());
		// The card number must be 16 or 19 digits; matches() requires the whole text to fit.
		Pattern pBankCard=Pattern.compile("^(\\d{16})|(\\d{19})$");
		Matcher mBankCard=pBankCard.matcher(etBankCardNumb.getFormatText());
		return mPhone.matches()&&mBankCard.matches();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击返回键时键盘消失
		boolean result;
		// While the custom number keyboard is showing, back only hides it and consumes the event;
		// otherwise normal back handling runs.
		if (mKeyboard.getVisibility() == View.VISIBLE) {
			mKeyboard.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 软键盘监听器
	 */
	private class FocusChangeListener implements View.OnFocusChangeListener{
		public boolean isNull(View v){
			// Casts to EditText, so only edit text views may be passed; null or empty text counts
			// as empty, but whitespace does not.
			return ((EditText)v).getText()==null||((EditText)v).getText().toString().equals("");
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(hasFocus){
				// Forces the system keyboard open when the field gains focus, and closes it for
				// that window when focus leaves.
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			}else{
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Posts to the UI thread, so startAddCrad can call it from its background thread.
	 */
	@UiThread
	protected void Toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
