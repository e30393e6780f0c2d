/*
 * Shows the result of an exchange. It reads the float extra "dhSum" from the launching intent and
 * displays it twice, as a deduction on one line and an addition on the other, each formatted by
 * FormatRewardUtil with a 元 suffix.
 */
package com.quararen.yum.laigao.activity.reward;

import android.content.Intent;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.utils.FormatRewardUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/***
 * 兑换
 *
 */
@EActivity(R.layout.activity_myreward_duihuan_success)
public class RewarDuiHuanFinishActivity extends RewardBaseActivity {
	// title 模块
	@ViewById(R.id.back)
	protected TextView tvBack;
	@ViewById(R.id.title)
	protected TextView tvTitle;

	@ViewById
	protected TextView tvRewardSum;

	@ViewById
	protected TextView tvLygSum;

	/**
	 * Stays 0 when the intent carries no extras, so both lines then show the formatted zero.
	 */
	private float dhSum = 0;

	@AfterViews
	void init() {
		tvTitle.setText(R.string.myreward_duihaun_title);
		Intent intent = getIntent();
		// getExtras can return null for an intent started without a bundle, so it is checked
		// before reading.
		if (intent != null && intent.getExtras() != null) {
			dhSum = intent.getExtras().getFloat("dhSum");
		}
		updateUI();
	}

	@UiThread
	protected void updateUI() {
		tvRewardSum.setText("- "+FormatRewardUtil.formatReward(dhSum) + "元");
		tvLygSum.setText("+ "+FormatRewardUtil.formatReward(dhSum) + "元");
	}

	@Click(R.id.myreward_duihuan_success_btn_goshopping)
	protected void goShopping() {
	}

	@Click(R.id.back)
	protected void click_back() {
		finish();
	}
}
