/*
 * Stand-in for Umeng U-Share's UMImage (com.umeng.socialize.media), not rebuilt: the image that
 * the app hands to its share panel, given as a URL or as a drawable resource. The panel sends
 * text only, so the stand-in keeps nothing of it.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
