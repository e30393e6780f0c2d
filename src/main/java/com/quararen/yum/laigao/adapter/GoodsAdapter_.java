/*
 * Creates GoodsAdapter instances holding a Context via getInstance_; rebind replaces that Context
 * and reruns init_, which does nothing here.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class GoodsAdapter_ extends GoodsAdapter {
    private Context context_;

    private GoodsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GoodsAdapter_ getInstance_(Context context) {
        return new GoodsAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
