/*
 * Stand-in for iFlytek MSC's RecognizerDialogListener (com.iflytek.cloud.ui), not rebuilt: the
 * callbacks of a RecognizerDialog session.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
