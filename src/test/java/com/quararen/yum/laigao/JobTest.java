package com.quararen.yum.laigao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.UserJson;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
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
            copy.setExtrasClassLoader(ParcellingContext.class.getClassLoader());
            return super.startService(copy);
        }
    }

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

    /** Runs the main looper and lets background work go on until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until a toast with this text shows. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** A mobile number no other test uses. */
    public static String newMobile() {
        return "139" + String.format("%08d", phones.incrementAndGet() % 100000000);
    }

    /** Registers a user on the server and logs in as the app does, without the screens. */
    public static User signUp(String mobile, String password) throws Exception {
        HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.SEND_CERIFICATION_CODE,
                new BasicNameValuePair("mobile", mobile), new BasicNameValuePair("type", "1"));
        HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.REG_URL,
                new BasicNameValuePair("mobile", mobile), new BasicNameValuePair("code", backend.Server.smsCode(mobile)),
                new BasicNameValuePair("password", password), new BasicNameValuePair("username", "u" + mobile));
        String result = HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.LOGIN_URL,
                new BasicNameValuePair("username", mobile), new BasicNameValuePair("password", password),
                new BasicNameValuePair("device_token", App.DEVICE_TOKEN));
        User user = UserJson.instance(RuntimeEnvironment.getApplication()).readJsonUserModles(result);
        if (!user.getValidate().OK()) {
            fail(user.getValidate().getErrorMessage());
        }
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
        opened.add(controller);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens a test opened, so their timers and receivers end with it. */
    @After
    public void closeScreens() {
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
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(screen, next);
    }
}
