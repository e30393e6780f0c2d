/*
 * Stand-in for iFlytek MSC's ErrorCode (com.iflytek.cloud), not rebuilt: the codes the stand-ins
 * use.
 */
package com.iflytek.cloud;

public final class ErrorCode {

    public static final int SUCCESS = 0;
    /** No speech was heard. */
    public static final int MSP_ERROR_NO_DATA = 10118;

    private ErrorCode() {
    }
}
