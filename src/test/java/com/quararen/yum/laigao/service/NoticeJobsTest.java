/*
 * Drives the notice flow end to end under Robolectric. After a sign-up, a boot broadcast must
 * start NoticeService, whose poll posts one notification per new invitation, and a one-minute
 * repeating alarm asks again, here fired by hand through its PendingIntent. Each notification is
 * checked for title, sound flag and a tap intent to MessageActivity_ carrying NOTICE; that intent
 * then opens the message list, and a later one arrives through newIntent to check that the list
 * reloads without duplicates. The steps share one service, alarm and notification shadow, so their
 * order matters, and logging out must stop the service. The second test flips the shadow network
 * state and reads back the net_change broadcasts the app sends, in order.
 */
package com.quararen.yum.laigao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.activity.MessageActivity_;
import com.quararen.yum.laigao.bean.MsgModle;
import com.quararen.yum.laigao.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** Notices: the poll service, its alarm and notifications, and the connectivity broadcast. */
public class NoticeJobsTest extends JobTest {

    @Test
    public void bootStartsThePollThatNotifiesNewMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        User me = signUp();
        // An invitation already waiting on the backend before the service starts is what the first
        // poll must announce.
        backend.Server.invite(me.getUid(), "appid", 1, "欢迎加入");
        // logging in starts the service, and so does the boot
        assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Clearing drops the start caused by logging in, so the next started service can only come
        // from the boot broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast receivers run on the main looper, so it must be idled before the started
        // service is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NoticeService.class.getName(), started.getComponent().getClassName());

        // Robolectric only records a started service's intent, so the service is built and created
        // here with that same intent.
        NoticeService service = Robolectric.buildService(NoticeService.class, started).create().get();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> nm.size() == 1);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("邀请", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sound is still in the defaults until App.setNotificationSoundEnable(false) below.
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageActivity_.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("NOTICE", false));

        // every minute the alarm asks again; a new message is announced, now without sound
        App.setNotificationSoundEnable(false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm repeats every 60000 ms, one minute; the test sends its PendingIntent itself
        // instead of letting time pass.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(60000, alarm.interval);
        backend.Server.invite(me.getUid(), "shop_id", 1, "店铺邀请");
        alarm.operation.send();
        waitFor(() -> nm.size() == 2);
        for (Notification each : nm.getAllNotifications()) assertFalse(shadowOf(each.contentIntent).isCanceled()); // each still opens
        // Index 1 is the notification posted after sound was turned off, while the first one keeps
        // its sound flag.
        assertEquals(0, nm.getAllNotifications().get(1).defaults & Notification.DEFAULT_SOUND);

        // the notification opens the message list, which shows both
        ActivityController<MessageActivity_> shown = Robolectric.buildActivity(MessageActivity_.class,
                shadowOf(nm.getAllNotifications().get(1).contentIntent).getSavedIntent()).setup();
        ListView list = list(shown.get());
        waitFor(() -> list.getAdapter().getCount() == 4); // the pull header, two rows and the footer
        // Position 0 is the pull header, so the first message row is at 1.
        assertEquals("邀请", ((MsgModle) list.getAdapter().getItem(1)).getTitle());

        // a third one's notification, tapped while the list shows: the list reloads, each message once
        backend.Server.invite(me.getUid(), "appid", 1, "再次邀请");
        alarm.operation.send();
        waitFor(() -> nm.size() == 3);
        shown.newIntent(shadowOf(nm.getAllNotifications().get(2).contentIntent).getSavedIntent());
        waitFor(() -> list.getAdapter().getCount() != 4);
        // Exactly 5 is the header, three rows and the footer; 7 would mean the reload appended the
        // two old rows again.
        assertEquals(5, list.getAdapter().getCount());
        shown.pause().stop().destroy();

        App.instance().Logout();
        // isStoppedBySelf is true only if the service called stopSelf itself after the logout, not
        // if the test stopped it.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void connectivityChangesAreBroadcastAsNetChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Mobile is absent and wifi connected, so the first broadcast should report wifi.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The app's receiver answers CONNECTIVITY_ACTION with its own net_change broadcast, which
        // netTypes reads back from the shadow's record.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> netTypes(app).size() == 1);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> netTypes(app).size() == 2);
        // One net_type per broadcast, in order: 1, the value of ConnectivityManager.TYPE_WIFI,
        // while wifi is up, then 0 once no network is set.
        assertEquals("[1, 0]", netTypes(app).toString());
    }

    /**
     * Rebuilt on each call from every broadcast the shadow recorded, including the
     * CONNECTIVITY_ACTION ones the test sent, keeping only net_change in send order; -1 marks one
     * sent without the extra.
     */
    private static List<Integer> netTypes(Application app) {
        List<Integer> out = new java.util.ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("net_change".equals(i.getAction())) out.add(i.getIntExtra("net_type", -1));
        }
        return out;
    }
}
