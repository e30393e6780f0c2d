/*
 * Records a clip from the camera while a SurfaceView shows the preview. onCreate turns the extras
 * into a target aspect ratio, frame height and bit rate, and asks for any missing permission. The
 * camera opens only when both the surface and camera permission exist, so openCamera is called
 * from surfaceCreated and from the permission result and returns early until both hold. The record
 * button toggles startRecord and stopRecord, which pass the camera to MediaRecorder with unlock
 * and take it back with lock. A main-thread handler updates the elapsed-time label every second
 * while recording.
 */
package com.quararen.yum.laigao.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records a short video (at most RECORD_TIME_MAX) with the back camera and returns its file path
 * as "videoPath". The five int extras are the indices VideoSettingActivity saved: PreviewSizeRatio
 * (0 4:3, 1 16:9) and PreviewSizeLevel pick the frame size, EncodingBitrateLevel the bit rate.
 * MediaRecorder always encodes in hardware at the frame size, so EncodingMode and
 * EncodingSizeLevel have nothing to choose here. Started by its own class (no AndroidAnnotations).
 * Leaving without a recording returns no data.
 */
public class VideoRecordActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Milliseconds, as setMaxDuration expects; 10000 is ten seconds, which fits the timer's
     * seconds-only "00:SS" label.
     */
    public static final int RECORD_TIME_MAX = 10000;
    /**
     * Matched in onRequestPermissionsResult; results for other codes go to the superclass.
     */
    private static final int REQUEST_RECORD_PERMISSION = 104;
    /**
     * Frame heights in pixels, indexed by PreviewSizeLevel; chooseSize picks the supported size
     * whose height is nearest.
     */
    private static final int[] PREVIEW_HEIGHTS = {240, 360, 480, 720, 960, 1080, 1200};
    /**
     * Kilobits per second, indexed by EncodingBitrateLevel; onCreate multiplies by 1000 because
     * the recorder profile takes bits per second.
     */
    private static final int[] ENCODING_BITRATES_KBPS = {500, 800, 1000, 1200, 1600, 2000, 2500, 4000, 8000};

    private SurfaceHolder mHolder;
    private TextView mBtnRecord;
    private TextView mTvTime;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    /**
     * Recording frame size picked in openCamera; null keeps the profile's own frame size.
     */
    private Camera.Size mVideoSize;
    /**
     * Width divided by height of the wanted frame: 4/3 or 16/9.
     */
    private float ratio;
    private int targetHeight;
    private int bitrate;
    /**
     * Absolute path of the current recording; each startRecord sets a new one.
     */
    private String videoPath;
    private boolean isRecording;
    private long startTime;
    /**
     * Bound to the main looper so mTimeTask may update the label.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since startTime: 7,400 ms elapsed gives 7 and the label "00:07". The
            // task re-posts itself every second until stopRecord or onDestroy removes it.
            long seconds = (System.currentTimeMillis() - startTime) / 1000;
            mTvTime.setText(String.format(Locale.CHINA, "00:%02d", seconds));
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        // getExtras is null when the intent carries no extras; an empty bundle makes every getInt
        // below return its default.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // Any value other than 1, including a missing one, means 4:3.
        ratio = extras.getInt("PreviewSizeRatio", 0) == 1 ? 16f / 9f : 4f / 3f;
        // clamp keeps stored indices inside the table: the default 3 gives 720, 9 gives the last
        // entry 1200, and -2 gives 240.
        targetHeight = PREVIEW_HEIGHTS[clamp(extras.getInt("PreviewSizeLevel", 3), PREVIEW_HEIGHTS.length)];
        // The default level 2 gives 1000 kbps, that is 1,000,000 bits per second.
        bitrate = ENCODING_BITRATES_KBPS[clamp(extras.getInt("EncodingBitrateLevel", 2), ENCODING_BITRATES_KBPS.length)] * 1000;

        mTvTime = (TextView) findViewById(R.id.tv_time);
        mBtnRecord = (TextView) findViewById(R.id.btn_record);
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both starts and stops; isRecording decides which.
                if (isRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);

        // If either permission is missing, both are requested. When both are already granted,
        // surfaceCreated alone opens the camera.
        if (!hasPermission(Manifest.permission.CAMERA) || !hasPermission(Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_PERMISSION);
        }
    }

    /**
     * Bounds index to 0..length-1. length must be at least 1, which holds for both tables.
     */
    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(index, length - 1));
    }

    private boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_RECORD_PERMISSION) {
            // Results follow the requested order, camera then microphone, and both must be
            // granted. An empty result array, which Android returns for an interrupted request,
            // also closes the screen.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showShortToast("没有相机或录音权限");
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept for openCamera and for the recorder's preview surface in startRecord.
        mHolder = holder;
        // Returns early while camera permission is missing; the permission result then calls
        // openCamera again.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder is released first because releaseRecorder relocks the camera, which must
        // still be held at that point.
        mHolder = null;
        releaseRecorder();
        releaseCamera();
    }

    /**
     * Runs once both the surface and the permissions are there. A device without a usable camera
     * gets a toast and the screen closes.
     */
    private void openCamera() {
        // The guard makes repeated calls harmless, since surfaceCreated and the permission result
        // may both call this method.
        if (mCamera != null || mHolder == null || !hasPermission(Manifest.permission.CAMERA)) {
            return;
        }
        try {
            // With no argument, Camera.open opens the first back-facing camera. It returns null
            // when there is none and throws when the camera is busy or access is denied.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCamera = null;
        }
        if (mCamera == null) {
            showShortToast("无法打开相机");
            finish();
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Preview and video sizes are chosen separately because the camera may list different
            // sizes for each. If no preview size is found, the camera's current one stays.
            Camera.Size previewSize = chooseSize(parameters.getSupportedPreviewSizes());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            // getSupportedVideoSizes is null when the camera has no separate video sizes; the
            // preview sizes then serve for video.
            List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
            mVideoSize = chooseSize(videoSizes != null ? videoSizes : parameters.getSupportedPreviewSizes());
            mCamera.setParameters(parameters);
            // Rotates only the on-screen preview to portrait. The recording gets the same turn
            // from setOrientationHint in startRecord.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("无法打开相机");
            releaseCamera();
            finish();
        }
    }

    /**
     * Camera sizes are landscape. Prefers sizes of the chosen ratio, then the height nearest to
     * the chosen level.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestScore = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // The score is the height gap, plus 10000 when the ratio is off by more than 0.05, so
            // a size of the right shape wins while height gaps stay under 10000. For 720 at 16:9:
            // 1280x720 scores 0, 1920x1080 scores 360, and 960x720 (about 1.33) scores 10000. The
            // strict comparison keeps the earlier size on a tie.
            int score = Math.abs(size.height - targetHeight);
            if (Math.abs((float) size.width / size.height - ratio) > 0.05f) {
                score += 10000;
            }
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    private void startRecord() {
        if (mCamera == null) {
            showShortToast("无法打开相机");
            return;
        }
        // App-specific external movies folder; getExternalFilesDir returns null when external
        // storage is unavailable, and the internal files folder is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // The name is "video_" plus the current time in 14 digits, from year down to second, then
        // ".mp4".
        videoPath = new File(dir, "video_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".mp4").getAbsolutePath();
        try {
            // MediaRecorder can use the camera only after unlock; releaseRecorder locks it back
            // for the preview.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // MediaRecorder fixes the call order: sources before setProfile, then output file and
            // preview surface, then prepare, then start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // QUALITY_HIGH supplies the container, codecs, frame rate and audio settings; only the
            // bit rate and frame size are replaced.
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            profile.videoBitRate = bitrate;
            if (mVideoSize != null) {
                profile.videoFrameWidth = mVideoSize.width;
                profile.videoFrameHeight = mVideoSize.height;
            }
            mRecorder.setProfile(profile);
            // Marks the file so players turn it 90 degrees, matching the portrait preview.
            mRecorder.setOrientationHint(90);
            mRecorder.setMaxDuration(RECORD_TIME_MAX);
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // At RECORD_TIME_MAX the recorder stops by itself, and stopRecord then returns
                    // the file just as after a manual stop.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecord();
                    }
                }
            });
            mRecorder.setOutputFile(videoPath);
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            showShortToast("录制失败");
            releaseRecorder();
            return;
        }
        // Recording state and the timer start only after start has succeeded.
        isRecording = true;
        startTime = System.currentTimeMillis();
        mHandler.post(mTimeTask);
        mBtnRecord.setText("停止");
    }

    /**
     * Hands the file back to the caller. A recording stopped at once has no frames, and
     * MediaRecorder then throws; the file is dropped and the user may record again.
     */
    private void stopRecord() {
        if (!isRecording) {
            return;
        }
        // Cleared first, so a second call from the button, the duration limit or onPause returns
        // at the guard.
        isRecording = false;
        mHandler.removeCallbacks(mTimeTask);
        mBtnRecord.setText("录制");
        boolean recorded = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
            // A failed stop leaves no usable file, so the partial one is deleted and no result is
            // set.
            new File(videoPath).delete();
        }
        releaseRecorder();
        if (recorded) {
            Intent intent = new Intent();
            intent.putExtra("videoPath", videoPath);
            // The caller reads the clip path from the "videoPath" extra.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showShortToast("录制时间太短");
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            // reset and release free the recorder. Locking the camera again lets the preview and a
            // later unlock work.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen during a recording still returns the clip and closes the screen.
        if (isRecording) {
            stopRecord();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer and frees both devices in case surfaceDestroyed has not already done so.
        mHandler.removeCallbacks(mTimeTask);
        releaseRecorder();
        releaseCamera();
        super.onDestroy();
    }
}
