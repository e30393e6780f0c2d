/*
 * Stand-in for iFlytek MSC's RecognizerDialog (com.iflytek.cloud.ui), not rebuilt: show() opens a
 * small listening dialog and runs a SpeechRecognizer stand-in session, which hears the text of the
 * system property stub.iflytek.text (see SpeechRecognizer). Its results and errors go to the
 * RecognizerDialogListener, and the dialog closes after the last result or an error.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {

    private final SpeechRecognizer mRecognizer;
    private RecognizerDialogListener mListener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView label = new TextView(context);
        label.setText("请说话…");
        label.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        setContentView(label);
        mRecognizer = SpeechRecognizer.createRecognizer(context, initListener);
    }

    public void setListener(RecognizerDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        mRecognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                if (isLast) {
                    dismiss();
                }
                if (mListener != null) {
                    mListener.onResult(results, isLast);
                }
            }

            @Override
            public void onError(SpeechError error) {
                dismiss();
                if (mListener != null) {
                    mListener.onError(error);
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    @Override
    public void dismiss() {
        mRecognizer.cancel();
        super.dismiss();
    }
}
