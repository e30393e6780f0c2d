/*
 * Wraps calls to newer platform methods; getExternalCacheDir returns null when external storage is
 * unavailable.
 */
package com.quararen.yum.laigao.utils;

import android.content.Context;

import java.io.File;

/**
 * 只在较新的系统上才有的方法, 由调用者用 App.isMethodsCompat 判断版本
 */
public class MethodsCompat {

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
