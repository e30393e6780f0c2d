/*
 * Creates FindAdapter instances holding a Context via getInstance_; rebind replaces that Context,
 * and init_ does nothing here.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class FindAdapter_ extends FindAdapter {
    private Context context_;

    private FindAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static FindAdapter_ getInstance_(Context context) {
        return new FindAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
