/*
 * Subclass built only through getInstance_, which keeps the context in context_; rebind replaces
 * that context and reruns the empty init_.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class LiveDataAdapter_
    extends LiveDataAdapter
{

    private Context context_;

    private LiveDataAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LiveDataAdapter_ getInstance_(Context context) {
        return new LiveDataAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
