/*
 * Stand-in for Umeng U-Share's SHARE_MEDIA (com.umeng.socialize.bean), not rebuilt: the platforms
 * this app signs in with.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    /**
     * Only three; the SDK offers many more platforms.
     */
    WEIXIN, QQ, SINA;

    public SnsPlatform toSnsPlatform() {
        return new SnsPlatform(this);
    }
}
