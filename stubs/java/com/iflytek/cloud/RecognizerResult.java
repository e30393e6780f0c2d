/*
 * Stand-in for iFlytek MSC's RecognizerResult (com.iflytek.cloud), not rebuilt: one result, as the
 * SDK's dictation JSON.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
