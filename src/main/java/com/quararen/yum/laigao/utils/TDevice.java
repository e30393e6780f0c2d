/*
 * Device helpers for network state, list page size, the soft keyboard, screen metrics and a device
 * identifier, mostly reading resources through App.
 */
package com.quararen.yum.laigao.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.http.HttpUtil;

/**
 * 设备相关
 */
public class TDevice {
    /** 列表每页条数; 少于这个数说明没有下一页 */
    private static final int PAGE_SIZE = 20;

    public static boolean hasInternet() {
        return HttpUtil.isNetworkAvailable(App.instance());
    }

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token tells the input method which window's keyboard to hide.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getStatusBarHeight() {
        // Looks up the platform's own dimension by name and returns 0 when the platform has none.
        int id = App.resources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? App.resources().getDimensionPixelSize(id) : 0;
    }

    public static float dpToPixel(float dp) {
        // Density scales dp to pixels; for example 16 dp at density 2.0 gives 32 pixels.
        return dp * App.resources().getDisplayMetrics().density;
    }

    /**
     * 设备标识 (系统不再允许读 IMEI, 用 ANDROID_ID)
     */
    public static String getIMEI() {
        return Settings.Secure.getString(App.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
