/*
 * Writes debug-level log messages under one fixed tag.
 */
package com.quararen.yum.laigao.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class TLog {
    private static final String TAG = "laigao";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
