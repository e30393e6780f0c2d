/*
 * Each test signs up, reaches SettingActivity through settings(), then clicks its views and checks
 * the results. It checks the flags read back through App, the toasts, dialogs and clipboard text,
 * and the intents the screens start. A few steps put backend.Server down to reach the failure
 * branches. Waits such as waitFor, waitForToast and waitForDialogGone keep each check until the
 * work behind the click has shown its effect.
 */
package com.quararen.yum.laigao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.http.Url;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings: cache, switches, video settings, feedback, about, the update check and sharing the app. */
public class SettingJobsTest extends JobTest {

    /**
     * The cast fails with ClassCastException if the profile's settings entry opens any other
     * screen, so a wrong route stops the test here instead of at a later findViewById.
     */
    private static SettingActivity settings() throws Exception {
        return (SettingActivity) fromProfile(R.id.ly_setting);
    }

    @Test
    public void settingsClearCacheSwitchesAboutAndShare() throws Exception {
        // Signs up before anything else, because the settings screen is reached through the
        // profile, which needs a user.
        signUp();
        Context app = RuntimeEnvironment.getApplication();
        // Writes 3000 zero bytes into the app's cache directory, so the size label cannot start at
        // 0KB and the clear step has a real file to delete.
        File cached = new File(app.getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        SettingActivity set = settings();
        // Proves the label counted the seeded file; otherwise the later "0KB" check would pass
        // without anything being cleared.
        assertFalse(text(set, R.id.cacheSize).equals("0KB"));
        set.findViewById(R.id.clear_appcache_btn).performClick();
        // Waits for the confirmation toast before reading the label and the file, so both checks
        // run only after clearing has reported done.
        waitForToast("缓存已清除");
        assertEquals("0KB", text(set, R.id.cacheSize));
        assertFalse(cached.exists());

        // Each click flips one switch once; the asserts read the new states back through App, so
        // notification sound ends up off while quick submit and the update check end up on.
        set.findViewById(R.id.tb_notification).performClick();
        set.findViewById(R.id.tb_quicksubmit).performClick();
        set.findViewById(R.id.tb_checkup).performClick();
        assertFalse(App.isNotificationSoundEnable());
        assertTrue(App.isQuickSubmitEnable());
        assertTrue(App.isCheckUp()); // it was off (see JobTest)

        set.findViewById(R.id.btn_about).performClick();
        // openNext gives the screen the about button started, and its version label must read
        // exactly "版本 1.0".
        assertEquals("版本 1.0", text(openNext(set), R.id.tv_version));

        set.findViewById(R.id.appshare).performClick();
        // Sharing must put exactly Url.APP_SHARE where copiedLink reads it, with nothing added
        // before or after.
        assertEquals(Url.APP_SHARE, copiedLink(set));
    }

    @Test
    public void videoSettingsReachTheRecorder() throws Exception {
        signUp();
        SettingActivity set = settings();
        set.findViewById(R.id.video_setting).performClick();
        // The screen opened by the video settings entry holds the spinners whose positions the
        // recorder later receives.
        Activity video = openNext(set);
        ((Spinner) video.findViewById(R.id.PreviewSizeRatioSpinner)).setSelection(1);
        ((Spinner) video.findViewById(R.id.EncodingBitrateLevelSpinner)).setSelection(5);
        // Polls until the bitrate choice is stored as the string "5" under EncodingBitrateLevel,
        // so the recorder intent built below is sure to see it.
        waitFor(() -> "5".equals(App.getVal("EncodingBitrateLevel", "")));

        // Opens the article form directly with isEdit false, the same extra the post menu sends
        // for a new article.
        AddArticleActivity add = open(AddArticleActivity_.class, new Intent(RuntimeEnvironment.getApplication(), AddArticleActivity_.class).putExtra("isEdit", false));
        add.findViewById(R.id.video_delete).performClick();
        // Picks the first answer of the dialog that the video button raised, which is the choice
        // that starts the recorder.
        answer(0);
        Intent record = shadowOf(add).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
        // Ratio 1 and bitrate 5 match the spinner positions chosen above; PreviewSizeLevel was
        // never touched here, so its 3 must come from somewhere other than these two spinners.
        assertEquals(1, record.getIntExtra("PreviewSizeRatio", -1));
        assertEquals(5, record.getIntExtra("EncodingBitrateLevel", -1));
        assertEquals(3, record.getIntExtra("PreviewSizeLevel", -1));
    }

    @Test
    public void feedbackIsSentOnceBothFieldsAreFilled() throws Exception {
        signUp();
        SettingActivity set = settings();
        set.findViewById(R.id.feedback).performClick();
        Activity fb = openNext(set);
        TextView send = fb.findViewById(R.id.tv_feedback);
        // The send button stays disabled until both fields hold text; the title alone is not
        // enough.
        assertFalse(send.isEnabled());
        ((EditText) fb.findViewById(R.id.et_title)).setText("建议");
        assertFalse(send.isEnabled());
        ((EditText) fb.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        assertTrue(send.isEnabled());
        send.performClick();
        waitForToast("反馈已提交，谢谢");
        // After a successful send the title is emptied and the button is disabled again, so the
        // form is ready for a new message.
        assertEquals("", text(fb, R.id.et_title));
        assertFalse(send.isEnabled());

        // With the backend down, the same text is entered again and sent, to reach the failure
        // branch.
        backend.Server.down(true);
        ((EditText) fb.findViewById(R.id.et_title)).setText("建议");
        ((EditText) fb.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        send.performClick();
        waitForDialogGone();
        // Reads the latest toast directly instead of waiting for it, so the failure message must
        // already be up once the wait dialog has closed.
        assertEquals("反馈提交失败", ShadowToast.getTextOfLatestToast());
        // A failed send keeps what was typed, unlike a successful one.
        assertEquals("建议", text(fb, R.id.et_title));
    }

    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        signUp();
        SettingActivity set = settings();
        set.findViewById(R.id.checkUpdate).performClick();
        // Polls until any alert dialog exists, since the update answer arrives after the click
        // returns.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        // Runs the main looper after pressing the positive button, so the browser start it posts
        // is recorded before getNextStartedActivity reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the ending is checked, so any host serving the download path passes.
        assertTrue(browser.getDataString().endsWith("/download/"));

        // the start screen checks too once the switch is on
        set.findViewById(R.id.tb_checkup).performClick();
        // Opening the start screen with the switch now on must raise a second dialog.
        open(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        // Compares against the settings dialog by identity, so only a new dialog from the start
        // screen ends the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
