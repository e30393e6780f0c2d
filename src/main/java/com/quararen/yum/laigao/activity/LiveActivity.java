/*
 * Shows the detail screen for one live item. The live id is read from the launching intent, and
 * the item's detail is fetched on a background thread. On the UI thread the screen then fills the
 * title, the image or video header, the share image and a two-page pager holding the hall and
 * comments fragments. Whether the owner's add and settings buttons or the comment toolbar appear
 * depends on the logged-in user id. A comment is sent as text only, or as text plus an image that
 * is first compressed to a temp file, uploaded, and posted by its returned path.
 */
package com.quararen.yum.laigao.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.AppConfig;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.MyOnClickListener;
import com.quararen.yum.laigao.adapter.NewsFragmentPagerAdapter;
import com.quararen.yum.laigao.bean.LiveModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.Upload;
import com.quararen.yum.laigao.emoji.EmojiFragment;
import com.quararen.yum.laigao.fragment.BaseFragment;
import com.quararen.yum.laigao.fragment.LiveCommentsFragment_;
import com.quararen.yum.laigao.fragment.LiveHallFragment_;
import com.quararen.yum.laigao.fragment.ToolbarFragment;
import com.quararen.yum.laigao.fragment.ToolbarFragment.ToolAction;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.LiveDetailJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.json.UploadJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.ImageUtils;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.wedget.Share;
import com.quararen.yum.videoplayer.VideoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_live)
public class LiveActivity extends BaseActivity {
	/**
	 * Built in init with the hall fragment at index 0 and the comments fragment at index 1.
	 * MyOnClickListener, the view-comment toolbar action and onPageSelected all rely on this
	 * order.
	 */
	private ArrayList<Fragment> fragments;
	@ViewById(R.id.btnSetting)
	protected TextView mBtnSetting;
	@ViewById(R.id.btnShare)
	protected TextView mBtnShare;
	@ViewById(R.id.bot_add)
	protected ImageView mBotAdd;
	@ViewById(R.id.bottom_layout)
	protected LinearLayout mBottonLayout;
	@ViewById(R.id.comments)
	protected RadioButton mComments;
	@ViewById(R.id.livehall)
	protected RadioButton mLivehall;
	@ViewById(R.id.back_50off)
	protected ImageView mBack;
	@ViewById(R.id.vPager)
	protected ViewPager mViewPager;
	// 直播大厅fragment
	private Fragment liveHallfragment;
	// 评论fragment
	private Fragment liveCommentfragment;
	/**
	 * All four tab icons get the living icon's minimum size in init, so both radio buttons show
	 * icons of the same size whichever pair is highlighted.
	 */
	private Drawable drawableliving, drawablelivingpress, drawabletalking,
			drawabletalkingpress;
	@ViewById(R.id.title)
	protected TextView mTitle;
	@ViewById(R.id.videoplayer)
	protected VideoPlayer mVideoplayer;
	@ViewById(R.id.photo_item_image)
	protected ImageView mIvImage;
	@ViewById(R.id.video_layout)
	protected LinearLayout videoLayout;

	/**
	 * Set once in init from the intent. It is then used for the fragment arguments, the detail
	 * request, the comment post and the add-data screen.
	 */
	private int liveID;
	/**
	 * Stays null until getResult parses a response, and stays null if parsing yields nothing.
	 */
	private LiveModle liveDetailModle;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	private UMImage shareImage;

	@ViewById(R.id.emoji_container)
	protected View mViewEmojiContaienr;
	@ViewById(R.id.toolbar_container)
	protected View mViewToolBarContaienr;

	private ToolbarFragment mToolBarFragment;

	/**
	 * Refers to the same emoji fragment that mEmojiFragment holds. onBackPressed reaches the
	 * fragment through this reference.
	 */
	private WeakReference<BaseFragment> mEmojiBaseFragment;
	/**
	 * Runs before the views are bound, so it prepares only resources, intent extras and fragments.
	 * The intent must carry extras, because getExtras() is dereferenced without a check.
	 */
	@AfterInject
	public void init() {
		drawableliving = getResources().getDrawable(R.drawable.live_bar_icon_living);
		drawablelivingpress = getResources().getDrawable(
				R.drawable.live_bar_icon_living_press);
		drawabletalking = getResources().getDrawable(R.drawable.live_bar_icon_talking);
		drawabletalkingpress = getResources().getDrawable(
				R.drawable.live_bar_icon_talking_press);

		// setCompoundDrawables uses each drawable's existing bounds, unlike the
		// WithIntrinsicBounds variant, so without these calls the icons would be drawn with zero
		// size.
		drawableliving.setBounds(0, 0, drawableliving.getMinimumWidth(),
				drawableliving.getMinimumHeight());
		drawablelivingpress.setBounds(0, 0, drawableliving.getMinimumWidth(),
				drawableliving.getMinimumHeight());
		drawabletalking.setBounds(0, 0, drawableliving.getMinimumWidth(),
				drawableliving.getMinimumHeight());
		drawabletalkingpress.setBounds(0, 0, drawableliving.getMinimumWidth(),
				drawableliving.getMinimumHeight());

		// A launch with fromHtml passes a bare int id. Any other launch must pass a serialized
		// LiveModle under liveModle, whose getId() supplies the id.
		if (getIntent().getExtras().getBoolean("fromHtml", false)) {
			liveID = getIntent().getExtras().getInt("live_id");
		} else {
			LiveModle liveModle = (LiveModle) getIntent().getExtras().getSerializable(
					"liveModle");
			liveID = liveModle.getId();
		}
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		fragments = new ArrayList<>();
		// The fragments are created only after liveID is set, so the bundle of each one carries
		// the right id.
		fragments.add(getLiveHallFragment());
		fragments.add(getLiveCommentFragment());

	}

	// 获得直播大厅fragment
	public Fragment getLiveHallFragment() {
		// Each call creates a new fragment and overwrites the field. init calls this once.
		liveHallfragment = new LiveHallFragment_();
		Bundle bundle = new Bundle();
		bundle.putInt("liveid", liveID);
		liveHallfragment.setArguments(bundle);
		return liveHallfragment;
	}

	// 获得评论信息
	public Fragment getLiveCommentFragment() {
		liveCommentfragment = new LiveCommentsFragment_();
		Bundle bundle = new Bundle();
		bundle.putInt("liveid", liveID);
		liveCommentfragment.setArguments(bundle);
		return liveCommentfragment;
	}

	@AfterViews
	public void initView() {
		// The views exist by this point, so the detail callback can fill them.
		loadData(liveID);
	}

	private void loadData(int live_id) {
		// The toast only warns. The request is still attempted, and its failure is reported
		// through getResult(null).
		if(!hasNetWork()){
			showShortToast(getString(R.string.not_network));
		}
		loadLiveDetailData(live_id);
	}

	@Background
	public void loadLiveDetailData(int live_id) {
		try {
			String result = HttpUtil.getByHttpClient(this,
					Url.LIVEDETAIL + "/id/" + live_id);
			getResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			getResult(null);
		}

	}

	/**
	 * This runs on the UI thread because fillUi touches views. A null parse result leaves the
	 * screen unfilled and says the network failed.
	 */
	@UiThread
	public void getResult(String result) {
		liveDetailModle = LiveDetailJson.instance(this).readJsonLiveModles(
				result);
		if (liveDetailModle != null) {
			fillUi();
		} else {
			showShortToast(getString(R.string.tip_network_error));
		}
	}

	private void fillUi() {
		mTitle.setText(liveDetailModle.getTitle());
		// 分享到各个平台的图片 优先为thumb 之后为longimg 再为默认图片
		if (!"".equals(liveDetailModle.getThumb())) {
			shareImage = new UMImage(this, liveDetailModle.getThumb());
		} else if (!"".equals(liveDetailModle.getLongImg())) {
			shareImage = new UMImage(this, liveDetailModle.getLongImg());
		} else {
			shareImage = new UMImage(this, R.drawable.botaction_image_icon);
		}
		// 有点图片的时候才加载现实
		if (!"".equals(liveDetailModle.getLongImg())) {
			if (!StringUtils.isEmpty(liveDetailModle.getVideo_url())) {
				mIvImage.setVisibility(View.GONE);
				videoLayout.setVisibility(View.VISIBLE);
				mVideoplayer.setUp(liveDetailModle.getVideo_url(),
						liveDetailModle.getLongImg(), liveDetailModle.getTitle(),false);
			} else {
				imageLoader.displayImage(liveDetailModle.getLongImg(),
						mIvImage, options);
			}
		}
		mBtnShare.setVisibility(View.VISIBLE);
		// Exceptions from initPager are caught, so the button and comment setup below still runs.
		try {
			initPager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 用户本人或现变进行中时显示添加按钮，否则初始化评论输入
		if (liveDetailModle.getUid() == App.instance().getLoginUid()
				|| (liveDetailModle.isXb() && liveDetailModle.getXb_status() == 1)) {
			mBotAdd.setVisibility(View.VISIBLE);
		} else {
			initCommentLayout();
		}
		// The settings button uses the same owner check as the first half of the condition above.
		if (has_permissions(liveDetailModle)) {
			mBtnSetting.setVisibility(View.VISIBLE);
		}
	}

	public boolean has_permissions(LiveModle liveModle) {
		return (liveModle.getUid() == App.instance().getLoginUid());
	}

	@Click(R.id.btnSetting)
	void enterSetting() {
		// Opens the edit screen with the model that was loaded, flagged with isEdit true.
		Bundle bundle = new Bundle();
		bundle.putSerializable("liveModle", liveDetailModle);
		bundle.putBoolean("isEdit", true);
		openActivity(AddLiveActivity_.class, bundle, 0);
	}

	/**
	 * Both containers are replaced in one transaction. The listeners are attached before commit,
	 * so each fragment has them before it is attached. The screen starts with the toolbar shown
	 * and the emoji input hidden.
	 */
	private void initCommentLayout() {
		// 设置默认隐藏起Keyboard frame layout
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 初始化默认显示toolbar
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		EmojiFragment emojiFragment = new EmojiFragment();
		mEmojiBaseFragment = new WeakReference<BaseFragment>(emojiFragment);

		trans.replace(R.id.emoji_container, emojiFragment);
		setEmojiFragment(emojiFragment);

		ToolbarFragment toolbarFragment = new ToolbarFragment();
		trans.replace(R.id.toolbar_container, toolbarFragment);
		setToolBarFragment(toolbarFragment);

		mViewEmojiContaienr.setVisibility(View.GONE);
		mViewToolBarContaienr.setVisibility(View.VISIBLE);

		trans.commit();

	}

	/**
	 * Maps the toolbar actions to this screen. The view-comment and share actions do nothing until
	 * the detail has loaded.
	 */
	private void setToolBarFragment(final ToolbarFragment fragment) {
		mToolBarFragment = fragment;
		mToolBarFragment
				.setOnActionClickListener(new ToolbarFragment.OnActionClickListener() {
					@Override
					public void onActionClick(ToolAction action) {
						switch (action) {
						case ACTION_WRITE_COMMENT:
							toggleToolbarEmoji();
							break;
						case ACTION_VIEW_COMMENT:
							if (liveDetailModle != null)
								mViewPager.setCurrentItem(1);
							break;
						case ACTION_SHARE:
							if (liveDetailModle != null)
								handleShare();
							break;
						default:
							break;
						}

					}
				});
		// Hides favorite and shows the write, view and share actions.
		mToolBarFragment.setActionVisiable(ToolAction.ACTION_FAVORITE, false);
		mToolBarFragment.setActionVisiable(ToolAction.ACTION_WRITE_COMMENT,
				true);
		mToolBarFragment.setActionVisiable(ToolAction.ACTION_VIEW_COMMENT, true);
		mToolBarFragment.setActionVisiable(ToolAction.ACTION_SHARE, true);
	}

	// 评论输入框的toggle事件
	protected void toggleToolbarEmoji() {
		if (mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
			if (mEmojiFragment != null) {
			}

			mBack.setVisibility(View.GONE);
			// Closes the keyboard through the focused view before its container is hidden.
			TDevice.hideSoftKeyboard(getCurrentFocus());
			mViewEmojiContaienr.setVisibility(View.GONE);
			mViewToolBarContaienr.setVisibility(View.VISIBLE);
		} else {
			mBack.setVisibility(View.VISIBLE);
			mViewToolBarContaienr.setVisibility(View.GONE);
			mViewEmojiContaienr.setVisibility(View.VISIBLE);
			mEmojiFragment.showKeyboardIfNoEmojiGrid();
		}
	}

	/**
	 * An offscreen limit of 2 covers both pages, so neither fragment is torn down on a swipe. The
	 * page listener is attached after setCurrentItem(0), so the first selection does not call
	 * setRadioButtonCheck.
	 */
	private void initPager() {
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Radio taps move the pager. Page changes flow back through MyOnPageChangeListener to
		// update the radio states.
		mLivehall.setOnClickListener(new MyOnClickListener(0, mViewPager));
		mComments.setOnClickListener(new MyOnClickListener(1, mViewPager));
	}

	/**
	 * isHall picks which icon pair is highlighted; isHall and isComment set the checked states
	 * independently.
	 */
	private void setRadioButtonCheck(boolean isHall, boolean isComment) {
		if (isHall) {
			mLivehall.setCompoundDrawables(drawablelivingpress, null,
					null, null);
			mComments.setCompoundDrawables(drawabletalking, null, null,
					null);
		} else {
			mLivehall.setCompoundDrawables(drawableliving, null, null,
					null);
			mComments.setCompoundDrawables(drawabletalkingpress, null,
					null, null);
		}
		mLivehall.setChecked(isHall);
		mComments.setChecked(isComment);
	}

	@Click(R.id.bot_add)
	void add_livedata() {
		// Opens the add-data screen for this item with request code 0.
		Bundle bundle = new Bundle();
		bundle.putInt("live_id", liveID);
		openActivity(AddLiveDataActivity_.class, bundle, 0);
	}

	/**
	 * Syncs the radio buttons with the page that was swiped to. Only positions 0 and 1 are
	 * handled.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			switch (position) {
			case 0:
				setRadioButtonCheck(true, false);
				break;
			case 1:
				setRadioButtonCheck(false, true);
				break;
			}
		}
	}

	/**
	 * Set by setEmojiFragment from initCommentLayout. It remains null for owners and xb-active
	 * items, which never get the comment layout.
	 */
	private EmojiFragment mEmojiFragment;

	public void setEmojiFragment(final EmojiFragment fragment) {
		mEmojiFragment = fragment;
		mEmojiFragment.setEmojiTextListener(new EmojiFragment.EmojiTextListener() {

			// Holds the latest Uri from onSelectImage. On each send it decides whether the
			// image-upload path is taken.
			private Uri img=null;
			@Override
			public void onSendClick(String text) {

				// Checks run in order: network, then login, then empty text. Each one stops the
				// send before the wait dialog is shown.
				if (!TDevice.hasInternet()) {
					showShortToast(getString(R.string.tip_network_error));
					return;
				}
				if (!App.instance().isLogin()) {
					openActivity(LoginActivity_.class);
					return;
				}
				if (TextUtils.isEmpty(text)) {
					showShortToast(getString(R.string.tip_comment_content_empty));
					mEmojiFragment.requestFocusInput();
					return;
				}
				// The dialog is hidden later by whichever result callback ends the chain. reset()
				// runs right after dispatch, without waiting for the server.
				showWaitDialog(R.string.progress_submit);
				if(img==null){
					onComment(text, null);
				}else{
					onCommentUploadImg(text,img);
				}
				mEmojiFragment.reset();
			}

			@Override
			public void onSelectImage(Uri imguri) {
				img=imguri;
			}
		});
	}

	//评论上传图片
	private void onCommentUploadImg(String text, Uri imguri) {
		if (!TDevice.hasInternet()) {
			showShortToast(getString(R.string.tip_network_error));
			return;
		}
		if (!App.instance().isLogin()) {
			openActivity(LoginActivity_.class);
			return;
		}
		// 跟帖图片上传
		showWaitDialog(R.string.progress_upload);
		String tmpSavaUploadImgPath = compressImg(imguri, 480);
		// imgFile is null only when the path is empty. The && below short-circuits, so exists() is
		// never called on null.
		File imgFile = StringUtils.isEmpty(tmpSavaUploadImgPath) ? null : new File(tmpSavaUploadImgPath);
		if (!StringUtils.isEmpty(tmpSavaUploadImgPath) && imgFile.exists()) {
			Map<String, File> files = new HashMap<String, File>();
			files.put("file", imgFile);
			onCommentUploadFile(files, text);
		} else {
			showShortToast("评论失败，上传图片不存在!");
			hideWaitDialog();
		}
	}
	/**
	 * The name is built from a 14-digit yyyyMMddHHmmss stamp, so two compressions within the same
	 * second target the same path. The thumbnail is created at a maximum width of imgMaxWidth, 480
	 * from the caller. On IOException the partial file is deleted and null is returned, which the
	 * caller treats as a missing image.
	 */
	@SuppressLint("SimpleDateFormat")
	private String compressImg(Uri imguri, int imgMaxWidth) {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(Long.valueOf(System.currentTimeMillis()));
		String tmpSavaImgPath = AppConfig.DEFAULT_SAVE_IMAGE_PATH
				+ "uploadImg_tmpsava_" + timeStamp + ".jpg";
		try {
			ImageUtils.createImageThumbnail(this, imguri.getPath(),
					tmpSavaImgPath, imgMaxWidth, 100);
		} catch (IOException e) {
			e.printStackTrace();
			File tmpFile = new File(tmpSavaImgPath);
			if (tmpFile.exists() && tmpFile.isFile()) {
				tmpFile.delete();
			}
			tmpSavaImgPath = null;
		}
		return tmpSavaImgPath;
	}

	/**
	 * Uploads on a background thread. On success the parsed reply goes to
	 * onCommentUploadFileResult; on an exception, onCommentResult(null) hides the dialog and shows
	 * the failure toast.
	 */
	@Background
	void onCommentUploadFile(Map<String, File> files, String text) {
		try {
			String result = HttpUtil.uploadByHttpClient(getApplicationContext(),
					Url.UPLOADIMG_URL, files);
			onCommentUploadFileResult(result, text);
		} catch (Exception e) {
			e.printStackTrace();
			onCommentResult(null);
		} finally {
			// The temp thumbnail is removed after every attempt, so the map must hold it under the
			// key file.
			File uploadFile = files.get("file");
			if (uploadFile.exists() && uploadFile.isFile()) {
				uploadFile.delete();
			}
		}
	}

	@UiThread
	void onCommentUploadFileResult(String result, String text) {
		hideWaitDialog();
		if (!StringUtils.isEmpty(result)) {
			Upload upload = UploadJson.instance(getApplicationContext())
					.readJsonUploadModles(result);
			Result res = upload.getValidate();
			if (res.OK()) {
				onComment(text,upload.getFilePath());
			} else {
				showShortToast(res.getErrorMessage());
			}
		}
	}
	
	@Background
	void onComment(String text, String imageUrl) {

		try {
			BasicNameValuePair param1 = new BasicNameValuePair("dp_content",
					text);
			BasicNameValuePair param2 = new BasicNameValuePair("live_id",
					liveID + "");
			BasicNameValuePair param3 = new BasicNameValuePair("image",
					imageUrl == null ? "" : imageUrl);

			String result = HttpUtil.postByHttpClient(this, Url.ADD_COMMENT,
					param1, param2, param3);
			onCommentResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			onCommentResult(null);
		}
	}

	@UiThread
	void onCommentResult(String result) {
		hideWaitDialog();
		Result res = ResultJson.instance(this).readJsonResultModles(result);		
		// 评论成功如果在评论页上就刷新页面
		if (res != null && res.OK()) {
			showShortToast(getString(R.string.comment_success));
			UIHelper.sendBroCastUpdataLiveComment(this, 1, res);
		} else {
			showShortToast(getString(R.string.comment_faile));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Click(R.id.btnShare)
	void clickShare() {
		handleShare();
	}

	// content是分享界面的内容描述
	protected String getShareContent() {
		return liveDetailModle.getTitle();
	}

	protected String getShareUrl() {
		// Type 1 maps to the study page, for example id 42 gives
		// .../Study/study/live/study_id/42.html; any other type gives LIVE_SHARE + /42.
		return liveDetailModle.getType() == 1?
				Url.HTTP + Url.HOST + "/Study/study/live/study_id/" + liveDetailModle.getId() + ".html":
				Url.LIVE_SHARE + "/" + liveDetailModle.getId();
	}

	protected String getShareTitle() {
		return liveDetailModle.getTitle();
	}

	/**
	 * Reads liveDetailModle and shareImage, both set in fillUi. The share button becomes visible
	 * only there, and the toolbar action checks for null, so both reach here after a load.
	 */
	protected void handleShare() {
		if (TextUtils.isEmpty(getShareContent())
				|| TextUtils.isEmpty(getShareUrl())) {
			showShortToast(getString(R.string.tip_share_error));
			return;
		}
		new Share(this, getShareTitle(), getShareContent(),
				getShareUrl(), shareImage).show();
	}

	@Click(R.id.shade_layer)
	void clickShadeLayer() {
		toggleToolbarEmoji();
	}

	@Override
	public void onBackPressed() {

		if (mEmojiBaseFragment != null && mEmojiBaseFragment.get() != null
				&& mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
			if (mEmojiBaseFragment.get().onBackPressed())
				return;
			else if (mViewEmojiContaienr.getVisibility() == View.VISIBLE) {
				toggleToolbarEmoji();
				return;
			}
		}

		super.onBackPressed();
	}

}
