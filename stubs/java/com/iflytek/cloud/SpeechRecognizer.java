/*
 * Stand-in for iFlytek MSC's SpeechRecognizer (com.iflytek.cloud), a speech recognition service and
 * recording device that is not rebuilt. A listening session hears the text the setting gives: it
 * calls onBeginOfSpeech, onEndOfSpeech, then onResult with that text (in the SDK's dictation JSON,
 * {"sn":1,"ls":false,...,"ws":[{"cw":[{"w":text}]}]}) and a last, empty result (isLast true). With
 * no text set it hears nothing and reports the SDK's no-speech error (10118).
 * The setting is the Java system property stub.iflytek.text (-D... or System.setProperty in a
 * test), read when listening starts. Callbacks come on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mSession;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    /** Accepted and ignored: what the stand-in hears does not depend on the parameters. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * No microphone is opened, so onVolumeChanged and onEvent are never called. The SDK, by
     * contrast, reports the volume while it records.
     */
    public int startListening(final RecognizerListener listener) {
        cancel();
        final String text = System.getProperty("stub.iflytek.text");
        mSession = new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
                if (text == null || text.isEmpty()) {
                    listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
                    return;
                }
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(dictation(1, text, false)), false);
                listener.onResult(new RecognizerResult(dictation(2, "", true)), true);
            }
        };
        mHandler.post(mSession);
        return ErrorCode.SUCCESS;
    }

    public void cancel() {
        if (mSession != null) {
            mHandler.removeCallbacks(mSession);
            mSession = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private static String dictation(int sn, String text, boolean last) {
        try {
            JSONArray ws = new JSONArray();
            if (!text.isEmpty()) {
                JSONObject word = new JSONObject().put("sc", 0).put("w", text);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word)));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
