/*
 * Gives the end-to-end tests one shared toolkit. Helpers register and log in users and create
 * lives and interviews straight over HTTP; others open screens, tap, pull, type and answer dialogs
 * as a user would. Screens opened through open are recorded in a static list and torn down after
 * every test. UI waits all go through waitFor, which runs the main looper between checks so that
 * posted work and answers from background threads get applied.
 */
package com.quararen.yum.laigao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.activity.MainActivity;
import com.quararen.yum.laigao.activity.MainActivity_;
import com.quararen.yum.laigao.activity.UserProfileActivity_;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.InterviewJson;
import com.quararen.yum.laigao.http.json.LiveListJson;
import com.quararen.yum.laigao.http.json.UserJson;
import com.quararen.yum.laigao.service.ServerTaskService;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the job tests: the app runs under Robolectric against the replacement server
 * (stubs/server), started once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTest.ParcellingContext.class)
public abstract class JobTest {

    /** startService as on a device: the service gets a parcelled copy of the intent, not the sender's objects. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ParcellingContext extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            Parcel p = Parcel.obtain();
            service.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            p.recycle();
            // The copy's extras are unparcelled with the test's class loader, so the app's own
            // Parcelable and Serializable classes can be found.
            copy.setExtrasClassLoader(ParcellingContext.class.getClassLoader());
            return super.startService(copy);
        }
    }

    /**
     * Seeded from the clock so separate runs against the same server state start at different
     * numbers; atomic so two callers never get the same one.
     */
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    @BeforeClass
    public static void startServer() throws Exception {
        backend.Server.start();
    }

    /**
     * The server offers a newer version, so the start screen's update check would show its dialog
     * over the jobs' own dialogs: off unless a test switches it on in the settings.
     */
    @Before
    public void noUpdateCheckAtStart() {
        App.setConfigCheckUp(false);
    }

    /** Runs the main looper and lets background work go on until the condition holds (60 s at most, for a slow machine). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked after the condition, so a condition met on the last pass still
        // passes; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling runs everything posted to the main thread so far, such as results handed back
            // by background threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // The pause gives background threads time to finish before the next pass.
            Thread.sleep(20);
        }
    }

    /** Waits until the last dialog shown (a wait or progress dialog) is gone, as after a request's answer. */
    public static void waitForDialogGone() throws Exception {
        // No dialog shown at all also counts as gone.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits until a toast with this text shows. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** A mobile number no other test uses. */
    public static String newMobile() {
        // Eight zero-padded digits follow the prefix: counter 123457 gives 13900123457, and
        // numbers repeat only after 10^8 calls.
        return "139" + String.format("%08d", phones.incrementAndGet() % 100000000);
    }

    /** Registers a user on the server and logs in as the app does, without the screens. */
    public static User signUp(String mobile, String password) throws Exception {
        // The code request comes first; the code the server issued for this number is then read
        // straight from the server for the registration form.
        HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.SEND_CERIFICATION_CODE,
                new BasicNameValuePair("mobile", mobile), new BasicNameValuePair("type", "1"));
        HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.REG_URL,
                new BasicNameValuePair("mobile", mobile), new BasicNameValuePair("code", backend.Server.smsCode(mobile)),
                new BasicNameValuePair("password", password), new BasicNameValuePair("username", "u" + mobile));
        String result = HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.LOGIN_URL,
                new BasicNameValuePair("username", mobile), new BasicNameValuePair("password", password),
                new BasicNameValuePair("device_token", App.DEVICE_TOKEN));
        User user = UserJson.instance(RuntimeEnvironment.getApplication()).readJsonUserModles(result);
        // A refused login fails the test with the server's message.
        if (!user.getValidate().OK()) {
            fail(user.getValidate().getErrorMessage());
        }
        // The password is put on the user before saving, so the saved login carries it.
        user.setPwd(password);
        App.instance().saveLoginInfo(user);
        return user;
    }

    /** A new user, logged in. */
    public static User signUp() throws Exception {
        return signUp(newMobile(), "secret1");
    }

    /** Opens a screen as the system would, and runs what it starts with. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // Recorded before setup, so closeScreens also ends a screen whose start-up throws.
        opened.add(controller);
        // setup drives the screen through create, start and resume and makes it visible; the idle
        // after it runs what those steps posted.
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens a test opened, so their timers and receivers end with it. */
    @After
    public void closeScreens() throws Exception {
        backend.Server.down(false);
        // Screens close newest first, the reverse of opening; the list is static, so it is cleared
        // for the next test.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the test
            }
        }
        opened.clear();
    }

    /** Opens the screen that the given one started last. */
    public static Activity openNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        // The component's class is loaded and checked to be an Activity, then opened with the same
        // intent so its extras reach the screen.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(screen, next);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Posts a form as the user logged in last, as the app's own calls do; the server must take it. */
    public static String post(String url, String... kv) throws Exception {
        // Arguments go as key, value pairs, and a trailing key without a value is dropped: ("a",
        // "1", "b") posts a=1 only.
        BasicNameValuePair[] p = new BasicNameValuePair[kv.length / 2];
        for (int i = 0; i < p.length; i++) p[i] = new BasicNameValuePair(kv[2 * i], kv[2 * i + 1]);
        String r = HttpUtil.postByHttpClient(app(), url, p);
        // The check is on the raw response text, which is also the failure message.
        assertTrue(r, r.contains("\"errorCode\":1"));
        return r;
    }

    /** Creates a live as AddLiveActivity posts it, for the user logged in last (the fields given replace the form's defaults), and gives its id. */
    public static int addLive(String title, String... fields) throws Exception {
        Map<String, String> f = new LinkedHashMap<>();
        String[] form = {"title", title, "description", "现场", "thumb", "0", "long_img", "0", "shop_id", "0", "goods_id", "0", "goods_name", "", "type", "0",
                "is_open", "1", "xb_uids", "", "video_url", "", "start_time", "", "end_time", ""};
        // The form's defaults go in first and a LinkedHashMap keeps that order; a field given
        // again replaces its value in place, e.g. "type", "1" changes type without moving it.
        for (int i = 0; i < form.length; i += 2) f.put(form[i], form[i + 1]);
        for (int i = 0; i < fields.length; i += 2) f.put(fields[i], fields[i + 1]);
        List<String> kv = new ArrayList<>();
        f.forEach((k, v) -> { kv.add(k); kv.add(v); });
        post(Url.ADD_LIVE, kv.toArray(new String[0]));
        return liveId(title);
    }

    /** The id of the signed-in user's newest live with this title. */
    public static int liveId(String title) throws Exception {
        String json = HttpUtil.getByHttpClient(app(), Url.MYLIVELIST + "/page/1/keyword/" + title);
        // Takes the first item of page 1 of the keyword search; with no match, get(0) throws.
        return LiveListJson.instance(app()).readJsonLiveModles(json).get(0).getId();
    }

    /** Creates an interview as AddInterviewActivity posts it, for the user logged in last, and gives its id. */
    public static int addInterview(String title, User guest) throws Exception {
        // The guest's uid goes in as text, and the id is then found by title as liveId does.
        post(Url.ADD_INTERVIEW, "title", title, "guest_uid", "" + guest.getUid(), "thumb", "0", "long_img", "0", "is_open", "1");
        String json = HttpUtil.getByHttpClient(app(), Url.MYINTERVIEW + "/page/1/keyword/" + title);
        return InterviewJson.instance(app()).readJsonInterviewModles(json).get(0).getId();
    }

    /** The screen of tab i, opened from MainActivity_ with the intent it builds. */
    public static Activity tab(int i) throws Exception {
        MainActivity main = open(MainActivity_.class, new Intent(app(), MainActivity_.class));
        // The tab spec is found by the tag String.valueOf(i), and the intent it carries opens that
        // tab's screen outside the TabHost.
        Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(String.valueOf(i))).getContentAsIntent();
        return open(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
    }

    /** Opens the screen that the tab "我" opens with this row. */
    public static Activity fromProfile(int row) throws Exception {
        Activity profile = open(UserProfileActivity_.class, new Intent(app(), UserProfileActivity_.class));
        // row is a view id on the profile screen; its click must start a screen, which openNext
        // then opens.
        profile.findViewById(row).performClick();
        return openNext(profile);
    }

    /** Drags the view down by 400 px and lets go, as a finger pulling to refresh. */
    public static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // All events share one time: down at y 10, moves in 20 px steps from 30 to 410, then up at
        // 410, a 400 px drag at x 100.
        for (int y = 30; y <= 410; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /**
     * Lays the window out on the whole screen (a test class gives 360×640 in its qualifiers) and
     * taps the centre of the view there, as a finger does: whatever covers the view gets the tap.
     */
    public static void touch(View target) {
        View root = layOut(target.getRootView());
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The view's centre in window coordinates, which is valid only after the layout above.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sent to the root rather than the view, so hit testing picks whatever lies on top at that
        // point.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the clock half a second lets a click posted on release, and short delays after
        // it, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Measures, lays out and draws a window's root view on the screen, a dialog's as large as it
     * needs; drawing runs the views' scrolling up to now, as a frame on the device does.
     */
    public static View layOut(View root) {
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        // No layout params counts as filling the screen.
        boolean wrapW = lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT, wrapH = lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        // A wrap-content side gets AT_MOST the screen, so a dialog takes only what it needs; any
        // other side is exactly the screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, wrapW ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, wrapH ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return root;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of a view and the views in it, each followed by "|". */
    public static String texts(View v) {
        // A TextView, Buttons and EditTexts included, gives its own text and ends the walk there.
        // E.g. a group holding "A" and an empty TextView gives "A||", and any other view gives "".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    public static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setText(text);
        // The cursor is put at the end, as after typing.
        e.setSelection(e.length());
    }

    public static ListView list(View root) {
        // R.id.listview must be a PullToRefreshListView; the inner ListView is what holds the
        // rows.
        return ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView();
    }

    public static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /** The list of the detail screen's page of this kind, once it shows. */
    public static ListView page(Activity a, Class<?> kind) throws Exception {
        List<ListView> found = new ArrayList<>();
        waitFor(() -> {
            // Only fragments that already have a view count; waitFor stops on the first pass that
            // finds one, so found holds only that pass's matches.
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (kind.isInstance(f) && f.getView() != null) found.add(list(f.getView()));
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Taps an item of the list dialog showing last (an AlertDialog or the app's CommonDialog), or with -1 and -2 its OK and cancel buttons. */
    public static void answer(int item) {
        Dialog d = ShadowDialog.getLatestDialog();
        // -1 and -2 pick the common dialog's positive and negative buttons by id, whatever the
        // dialog type.
        if (item < 0) {
            d.findViewById(item == -1 ? R.id.common_dialog_positive : R.id.common_dialog_negative).performClick();
        } else {
            // An AlertDialog's items come from its own list; otherwise the list with id
            // common_dialog_list is used. The click passes the index as both position and id, with
            // no row view.
            ListView items = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : (ListView) d.findViewById(R.id.common_dialog_list);
            items.performItemClick(null, item, item);
        }
        // Idling runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "copy link" on the share panel showing last; the copied text. */
    public static String copiedLink(Activity a) {
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_link).performClick();
        // Reads the first item of the clipboard's primary clip.
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The entry forms ask for these; the user grants them. */
    public static void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** The background publishing task the app started last. */
    public static Intent startedTask() {
        Intent i;
        do {
            // Each call takes one started service off the shadow's queue. Services other than
            // ServerTaskService are skipped and not kept, and an empty queue fails the test.
            i = shadowOf(app()).getNextStartedService();
            assertNotNull("no publishing was started", i);
        } while (!i.getComponent().getClassName().equals(ServerTaskService.class.getName()));
        return i;
    }

    /** Runs the publishing task as the system runs the service. */
    public static void run(Intent task) {
        // handleIntent runs the service's work on the test thread and returns when it is done.
        Robolectric.buildIntentService(ServerTaskService.class, task).create().handleIntent();
    }
}
