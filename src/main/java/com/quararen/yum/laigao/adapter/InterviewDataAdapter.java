/*
 * Binds interview entries, held as InterviewDataModle objects in the base adapter's _data list,
 * into list rows that use a left or a right layout chosen by each entry's user type. getRealView
 * inflates or reuses a row, keeps its child views in a ViewHolder stored as the view's tag, and
 * hands it to setData. setData fills the avatar, name, time, text, images, voice clip, video,
 * location and the delete and edit buttons. Image taps open a preview screen and voice taps play
 * through MediaManager. Permission checks, delete and edit go through the shared
 * InterviewFragment.instance, so that field must be set before any row is bound.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.activity.AddInterviewDataActivity_;
import com.quararen.yum.laigao.activity.image.ImagePreviewActivity_;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.InterviewDataModle;
import com.quararen.yum.laigao.fragment.InterviewFragment;
import com.quararen.yum.laigao.ui.text.TweetTextView;
import com.quararen.yum.laigao.utils.DateUtil;
import com.quararen.yum.laigao.utils.IntentUtils;
import com.quararen.yum.laigao.utils.MediaManager;
import com.quararen.yum.laigao.utils.Options;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.Utils;
import com.quararen.yum.laigao.view.AvatarView;
import com.quararen.yum.videoplayer.VideoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.androidannotations.annotations.EBean;

/**
 * Annotated for AndroidAnnotations, which pairs it with the InterviewDataAdapter_ subclass and its
 * getInstance_ factory.
 */
@EBean
public class InterviewDataAdapter extends ListBaseAdapter {
	/**
	 * Intent extra keys read by the image preview screen: the full array of paths and the index of
	 * the tapped image.
	 */
	public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";
	private static final String BUNDLE_KEY_INDEX = "bundle_key_index";
	/**
	 * Shared Universal Image Loader singleton; options holds the list display settings from
	 * Options.getListOptions, used for every image.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private DisplayImageOptions options;

	/**
	 * Keeps the context used to build image views and to launch the edit screen.
	 */
	public InterviewDataAdapter(Context context) {
		this.context = context;
		options = Options.getListOptions();
	}

	@Override
	public int getItemViewType(int position) {
		// Defaults to 1 (the left layout) when the entry is null or when the lookup or cast
		// throws, for example for a position past the end of _data; 1 and 2 are the only values
		// getRealView binds.
		int res = 1;
		try {
			InterviewDataModle mTempData = (InterviewDataModle) _data.get(position);
			if (mTempData != null) {
				res = mTempData.getUserType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 设置View类型改变的总数
	@Override
	public int getViewTypeCount() {
		// ListView recycles rows separately for each type, so a reused view's tag always belongs
		// to a row of the same layout.
		return 3;
	}

	@Override
	protected boolean loadMoreHasBg() {
		return false;
	}

	/**
	 * Caches one row's child views so rebinding skips findViewById; both layouts use the same ids,
	 * so one holder type serves both.
	 */
	class ViewHolder {
		TextView nameItem;
		TextView timeItem;
		AvatarView avatarItem;
		TweetTextView contentItem;
		LinearLayout mImageLayout;
		RelativeLayout mRecoderLayout;
		TextView mRecorderTime;
		View mRecordAnim;

		RelativeLayout mVideoPreview;
		VideoPlayer mVideoPlayer;
		TextView mTvPostion;
		ImageView mBtnDel, mBtnEdit;
	}

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		// Stays null for any type other than 1 or 2; then nothing is bound and convertView is
		// returned as it was passed in.
		ViewHolder viewHolder = null;
		final InterviewDataModle interviewDataModle = (InterviewDataModle) _data.get(position);

		int Type = getItemViewType(position);
		// A view with a tag was built here before, so its holder is reused instead of inflating
		// again.
		if (convertView != null && convertView.getTag() != null) {
			// 有缓存的话，直接拿来使用
			switch (Type) {
			case 1: // 左
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case 2: // 右
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		} else {
			// 没有可复用的视图时按类型新建
			switch (Type) {
			case 1: // 左
				// Inflated with a null parent, so the layout params on the XML root are not
				// applied.
				convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_livedata, null);
				viewHolder = new ViewHolder();
				viewHolder.avatarItem = (AvatarView) convertView.findViewById(R.id.iv_avatar);
				viewHolder.nameItem = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.timeItem = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.contentItem = (TweetTextView) convertView.findViewById(R.id.tv_content);
				// 图片
				viewHolder.mImageLayout = (LinearLayout) convertView.findViewById(R.id.images_layout);
				// 录音
				viewHolder.mRecoderLayout = (RelativeLayout) convertView.findViewById(R.id.recorder_anim_layout);
				viewHolder.mRecordAnim = convertView.findViewById(R.id.id_recorder_anim);
				viewHolder.mRecorderTime = (TextView) convertView.findViewById(R.id.recorder_time);
				// 视频
				viewHolder.mVideoPreview = (RelativeLayout) convertView.findViewById(R.id.video_preview);
				viewHolder.mVideoPlayer = (VideoPlayer) convertView.findViewById(R.id.videoplayer);
				viewHolder.mTvPostion = (TextView) convertView.findViewById(R.id.tv_position);
				
				viewHolder.mBtnDel = (ImageView) convertView.findViewById(R.id.btn_del);
				viewHolder.mBtnEdit = (ImageView) convertView.findViewById(R.id.btn_edit);
				// The holder is stored on the view's tag so later calls can get it back.
				convertView.setTag(viewHolder);
				break;
			case 2: // 右
				// Right-hand layout, with the same view ids as the left one.
				convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_livedata_right, null);
				viewHolder = new ViewHolder();
				// 头像
				viewHolder.avatarItem = (AvatarView) convertView.findViewById(R.id.iv_avatar);
				// 昵称
				viewHolder.nameItem = (TextView) convertView.findViewById(R.id.tv_name);
				// 时间
				viewHolder.timeItem = (TextView) convertView.findViewById(R.id.tv_time);
				// 文字内容
				viewHolder.contentItem = (TweetTextView) convertView.findViewById(R.id.tv_content);
				// 图片
				viewHolder.mImageLayout = (LinearLayout) convertView.findViewById(R.id.images_layout);
				// 录音
				viewHolder.mRecoderLayout = (RelativeLayout) convertView.findViewById(R.id.recorder_anim_layout);
				viewHolder.mRecordAnim = convertView.findViewById(R.id.id_recorder_anim);
				viewHolder.mRecorderTime = (TextView) convertView.findViewById(R.id.recorder_time);
				// 视频
				viewHolder.mVideoPreview = (RelativeLayout) convertView.findViewById(R.id.video_preview);
				viewHolder.mVideoPlayer = (VideoPlayer) convertView.findViewById(R.id.videoplayer);
				viewHolder.mTvPostion = (TextView) convertView.findViewById(R.id.tv_position);
				
				viewHolder.mBtnDel = (ImageView) convertView.findViewById(R.id.btn_del);
				viewHolder.mBtnEdit = (ImageView) convertView.findViewById(R.id.btn_edit);
				
				convertView.setTag(viewHolder);
				break;
			default:
				break;
			}
		}

		// 内容、头像、昵称
		switch (Type) {
		// Both layouts bind the same way; only the XML arrangement differs.
		case 1:
			setData(viewHolder,interviewDataModle);
			break;
		case 2:
			setData(viewHolder,interviewDataModle);
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Sets or hides every section on each call, because a recycled row still shows whatever the
	 * previous entry put there.
	 */
	private void setData(final ViewHolder viewHolder, final InterviewDataModle interviewDataModle) {
		// Only an empty portrait string falls back to the default avatar.
		if (!"".equals(interviewDataModle.getPortrait())) {
			viewHolder.avatarItem.setAvatarUrl(interviewDataModle.getPortrait());
		} else {
			viewHolder.avatarItem.setImageResource(R.drawable.ic_default_avatar);
		}

		viewHolder.nameItem.setText(interviewDataModle.getUsername());
		// getDatetime holds seconds since the epoch, which are multiplied into milliseconds (for
		// example "60" becomes 60000 ms), formatted, and then turned into relative-time text by
		// friendly_time.
		String time = DateUtil.dateToString(new Date(StringUtils.toLong(interviewDataModle.getDatetime()) * 1000L), "");
		viewHolder.timeItem.setText(StringUtils.friendly_time(time));

		if (!StringUtils.isEmpty(interviewDataModle.getContent())) {
			viewHolder.contentItem.setText(interviewDataModle.getContent());
			viewHolder.contentItem.setVisibility(View.VISIBLE);
		} else {
			viewHolder.contentItem.setVisibility(View.GONE);
		}

		/*
		 * 图片
		 */
		viewHolder.mImageLayout.removeAllViews();
		// The layout has just been cleared, so a recycled row never keeps its previous entry's
		// images; it is rebuilt with one ImageView per image.
		if (interviewDataModle.getImgList().size() > 0) {
			viewHolder.mImageLayout.setVisibility(View.VISIBLE);
			// All paths are gathered first so that every click listener can give the preview
			// screen the whole set; with three images, tapping the second sends index 1.
			final String[] imagePaths = new String[interviewDataModle.getImgList().size()];
			for (int j = 0; j < interviewDataModle.getImgList().size(); j++) {
				imagePaths[j] = interviewDataModle.getImgList().get(j).getPath();
			}
			for (int i = 0; i < interviewDataModle.getImgList().size(); i++) {
				// Copied into a final local so that each listener captures its own position.
				final int index = i;
				ImageView imageView = new ImageView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				imageView.setLayoutParams(params);
				// Caps each image at 300dp, converted to pixels for the screen density.
				imageView.setMaxHeight(Utils.dip2px(context, 300.0F));
				imageView.setMaxWidth(Utils.dip2px(context, 300.0F));
				// Each image after the first gets LinearLayout params with a 10px top margin,
				// which spaces it from the image above.
				if (i > 0) {
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(imageView.getLayoutParams());
					lParams.setMargins(0, 10, 0, 0);
					imageView.setLayoutParams(lParams);
				}
				// Loads the image asynchronously into the new view with the shared list options.
				imageLoader.displayImage(interviewDataModle.getImgList().get(i).getPath(), imageView, options);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), ImagePreviewActivity_.class);
						intent.putExtra(BUNDLE_KEY_IMAGES, imagePaths);
						intent.putExtra(BUNDLE_KEY_INDEX, index);
						IntentUtils.startPreviewActivity(v.getContext(), intent, 0);
					}
				});
				viewHolder.mImageLayout.addView(imageView);
			}
		} else {
			viewHolder.mImageLayout.setVisibility(View.GONE);
		}

		/*
		 * 录音
		 */
		if (!"".equals(interviewDataModle.getSound_path())) {
			// An empty sound path hides the voice section; otherwise the clip length is shown with
			// a trailing double quote, so a length of 12 displays as 12".
			viewHolder.mRecoderLayout.setVisibility(View.VISIBLE);
			viewHolder.mRecorderTime.setText(interviewDataModle.getSound_length() + "\"");
			viewHolder.mRecoderLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps in the play drawable, which must be an AnimationDrawable for the cast
					// below, and starts it; the completion callback puts the adj drawable back
					// when playback ends.
					viewHolder.mRecordAnim.setBackgroundResource(R.drawable.play);
					// 获取动画的Drawable
					AnimationDrawable drawable = (AnimationDrawable) viewHolder.mRecordAnim.getBackground();
					drawable.start();
					Log.i("echodir", interviewDataModle.getSound_path());
					MediaManager.playSound(interviewDataModle.getSound_path(), new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							viewHolder.mRecordAnim.setBackgroundResource(R.drawable.adj);
						}
					});
				}
			});
		} else {
			viewHolder.mRecoderLayout.setVisibility(View.GONE);
		}

		/*
		 * 视频
		 */
		if (!"".equals(interviewDataModle.getVideo_path())) {
			viewHolder.mVideoPreview.setVisibility(View.VISIBLE);
			// Gives the player the video path and cover, with an empty title.
			viewHolder.mVideoPlayer.setUp(interviewDataModle.getVideo_path(), interviewDataModle.getViedeo_cover(), "", false);
		} else {
			viewHolder.mVideoPreview.setVisibility(View.GONE);
		}

		// 位置
		if (!StringUtils.isEmpty(interviewDataModle.getPosition())) {
			viewHolder.mTvPostion.setVisibility(View.VISIBLE);
			viewHolder.mTvPostion.setText(interviewDataModle.getPosition());
		} else {
			viewHolder.mTvPostion.setVisibility(View.GONE);
		}

		// 权限控制
		if (InterviewFragment.instance.has_permissions(interviewDataModle)) {
			// InterviewFragment.instance decides for each entry whether delete and edit are shown;
			// otherwise both buttons are hidden, so a recycled row loses them.
			viewHolder.mBtnDel.setVisibility(View.VISIBLE);
			viewHolder.mBtnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion is handled entirely by the fragment.
					InterviewFragment.instance.handleDeleteMessage(interviewDataModle);
				}
			});
			viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
			viewHolder.mBtnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the edit screen: the entry goes as a Parcelable inside a bundle under
					// interviewData, together with its interview id and isEdit set to true.
					Intent intent = new Intent(context, AddInterviewDataActivity_.class);
					Bundle b = new Bundle();
					b.putParcelable("interviewDataModle", interviewDataModle);
					intent.putExtra("interviewData", b);
					intent.putExtra("interview_id", interviewDataModle.getInterviewId());
					intent.putExtra("isEdit", true);
					context.startActivity(intent);
				}
			});
		} else {
			viewHolder.mBtnDel.setVisibility(View.GONE);
			viewHolder.mBtnEdit.setVisibility(View.GONE);
		}
	}
}
