/*
 * Creates lives, interviews and their entries with HttpUtil calls, then opens the detail screens
 * from the hot tab, the profile lists or a direct intent. Rows are found by their text, and the
 * tests check what owner, viewer, guest and co-broadcaster may see, add, delete or answer.
 * Repeated signUp calls switch the current user, so which account is signed in at each step
 * decides which rights are being tested. Out-of-reach cases switch backend.Server down and switch
 * it back before steps that need the server to load.
 */
package com.quararen.yum.laigao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.InterviewDataModle;
import com.quararen.yum.laigao.bean.InterviewModle;
import com.quararen.yum.laigao.bean.LiveModle;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.fragment.InterviewFragment;
import com.quararen.yum.laigao.fragment.LiveCommentsFragment;
import com.quararen.yum.laigao.fragment.LiveHallFragment;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Watching lives, endorsement lives and interviews; answering co-broadcast and interview invitations. */
public class WatchJobsTest extends JobTest {

    /**
     * Fetches the url and returns the reply's "data" array; a reply without that key throws
     * JSONException and fails the calling test.
     */
    static JSONArray data(String url) throws Exception {
        return new JSONObject(HttpUtil.getByHttpClient(RuntimeEnvironment.getApplication(), url)).getJSONArray("data");
    }

    /** Uploads a small file and gives its id. */
    static String upload(String url, String name) throws Exception {
        // The name argument becomes the temp file's suffix, so ".png", ".amr" or ".mp4" sets the
        // extension the upload carries.
        File f = File.createTempFile("upload", name);
        Files.write(f.toPath(), new byte[] {1, 2, 3, 4});
        Map<String, File> files = new HashMap<>();
        files.put("file", f);
        // The "length" field of "7" is what the live hall row later shows as 7" in its recorder
        // time.
        String r = HttpUtil.uploadByHttpClient(RuntimeEnvironment.getApplication(), url, files, new BasicNameValuePair("length", "7"));
        // The numeric id is turned into a string, because entries take their media ids as form
        // values.
        return String.valueOf(new JSONObject(r).getJSONObject("data").getInt("id"));
    }

    static void addEntry(String url, String key, int id, String content, String image, String sound, String video) throws Exception {
        // The key names the parent field ("live_id" or "interview_id"); latitude and longitude go
        // empty, and position is always 西湖, which rows then show. Callers pass "" for no image and
        // "0" for no sound or video.
        post(url, "content", content, key, "" + id, "image", image, "sound", sound, "video", video, "latitude", "", "longitude", "", "position", "西湖");
    }

    /** The row (list position, header counted) whose texts include the text, once it shows. */
    static View row(ListView lv, String text) throws Exception {
        // Waits until a row with the text exists, then binds it again with no view to reuse, so
        // the caller gets a freshly built view with the current data.
        waitFor(() -> position(lv, text) >= 0);
        return lv.getAdapter().getView(position(lv, text), null, lv);
    }

    /**
     * Scans every adapter position from the top, header included, and returns the first row whose
     * texts contain the text, or -1 when none does.
     */
    static int position(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) return i;
        }
        return -1;
    }

    /**
     * Maps the text to its adapter position, so the item returned matches the row that position()
     * finds.
     */
    static Object item(ListView lv, String text) {
        return lv.getItemAtPosition(position(lv, text));
    }

    static void clickRow(ListView lv, String text) throws Exception {
        waitFor(() -> position(lv, text) >= 0);
        // The position is taken again after the wait, because the list may have changed while it
        // was polled.
        int pos = position(lv, text);
        // The click goes to a freshly bound view, not to one on screen, so it acts only through
        // the listeners the adapter set while binding it.
        View row = lv.getAdapter().getView(pos, null, lv);
        // rows of "my lives" and "my interviews" take the tap on their main part
        if (row.findViewById(R.id.rl_main) != null) row.findViewById(R.id.rl_main).performClick();
        else lv.performItemClick(row, pos, pos);
    }

    static boolean shown(Activity a, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false, and an id missing from
        // the layout throws NullPointerException.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tapDoesNothing(Activity a, String text) throws Exception {
        // Keeps the latest dialog from before the tap, so a new question raised by the tap would
        // make the identity check below fail.
        Dialog before = ShadowDialog.getLatestDialog();
        clickRow(list(a), text);
        // No activity may start either, so the tap must neither ask nor open anything.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** Writes a comment in the detail screen's comment bar, sends it and waits for it in the comments page. */
    static void comment(FragmentActivity a, String text, File picture) throws Exception {
        // Waits for the comment bar, because it appears only after the detail screen has loaded.
        waitFor(() -> a.findViewById(R.id.toolbar_write_comment) != null);
        a.findViewById(R.id.toolbar_write_comment).performClick();
        // Tapping the bar must open the emoji container that holds the input and send button.
        assertTrue(shown(a, R.id.emoji_container));
        if (picture != null) {
            a.findViewById(R.id.emoji_image).performClick();
            // Answers the picker the image button started with RESULT_OK and the file's uri, as if
            // the user had chosen that picture.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        ((TextView) a.findViewById(R.id.emoji_input)).setText(text);
        a.findViewById(R.id.emoji_send).performClick();
        // The success toast comes first, then the new comment must show in the comments page's
        // list.
        waitForToast(a.getString(R.string.comment_success));
        row(page(a, LiveCommentsFragment.class), text);
    }

    /** Out of reach, a comment with a picture (its upload fails) and one without (its post fails) each close the wait dialog and say so. */
    static void commentsFail(FragmentActivity a) throws Exception {
        File picture = File.createTempFile("picture", ".png");
        // A 60×40 RGB png gives the failing upload a real image file to send.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        backend.Server.down(true);
        // Runs twice, first with the picture and then with none, so both the upload failure and
        // the post failure are covered.
        for (File p : new File[] {picture, null}) {
            // Clears toasts so the wait below cannot be met by the failure toast of the previous
            // round.
            ShadowToast.reset();
            if (p != null) {
                a.findViewById(R.id.emoji_image).performClick();
                shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(p)));
            }
            ((TextView) a.findViewById(R.id.emoji_input)).setText("发不出去");
            a.findViewById(R.id.emoji_send).performClick();
            waitForToast(a.getString(R.string.comment_faile));
            // The wait dialog must close after each failure, or the next round would run behind an
            // open dialog.
            waitForDialogGone();
        }
        // Brings the backend back so the calling test's later steps can load again.
        backend.Server.down(false);
    }

    /** Adds a text entry through the detail screen's add button and the publishing task it starts. */
    static void addEntry(Activity detail, String text) throws Exception {
        detail.findViewById(R.id.bot_add).performClick();
        // Grants what the add button asks for before the form opens; without it no form would
        // start.
        grant();
        Activity form = openNext(detail);
        ((TextView) form.findViewById(R.id.et_content)).setText(text);
        form.findViewById(R.id.btnPost).performClick();
        // Runs the publishing task the post button started, so the entry reaches the server before
        // the caller looks for it.
        run(startedTask());
    }

    /** Lets the pages' newest check (every 10 s) run. */
    static void tenSecondsLater() {
        // Moves the main looper's clock 10 s forward and runs everything due in that time,
        // including the pages' periodic check for newer entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void ownerWatchesLiveHallFromHotList() throws Exception {
        signUp();
        String title = "直播" + newMobile();
        // The live gets a long image and a video address, so the detail screen has a video to show
        // and the video layout must be visible.
        int liveId = addLive(title, "long_img", upload(Url.UPLOADIMG_URL, ".png"), "video_url", "https://news-api.example/live.m3u8");
        // This first entry carries one image, one sound and one video, each uploaded first so its
        // id can be used here.
        addEntry(Url.ADD_LIVEDATA, "live_id", liveId, "第一条", upload(Url.UPLOADIMG_URL, ".png"), upload(Url.UPLOADSOUND_URL, ".amr"),
                upload(Url.UPLOADVIDEO_URL, ".mp4"));

        // Tab 0 is the hot list, where the newly added live appears.
        Activity hot = tab(0);
        clickRow(list(hot), title);
        LiveActivity live = (LiveActivity) openNext(hot);
        waitFor(() -> title.equals(text(live, R.id.title)));
        assertTrue(shown(live, R.id.video_layout));
        View entry = row(page(live, LiveHallFragment.class), "第一条");
        // One uploaded image gives exactly one child in the row's image layout.
        assertEquals(1, ((ViewGroup) entry.findViewById(R.id.images_layout)).getChildCount());
        assertEquals("7\"", text(entry, R.id.recorder_time));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.video_preview).getVisibility());
        assertEquals("西湖", text(entry, R.id.tv_position));

        // the owner adds entries and edits the live
        assertTrue(shown(live, R.id.bot_add));
        // The owner's settings button must start AddLiveActivity_ in edit mode.
        live.findViewById(R.id.btnSetting).performClick();
        Intent setting = shadowOf(live).getNextStartedActivity();
        assertEquals(AddLiveActivity_.class.getName(), setting.getComponent().getClassName());
        assertTrue(setting.getBooleanExtra("isEdit", false));

        // a newer entry shows by itself; the owner edits and deletes it
        addEntry(Url.ADD_LIVEDATA, "live_id", liveId, "第二条", "", "0", "0");
        tenSecondsLater();
        View second = row(page(live, LiveHallFragment.class), "第二条");
        // Edit opens the form filled with this entry's text.
        second.findViewById(R.id.btn_edit).performClick();
        grant();
        assertEquals("第二条", text(openNext(live), R.id.et_content));
        // With the server down the delete fails and says so; the entry must then still exist for
        // the second try.
        backend.Server.down(true);
        second.findViewById(R.id.btn_del).performClick();
        answer(-1);
        waitForToast(live.getString(R.string.tip_delete_faile));
        backend.Server.down(false);
        second.findViewById(R.id.btn_del).performClick();
        answer(-1);
        waitForToast(live.getString(R.string.tip_delete_success));
        // Only the first entry is left on the server, so the second delete really removed it
        // there.
        assertEquals(1, data(Url.LIVECONTENT + "/live_id/" + liveId + "/page/1").length());
        // The deleted entry must also be gone from the hall's list, not only from the server.
        assertEquals(-1, position(page(live, LiveHallFragment.class), "第二条"));
    }

    @Test
    public void liveHallOutOfReachEndsItsPullAndTheNextPullLoads() throws Exception {
        signUp();
        String title = "直播" + newMobile();
        addEntry(Url.ADD_LIVEDATA, "live_id", addLive(title), "第一条", "", "0", "0");
        Activity hot = tab(0);
        clickRow(list(hot), title);
        ListView hall = page(openNext(hot), LiveHallFragment.class);
        row(hall, "第一条");
        // The pull goes to the list's parent, which holds the pull-to-refresh header and its
        // "正在刷新…" text.
        View pulled = (View) hall.getParent();
        backend.Server.down(true);
        ShadowToast.reset();
        pull(pulled);
        // The refresh text must disappear even though loading failed, so the pull does not hang.
        waitFor(() -> !texts(pulled).contains("正在刷新…"));
        waitForToast(app().getString(R.string.tip_network_error));
        // a live opened from a page while out of reach says so too
        ShadowToast.reset();
        // Opens the live directly with fromHtml true while the server is down, so its load must
        // fail and show the network error toast.
        open(LiveActivity_.class, new Intent(app(), LiveActivity_.class).putExtra("fromHtml", true).putExtra("live_id", 99999));
        waitForToast(app().getString(R.string.tip_network_error));
        backend.Server.down(false);
        // With the server back, a fresh pull must load the hall again.
        pull(pulled);
        row(hall, "第一条");
    }

    @Test
    public void viewerCommentsOnLive() throws Exception {
        signUp();
        String title = "直播" + newMobile();
        addLive(title);
        // The second signUp makes a different user the viewer, so the owner-only buttons below
        // must be hidden.
        signUp();

        Activity hot = tab(0);
        clickRow(list(hot), title);
        LiveActivity live = (LiveActivity) openNext(hot);
        File picture = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        comment(live, "拍得真好", picture);
        String comments = Url.LIVECOMMENTLIST + "/live_id/" + live.getIntent().getIntExtra("live_id", 0) + "/page/1";
        // The server stored the picture, and the comment's image path contains "/files/".
        assertTrue(data(comments).getJSONObject(0).getString("image").contains("/files/"));
        assertFalse(shown(live, R.id.bot_add));
        assertFalse(shown(live, R.id.btnSetting));
        // an empty comment is not sent
        live.findViewById(R.id.emoji_send).performClick();
        // Sending with an empty input shows the empty-content toast, and the server's comment
        // count stays 1.
        waitForToast(live.getString(R.string.tip_comment_content_empty));
        assertEquals(1, data(comments).length());
        commentsFail(live);
    }

    @Test
    public void viewerWatchesEndorsementLiveAndOpensItsGoods() throws Exception {
        signUp();
        String title = "代言" + newMobile();
        // shop_id and goods_id make it an endorsement live, so the hot list opens DaiyanActivity
        // instead of LiveActivity.
        int liveId = addLive(title, "shop_id", "1", "goods_id", "2", "goods_name", "山核桃");
        addEntry(Url.ADD_LIVEDATA, "live_id", liveId, "剥开看看", "", "0", "0");
        signUp();

        Activity hot = tab(0);
        clickRow(list(hot), title);
        DaiyanActivity daiyan = (DaiyanActivity) openNext(hot);
        waitFor(() -> "山核桃".equals(text(daiyan, R.id.goods_name)));
        // Price and sales are checked with contains, so any text around the numbers passes.
        assertTrue(text(daiyan, R.id.goods_price).contains("39.90"));
        assertTrue(text(daiyan, R.id.goods_sales).contains("86"));
        row(page(daiyan, LiveHallFragment.class), "剥开看看");
        assertFalse(shown(daiyan, R.id.bot_add));
        comment(daiyan, "多少钱一斤", null);
        commentsFail(daiyan);

        daiyan.findViewById(R.id.goods_info).performClick();
        Activity browser = openNext(daiyan);
        // The goods page url is Url.GOODS_LIVE_SHARE with the goods id "2" appended.
        assertEquals(Url.GOODS_LIVE_SHARE + "2", browser.getIntent().getStringExtra("url"));
        assertEquals("山核桃", text(browser, R.id.title));
    }

    @Test
    public void endorsementLiveOutOfReachClosesItsDialogAndClosedEndsItsPictureTurns() throws Exception {
        signUp();
        Intent intent = new Intent(app(), DaiyanActivity_.class).putExtra("fromHtml", true)
                .putExtra("live_id", addLive("代言" + newMobile(), "shop_id", "1", "goods_id", "2"));
        backend.Server.down(true);
        ShadowToast.reset();
        open(DaiyanActivity_.class, intent);
        // With the server down, the loading dialog must close and the network error toast must
        // show.
        waitForDialogGone();
        waitForToast(app().getString(R.string.tip_network_error));
        backend.Server.down(false);
        // Built through a controller, so the test can run pause, stop and destroy on it later.
        ActivityController<DaiyanActivity_> c = Robolectric.buildActivity(DaiyanActivity_.class, intent).setup();
        waitFor(() -> "山核桃".equals(text(c.get(), R.id.goods_name)));
        // Reads the private mThread field by reflection, because the picture-turn thread is
        // reachable no other way.
        Field f = DaiyanActivity.class.getDeclaredField("mThread");
        f.setAccessible(true);
        Thread turns = (Thread) f.get(c.get());
        c.pause().stop().destroy();
        // After destroy, the thread must end within 2000 ms.
        turns.join(2000);
        assertFalse(turns.isAlive());
    }

    @Test
    public void hostWatchesInterviewFromHotList() throws Exception {
        // Two numbers are fixed up front, so the test can switch between guest and host by signing
        // up again with the same number and password.
        String guestMobile = newMobile(), hostMobile = newMobile();
        User guest = signUp(guestMobile, "secret1");
        signUp(hostMobile, "secret1");
        String title = "访谈" + newMobile();
        // The host creates the interview naming the guest, then each side adds one entry under its
        // own account.
        int id = addInterview(title, guest);
        addEntry(Url.ADD_INTERVIEWDATA, "interview_id", id, "请介绍一下自己", "", "0", "0");
        signUp(guestMobile, "secret1");
        addEntry(Url.ADD_INTERVIEWDATA, "interview_id", id, "我是受访者", "", "0", "0");
        signUp(hostMobile, "secret1");

        Activity hot = tab(0);
        clickRow(list(hot), title);
        InterviewActivity interview = (InterviewActivity) openNext(hot);
        waitFor(() -> title.equals(text(interview, R.id.title)));
        ListView entries = page(interview, InterviewFragment.class);
        // the host's entries on the left, the guest's on the right; each deletes only their own
        View question = row(entries, "请介绍一下自己");
        // View type 1 is the host's left-side row; the host sees a delete button on their own
        // entry.
        assertEquals(1, entries.getAdapter().getItemViewType(position(entries, "请介绍一下自己")));
        assertEquals(View.VISIBLE, question.findViewById(R.id.btn_del).getVisibility());
        View answer = row(entries, "我是受访者");
        // View type 2 is the guest's right-side row, whose delete is GONE for the host.
        assertEquals(2, entries.getAdapter().getItemViewType(position(entries, "我是受访者")));
        assertEquals(View.GONE, answer.findViewById(R.id.btn_del).getVisibility());
        // bound again to an entry with no portrait, the row shows the default face
        int at = position(entries, "我是受访者");
        ((InterviewDataModle) entries.getAdapter().getItem(at)).setPortrait("");
        entries.getAdapter().getView(at, answer, entries);
        // The avatar must now be drawn from the default avatar resource.
        assertEquals(R.drawable.ic_default_avatar, shadowOf(((ImageView) answer.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId());

        assertTrue(shown(interview, R.id.bot_add));
        interview.findViewById(R.id.btnSetting).performClick();
        Intent setting = shadowOf(interview).getNextStartedActivity();
        assertEquals(AddInterviewActivity_.class.getName(), setting.getComponent().getClassName());
        assertTrue(setting.getBooleanExtra("isEdit", false));

        // a newer entry shows by itself; the host deletes it
        addEntry(Url.ADD_INTERVIEWDATA, "interview_id", id, "下一个问题", "", "0", "0");
        tenSecondsLater();
        row(entries, "下一个问题").findViewById(R.id.btn_del).performClick();
        answer(-1);
        waitForToast(interview.getString(R.string.tip_delete_success));
        // Two entries remain on the server after the delete: the host's question and the guest's
        // answer.
        assertEquals(2, data(Url.INTERVIEWDATA + "/interview_id/" + id + "/page/1").length());
        assertEquals(-1, position(entries, "下一个问题"));
    }

    @Test
    public void viewerCommentsOnInterview() throws Exception {
        // The guest, then the host signs up; the third signUp makes an outsider who only watches
        // and comments.
        User guest = signUp();
        signUp();
        String title = "访谈" + newMobile();
        int id = addInterview(title, guest);
        signUp();

        Activity hot = tab(0);
        clickRow(list(hot), title);
        InterviewActivity interview = (InterviewActivity) openNext(hot);
        comment(interview, "期待回答", null);
        assertFalse(shown(interview, R.id.bot_add));
        commentsFail(interview);
        // opened from a page while out of reach (one not opened before, so not cached), the loading dialog closes and says so
        backend.Server.down(true);
        ShadowToast.reset();
        open(InterviewActivity_.class, new Intent(app(), InterviewActivity_.class).putExtra("fromHtml", true).putExtra("interview_id", id + 1000));
        waitForDialogGone();
        waitForToast(app().getString(R.string.tip_network_error));
    }

    /** On a 360×640 screen: with the comment input open, a tap on the shaded page above closes it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void viewerTapsAboveTheCommentInputToCloseIt() throws Exception {
        User guest = signUp();
        signUp();
        // A plain live and an endorsement live are made, so the close-on-tap is checked on every
        // detail screen type.
        int live = addLive("直播" + newMobile()), daiyan = addLive("代言" + newMobile(), "shop_id", "1", "goods_id", "2");
        int interview = addInterview("访谈" + newMobile(), guest);
        signUp();
        Activity[] screens = {
                open(LiveActivity_.class, new Intent(app(), LiveActivity_.class).putExtra("fromHtml", true).putExtra("live_id", live)),
                open(DaiyanActivity_.class, new Intent(app(), DaiyanActivity_.class).putExtra("fromHtml", true).putExtra("live_id", daiyan)),
                open(InterviewActivity_.class, new Intent(app(), InterviewActivity_.class).putExtra("fromHtml", true).putExtra("interview_id", interview))};
        for (Activity a : screens) {
            waitFor(() -> a.findViewById(R.id.toolbar_write_comment) != null);
            touch(a.findViewById(R.id.toolbar_write_comment));
            // Opening the input must also show the back_50off shade over the page.
            assertTrue(shown(a, R.id.emoji_container) && shown(a, R.id.back_50off));
            touch(a.findViewById(R.id.vPager));
            // The screen's class name is the failure message, so a failing run names which of the
            // three screens failed.
            assertFalse(a.getClass().getSimpleName(), shown(a, R.id.emoji_container));
        }
    }

    @Test
    public void guestAcceptsInterviewRequest() throws Exception {
        String guestMobile = newMobile();
        User guest = signUp(guestMobile, "secret1");
        signUp();
        String title = "访谈" + newMobile();
        addInterview(title, guest);
        // Signing up again with the guest's number and password makes the guest the current user
        // for answering.
        signUp(guestMobile, "secret1");

        // Tab 3 is the profile, whose interview entry lists the interviews the guest was invited
        // to.
        Activity profile = tab(3);
        profile.findViewById(R.id.ly_interview).performClick();
        Activity mine = openNext(profile);
        clickRow(list(mine), title);
        // The first answer accepts; the server then records type 1 for this interview.
        answer(0);
        waitForToast(mine.getString(R.string.tip_handle_success));
        assertEquals(1, data(Url.MYINTERVIEW + "/page/1/keyword/" + title).getJSONObject(0).getInt("type"));
        // Polls until the list's own item shows status 1, so the next tap opens the interview
        // instead of asking again.
        waitFor(() -> ((InterviewModle) item(list(mine), title)).getStatus() == 1);
        clickRow(list(mine), title);
        InterviewActivity interview = (InterviewActivity) openNext(mine);
        // the guest adds answers, on the right, and has no settings
        assertFalse(shown(interview, R.id.btnSetting));
        addEntry(interview, "我来回答");
        ListView entries = page(interview, InterviewFragment.class);
        row(entries, "我来回答");
        // The guest's added entry is view type 2, the right-side row.
        assertEquals(2, entries.getAdapter().getItemViewType(position(entries, "我来回答")));
    }

    @Test
    public void coBroadcasterAcceptsInvitationAndMayAddEntries() throws Exception {
        String xbMobile = newMobile();
        User xb = signUp(xbMobile, "secret1");
        signUp();
        String title = "协播" + newMobile();
        // xb_uids names the invited user as co-broadcaster of the new live.
        addLive(title, "xb_uids", String.valueOf(xb.getUid()));
        signUp(xbMobile, "secret1");

        Activity profile = tab(3);
        profile.findViewById(R.id.ly_live).performClick();
        Activity mine = openNext(profile);
        clickRow(list(mine), title);
        // The first answer accepts the invitation, and the server records xb_status 1.
        answer(0);
        waitForToast(mine.getString(R.string.tip_handle_success));
        assertEquals(1, data(Url.MYLIVELIST + "/page/1/keyword/" + title).getJSONObject(0).getInt("xb_status"));
        waitFor(() -> ((LiveModle) item(list(mine), title)).getXb_status() == 1);
        clickRow(list(mine), title);
        LiveActivity live = (LiveActivity) openNext(mine);
        // Waits for the add button, because the co-broadcaster's right to add entries shows only
        // once the live has loaded.
        waitFor(() -> shown(live, R.id.bot_add));
        assertFalse(shown(live, R.id.btnSetting));
        // the co-broadcaster's entry goes to the server and shows in the hall
        addEntry(live, "协播报道");
        row(page(live, LiveHallFragment.class), "协播报道");
    }

    @Test
    public void refusedInvitationsGiveNoRights() throws Exception {
        String guestMobile = newMobile();
        User guest = signUp(guestMobile, "secret1");
        signUp();
        String live = "协播" + newMobile(), talk = "访谈" + newMobile();
        addLive(live, "xb_uids", String.valueOf(guest.getUid()));
        addInterview(talk, guest);

        // the host's own pending interview offers no answer
        Activity hostInterviews = tab(3);
        hostInterviews.findViewById(R.id.ly_interview).performClick();
        Activity hostMine = openNext(hostInterviews);
        tapDoesNothing(hostMine, talk);
        signUp(guestMobile, "secret1");

        Activity profile = tab(3);
        profile.findViewById(R.id.ly_live).performClick();
        Activity lives = openNext(profile);
        clickRow(list(lives), live);
        // The second answer refuses; the server records xb_status 2 for the live.
        answer(1);
        waitForToast(lives.getString(R.string.tip_handle_success));
        assertEquals(2, data(Url.MYLIVELIST + "/page/1/keyword/" + live).getJSONObject(0).getInt("xb_status"));
        // refused: the row opens the live for watching only
        waitFor(() -> ((LiveModle) item(list(lives), live)).getXb_status() == 2);
        clickRow(list(lives), live);
        LiveActivity watch = (LiveActivity) openNext(lives);
        // Waits for the comment bar so the missing add button is checked only after the live has
        // loaded.
        waitFor(() -> watch.findViewById(R.id.toolbar_write_comment) != null);
        assertFalse(shown(watch, R.id.bot_add));

        profile.findViewById(R.id.ly_interview).performClick();
        Activity interviews = openNext(profile);
        clickRow(list(interviews), talk);
        // Refusing the interview gives status 2 in the list and type 2 on the server.
        answer(1);
        waitFor(() -> ((InterviewModle) item(list(interviews), talk)).getStatus() == 2);
        assertEquals(2, data(Url.MYINTERVIEW + "/page/1/keyword/" + talk).getJSONObject(0).getInt("type"));
        // refused: the row neither asks again nor opens
        tapDoesNothing(interviews, talk);
    }
}
