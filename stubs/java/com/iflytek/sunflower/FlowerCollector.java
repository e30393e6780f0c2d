/*
 * Stand-in for iFlytek's FlowerCollector (com.iflytek.sunflower), an analytics service that is not
 * rebuilt: page and pause reports are accepted and dropped.
 */
package com.iflytek.sunflower;

import android.content.Context;

public final class FlowerCollector {

    private FlowerCollector() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
