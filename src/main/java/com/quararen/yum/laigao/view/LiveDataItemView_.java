/*
 * Turns LiveDataItemView into a working view. build() creates the instance and calls
 * onFinishInflate by hand, which inflates item_livedata into the view and then, through the
 * notifier, calls onViewChanged to fill every @ViewById field. The constructor must run first so
 * this view is registered on its own notifier, and inflation must happen before any setData call.
 * Until then the bound fields are null.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.ui.text.TweetTextView;
import com.quararen.yum.videoplayer.VideoPlayer;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveDataItemView_ extends LiveDataItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LiveDataItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The usual way to get a ready row: a view made with the bare constructor is never inflated or
     * bound until onFinishInflate is called.
     */
    public static LiveDataItemView build(Context context) {
        LiveDataItemView_ instance = new LiveDataItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag limits inflation and field binding to a single run, even when onFinishInflate
        // is called by both build() and the framework, so the layout is never added to this view
        // twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_livedata, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in as the current one just long enough to register the view
        // as its listener, then puts the previous notifier back so other views being built are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up each child by id in the newly inflated layout and casts it to the field's type;
        // a layout missing an id leaves that field null.
        avatarItem = (AvatarView) hasViews.findViewById(R.id.iv_avatar);
        nameItem = (TextView) hasViews.findViewById(R.id.tv_name);
        timeItem = (TextView) hasViews.findViewById(R.id.tv_time);
        contentItem = (TweetTextView) hasViews.findViewById(R.id.tv_content);
        mImageLayout = (LinearLayout) hasViews.findViewById(R.id.images_layout);
        mRecoderLayout = (RelativeLayout) hasViews.findViewById(R.id.recorder_anim_layout);
        mRecordAnim = hasViews.findViewById(R.id.id_recorder_anim);
        mRecorderTime = (TextView) hasViews.findViewById(R.id.recorder_time);
        mVideoPreview = (RelativeLayout) hasViews.findViewById(R.id.video_preview);
        mVideoPlayer = (VideoPlayer) hasViews.findViewById(R.id.videoplayer);
        mTvPostion = (TextView) hasViews.findViewById(R.id.tv_position);
        mBtnDel = (ImageView) hasViews.findViewById(R.id.btn_del);
        mBtnEdit = (ImageView) hasViews.findViewById(R.id.btn_edit);
    }

}
