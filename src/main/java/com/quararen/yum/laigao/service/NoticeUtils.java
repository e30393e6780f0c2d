/*
 * Starts the notice service and asks it, by broadcast, to poll for new notices at once.
 */
package com.quararen.yum.laigao.service;

import android.content.Context;
import android.content.Intent;

/**
 * 启动消息服务, 请求它检查新消息
 */
public class NoticeUtils {

    public static void startNotifyService(Context context) {
        context.startService(new Intent(context, NoticeService.class));
    }

    /**
     * 让运行中的 NoticeService 立即检查一次新消息
     */
    public static void requestNotice(Context context) {
        Intent intent = new Intent(NoticeService.INTENT_ACTION_REQUEST);
        // Limiting the broadcast to this package keeps it from reaching other apps.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
