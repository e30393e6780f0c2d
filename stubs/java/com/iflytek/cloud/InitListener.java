/*
 * Stand-in for iFlytek MSC's InitListener (com.iflytek.cloud), not rebuilt: told ErrorCode.SUCCESS
 * once a recognizer or dialog stand-in is made.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
