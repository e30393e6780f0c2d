/*
 * Opens MainActivity_ the way the launcher would and checks what follows. A logged-out start must
 * finish at once and move on to the login landing. A logged-in start must keep the screen open
 * with four tabs, whose content intents are read through Robolectric's TabHost shadow. The post
 * button's menu must open one of three new-content screens for each of its items.
 */
package com.quararen.yum.laigao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.http.Url;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartJobTest extends JobTest {

    @Test
    public void loggedOutStartGoesToLoginLanding() throws Exception {
        // Logs out first so the start screen takes its logged-out branch whatever user earlier
        // tests left behind.
        App.instance().Logout();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts a link on the clipboard; the checks below prove the logged-out start neither asks
        // about it nor clears it.
        clip.setText(Url.AGREEMENT);
        MainActivity main = open(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        assertTrue(main.isFinishing());
        // the link waits on the clipboard: no quick-add question over the finishing start screen
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Url.AGREEMENT, clip.getText().toString());
        // The next started activity must be the login landing, not any screen of the tabs.
        Activity next = openNext(main);
        assertEquals(LoginMainActivity_.class, next.getClass());
    }

    @Test
    public void loggedInStartShowsTheFourTabs() throws Exception {
        signUp();
        MainActivity main = open(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        // Robolectric's TabActivity shadow hands out its own TabHost and keeps the tabs there
        TabHost tabs = main.getTabHost();
        // Index i is also the tab's tag, so the tab with tag "0" must hold TabHotActivity_, and so
        // on up to "3".
        String[] screens = {"TabHotActivity_", "TabFindActivity_", "MyhomeActivity_", "UserProfileActivity_"};
        for (int i = 0; i < screens.length; i++) {
            Intent content = shadowOf(shadowOf(tabs).getSpecByTag(String.valueOf(i))).getContentAsIntent();
            // The greedy ".*\." removes everything up to the last dot, so a short name such as
            // ".activity.TabHotActivity_" becomes "TabHotActivity_" before the comparison.
            assertEquals(screens[i], content.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        assertTrue(!main.isFinishing());
    }

    @Test
    public void postMenuButtonsOpenTheirScreens() throws Exception {
        signUp();
        MainActivity main = open(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        // The order matches the menu's child views 0 to 2: live, article, interview.
        Class<?>[] screens = {AddLiveActivity_.class, AddArticleActivity_.class, AddInterviewActivity_.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu is opened again on every round, because picking an item closes it, as the
            // assert after the item click shows.
            main.mTabPostIcon.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            main.mTabPostIcon.getButtonMenu().getChildAt(i).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Activity next = openNext(main);
            assertEquals(screens[i], next.getClass());
            // The default true means the assert passes only if the screen was started with isEdit
            // explicitly false.
            assertFalse(next.getIntent().getBooleanExtra("isEdit", true));
            assertFalse(next.isFinishing());
        }
    }
}
