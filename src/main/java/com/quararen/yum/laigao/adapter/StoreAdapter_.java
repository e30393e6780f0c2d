/*
 * StoreAdapter subclass created only through getInstance_, which keeps the given Context in
 * context_; rebind replaces that Context and runs init_ again.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class StoreAdapter_
    extends StoreAdapter
{

    private Context context_;

    private StoreAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static StoreAdapter_ getInstance_(Context context) {
        return new StoreAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
