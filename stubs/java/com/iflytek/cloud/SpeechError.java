/*
 * Stand-in for iFlytek MSC's SpeechError (com.iflytek.cloud), not rebuilt: an error code with its
 * description.
 */
package com.iflytek.cloud;

public class SpeechError {

    private final int mCode;
    private final String mDescription;

    public SpeechError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? mDescription + "(错误码:" + mCode + ")" : mDescription;
    }
}
