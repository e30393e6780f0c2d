/*
 * Subclass built only through getInstance_, which stores the context in context_; rebind swaps
 * that context and calls the empty init_ again.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class MediaInviteAdapter_
    extends MediaInviteAdapter
{

    private Context context_;

    private MediaInviteAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MediaInviteAdapter_ getInstance_(Context context) {
        return new MediaInviteAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
