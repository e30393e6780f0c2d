/*
 * Runs the App under Robolectric and checks four things: objects saved under a key read back,
 * saving null removes the entry, age limits count from the cache file's modification time, and a
 * login with its cookies persists until Logout.
 */
package com.quararen.yum.laigao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.utils.PersistentCookieStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The object cache that drafts and list pages rest on, and the saved login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void savedObjectIsReadBackUntilNullClearsIt() {
        app.saveObject(new ArrayList<String>(Arrays.asList("a", "b")), "hotlist_7_1");
        assertTrue(app.isReadDataCache("hotlist_7_1"));
        assertEquals(Arrays.asList("a", "b"), app.readObject("hotlist_7_1"));

        // Null works as delete: the read and both existence checks then report nothing.
        app.saveObject(null, "hotlist_7_1");
        assertNull(app.readObject("hotlist_7_1"));
        assertFalse(app.isReadDataCache("hotlist_7_1"));
        assertFalse(app.isExistDataCache("hotlist_7_1", -1));
    }

    @Test
    public void cacheOlderThanMaxAgeIsStaleUnlessAgeIsUnlimited() {
        app.saveObject("page", "commentlist_3_0");
        assertTrue(app.isExistDataCache("commentlist_3_0", 3600000));

        // Backdates the file by two hours, past the one-hour limit; -1 below means no age limit.
        new File(app.getFilesDir(), "commentlist_3_0").setLastModified(System.currentTimeMillis() - 2 * 3600000);
        assertFalse(app.isExistDataCache("commentlist_3_0", 3600000));
        assertTrue(app.isExistDataCache("commentlist_3_0", -1));
    }

    @Test
    public void keyWithSlashFromSearchKeywordStillCaches() {
        // A slash in a key, as a search keyword can bring, must not break saving or reading.
        app.saveObject("r", "searchlivelist__1_a/b");
        assertEquals("r", app.readObject("searchlivelist__1_a/b"));
    }

    @Test
    public void loginSurvivesRestartAndLogoutEndsItKeepingTheRememberedPhone() {
        User user = new User();
        user.setUid(42);
        user.setName("alice");
        user.setMobile("13800000000");
        user.setRememberMe(true);
        app.saveLoginInfo(user);
        // A session cookie is stored so the test can see Logout clear it.
        new PersistentCookieStore(app).addCookie(new BasicClientCookie("PHPSESSID", "s1"));

        app.initLoginInfo(); // as after a restart
        assertTrue(app.isLogin());
        assertEquals(42, app.getLoginUid());
        assertEquals("alice", app.getLoginInfo().getName());

        // After Logout and a reload, the login is gone but the mobile of a remembered user is
        // kept, and the cookie store is empty.
        app.Logout();
        app.initLoginInfo();
        assertFalse(app.isLogin());
        assertEquals(0, app.getLoginUid());
        assertEquals("13800000000", app.getLoginInfo().getMobile());
        assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
    }
}
