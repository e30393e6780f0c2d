/*
 * Runs when the repeating alarm set by NoticeService fires: it logs the event and hands the
 * Context to NoticeUtils.requestNotice to start another check for new notices.
 */
package com.quararen.yum.laigao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quararen.yum.laigao.service.NoticeUtils;
import com.quararen.yum.laigao.utils.TLog;

/**
 * 定时完成
 */
public class AlarmReceiver extends BroadcastReceiver {

   
    @Override
    public void onReceive(Context context, Intent intent) {
        TLog.log("onReceive ->收到定时获取消息");
        // Runs on each alarm tick, so it fires once per alarm interval while the alarm stays set.
        NoticeUtils.requestNotice(context);
    }

}
