/*
 * Collects a payment password in a dialog and checks it on a worker thread that posts it with the
 * login uid to the server, then reports back on the main thread. The first entered password starts
 * a ProvingPasswordThread. Later entries, while that thread still loops, hand it the new password
 * and notify it so the same thread checks again. Closing the dialog, pressing back or destroying
 * the screen clears isRun and wakes the thread so it can exit. Results return through the handler:
 * acceptance calls the subclass's provingPasswordFinishDo, and rejection shows an error dialog
 * whose retry reopens the input dialog with the saved title, message title and amount.
 */
package com.quararen.yum.laigao.activity.reward;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.FormatRewardUtil;
import com.quararen.yum.laigao.view.dialog.InputPasswordDialog;
import com.quararen.yum.laigao.view.dialog.InputPasswordErrorDialog;

import org.apache.http.message.BasicNameValuePair;

public abstract class ProvingPasswordBaseActivity extends RewardBaseActivity implements
		InputPasswordErrorDialog.OnRetryClickListener {
	/**
	 * Reused across retries while its loop runs; a new thread is made only when this is null or
	 * its isRun is false.
	 */
	private ProvingPasswordThread provingPasswordThread = null;
	/**
	 * Amount, title and message title are kept so onRetryClick can reopen the same dialog after a
	 * rejected password.
	 */
	private float mTxSum;
	private String mTitle = "";
	private String mMsgTitle = "";
	/**
	 * Created on the first showInputPasswordDialog call and reused afterwards.
	 */
	private InputPasswordDialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both codes are sent only by provingPassword below: 4113 when the password is
			// rejected while the network is up, and 4114 when the server accepts it.
			switch (msg.what) {
			case 4113:
				passwordError();
				break;
			case 4114:
				provingPasswordFinishDo();
				break;
			default:
				break;
			}
		}
	};

	private InputPasswordDialog.OnInputPasswordDialogListener onInputPasswordDialogListener = new InputPasswordDialog.OnInputPasswordDialogListener() {
		@Override
		public void onInputFinish(String password) {
			// 1,第一次输入密码，2，第二次输入密码完成，执行密码验证
			dialog.dismiss();
			// A worker still looping is parked in wait after its last check, so the password is
			// set and notify called inside its monitor to wake it for another check; otherwise a
			// fresh thread starts with the password already set.
			if (provingPasswordThread != null && provingPasswordThread.isRun) {
				synchronized (provingPasswordThread) {
					provingPasswordThread.setPassword(password);
					provingPasswordThread.notify();
				}
			} else {
				provingPasswordThread = new ProvingPasswordThread();
				provingPasswordThread.setPassword(password);
				provingPasswordThread.start();
			}
		}

		@Override
		public void onCloseClick() {
			dialog.dismiss();
			// Clearing isRun and notifying under the monitor lets a worker parked in wait leave
			// its loop; otherwise it stays parked.
			if (provingPasswordThread != null) {
				synchronized (provingPasswordThread) {
					provingPasswordThread.isRun = false;
					provingPasswordThread.notify();
				}
			}
		}

		@Override
		public void onBackKeyDowm() {
			dialog.dismiss();
			if (provingPasswordThread != null) {
				synchronized (provingPasswordThread) {
					provingPasswordThread.isRun = false;
					provingPasswordThread.notify();
				}
			}
		}
	};

	/**
	 * Saves the arguments for a retry, then shows the amount prefixed with ￥ and formatted by
	 * FormatRewardUtil.
	 */
	protected void showInputPasswordDialog(String title, String messageTitle, float money) {
		this.mTxSum = money;
		this.mTitle = title;
		this.mMsgTitle = messageTitle;
		if (dialog == null) {
			dialog = new InputPasswordDialog(this);
		}
		dialog.setTitle(title);
		dialog.setMessageTitle(messageTitle);
		dialog.setMessage("￥" + FormatRewardUtil.formatReward(money));
		dialog.setOnInputPasswordDialogListener(onInputPasswordDialogListener);
		dialog.show();
	}

	/**
	 * Runs on the main thread, through the handler, after the server accepts the password.
	 */
	protected abstract void provingPasswordFinishDo();

	/** Leaving the screen ends a worker still waiting for another password, as closing the dialog does. */
	@Override
	protected void onDestroy() {
		// A worker can only exist after a dialog was shown, and onCloseClick also dismisses that
		// dialog.
		if (dialog != null)
			onInputPasswordDialogListener.onCloseClick();
		super.onDestroy();
	}

	@Override
	public void onRetryClick() {
		showInputPasswordDialog(mTitle, mMsgTitle, mTxSum);
	}

	private void passwordError() {
		InputPasswordErrorDialog errorDialog = new InputPasswordErrorDialog(ProvingPasswordBaseActivity.this);
		errorDialog.setDialogTitle("提现密码错误，请重试！").setOnRetryClickListener(ProvingPasswordBaseActivity.this).show();
	}
	
	protected void  Toast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private class ProvingPasswordThread extends Thread {
		private String password = "";
		/**
		 * Written by the listener and read by run, both inside this thread's monitor.
		 */
		private boolean isRun = true;

		public void setPassword(String strPassword) {
			synchronized (password) {
				this.password = strPassword;
			}
		}

		@Override
		public void run() {
			// The first check runs at once with the password set before start; each later pass
			// uses the password set before notify.
			do {
				synchronized (password) {
					provingPassword(password);
				}
				synchronized (this) {
					try {
						// A close that came during the check ends the loop without a wait.
						if (isRun)
							this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} while (isRun);
		}

		/**
		 * Any exception from the request or the parse leaves res null, which is treated like a
		 * rejection.
		 */
		private void provingPassword(String strPassword) {
			Message msg = new Message();
			Result res = null;
			try {
				BasicNameValuePair payment_pwd = new BasicNameValuePair("payment_pwd", strPassword);
				BasicNameValuePair uid = new BasicNameValuePair("uid", String.valueOf(App.instance()
						.getLoginUid()));
				String result = HttpUtil.postByHttpClient(ProvingPasswordBaseActivity.this,Url.PAYMENT_PWD, uid, payment_pwd);
				res = ResultJson.instance(ProvingPasswordBaseActivity.this).readJsonResultModles(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only an error code of 1 counts as accepted.
			if (res != null && res.getErrorCode() == 1) {
				msg.what = 4114;
				handler.sendMessage(msg);
			} else {
				// Without a network, only a toast is shown and no message is sent, so no error
				// dialog appears and the worker goes back to waiting.
				if (!hasNetWork()) {
					// Toast 只能在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast("网络未连接！请检查网络设置！");
						}
					});
				} else {
					msg.what = 4113;
					handler.sendMessage(msg);
				}
			}
		}
	}

}
