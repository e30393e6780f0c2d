/*
 * Stand-in for Umeng U-Share's SnsPlatform (com.umeng.socialize.shareboard), not rebuilt: a
 * platform entry naming its SHARE_MEDIA.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    /**
     * Unlike the SDK's SnsPlatform, it carries no label or icon.
     */
    public final SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
    }
}
