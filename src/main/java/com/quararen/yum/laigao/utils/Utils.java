/*
 * Converts dp to whole pixels and measures a view's natural size.
 */
package com.quararen.yum.laigao.utils;

import android.content.Context;
import android.view.View;

/**
 * 界面尺寸工具
 */
public class Utils {

    /**
     * dp 转像素, 换算同 TDevice.dpToPixel
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 2.6 becomes 3.1, which truncates
        // to 3.
        return (int) (TDevice.dpToPixel(dp) + 0.5f);
    }

    /**
     * 测量 view 的自然高度 (isHeight 为 true) 或宽度
     */
    public static int getViewHeight(View view, boolean isHeight) {
        // An UNSPECIFIED spec puts no limit on the view, so the measured size is what its content
        // asks for.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return isHeight ? view.getMeasuredHeight() : view.getMeasuredWidth();
    }
}
