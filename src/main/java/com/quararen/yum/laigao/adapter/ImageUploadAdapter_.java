/*
 * Wraps ImageUploadAdapter so it can be built from a Context: the static factory passes null to
 * the parent constructor, stores the Context, and rebind later swaps that Context and re-runs the
 * empty init step.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;

public final class ImageUploadAdapter_
    extends ImageUploadAdapter
{

    private Context context_;

    /**
     * Private, so getInstance_ is the only way to create one; the parent always receives null
     * here.
     */
    private ImageUploadAdapter_(Context context) {
        super(null);
        context_ = context;
        init_();
    }

    public static ImageUploadAdapter_ getInstance_(Context context) {
        return new ImageUploadAdapter_(context);
    }

    private void init_() {
    }

    /**
     * Replaces the stored Context for a reused instance; only context_ changes.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
