/*
 * Settings screen. It shows the combined size of the app's storage directories and binds three
 * on/off switches to settings kept in App. It also offers actions for the update check, cache
 * clearing, sharing and logout, and opens other screens. Each switch takes its state from App when
 * the screen opens and writes back to App when flipped. Cache clearing runs off the UI thread and
 * then resets the size label on the UI thread.
 */
package com.quararen.yum.laigao.activity;

import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.utils.FileUtils;
import com.quararen.yum.laigao.utils.MethodsCompat;
import com.quararen.yum.laigao.utils.UpdateManager;
import com.quararen.yum.laigao.view.tooglebutton.ToggleButton;
import com.quararen.yum.laigao.wedget.Share;
import com.umeng.socialize.media.UMImage;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import com.quararen.yum.laigao.http.Url;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

	@ViewById(R.id.title)
	protected TextView mTitle;
	@ViewById(R.id.newest)
	public TextView mTextViewNewest;
	@ViewById(R.id.cacheSize)
	protected TextView mcacheSize;
	@ViewById(R.id.update_progress)
	public ProgressBar mProgressBar;
	@ViewById(R.id.tb_notification)
	public ToggleButton mTbNotificationSound;
	@ViewById(R.id.tb_quicksubmit)
	public ToggleButton mTbQuickSubmit;
	@ViewById(R.id.tb_checkup)
	public ToggleButton mTbCheckup;

	/**
	 * Share image built once in initView from the app icon drawable and reused for each share.
	 */
	private UMImage shareImage;

	@AfterViews
	public void initView() {
		mTitle.setText("设置");

		shareImage = new UMImage(SettingActivity.this, R.drawable.icon_new);

		// The total adds the internal files and cache directories, plus the external cache
		// directory when App.isMethodsCompat allows FROYO; a total of 0 keeps the "0KB" text
		// rather than formatting it.
		String size = "0KB";

		long fileSize = 0;
		File fileCacheDir = getFilesDir();
		File cacheDir = getCacheDir();

		fileSize += FileUtils.getDirSize(fileCacheDir);
		fileSize += FileUtils.getDirSize(cacheDir);
		if (App.isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = MethodsCompat.getExternalCacheDir(SettingActivity.this);
			fileSize += FileUtils.getDirSize(externalCacheDir);
		}

		if (fileSize > 0)
			size = FileUtils.formatFileSize(fileSize);

		mcacheSize.setText(size);

		// Each listener is attached before the saved value is applied to its switch.
		mTbNotificationSound
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
						App.setNotificationSoundEnable(on);
					}
				});
		if (App.isNotificationSoundEnable()) {
			mTbNotificationSound.setToggleOn();
		} else {
			mTbNotificationSound.setToggleOff();
		}

		mTbQuickSubmit.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
						App.setQuickSubmitEnable(on);
					}
				});
		if (App.isQuickSubmitEnable()) {
			mTbQuickSubmit.setToggleOn();
		} else {
			mTbQuickSubmit.setToggleOff();
		}

		mTbCheckup.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				App.setConfigCheckUp(on);
			}
		});
		if (App.isCheckUp()) {
			mTbCheckup.setToggleOn();
		} else {
			mTbCheckup.setToggleOff();
		}
	}

	/**
	 * Without an id, this binds to R.id.checkUpdate, taken from the method name minus its Clicked
	 * suffix; the true argument goes to UpdateManager.checkAppUpdate.
	 */
	@Click
	void checkUpdateClicked() {
		UpdateManager.getUpdateManager()
				.checkAppUpdate(SettingActivity.this, true);
	}

	@Click(R.id.clear_appcache_btn)
	public void clearCacheClick() {
		clearAppCache();
	}

	/**
	 * Clears the cache through App on a background thread; the label is then set to 0KB without
	 * measuring the directories again.
	 */
	@Background
	void clearAppCache() {
		App.instance().clearAppCache();
		clearCacheHandler();
	}

	@UiThread
	void clearCacheHandler() {
		mcacheSize.setText("0KB");
		showShortToast(getString(R.string.msg_clear_success));
	}

	@Click(R.id.video_setting)
	void videoSetting() {
		openActivity(VideoSettingActivity_.class);
	}

	@Click(R.id.feedback)
	void feedback() {
		openActivity(FeedbackActivity_.class);
	}
	
	@Click(R.id.btn_about)
	void enterAboutus(View v) {
		openActivity(AboutusActivity_.class);
		isShow();
	}
	
	/**
	 * Logs out through App, then closes only this screen.
	 */
	@Click(R.id.logout_btn)
	void logout() {
		App.instance().Logout();
		showShortToast(getString(R.string.tip_logout_success));
		finish();
	}
	
	@Click(R.id.appshare)
	void appshare() {
		handleShare();
	}

	/**
	 * Builds a new Share dialog on each tap from the three getters and the shared image; a
	 * subclass can override the getters to change what is shared.
	 */
	protected void handleShare() {
		Share mShare = new Share(this, getShareTitle(), getShareContent(), getShareUrl(), shareImage);
		mShare.show();
	}
	
	protected String getShareContent() {
		return this.getResources().getString(R.string.app_desc);
	}

	protected String getShareUrl() {
		return Url.APP_SHARE;
	}

	protected String getShareTitle() {
		return this.getResources().getString(R.string.app_name);
	}	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
