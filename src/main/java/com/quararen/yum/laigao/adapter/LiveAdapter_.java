/*
 * Wraps LiveAdapter so it can be built from a Context: getInstance_ calls the private constructor,
 * which passes null to the parent and keeps the Context, and rebind swaps it later.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class LiveAdapter_
    extends LiveAdapter
{

    private Context context_;

    /**
     * The parent always receives null here, whatever the caller passes.
     */
    private LiveAdapter_(Context context) {
        super(null);
        context_ = context;
        init_();
    }

    public static LiveAdapter_ getInstance_(Context context) {
        return new LiveAdapter_(context);
    }

    private void init_() {
    }

    /**
     * Only context_ changes; parent state and data are left as they are.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
