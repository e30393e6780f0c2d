/*
 * Confirms a finished withdrawal by showing the card type, the bank name with the card's last four
 * digits, and the amount. These come from the extras that RewardInputSumActivity sends; the Finish
 * button pops back to MyRewardSumActivity and Back only closes this screen.
 */
package com.quararen.yum.laigao.activity.reward;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyBankCard;
import com.quararen.yum.laigao.utils.FormatRewardUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** 我的钱包——提现——选择银行卡——密码验证——提现成功提示 */
@EActivity(R.layout.activity_myreward_withdraw_finish)
public class WithdrawFinishActivity extends RewardBaseActivity{
	
	@ViewById(R.id.title)
	protected TextView tvTitle;
	@ViewById(R.id.back)
	protected TextView tvBack;
	@ViewById(R.id.withdraw_finish_btnFinish)
	protected Button btnFinish;
	@ViewById(R.id.withdraw_finish_tvCardClass)
	protected TextView tvCardClass;
	@ViewById(R.id.withdraw_finish_tvBankNameAnd4Numb)
	protected TextView tvBankNameAnd4Numb;
	@ViewById(R.id.withdraw_finish_tvTiXianSum)
	protected TextView tvTiXianSum;
	
	private MyBankCard selectedBankCard = null;							//该属性用于保存所选择的银行卡信息
	/**
	 * The withdrawn amount from the "sum" extra; it stays 0 when there are no extras.
	 */
	private float sum = 0.0f;
	
	@SuppressLint("NewApi")
	@Click(R.id.withdraw_finish_btnFinish)
	protected void onFinishClick() {
		//pop(关闭)到我的钱包页面
		popToClass(MyRewardSumActivity_.class);
	}
	
	@AfterViews
	protected void init(){
		tvTitle.setText(R.string.myreward_carryshow_title);
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null){
			Bundle bundle = intent.getExtras();
			selectedBankCard = new MyBankCard();
			selectedBankCard.setId(bundle.getInt("id"));
			selectedBankCard.setBank_type(bundle.getInt("bank_type"));
			selectedBankCard.setBank_name(bundle.getString("bank_name"));
			selectedBankCard.setNumber(bundle.getString("number"));
			sum = bundle.getFloat("sum");
		}
		// updateUI needs selectedBankCard, which is set only when the intent carries extras.
		updateUI();
	}
	
	private void updateUI(){
		// A bank_type of 1 shows the savings-card label, 2 the credit-card label, and any other
		// value leaves the label empty.
		tvCardClass.setText(selectedBankCard.getBank_type() == 1 ? "储蓄卡" : (selectedBankCard.getBank_type() == 2 ? "信用卡" : ""));
		// Shows the last four characters of the number: "6222021234" has length 10, so
		// substring(6) gives "1234". The number must have at least four characters.
		tvBankNameAnd4Numb.setText(selectedBankCard.getBank_name() + " 尾号" + selectedBankCard.getNumber().substring(selectedBankCard.getNumber().length() - 4));  
		// The amount is formatted by FormatRewardUtil after a yuan sign.
		tvTiXianSum.setText("￥" + FormatRewardUtil.formatReward(sum));
	}
	
	@Click(R.id.back)
	protected void click_back() { finish(); }
}
