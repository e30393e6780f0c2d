/*
 * Lets the user create a live broadcast or edit an existing one. The form holds a title,
 * description, video link, online and offline times, a thumbnail, a long image, an optional goods
 * item, two flags and a set of selected reporters, and all of it is posted as form fields. In edit
 * mode, init keeps the passed live's id, and initView fetches its detail on a background thread.
 * getResult then fills the form on the UI thread, and fillUi starts a second fetch whose reporter
 * list rebuilds the reporter grid. Each picked image is uploaded at once, and only the server id
 * it returns is kept in thumb_id or long_img_id for submit to send later. Background methods pass
 * results back through UiThread methods, and onPost reads the shared fields such as the ids and
 * mSelectReporters from its background thread.
 */
package com.quararen.yum.laigao.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imnjh.imagepicker.SImagePicker;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.GoodsModle;
import com.quararen.yum.laigao.bean.LiveModle;
import com.quararen.yum.laigao.bean.Reporter;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.Upload;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.LiveDetailJson;
import com.quararen.yum.laigao.http.json.ReporterJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.json.UploadJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.FileUtils;
import com.quararen.yum.laigao.utils.ImageLoaderLocal;
import com.quararen.yum.laigao.utils.ImageUtils;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.ReporterUtil;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.wedget.datepicker.CustomDatePicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_add_live)
public class AddLiveActivity extends BaseActivity {
	@ViewById(R.id.et_live_title)
	protected EditText mEtLiveTitle;
	@ViewById(R.id.et_live_video)
	protected EditText mEtLiveVideo;
	@ViewById(R.id.et_live_desc)
	protected EditText mEtLiveDesc;
	@ViewById(R.id.tv_live_goods)
	protected TextView mTvLiveGoods;
	@ViewById(R.id.public_is_open)
	protected CheckBox mCbIsOpen;
	@ViewById(R.id.is_study)
	protected CheckBox mCbIsStudy;
	@ViewById(R.id.iv_clear_live_video)
	protected View mIvClearLiveVideo;
	@ViewById(R.id.iv_clear_live_title)
	protected View mIvClearLiveTitle;
	@ViewById(R.id.upload_thumb)
	protected ImageView mUploadThumb;
    @ViewById(R.id.upload_longimg)
    protected ImageView mUploadLongimg;
	@ViewById(R.id.title)
	protected TextView mTitle;
	@ViewById(R.id.selected_user_layout)
	protected LinearLayout mLvSelectUser;
	@ViewById(R.id.btnPost)
	protected TextView mBtnPost;
	@ViewById(R.id.tv_online_time)
	protected TextView mTvOnlineTime;
	@ViewById(R.id.tv_offline_time)
	protected TextView mTvOfflineTime;
	/**
	 * Each picker is created on the first tap of its time field and then reused, so its lower
	 * bound stays the time captured in init.
	 */
	private CustomDatePicker onlineDatePicker;
	private CustomDatePicker offlineDatePicker;

	/**
	 * Directory on external storage where shrunk copies of large images are written before upload;
	 * getTempFilePath creates it when it is missing.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/longsunlaigao/images/";
	/**
	 * Size argument passed to createImageThumbnail, with quality 100, when a picked image is over
	 * 2 MB.
	 */
	private static final int THUMB_SIZE = 500;
	/**
	 * onActivityResult tells the two image requests apart by these codes, while REQUEST_GOODS goes
	 * to onSelectGoodsResult; user selection uses the literal code 1003.
	 */
	private static final int REQUEST_THUMBIMAGE = 1;
	private static final int REQUEST_LONGIMAGE = 2;
	private static final int REQUEST_GOODS = 3;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Set only in edit mode from the detail response; requestReporters reads its id.
	 */
	private LiveModle liveModle;

	/**
	 * Current time in "yyyy-MM-dd HH:mm" form, taken once at injection. Both pickers use it as
	 * their lower bound and as the start value when the field is empty.
	 */
	private String now;

	/**
	 * Goods selection sent with every post, where zero ids and an empty name mean no goods. The
	 * detail response or the goods picker can set these, and whichever ran last wins.
	 */
	private int shop_id;
	private int goods_id;
	private String goods_name;
	/**
	 * Server ids of uploaded images, which stay zero until an upload succeeds or edit mode loads
	 * existing ones; only these ids are posted, never local paths.
	 */
	private int thumb_id;
	private int long_img_id;

	/**
	 * Id of the live being edited; it is sent as "id" only when isEdit is true.
	 */
	private int liveID;

	private boolean isEdit;

	/**
	 * Reporters shown in the grid and posted as xb_uids. Server and picker results replace the
	 * whole list, and tapping a reporter item removes one entry.
	 */
	private List<Reporter> mSelectReporters;

	/**
	 * Runs before views are bound, so it only sets defaults and reads the intent. Edit mode needs
	 * extras with "isEdit" true and a serializable LiveModle under "liveModle". Only that model's
	 * id is kept, because the full record is fetched again from the server.
	 */
	@AfterInject
	public void init(){
		Date date = new Date();
		// This pattern matches the strings the date pickers take and return.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
		now = sdf.format(date);
		shop_id = 0;
		goods_id = 0;
		goods_name = "";
		thumb_id = 0;
		long_img_id = 0;
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		mSelectReporters = new ArrayList<>();
		if(getIntent().getExtras().getBoolean("isEdit", false)){
			isEdit = true;
			LiveModle passedLiveModle = (LiveModle)getIntent().getExtras().getSerializable("liveModle");
			liveID = passedLiveModle.getId();
		}else{
			isEdit = false;
		}
	}

	@AfterViews
	public void initView(){
		if(isEdit){
			mTitle.setText("编辑直播");
			loadData(liveID);
		}else{
			mTitle.setText("新建直播");
			mCbIsOpen.setChecked(true);
			mCbIsStudy.setChecked(false);
			initReporterLayout();
		}
		mBtnPost.setVisibility(View.VISIBLE);
		mEtLiveTitle.addTextChangedListener(mLiveTitleWatcher);
		mEtLiveVideo.addTextChangedListener(mLiveVideoWatcher);
		// When the user's group id is not 3, checking the box opens the permission dialog, and
		// both of its buttons uncheck the box again. The listener also fires on setChecked calls
		// from code, including the one in fillUi.
		mCbIsStudy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(App.instance().getLoginInfo().getGroupid()!=3){
					if(isChecked){
						handleAuthMessage();
					}
				}

			}
		});
	}

	/**
	 * Shows the clear button only while the title has text; clearing the field hides the button
	 * again.
	 */
	private TextWatcher mLiveTitleWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			mIvClearLiveTitle.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}
	};

	/**
	 * Same rule for the video field and its clear button.
	 */
	private TextWatcher mLiveVideoWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			mIvClearLiveVideo.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}
	};

	/**
	 * When offline it shows a toast, but it still starts the detail request.
	 */
	private void loadData(int live_id){
		if(!hasNetWork()){
			showShortToast(getString(R.string.not_network));
		}
		loadLiveDetailData(live_id);
	}

	/**
	 * Runs off the UI thread. Any exception is printed and swallowed, so the form stays empty and
	 * no message is shown.
	 */
	@Background
	public void loadLiveDetailData(int live_id){
		try {
			String result = HttpUtil.getByHttpClient(this,Url.LIVEDETAIL + "/id/"+live_id);
			getResult(result);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@UiThread
	public void getResult(String result){
		liveModle = LiveDetailJson.instance(this).readJsonLiveModles(result);
		if(liveModle!=null){
			shop_id = liveModle.getShopId();
			goods_id = liveModle.getGoodsId();
			goods_name = liveModle.getGoodsName();
			fillUi();
		}
	}

	/**
	 * Rebuilds the grid from nothing: one empty horizontal row, then one item for each selected
	 * reporter, then the add item, so the add item always comes last.
	 */
	private void initReporterLayout(){
		mLvSelectUser.removeAllViews();
		add_first_inner();
		for(int i=0;i<mSelectReporters.size();i++){
			add_user_item(mSelectReporters.get(i));
		}
		add_user_item(null);
	}

	/**
	 * Both buttons close the dialog and uncheck the study box; the positive button also opens
	 * StudyApplyActivity_.
	 */
	private void handleAuthMessage() {
		final CommonDialog dialog = DialogHelper
				.getPinterestDialogCancelable(this);
		dialog.setMessage(getString(R.string.message_no_permissions));
		dialog.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mCbIsStudy.setChecked(false);
					}
				});

		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openActivity(StudyApplyActivity_.class);
						mCbIsStudy.setChecked(false);
					}
				});
		dialog.show();
	}

	/**
	 * Images are shown from their URLs and their existing ids are kept, so saving without a new
	 * upload sends them again. An empty URL leaves its id at 0.
	 */
	private void fillUi(){
		mEtLiveTitle.setText(liveModle.getTitle());
		mEtLiveDesc.setText(liveModle.getDesc());
		mEtLiveVideo.setText(liveModle.getVideo_url());
		mTvOnlineTime.setText(liveModle.getOnlinetime());
		mTvOfflineTime.setText(liveModle.getOfflinetime());
		if(!StringUtils.isEmpty(liveModle.getThumb())){
			imageLoader.displayImage(liveModle.getThumb(), mUploadThumb, options);
			thumb_id = liveModle.getThumb_id();
		}

		if(!StringUtils.isEmpty(liveModle.getLongImg())){
			imageLoader.displayImage(liveModle.getLongImg(), mUploadLongimg, options);
			long_img_id = liveModle.getLongimg_id();
		}

		if(!StringUtils.isEmpty(liveModle.getGoodsName())){
			mTvLiveGoods.setText(liveModle.getGoodsName());
		}
		// Only the value 1 checks the open box; any other value unchecks it.
		if(liveModle.getIsOpen()== 1){
			mCbIsOpen.setChecked(true);
		}else{
			mCbIsOpen.setChecked(false);
		}
		// Starts before the type box is set. The reporter grid fills later, when the background
		// request finishes.
		requestReporters();
		if(liveModle.getType()== 1){
			mCbIsStudy.setChecked(true);
		}else{
			mCbIsStudy.setChecked(false);
		}
	}

	@Background
	void requestReporters(){
		try {
			String result = HttpUtil.getByHttpClient(this,Url.LIVE_USERLIST + "/live_id/"+liveModle.getId());
			getReportersResult(ReporterJson.instance(this).readJsonReporterModles(result));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@UiThread
	void getReportersResult(List<Reporter> list){
		mSelectReporters = list;
		initReporterLayout();
	}

	@Click(R.id.btnPost)
	public void submit(View v) {
		if (!prepareForPost()) {
			return;
		}
		showWaitDialog(R.string.progress_submit);
		onPost(mEtLiveTitle.getText().toString(),
				mEtLiveDesc.getText().toString(),
				mEtLiveVideo.getText().toString(),
				mTvOnlineTime.getText().toString(),
				mTvOfflineTime.getText().toString(),
				mCbIsStudy.isChecked() ? "1" : "0",
				mCbIsOpen.isChecked() ? "1" : "0");
	}

	@Background
	void onPost(String title, String desc, String video, String onlinetime, String offlinetime, String type, String is_open) {
		try {
			BasicNameValuePair param1 = new BasicNameValuePair("title", title);
			BasicNameValuePair param2 = new BasicNameValuePair("description",
					desc);
			BasicNameValuePair param3 = new BasicNameValuePair("thumb",
					String.valueOf(thumb_id));
			BasicNameValuePair param4 = new BasicNameValuePair("long_img",
					String.valueOf(long_img_id));
			BasicNameValuePair param5 = new BasicNameValuePair("shop_id",
					String.valueOf(shop_id));
			BasicNameValuePair param6 = new BasicNameValuePair("goods_id",
					String.valueOf(goods_id));
			BasicNameValuePair param7 = new BasicNameValuePair("goods_name",
					goods_name);
			BasicNameValuePair param8 = new BasicNameValuePair("type", type);
			BasicNameValuePair param9 = new BasicNameValuePair("is_open",
					is_open);
			// ReporterUtil turns the current selection into a single id string, using the format
			// defined there.
			BasicNameValuePair param10 = new BasicNameValuePair("xb_uids",
					ReporterUtil.getReporterIdsString(mSelectReporters));
			BasicNameValuePair param11 = new BasicNameValuePair("video_url",
					video);
			BasicNameValuePair param12 = new BasicNameValuePair("start_time",
					onlinetime);
			BasicNameValuePair param13 = new BasicNameValuePair("end_time",
					offlinetime);

			String result;
			if (isEdit) {
				BasicNameValuePair param14 = new BasicNameValuePair("id",
						String.valueOf(liveID));
				result = HttpUtil.postByHttpClient(this,
						Url.EDIT_LIVE, param1, param2, param3,
						param4, param5, param6, param7, param8, param9, param10,
						param11, param12, param13, param14);
			} else {
				result = HttpUtil.postByHttpClient(this,
						Url.ADD_LIVE, param1, param2, param3,
						param4, param5, param6, param7, param8, param9, param10,
						param11, param12, param13);
			}
			onPostResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			onPostResult(null);
		}
	}

	@UiThread
	void onPostResult(String result){
		hideWaitDialog();
		if (!StringUtils.isEmpty(result)) {
			try {
				Result res = ResultJson.instance(this)
						.readJsonResultModles(result);
				if (res.OK()) {
					showShortToast(getString(R.string.msg_addlive_success));
					UIHelper.sendBroCastPersonCenter(AddLiveActivity.this,
							1, res);
					UIHelper.sendBroCastUpdataLiveList(AddLiveActivity.this,
							1, res);
					finish();
				} else {
					showShortToast(res.getErrorMessage());
				}
			} catch (Exception e) {
				showShortToast("发生异常");
			}
		} else {
			showShortToast(getString(R.string.msg_addlive_fail));
		}
	}

	/**
	 * Only the network state and a non-empty title are checked, so all other fields may be posted
	 * empty. Text made only of spaces counts as not empty.
	 */
	private boolean prepareForPost() {
		if (!TDevice.hasInternet()) {
			showShortToast(getString(R.string.tip_no_internet));
			return false;
		}

		if (TextUtils.isEmpty(mEtLiveTitle.getText().toString())) {
			showShortToast(getString(R.string.tip_please_input_username));
			mEtLiveTitle.requestFocus();
			return false;
		}
		return true;
	}

	@Click(R.id.iv_clear_live_title)
	void click_clear_title() {
		mEtLiveTitle.getText().clear();
		mEtLiveTitle.requestFocus();
	}

	@Click(R.id.iv_clear_live_video)
	void click_clear_video() {
		mEtLiveVideo.getText().clear();
		mEtLiveVideo.requestFocus();
	}

	@Click(R.id.upload_thumb)
	void click_upload_thumb() {
		pickThumbImage();
	}

	/**
	 * Picker for a single image, with the camera allowed; the chosen path comes back in
	 * onActivityResult under REQUEST_THUMBIMAGE.
	 */
	private void pickThumbImage(){
		SImagePicker.from(this).maxCount(1).rowCount(3).showCamera(true).pickMode(SImagePicker.MODE_IMAGE).forResult(REQUEST_THUMBIMAGE);
	}

    @Click(R.id.upload_longimg)
    void click_upload_longimg() {
		pickLongImage();
    }

	private void pickLongImage(){
		SImagePicker.from(this).maxCount(1).rowCount(3).showCamera(true).pickMode(SImagePicker.MODE_IMAGE).forResult(REQUEST_LONGIMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_THUMBIMAGE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> mSelectImgs = data
						.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
				data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
				if (mSelectImgs.size() > 0) {
					String imagePath = mSelectImgs.get(0);
					if (!StringUtils.isEmpty(imagePath)) {
						// The local file is shown as a preview before the upload finishes. If the
						// upload fails, the preview stays while the id keeps its old value.
						ImageLoaderLocal.getInstance(3, ImageLoaderLocal.Type.LIFO)
								.loadImage(imagePath, mUploadThumb);
						uploadImg(imagePath,0);
					} else {
						showShortToast("图片不存在");
					}
				}
			}
		} else if (requestCode == REQUEST_LONGIMAGE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> mSelectImgs = data
						.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
				data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
				if (mSelectImgs.size() > 0) {
					String imagePath = mSelectImgs.get(0);
					if (!StringUtils.isEmpty(imagePath)) {
						ImageLoaderLocal.getInstance(3, ImageLoaderLocal.Type.LIFO)
								.loadImage(imagePath, mUploadLongimg);
						uploadImg(imagePath,1);
					} else {
						showShortToast("图片不存在");
					}
				}
			}
		}
	}

	/**
	 * Index 0 stores the returned id in thumb_id, and any positive index stores it in long_img_id.
	 * A file over 2*1024*1024 = 2,097,152 bytes is first rewritten to a temporary path and that
	 * copy is uploaded; smaller files are uploaded as they are. The wait dialog is hidden on every
	 * path, either here or in onUploadResult.
	 */
	private void uploadImg(String imgPath,int index){
		super.setDialogVisible();
		showWaitDialog(R.string.progress_upload);
		File imgFile = new File(imgPath);
		Log.i("uploadThumb","准备上传"+imgPath);
		if (!StringUtils.isEmpty(imgPath) && imgFile.exists()) {
			// Images larger than 2 MB are shrunk to a thumbnail before upload
			if(FileUtils.getFileSize(imgPath)>2*1024*1024){
				String thumbfilePath = getTempFilePath(imgPath);
				if (thumbfilePath == null) {
					hideWaitDialog();
					return;
				}
				Log.i("uploadThumb", thumbfilePath);
				try {
					ImageUtils.createImageThumbnail(getApplicationContext(), imgPath, thumbfilePath, THUMB_SIZE, 100);
					File thumbFile = new File(thumbfilePath);
					Map<String, File> files = new HashMap<>();
					files.put("file", thumbFile);
					onUpload(files,index);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed thumbnail is reported as a null result straight away on the UI
					// thread, which shows the upload failure toast.
					onUploadResult(null,index);
				}
			}else{
				Map<String, File> files = new HashMap<>();
				files.put("file", imgFile);
				onUpload(files,index);
			}
		} else {
			showShortToast("图片不存在");
			hideWaitDialog();
		}
	}

	@Background
	void onUpload(Map<String, File> files,int index){
		try {
			String result = HttpUtil.uploadByHttpClient(this.getApplicationContext(), Url.UPLOADIMG_URL,files);
			onUploadResult(result,index);
		}catch (Exception e){
			e.printStackTrace();
			onUploadResult(null,index);
		}
	}

	@UiThread
	void onUploadResult(String result,int index){
		hideWaitDialog();
		if (!StringUtils.isEmpty(result)) {
			Upload upload = UploadJson.instance(this.getApplicationContext())
					.readJsonUploadModles(result);
			Result res = upload.getValidate();
			if (res.OK()) {
				if(index>0){
					long_img_id = upload.getId();
				}else{
					thumb_id = upload.getId();
				}
				showShortToast(getString(R.string.msg_upload_success));
			} else {
				showShortToast(res.getErrorMessage());
			}
		} else {
			showShortToast(getString(R.string.msg_upload_fail));
		}
	}

	/**
	 * Builds a path in FILE_SAVEPATH named "longsun_thumb_", then a timestamp to the second, then
	 * the source's extension, with "jpg" when the extension is empty. For example "a.png" gives
	 * longsun_thumb_<yyyyMMddHHmmss>.png. When storage is not mounted it shows a toast and returns
	 * null, and the caller then hides the wait dialog.
	 */
	private String getTempFilePath(String thePath) {
		String filePath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String date = dateFormat.format(new Date());
			String ext = FileUtils.getFileFormat(thePath);
			if (StringUtils.isEmpty(ext)) {
				ext = "jpg";
			}
			String thumbFileName = "longsun_thumb_" + date + "."
					+ ext;
			filePath = FILE_SAVEPATH + thumbFileName;
		} else {
			showShortToast("无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
		return filePath;
	}

	@Click(R.id.tv_live_goods)
	void toSelectGoods(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromAddLive",true);
		openActivity(MyStoresActivity_.class,bundle,REQUEST_GOODS);
	}

	@OnActivityResult(REQUEST_GOODS)
	void onSelectGoodsResult(int resultCode,Intent data){
		if(data!=null){
			GoodsModle goodsModle = (GoodsModle) data.getSerializableExtra("goods");
			if(goodsModle!=null){
				shop_id = goodsModle.getShopId();
				goods_id = goodsModle.getGoodsId();
				goods_name = goodsModle.getGoodsname();
				mTvLiveGoods.setText(goodsModle.getGoodsname());
			}
		}
	}

	/**
	 * Passes the current selection so the search screen starts from it, with multiple selection
	 * on. The list is cast to Serializable, so it must be a serializable List.
	 */
	private void toSelectUser() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromSelect",true);
		bundle.putBoolean("multSelect",true);
		bundle.putSerializable("mSelectReporters",(Serializable)mSelectReporters);
		openActivity(SearchUserActivity_.class, bundle,1003);
	}

	@OnActivityResult(1003)
	void onSelectUserResult(int resultCode,Intent data){
		if(data!=null){
			mSelectReporters = (List<Reporter>)data.getSerializableExtra("selectUsers");
			initReporterLayout();
		}
	}


	/**
	 * Adds the first horizontal row only when the container is empty. initReporterLayout clears
	 * the container first, so it always adds the row there.
	 */
	public void add_first_inner() {
		if(mLvSelectUser.getChildCount()==0) {
			LinearLayout innerLayoutFirst = new LinearLayout(this.getApplicationContext());
			innerLayoutFirst.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			innerLayoutFirst.setOrientation(LinearLayout.HORIZONTAL);
			mLvSelectUser.addView(innerLayoutFirst, 0);
		}
	}

	@SuppressLint("NewApi")
	public void add_user_item(Reporter reporter) {
		final View userItemView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.item_select_user, null);
		ImageView ivIcon = (ImageView)userItemView.findViewById(R.id.iv_icon);
		TextView tvName = (TextView)userItemView.findViewById(R.id.tv_name);
		if(reporter!=null){
			// A missing face URL, or one ending in "default.png", falls back to the launcher icon.
			if(StringUtils.isEmpty(reporter.getFace())||reporter.getFace().endsWith("default.png")){
				ivIcon.setImageResource(R.drawable.ic_launcher);
			}else{
				ImageLoader.getInstance().displayImage(reporter.getFace(),ivIcon);
			}
			// Status labels appear only in edit mode: statuses 0 and 2 each show a visible label,
			// and any other status hides it.
			if(isEdit){
				TextView tvStatus = (TextView)userItemView.findViewById(R.id.tv_status);
				if(reporter.getStatus()==0){
					tvStatus.setText("待同意");
					tvStatus.setVisibility(View.VISIBLE);
				}else if(reporter.getStatus()==2){
					tvStatus.setText("不同意");
					tvStatus.setVisibility(View.VISIBLE);
				}else{
					tvStatus.setVisibility(View.GONE);
				}
			}
			tvName.setText(reporter.getUsername());
			userItemView.measure(0, 0);
			userItemView.setTag(reporter);
			userItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ViewGroup)userItemView.getParent()).removeView(userItemView);
					mSelectReporters = ReporterUtil.deleteSelectReporter(mSelectReporters,((Reporter)userItemView.getTag()).getUid());
				}
			});
		}else{
			ivIcon.setBackground(getResources().getDrawable(R.drawable.search_filter_add_icon));
			tvName.setText("添加人员");
			userItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSelectUser();
				}
			});
		}
		// Items go into the last row. A row that already holds 7 children takes no more, and the
		// item starts a new row at the end. For example, items 1 to 7 fill row one and item 8
		// starts row two.
		int topChildCount = mLvSelectUser.getChildCount();
		LinearLayout innerLayoutCur = (LinearLayout) mLvSelectUser.getChildAt(topChildCount - 1);
		innerLayoutCur.measure(0, 0);
		// Start a new row once the current row holds more than six items
		if (innerLayoutCur.getChildCount() > 6) {
			LinearLayout innerLayoutNew = new LinearLayout(this.getApplicationContext());
			LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			innerLayoutNew.setLayoutParams(innerLayoutParams);
			innerLayoutNew.setOrientation(LinearLayout.HORIZONTAL);
			innerLayoutNew.addView(userItemView);
			mLvSelectUser.addView(innerLayoutNew, topChildCount);
		} else {
			innerLayoutCur.addView(userItemView);
		}
	}

	@Click(R.id.tv_online_time)
	void select_online_time(){
		initOnlineDatePicker();
		if(!StringUtils.isEmpty(mTvOnlineTime.getText().toString())){
			onlineDatePicker.show(mTvOnlineTime.getText().toString());
		}else{
			onlineDatePicker.show(now);
		}
	}

	/**
	 * Bounds are now and the fixed end string "2030-01-01 00:00". The chosen string is written
	 * straight into the field and later posted as start_time.
	 */
	private void initOnlineDatePicker() {
		if(onlineDatePicker==null) {
			onlineDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
				@Override
				public void handle(String time) {
					mTvOnlineTime.setText(time);
				}
			}, now, "2030-01-01 00:00");
			onlineDatePicker.showSpecificTime(true);
			onlineDatePicker.setIsLoop(false);
		}
	}

	@Click(R.id.tv_offline_time)
	void select_offline_time(){
		initOfflineDatePicker();
		if(!StringUtils.isEmpty(mTvOfflineTime.getText().toString())){
			offlineDatePicker.show(mTvOfflineTime.getText().toString());
		}else{
			offlineDatePicker.show(now);
		}
	}

	/**
	 * Same bounds as the online picker; the chosen string is later posted as end_time.
	 */
	private void initOfflineDatePicker() {
		if(offlineDatePicker==null) {
			offlineDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
				@Override
				public void handle(String time) {
					mTvOfflineTime.setText(time);
				}
			}, now, "2030-01-01 00:00");
			offlineDatePicker.showSpecificTime(true);
			offlineDatePicker.setIsLoop(false);
		}
	}
}
