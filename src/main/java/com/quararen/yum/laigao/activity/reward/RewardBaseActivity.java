/*
 * Base for the reward screens. It keeps live instances on a shared static stack, listens for a
 * "net_change" broadcast and reacts to each network type, manages one wait dialog, wraps activity
 * launching, and loads the user's profile in the background. For the profile, loadMyInformation
 * starts LoadMyInfoThread, which fetches Url.MYINFORMATION and posts the body or an error text to
 * baseHandler. On the main thread, getResult parses the body, caches it in the static mInfo, saves
 * it under a key built from the login uid, and notifies the static listener. Connecting to wifi or
 * mobile triggers a reload.
 */
package com.quararen.yum.laigao.activity.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyInformation;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.NetWorkChangeBroadcastReceiver;
import com.quararen.yum.laigao.http.json.MyInformationJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.view.dialog.WaitDialog;

import java.util.Stack;

public abstract class RewardBaseActivity  extends Activity implements NetWorkChangeBroadcastReceiver.OnNetWorkChangeLister {
	
	@SuppressLint("NewApi")
	protected void popToClass(Class<?> toClass) {
		// Finishes screens from the top of the stack down until one whose exact runtime class
		// equals toClass. Example: stack A, B, C, and C calls popToClass(A). C finishes and
		// removes itself, so peek returns B, which finishes too. A then matches and stops. A
		// subclass does not match its parent class.
		if (!getClass().equals(toClass)) {
			finish();
			if (activityStack.size() > 0) {
				activityStack.peek().popToClass(toClass);
			}
		}
	}

	/**
	 * Shared by all subclasses and guarded by asynObj; null until the first successful load.
	 */
	private static MyInformation mInfo = null;
	/**
	 * A single listener for all screens; each call to setOnLoadMyInformation replaces the previous
	 * one.
	 */
	private static OnLoadMyInformation sOnLoadMyInformation = null;
	private WaitDialog _waitDialog;
	private static Object asynObj = new Object();
	/**
	 * Pushed in onCreate and removed in finish or, for a screen recreated on rotation, in onDestroy.
	 */
	protected static Stack<RewardBaseActivity> activityStack = new Stack<RewardBaseActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityStack.push(this);
		// 注册广播
		registerReceiver(netReceiver, filter);
	}

	/**
	 * A broadcast without "net_type" reads as 0 and is handled as no network; any value other than
	 * 0, 1 or 2 is ignored.
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 网络未连接
			if (intent.getIntExtra("net_type", 0) == 0) {
				onNot();
			}
			// wifi已连接
			else if (intent.getIntExtra("net_type", 0) == 1) {
				onWifi();
			}
			// 移动网络已连接
			else if (intent.getIntExtra("net_type", 0) == 2) {
				onMobile();
			}
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private IntentFilter filter = new IntentFilter("net_change");

	/** 显示等待对话框 */
	public WaitDialog showWaitDialog() {
		return showWaitDialog(R.string.loading);
	}

	/** 显示等待对话框 */
	public WaitDialog showWaitDialog(int resid) {
		return showWaitDialog(getString(resid));
	}

	/** 显示等待对话框 */
	public WaitDialog showWaitDialog(String message) {

		// Created once with the first message; later calls only change the message and show it.
		// hideWaitDialog nulls it, so the next call builds a new one.
		if (_waitDialog == null) {
			_waitDialog = DialogHelper.getCancelableWaitDialog(this, message);
		}
		if (_waitDialog != null) {
			_waitDialog.setMessage(message);
			_waitDialog.show();
		}

		return _waitDialog;
	}

	/** 隐藏等待对话框 */
	public void hideWaitDialog() {
		if (_waitDialog != null) {
			try {
				_waitDialog.dismiss();
				_waitDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// 判断网络是否可用
	protected boolean hasNetWork() {
		return HttpUtil.isNetworkAvailable(this);
	}

	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null, 0);
	}

	public void openActivityForResult(Class<?> pClass, int requestCode) {
		openActivity(pClass, null, requestCode);
	}

	/**
	 * A requestCode of 0 means a plain startActivity, and any other value uses
	 * startActivityForResult; for example, openActivityForResult(X, 0) acts like openActivity(X).
	 */
	public void openActivity(Class<?> pClass, Bundle pBundle, int requestCode) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		if (requestCode == 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
		// Removing an instance that finish already took off the stack leaves the stack unchanged.
		activityStack.remove(this);

	}

	@Override
	public void finish() {
		// Removes this screen's own entry, wherever it stands on the stack.
		activityStack.remove(this);
		super.finish();
	}

	@Override
	public void onNot() {
		Toast.makeText(this, "网络未连接，请检查网络设置！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWifi() {
		// 加载个人信息
		loadMyInformation();
		Toast.makeText(this, "已连接wifi网络！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onMobile() {
		// 加载个人信息
		loadMyInformation();
		Toast.makeText(this, "移动网络已连接！", Toast.LENGTH_SHORT).show();
	}

	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread and holds asynObj while dispatching, so a listener being
			// swapped waits until the callback ends.
			synchronized (asynObj) {
				if (msg.what == 4097) {
					// 加载完成
					getResult((String) msg.obj);
				} else if (msg.what == 4096) {
					// 加载失败
					if (sOnLoadMyInformation != null) {
						sOnLoadMyInformation.onFail((String) msg.obj);
					}
				}
			}
		}
	};

	public class LoadMyInfoThread extends Thread {

		private String url = null;

		public LoadMyInfoThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// Each path posts one message: 4096 with a text for no network, an empty body or an
			// exception, or 4097 with the body.
			if (!hasNetWork()) {
				Message msg = new Message();
				msg.what = 4096;
				msg.obj = "网络未连接，请检查网络设置！";
				baseHandler.sendMessage(msg);
			} else {
				try {
					String result = HttpUtil.getByHttpClient(RewardBaseActivity.this, url);
					if (!StringUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 4097;
						msg.obj = result;
						baseHandler.sendMessage(msg);
					} else {
						// 返回值为空
						Message msg = new Message();
						msg.what = 4096;
						msg.obj = "个人信息加载失败！";
						baseHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 4096;
					msg.obj = "网络异常，数据加载失败！";
					baseHandler.sendMessage(msg);
				}
			}
		}
	}

	public static void setOnLoadMyInformation(OnLoadMyInformation onLoadMyInformation) {
		synchronized (asynObj) {
			sOnLoadMyInformation = onLoadMyInformation;
		}
	}

	public synchronized MyInformation getMyInformation() {
		synchronized (asynObj) {
			return mInfo;
		}
	}

	/**
	 * Each call starts a new thread, so overlapping calls each fetch and each deliver a result to
	 * the listener in turn.
	 */
	public synchronized void loadMyInformation() {
		synchronized (asynObj) {
			new LoadMyInfoThread(Url.MYINFORMATION).start();
		}
	}

	public void getResult(String result) {
		synchronized (asynObj) {
			// mInfo takes whatever the parser returns, is saved under "userprofileinfo_" plus the
			// login uid, and is then passed to the listener.
			mInfo = MyInformationJson.instance(this).readJsonMyinformationModles(result);
			App.instance().saveObject(mInfo, "userprofileinfo_" + App.instance().getLoginUid());
			if (sOnLoadMyInformation != null) {
				sOnLoadMyInformation.onSuccess(mInfo);
			}
		}
	}

	/** 加载我的个人信息 */
	public interface OnLoadMyInformation {
		public void onSuccess(MyInformation info);

		public void onFail(String error);
	}
}
