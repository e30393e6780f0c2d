/*
 * Subclass built only through getInstance_, which stores the context in context_; rebind swaps
 * that context and calls the empty init_ again.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class MediaUnitAdapter_
    extends MediaUnitAdapter
{

    private Context context_;

    private MediaUnitAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MediaUnitAdapter_ getInstance_(Context context) {
        return new MediaUnitAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
