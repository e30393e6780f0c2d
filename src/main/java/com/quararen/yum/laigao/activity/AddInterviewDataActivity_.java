/*
 * Binds the views of the layout `activity_add_livedata` into the fields of
 * `AddInterviewDataActivity` and sends their clicks to the parent's methods, using the
 * AndroidAnnotations view-change callbacks. `onCreate` makes this instance's notifier current
 * while `init_` registers the activity and calls `init()`, then restores the previous notifier
 * before `setContentView` inflates the layout. Each `setContentView` override then fires
 * `notifyViewChanged`, which runs `onViewChanged` to look up views, attach listeners and finally
 * call `initView()`. `onActivityResult` routes request codes 1000 to 1002 to the parent's result
 * handlers, and `IntentBuilder_` chooses how to launch the screen.
 */
package com.quararen.yum.laigao.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.emoji.EmojiEditText;
import com.quararen.yum.laigao.view.audiorecord.AudioRecordButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddInterviewDataActivity_
		extends AddInterviewDataActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * Notifier owned by this instance; `onCreate` makes it current so the registration done in
	 * `init_` lands here rather than on another notifier.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// `replaceNotifier` returns the notifier that was current, so it can be put back once
		// `super.onCreate` has run and registration is limited to this setup.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// `init()` runs before `super.onCreate` and before any layout exists, so every view field
		// is still null at that point.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout is set only after the notifier is restored; the `setContentView(int)`
		// override then triggers `onViewChanged`, so view fields stay null until this call.
		setContentView(R.layout.activity_add_livedata);
	}

	private void init_(Bundle savedInstanceState) {
		// Registration goes to whichever notifier is current, which `onCreate` has just made this
		// instance's own.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		init();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// All three `setContentView` variants notify, so view binding happens whichever overload
		// is called; setting content again binds the views and listeners again.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	/**
	 * Static entry points for the launch intent; the `Fragment` variants let `startForResult`
	 * deliver the result to that fragment instead of an activity.
	 */
	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A lookup returns null when the layout lacks that id; the field is assigned as is, and
		// only the click wiring below checks for null.
		mTitle = (TextView) hasViews.findViewById(R.id.title);
		mEtContent = (EmojiEditText) hasViews.findViewById(R.id.et_content);
		mBtnPost = (TextView) hasViews.findViewById(R.id.btnPost);
		mLvSelectImage = (LinearLayout) hasViews.findViewById(R.id.uploaded_img_layout);
		mRecordButton = (AudioRecordButton) hasViews.findViewById(R.id.recordButton);
		mRecordLayout = (RelativeLayout) hasViews.findViewById(R.id.recorder_layout);
		mRecordAnim = (View) hasViews.findViewById(R.id.id_recorder_anim);
		mRecorderTime = (TextView) hasViews.findViewById(R.id.recorder_time);
		mRecoderDelete = (ImageButton) hasViews.findViewById(R.id.recorder_delete);
		mBotInsertSound = (ImageView) hasViews.findViewById(R.id.bot_insert_sound);
		mOtherLayout = (LinearLayout) hasViews.findViewById(R.id.other_layout);
		mTvClear = (TextView) hasViews.findViewById(R.id.tv_clear);
		mVideoLayout = (RelativeLayout) hasViews.findViewById(R.id.video_layout);
		mVideoPreview = (RelativeLayout) hasViews.findViewById(R.id.video_preview);
		mVideoCover = (ImageView) hasViews.findViewById(R.id.video_cover);
		mVideoDelete = (ImageButton) hasViews.findViewById(R.id.video_delete);
		mPostion = (TextView) hasViews.findViewById(R.id.my_position);
		// These three views are needed only for their click handlers, so they stay local rather
		// than becoming fields.
		View view_voice_in = hasViews.findViewById(R.id.voice_in);
		View view_bot_insert_image = hasViews.findViewById(R.id.bot_insert_image);
		View view_bot_insert_video = hasViews.findViewById(R.id.bot_insert_video);
		if (view_voice_in!= null) {
			view_voice_in.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddInterviewDataActivity_.this.recognize();
				}
			});
		}
		if (mTvClear!= null) {
			mTvClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddInterviewDataActivity_.this.click_clear();
				}
			});
		}
		if (mRecoderDelete!= null) {
			mRecoderDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddInterviewDataActivity_.this.click_del_recorder();
				}
			});
		}
		if (mBtnPost!= null) {
			mBtnPost.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddInterviewDataActivity_.this.submit();
				}
			});
		}
		if (mBotInsertSound!= null) {
			mBotInsertSound.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddInterviewDataActivity_.this.click_insert_sound();
				}
			});
		}
		if (view_bot_insert_image!= null) {
			view_bot_insert_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddInterviewDataActivity_.this.click_insert_image();
				}
			});
		}
		if (view_bot_insert_video!= null) {
			view_bot_insert_video.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddInterviewDataActivity_.this.click_insert_video();
				}
			});
		}
		if (mVideoDelete!= null) {
			mVideoDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddInterviewDataActivity_.this.click_del_video();
				}
			});
		}
		if (mPostion!= null) {
			mPostion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AddInterviewDataActivity_.this.setPosition();
				}
			});
		}
		// `initView` runs last, so it sees every field assigned and every listener attached.
		initView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parent is called first, then the request code picks the handler; for example a
		// result for 1001 goes to `onSelectVideoResult`, and unknown codes do nothing.
		switch (requestCode) {
		case 1000:
			onResult( resultCode,data);
			break;

		case 1001:
			onSelectVideoResult( resultCode,data);
			break;

		case 1002:
			onVideoResult( resultCode,data);
			break;

		default:
			break;
		}
	}

	/**
	 * Only one fragment field is set, and which constructor ran decides the route `startForResult`
	 * takes.
	 */
	public static class IntentBuilder_
			extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragment_;
		private android.support.v4.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, AddInterviewDataActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), AddInterviewDataActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), AddInterviewDataActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Preference order is support fragment, then platform fragment, then context; below
			// Jelly Bean the platform fragment call drops `lastOptions` because that overload is
			// not available there.
			if (fragmentSupport_!= null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (fragment_!= null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						fragment_.startActivityForResult(intent, requestCode, lastOptions);
					} else {
						fragment_.startActivityForResult(intent, requestCode);
					}
				} else {
					// A context that is not an `Activity` cannot receive a result, so it falls
					// back to `startActivity` and the request code is ignored.
					if (context instanceof Activity) {
						Activity activity = ((Activity) context);
						ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							context.startActivity(intent, lastOptions);
						} else {
							context.startActivity(intent);
						}
					}
				}
			}
			return new PostActivityStarter(context);
		}

	}

}
