/*
 * NewsAdapter subclass created only through getInstance_, which stores the given Context in
 * context_; rebind swaps that Context and runs init_ again.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class NewsAdapter_
    extends NewsAdapter
{

    private Context context_;

    private NewsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NewsAdapter_ getInstance_(Context context) {
        return new NewsAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
