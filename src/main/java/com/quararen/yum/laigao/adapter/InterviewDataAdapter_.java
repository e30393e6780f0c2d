/*
 * Subclass built only through getInstance_, which passes the context to the parent constructor and
 * keeps it in context_; rebind replaces that context and reruns init_, which is empty.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class InterviewDataAdapter_
    extends InterviewDataAdapter
{

    private Context context_;

    private InterviewDataAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static InterviewDataAdapter_ getInstance_(Context context) {
        return new InterviewDataAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
