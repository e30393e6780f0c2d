/*
 * Touch events drive one recording. A press starts a MediaRecorder writing AAC in an MPEG-4 file
 * under the cache's record folder. Each move arms or disarms the cancel by whether the finger is
 * above the button. A release or a system cancel ends the recording through finish, which either
 * deletes the file or passes it to the listener. A non-null mRecorder marks a recording in
 * progress; moves and releases without one do nothing. The button text follows each state.
 */
package com.quararen.yum.laigao.view.audiorecord;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.quararen.yum.laigao.R;

import java.io.File;

/**
 * Hold to record a voice note, release to finish it, slide up before releasing to drop it. A
 * finished note is handed to the listener with its length in seconds and its file.
 */
public class AudioRecordButton extends Button {
    /** Notes shorter than this are dropped. */
    private static final float MIN_SECONDS = 1f;
    /**
     * Request code sent with the permission request; the result is delivered to the hosting
     * activity's permission callback.
     */
    private static final int REQUEST_RECORD_AUDIO = 0x2001;

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    private boolean mWantCancel;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.audio_record_normal);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    /**
     * Returning true for every event keeps the later moves and the release of the gesture coming
     * to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    // Sliding above the button arms the cancel.
                    mWantCancel = event.getY() < 0;
                    setText(mWantCancel ? R.string.audio_record_want_cancel : R.string.audio_record_recording);
                }
                break;
            case MotionEvent.ACTION_UP:
                // If start failed or permission was missing, mRecorder is null and finish returns
                // at once.
                finish(mWantCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away by the system is always dropped, whatever the finger
                // position.
                finish(true);
                break;
        }
        return true;
    }

    private void start() {
        Context context = getContext();
        // Without permission it only asks for it (and only from an Activity) and records nothing;
        // the user has to press again after granting.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
            return;
        }
        File dir = new File(context.getCacheDir(), "record");
        dir.mkdirs();
        // The file name comes from the current time in milliseconds, so each recording gets its
        // own file.
        mFile = new File(dir, System.currentTimeMillis() + ".m4a");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            mFile.delete();
            Toast.makeText(context, R.string.audio_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // elapsedRealtime is monotonic, so a wall-clock change during recording does not change
        // the measured length.
        mStartTime = SystemClock.elapsedRealtime();
        // Reset so that a cancel armed in the previous gesture does not carry over.
        mWantCancel = false;
        setText(R.string.audio_record_recording);
    }

    private void finish(boolean cancel) {
        if (mRecorder == null) {
            return;
        }
        // Measured before stop, from press to release: 1500 ms gives 1.5 seconds.
        float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
        boolean stopped = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet.
            stopped = false;
        }
        // Released whether or not stop succeeded, then cleared so a second finish returns early.
        mRecorder.release();
        mRecorder = null;
        setText(R.string.audio_record_normal);
        // A failed stop counts as too short. A release after 0.4 s gives 0.4 < 1, so a toast is
        // shown and the file deleted; a cancelled 2.3 s note is deleted silently.
        boolean tooShort = !stopped || seconds < MIN_SECONDS;
        if (cancel || tooShort) {
            if (!cancel) {
                Toast.makeText(getContext(), R.string.audio_record_too_short, Toast.LENGTH_SHORT).show();
            }
            mFile.delete();
        } else if (mListener != null) {
            mListener.onFinished(seconds, mFile.getAbsolutePath());
        }
    }
}
