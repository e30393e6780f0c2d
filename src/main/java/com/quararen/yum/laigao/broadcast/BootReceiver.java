/*
 * Restarts notice polling after the device boots, unless the app setting says notifications stay
 * off after exit.
 */
package com.quararen.yum.laigao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.service.NoticeUtils;

/**
 * 开机启动完成
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // When the setting is on, nothing is started and polling waits until the app starts the
        // service itself.
        if(!App.isNotificationDisableWhenExit()){
            NoticeUtils.startNotifyService(context);//开机启动服务
        }
    }

}
