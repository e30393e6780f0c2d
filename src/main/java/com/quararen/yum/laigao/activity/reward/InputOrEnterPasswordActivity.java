/*
 * Lets the user set a six-digit withdrawal password in two passes on an always-visible number
 * keyboard, then returns it to the caller. Each key press fills the next of the passwordView boxes
 * tracked by currentIndex, and getPassword dispatches by currentInputState. In input mode, a full
 * row is joined into password and the enter button switches to confirm mode. In confirm mode, the
 * second row is compared with the first. A match lets the button return password under the extra
 * InputOrEnterPasswordActivity; a mismatch lets it reset to input mode.
 */
package com.quararen.yum.laigao.activity.reward;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.view.NumberInputKeyboard;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

/**
 * Activity 输入或确认密码
 */
@EActivity(R.layout.activity_myreward_input_or_enter_password)
public class InputOrEnterPasswordActivity extends RewardBaseActivity implements
		NumberInputKeyboard.OnNumberInputKeyboardListener {
	// region Static Attr
	public static final String TAG = "InputOrEnterPasswordActivity";
	/**
	 * Sent as the result code when the password is returned.
	 */
	public final static int REQUEST_CODE = 16;
	// endregion
	
	// region title
	@ViewById(R.id.title)
	protected TextView tvTitle;

	@ViewById(R.id.back)
	protected TextView tvBack;

	/**
	 * 提示
	 */
	@ViewById
	protected TextView tvTishi;
	// endregion

	/**
	 * 密码输入框
	 */
	@ViewsById({ R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4,
		R.id.tv_pass5, R.id.tv_pass6 }) 
	protected List<TextView> passwordView;
	/**
	 * 数字键盘控件
	 */
	@ViewById(R.id.addbanckcard_numbernnputkeyboard)
	protected NumberInputKeyboard mKeyboard;
	/**
	 * 下一步
	 */
	@ViewById
	protected Button btnEnter;
	/**
	 * 记录当前指定输入框的编号(从零开始)
	 */
	private int currentIndex = -1;
	/**
	 * Joined text of the first full row; reset to empty whenever that row is not complete.
	 */
	private String password = "";
	private String enterPassword = "";

	public static int INPUT_PASSWORD = 0;// 0输入密码
	public static int ENTER_PASSWORD = 204;// 确认密码
	/**
	 * Decides whether getPassword runs the first entry or the confirmation check.
	 */
	private int currentInputState = INPUT_PASSWORD;//设置当前输入状态，默认为输入密码状态

	@AfterViews
	protected void initData() {
		tvTitle.setText("设置提现密码");
		tvTishi.setText("设置支付密码");
		mKeyboard.setOnNumberInputKeyboardListener(this);
		mKeyboard.setVisibility(View.VISIBLE);
		// The hide button is disabled so the keyboard stays up for the whole entry.
		mKeyboard.setIbHideKeyboardEnabled(false);
	}

	@Click(R.id.back)
	protected void back_click() {
		finish();
	}

	/**
	 * 输入密码
	 */
	private void isInputPassword() {
		// The row is read only once the last box is filled (index 5 for six boxes); any shorter
		// row clears password and disables the button.
		if (currentIndex == passwordView.size() - 1) {
			// 密码输入完毕
			for (int i = 0; i < passwordView.size(); i++) {
				// 保存用户输入密码信息
				password += passwordView.get(i).getText().toString().trim();
			}
			btnEnter.setBackgroundResource(R.drawable.btn_myreward_sum_duihuan);
			btnEnter.setTextColor(Color.WHITE);
			btnEnter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvTishi.setText("请再次填写确认");
					// Resets the index and the boxes so the confirmation is typed into the same
					// six views from the start.
					currentIndex = -1;
					for (int i = 0; i < passwordView.size(); i++) {
						passwordView.get(i).setText("");
					}
					currentInputState = ENTER_PASSWORD;
					
				}
			});
		} else {
			password = "";
			btnEnter.setBackgroundColor(Color.argb(255, 230, 230, 230));
			btnEnter.setTextColor(Color.argb(255, 80, 80, 80));
			btnEnter.setOnClickListener(null);
		}
	}

	/**
	 * 确认密码
	 */
	private void enterPassword() {
		if (currentIndex == passwordView.size() - 1) {
			// 密码输入完毕
			for (int i = 0; i < passwordView.size(); i++) {
				enterPassword += passwordView.get(i).getText().toString()
						.trim();
			}
			btnEnter.setBackgroundResource(R.drawable.btn_myreward_sum_duihuan);
			btnEnter.setTextColor(Color.WHITE);
			// Compares the two joined rows; for example, 123456 then 123456 enables finish, while
			// 123456 then 123457 offers going back.
			if (enterPassword.equals(password)) {
				tvTishi.setText("密码输入正确");
				btnEnter.setText("完成");
				btnEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// 把返回数据存入Intent
						intent.putExtra("InputOrEnterPasswordActivity",
								password);
						setResult(REQUEST_CODE, intent);
						finish();
					}
				});
			} else {
				tvTishi.setText("两次输入密码不一致");
				btnEnter.setText("返回上一步");
				btnEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvTishi.setText("设置支付密码");
						btnEnter.setText("完成");
						currentIndex = -1;
						for (int i = 0; i < passwordView.size(); i++) {
							passwordView.get(i).setText("");
						}
						// Returns to first-entry mode with empty boxes; password is cleared by the
						// next isInputPassword call, because the row is no longer full.
						currentInputState = INPUT_PASSWORD;
						enterPassword = "";
						btnEnter.setBackgroundColor(Color.argb(255, 230, 230,
								230));
						btnEnter.setTextColor(Color.argb(255, 80, 80, 80));
						btnEnter.setOnClickListener(null);
					}
				});

			}
		} else {
			enterPassword = "";
			tvTishi.setText("请再次填写确认");
			btnEnter.setText("完成");
			btnEnter.setBackgroundColor(Color.argb(255, 230, 230, 230));
			btnEnter.setTextColor(Color.argb(255, 80, 80, 80));
			btnEnter.setOnClickListener(null);
		}
	}

	/**
	 * 获取要输入的密码
	 */
	private void getPassword() {
		if (currentInputState == INPUT_PASSWORD) {
			isInputPassword();
		} else if (currentInputState == ENTER_PASSWORD) {
			enterPassword();
		}
	}

	@Override
	public void onKeyDown(View view, char key) {
		// Ignored once all boxes are filled; otherwise the index moves forward before the digit is
		// written.
		if (currentIndex != (passwordView.size() - 1)) {
			passwordView.get(++currentIndex).setText("" + key);
			getPassword();
		}

	}

	@Override
	public void onBackKeyDown(View view) {
		// Clears the current box, then steps back; at -1 nothing is cleared, but the state is
		// still re-checked so the button returns to disabled.
		if (currentIndex >= 0) {
			passwordView.get(currentIndex--).setText("");
		}
		getPassword();
	}
}
