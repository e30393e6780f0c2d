/*
 * Shows a title and plays one video. AndroidAnnotations runs init after injection, so both extras
 * are read before initView uses them. initView sets the title, attaches playback controls and an
 * error handler, then starts playback. Leaving the screen pauses playback, and the back button
 * closes it.
 */
package com.quararen.yum.laigao.activity;

import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.quararen.yum.laigao.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Plays the video in the "playUrl" extra (a local file or a URL) under the "filename" extra.
 */
@EActivity(R.layout.activity_video_play)
public class VideoPlayActivity extends BaseActivity {
    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.video_view)
    protected VideoView mVideoView;

    private String playUrl;
    private String filename;

    @AfterInject
    public void init() {
        playUrl = getIntent().getStringExtra("playUrl");
        filename = getIntent().getStringExtra("filename");
    }

    @AfterViews
    public void initView() {
        mTitle.setText(filename);
        mVideoView.setMediaController(new MediaController(this));
        // Returning true marks the error as handled, so VideoView shows only the toast and not its
        // own error dialog.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showShortToast("视频无法播放");
                return true;
            }
        });
        // Calling start right after setVideoPath is allowed: VideoView begins playback once the
        // source is prepared.
        mVideoView.setVideoPath(playUrl);
        mVideoView.start();
    }

    @Click(R.id.back)
    void clickBack() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause keeps the current position. No shown code resumes playback when the screen comes
        // back.
        mVideoView.pause();
    }
}
