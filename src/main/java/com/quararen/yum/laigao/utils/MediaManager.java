/*
 * Plays one audio file at a time through a single shared MediaPlayer that is created once and
 * reset before each new file, which stops whatever was playing.
 */
package com.quararen.yum.laigao.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放录音; 同一时间只放一段
 */
public class MediaManager {
    private static MediaPlayer mPlayer;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Resetting returns the player to its idle state so the next playSound can
                        // set a new source; returning false makes the player also call the
                        // completion listener.
                        mp.reset();
                        return false;
                    }
                });
            } else {
                mPlayer.reset();
            }
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(onCompletionListener);
            mPlayer.setDataSource(filePath);
            // This prepare call is synchronous and blocks the calling thread until the file is
            // ready.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
