/*
 * Stacks a VideoView, a cover image, a title bar and a play button in one frame, in drawing order;
 * later children are drawn on top, so showing the cover hides the video. setUp loads a new source
 * and resets the view to the cover. Taps on the frame or the button then toggle between play and
 * pause, and completion brings the cover back. mUrl is the only playback state kept here; the rest
 * is read from the VideoView.
 */
package com.quararen.yum.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quararen.yum.laigao.utils.Options;

/**
 * 视频播放控件: 显示封面, 标题和播放按钮; 点击播放, 播放中点击暂停, 播完回到封面
 */
public class VideoPlayer extends FrameLayout implements View.OnClickListener {
    private final VideoView mVideoView;
    private final ImageView mCover;
    private final TextView mTitle;
    private final TextView mPlayButton;
    private String mUrl;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setBackgroundColor(0x80000000);
        mTitle.setPadding(16, 8, 16, 8);
        mTitle.setSingleLine(true);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mPlayButton = new TextView(context);
        mPlayButton.setText("播放");
        mPlayButton.setTextColor(Color.WHITE);
        mPlayButton.setTextSize(18);
        mPlayButton.setBackgroundColor(0xCC2196F3);
        mPlayButton.setPadding(32, 16, 32, 16);
        addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mPlayButton.setOnClickListener(this);
        // The button and the frame share onClick, so a tap on either toggles playback.
        setOnClickListener(this);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showCover();
            }
        });
    }

    /**
     * @param autoPlay true 时立即开始播放
     */
    public void setUp(String videoUrl, String coverImageUrl, String title, boolean autoPlay) {
        // Any current playback is stopped before the new source is taken.
        mVideoView.stopPlayback();
        mUrl = videoUrl;
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        // The old cover is cleared first so it does not show while the new one loads, or at all
        // when no cover is given.
        mCover.setImageDrawable(null);
        if (!TextUtils.isEmpty(coverImageUrl)) {
            ImageLoader.getInstance().displayImage(coverImageUrl, mCover, Options.getListOptions());
        }
        showCover();
        if (autoPlay) {
            play();
        }
    }

    @Override
    public void onClick(View v) {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            // Only the button comes back on pause; the cover stays hidden so the paused frame is
            // seen.
            mPlayButton.setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(mUrl)) {
            play();
        }
    }

    private void play() {
        mCover.setVisibility(GONE);
        mPlayButton.setVisibility(GONE);
        // A position above zero means a paused video, so it resumes without reloading; otherwise
        // the path is set, which starts it from the beginning.
        if (mVideoView.getCurrentPosition() <= 0) {
            mVideoView.setVideoPath(mUrl);
        }
        mVideoView.start();
    }

    private void showCover() {
        mCover.setVisibility(VISIBLE);
        mPlayButton.setVisibility(VISIBLE);
    }
}
