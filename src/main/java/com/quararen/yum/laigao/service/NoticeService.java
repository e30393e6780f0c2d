/*
 * Polls the server for new notices and shows them as system notifications. On creation it sets a
 * repeating alarm, makes one request at once and registers a receiver for control actions; the
 * alarm and receiver are undone in onDestroy. Each request runs on a worker thread and passes its
 * result to a Handler, which broadcasts it, posts notifications and keeps it in mNotice for later
 * rebroadcasts. lastNotifiyCount is shared between requests so the same total is not shown twice,
 * and bound clients use ServiceStub to reschedule, request or clear.
 */
package com.quararen.yum.laigao.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.AppException;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.activity.MainActivity_;
import com.quararen.yum.laigao.activity.MessageActivity_;
import com.quararen.yum.laigao.bean.Notice;
import com.quararen.yum.laigao.bean.NoticeItem;
import com.quararen.yum.laigao.broadcast.AlarmReceiver;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.NoticeJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TLog;
import com.quararen.yum.laigao.utils.UIHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 消息推送服务
 */
public class NoticeService extends Service {
    /**
     * Key for the type extra in bundles passed around with this service.
     */
    public static final String BUNDLE_KEY_TPYE = "bundle_key_type";
    public static final String INTENT_ACTION_BROADCAST = "com.quararen.yum.laigao.service.BROADCAST";
    public static final String INTENT_ACTION_CLEAR = "com.quararen.yum.laigao.service.CLEAR_NOTICE";
    public static final String INTENT_ACTION_GET = "com.quararen.yum.laigao.service.GET_NOTICE";
    public static final String INTENT_ACTION_SHUTDOWN = "com.quararen.yum.laigao.service.SHUTDOWN";
    public static final String INTENT_ACTION_REQUEST = "com.quararen.yum.laigao.service.REQUEST";

    /**
     * 60 000 ms: the alarm repeats once a minute.
     */
    private static final long INTERVAL = 60 * 1000;

    /**
     * Handles the control actions registered in onCreate: broadcast repeats the last stored
     * result, shutdown stops the service, request starts a fresh fetch.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.longsun.yum.laigao.action.APPWIDGET_UPDATE".equals(action)) {
                int msgCount = intent.getIntExtra("msgCount", 0);
                int newsCount = intent.getIntExtra("newsCount", 0);
                int totalCount = newsCount + msgCount;
            } else if (INTENT_ACTION_BROADCAST.equals(action)) {
                // mNotice stays null until a request has succeeded, so an early broadcast action
                // sends nothing.
                if (mNotice != null)
                    UIHelper.sendBroadCast(NoticeService.this, mNotice);
            } else if (INTENT_ACTION_SHUTDOWN.equals(action)) {
                NoticeService.this.stopSelf();
            } else if (INTENT_ACTION_REQUEST.equals(action)) {
                requestNotice();
            }
        }
    };
    /**
     * Set in onCreate; the alarm methods need it, so they may only run after that.
     */
    private AlarmManager mAlarmMgr;
    private Notice mNotice;
    /**
     * Total from the last posted batch; 0 means the next nonzero total will post.
     */
    private int lastNotifiyCount;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Login info is loaded first, before the request below uses it.
        App.instance().initLoginInfo();

        mAlarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Before requestNotice so polling is set even if this first request fails.
        startRequestAlarm();

        requestNotice();

        IntentFilter filter = new IntentFilter(INTENT_ACTION_BROADCAST);
        filter.addAction("com.longsun.yum.laigao.action.APPWIDGET_UPDATE");
        filter.addAction(INTENT_ACTION_SHUTDOWN);
        filter.addAction(INTENT_ACTION_REQUEST);

        // Only the app's own broadcasts reach it; before API 33 the sender needs the app's
        // signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, UIHelper.PERMISSION_BROADCAST, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelRequestAlarm();
        // Paired with the registration in onCreate; both calls happen once per service lifetime.
        unregisterReceiver(mReceiver);
        TLog.log("消息通知服务关闭了");
        super.onDestroy();
    }

    private final IBinder mBinder = new ServiceStub(this);

    /**
     * Binder handed to bound clients; each call is forwarded to the service it wraps.
     */
    private static class ServiceStub extends INoticeService.Stub {

        /**
         * Held weakly so a client that still holds the binder does not keep the service object
         * reachable.
         */
        WeakReference<NoticeService> mService;

        ServiceStub(NoticeService service) {
            mService = new WeakReference<NoticeService>(service);
        }

        @Override
        public void clearNotice(int uid, int type) throws RemoteException {
            mService.get().clearNotice(uid, type);
        }

        @Override
        public void scheduleNotice() throws RemoteException {
            mService.get().startRequestAlarm();
        }

        @Override public void requestNotice() throws RemoteException {
            mService.get().requestNotice();
        }
    }

    /**
     * Cancels first so repeated scheduling replaces the old alarm instead of adding one. The first
     * tick comes 1 s from now, then every INTERVAL, and the device is woken for each.
     */
    private void startRequestAlarm() {
        cancelRequestAlarm();
        mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
            + 1000, INTERVAL, getOperationIntent());
    }

    private void cancelRequestAlarm() {
        mAlarmMgr.cancel(getOperationIntent());
    }

    /**
     * Request code 0 and the same target every time, so cancel matches the alarm that
     * startRequestAlarm set; FLAG_UPDATE_CURRENT reuses that entry.
     */
    private PendingIntent getOperationIntent() {
        Intent i = new Intent(NoticeService.this, AlarmReceiver.class);
        return PendingIntent.getBroadcast(NoticeService.this, 0, i,
            PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only logs; no notification is removed here.
     */
    private void clearNotice(int uid, int type) {
        TLog.log("清除通知");
    }

    /**
     * Posts one notification per item, but only when the total count has changed. E.g. totals 3,
     * 3, 0, 3 post on the first call, skip the second, reset on the third and post again on the
     * fourth.
     */
    private void notification(Notice notice) {
        int msgCount = notice.getMsgCount();
        int newsCount = notice.getNewsCount();
        int totalCount = newsCount + msgCount;

        if (totalCount == 0) {
            lastNotifiyCount = 0;
            return;
        } else if (totalCount == lastNotifiyCount) {
            return;
        } else {
            lastNotifiyCount = totalCount;
        }
        List<NoticeItem> items = notice.getNoticeItems();
        for (int i = 0; i < items.size(); i++) {
            NoticeItem item = items.get(i);
            String contentTitle = item.getTitle();
            String contentText = item.getContent();
            Intent intent = null;
            // Type 2 items open the message screen; all others open the main screen, both flagged
            // as coming from a notice.
            if (item.getType() == 2) {
                intent = new Intent(this, MessageActivity_.class);
                intent.putExtra("NOTICE", true);
            } else {
                intent = new Intent(this, MainActivity_.class);
                intent.putExtra("NOTICE", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The item id is the request code, so each item keeps its own PendingIntent, and
            // FLAG_CANCEL_CURRENT replaces an older one with the same id.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, item.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // 通过Builder得到Notification对象.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setTicker(contentTitle).setContentTitle(contentTitle)
                    .setContentText(contentText).setAutoCancel(true).setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon_new);

            // Sound is added only when the user setting allows it; otherwise the notification is
            // silent.
            if (App.isNotificationSoundEnable()) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }

            Notification notification = builder.build();

            // 通知ID由消息ID和类型拼接而成
            StringBuffer sb = new StringBuffer();
            // Id 12 with type 2 gives "122", so notification 122; an item with the same id and
            // type replaces its earlier notification.
            sb.append(item.getId()).append(item.getType());
            NotificationManagerCompat.from(this).notify(StringUtils.toInt(sb.toString()), notification);// 通过通知管理器发送通知
        }

    }

    /**
     * Fetches on a new thread and delivers the result through a Handler tied to the Looper of the
     * calling thread.
     */
    private void requestNotice() {
        TLog.log("请求是否有新通知");
        final Handler h = new Handler() {
            public void handleMessage(Message msg) {
                // Null on any failure, because the worker then sends a Message with no obj, so
                // failed requests change nothing.
                Notice data = (Notice) msg.obj;
                if (data != null) {
                    UIHelper.sendBroadCast(NoticeService.this, data);
                    notification(data);
                    // Stored after broadcasting and notifying, so later broadcast actions resend
                    // this result.
                    mNotice = data;
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String result = HttpUtil.getByHttpClient(NoticeService.this, Url.CHECK_NEW_NOTICE);
                    Notice data = NoticeJson.instance(NoticeService.this).readJsonNoticeModles(result);
                    msg.what = 1;
                    msg.obj = data;
                } catch (AppException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent in every case, even after an exception, so the Handler always gets one
                // Message per request.
                h.sendMessage(msg);
            }
        }.start();
    }
}
