/*
 * Creates HotAdapter instances holding a Context via getInstance_; rebind replaces that Context
 * and reruns init_, which is empty here.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class HotAdapter_ extends HotAdapter {
    private Context context_;

    private HotAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static HotAdapter_ getInstance_(Context context) {
        return new HotAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
