/*
 * Stand-in for Umeng U-Share's UMShareAPI (com.umeng.socialize), a sign-in service that is not
 * rebuilt. getPlatformInfo() calls onStart, then, on the main thread, onComplete with the user data
 * that the setting supplies for that platform, or onCancel when it supplies none: it never invents
 * a user. The setting is Java system properties (-D... or System.setProperty in a test), read at
 * each call: every property named stub.umeng.<PLATFORM>.<key> (PLATFORM as SHARE_MEDIA names it:
 * WEIXIN, QQ, SINA) becomes the entry <key> of the data map, e.g.
 *   -Dstub.umeng.WEIXIN.openid=o123 -Dstub.umeng.WEIXIN.screen_name=... -Dstub.umeng.WEIXIN.accessToken=...
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** The action reported with the result: the profile was fetched (the SDK's ACTION_GET_PROFILE). */
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * The activity is not used, and no platform app or sign-in page opens, unlike the SDK. onError
     * is never called, so a missing setting shows up as onCancel.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String prefix = "stub.umeng." + platform.name() + ".";
        final Map<String, String> data = new HashMap<String, String>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                data.put(name.substring(prefix.length()), System.getProperty(name));
            }
        }
        listener.onStart(platform);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data.isEmpty()) {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, data);
                }
            }
        });
    }

    /** The SDK finishes a sign-in here when the platform's app returns; the stand-in opens none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops the answers not delivered yet, as the screen that asked is going away. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
