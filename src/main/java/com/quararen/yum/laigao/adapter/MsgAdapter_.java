/*
 * Subclass built only through getInstance_, which keeps the context in context_; rebind replaces
 * it and reruns the empty init_.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class MsgAdapter_
    extends MsgAdapter
{

    private Context context_;

    private MsgAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MsgAdapter_ getInstance_(Context context) {
        return new MsgAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
