/*
 * Drives the live posting screens against the backend: creating lives and lecture lives, forms
 * that fail, managing one's own lives, and entries with text, pictures, sound, video and position.
 * The static helpers are shared with PostInterviewJobsTest. png, pick, through, row, tapRow,
 * longPress and pickVideo act as the user and the system pickers, and myLives, coBroadcasters and
 * entries read back what the server stored. Posting an entry starts a ServerTaskService intent,
 * which the test runs with run or runWithSound before checking entries(liveId).
 */
package com.quararen.yum.laigao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.imnjh.imagepicker.SImagePicker;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.*;
import com.quararen.yum.laigao.fragment.LiveHallFragment;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.*;
import com.quararen.yum.laigao.service.ServerTaskService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

/** Posting lives: a live, a lecture live, its entries, and "my lives". */
public class PostLiveJobsTest extends JobTest {

    /**
     * The order matters: addALiveEntryWithEveryKindOfContent sets these by index from a parallel
     * array, latitude first and the recognised text last.
     */
    static final String[] SETTINGS = {"stub.location.latitude", "stub.location.longitude", "stub.location.city",
            "stub.location.district", "stub.location.street", "stub.location.streetNumber", "stub.iflytek.text"};

    @After
    public void clearSettings() {
        for (String k : SETTINGS) System.clearProperty(k);
    }

    static String png(String name) throws Exception {
        // Writes an 8×8 PNG named after name into the cache directory and returns its absolute
        // path. The same name rewrites the same file, and the server keeps the name, as the
        // endsWith checks show.
        File f = new File(app().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Hands the path back to the image picker that `a` started last. */
    static void pick(Activity a, String path) {
        Intent data = new Intent().putStringArrayListExtra(SImagePicker.EXTRA_RESULT_SELECTION, new ArrayList<>(Arrays.asList(path)));
        // getNextStartedActivity also takes the intent off the queue, so the next pick or through
        // call meets the screen started after it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
    }

    /**
     * Body of a through call. It may throw, so waitFor and the other helpers can be used on the
     * child screen.
     */
    interface Step {
        void run(Activity a) throws Exception;
    }

    /** Opens the screen `a` started last, acts on it, and hands its result back to `a`. */
    static void through(Activity a, Step inside) throws Exception {
        // Peek rather than take, because openNext still needs the intent in the queue; the request
        // is kept so the result goes back to that same request.
        Intent request = shadowOf(a).peekNextStartedActivity();
        Activity child = openNext(a);
        inside.run(child);
        // The child must have finished itself, for example after a row tap or Done. A child still
        // open means its action did not complete, and its result would not be the one chosen.
        assertTrue(child.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The row view of data row `row` (0 is the first), once it is loaded. */
    static View row(ListView l, int row) throws Exception {
        // Data rows follow any header rows, so with one header, data row 0 sits at list position
        // 1.
        int at = l.getHeaderViewsCount() + row;
        // The list fills after a request; waiting until that position exists and holds an item
        // avoids building a view for a row not yet loaded.
        waitFor(() -> l.getCount() > at && l.getItemAtPosition(at) != null);
        // The adapter builds a new, unattached view for the row; buttons inside it carry whatever
        // listeners getView sets.
        return l.getAdapter().getView(at, null, l);
    }

    static void tapRow(Activity a, int row) throws Exception {
        ListView l = list(a);
        // The click goes through the list's item click listener, with the same header-offset
        // position a real tap would give.
        l.performItemClick(row(l, row), l.getHeaderViewsCount() + row, 0);
    }

    static void longPress(Activity a, int row) throws Exception {
        ListView l = list(a);
        // The long-click listener is called directly, because the row view is not attached to the
        // list; the position again includes the headers.
        l.getOnItemLongClickListener().onItemLongClick(l, row(l, row), l.getHeaderViewsCount() + row, 0);
    }

    static void setYear(Activity a, int viewId, int year) {
        a.findViewById(viewId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker wheel = d.findViewById(R.id.date_picker_year);
        int old = wheel.getValue();
        wheel.setValue(year);
        // NumberPicker.setValue does not notify its change listener, so the listener is called by
        // hand with the old and new year; otherwise the dialog would keep the old year.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, year);
        d.findViewById(R.id.date_picker_ok).performClick();
    }

    /**
     * Opens the main screen, taps the post icon and then the menu button at index button, and
     * returns the form it starts: 0 is the live form and 2 the interview form, as the callers use
     * them.
     */
    static Activity postMenu(int button) throws Exception {
        MainActivity main = open(MainActivity_.class, new Intent(app(), MainActivity_.class));
        main.findViewById(R.id.tab_post_icon).performClick();
        main.mTabPostIcon.getButtonMenu().getChildAt(button).performClick();
        return openNext(main);
    }

    static List<LiveModle> myLives() throws Exception {
        return LiveListJson.instance(app()).readJsonLiveModles(HttpUtil.getByHttpClient(app(), Url.MYLIVELIST + "/page/1/keyword/"));
    }

    /**
     * The users added to a live as co-broadcasters, read from LIVE_USERLIST.
     */
    static List<Reporter> coBroadcasters(int liveId) throws Exception {
        return ReporterJson.instance(app()).readJsonReporterModles(HttpUtil.getByHttpClient(app(), Url.LIVE_USERLIST + "/live_id/" + liveId));
    }

    static List<LiveDataModle> entries(int liveId) throws Exception {
        return LiveDataListJson.instance(app()).readJsonLiveDataModles(HttpUtil.getByHttpClient(app(), Url.LIVECONTENT + "/live_id/" + liveId + "/page/1"));
    }

    /** Runs the live entry task, with the sound file the recorder writes on a device. */
    static void runWithSound(Intent task) throws Exception {
        // The task carries the entry as a parcelable LiveDataModle. Four bytes make a non-empty
        // sound file, while entryRulesAndFailures writes an empty one to see the upload refused.
        LiveDataModle m = task.getParcelableExtra(ServerTaskService.BUNDLE_PUBLIC_LIVEDATA_TASK);
        Files.write(new File(m.getSound_path()).toPath(), new byte[] {1, 2, 3, 4});
        run(task);
    }

    static void record(Activity a, int seconds) {
        View b = a.findViewById(R.id.recordButton);
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Runs the main looper's clock forward that many seconds while the button is held, so the
        // recorder's timers fire; the stored sound length then equals seconds, for example 3 gives
        // "3".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Picks a local video of this length, as the system's picker returns it. */
    static void pickVideo(Activity a, String millis) throws Exception {
        // The file is named after the length, for example 8000.mp4, so a test can find and empty
        // it after the pick.
        File f = new File(app().getCacheDir(), millis + ".mp4");
        Files.write(f.toPath(), new byte[] {0, 0, 0, 24});
        // Registers the duration in milliseconds for this path, so the form's length check reads
        // 8000 or 12000. With null, as in editALiveEntryFromTheHall, no length is given.
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        a.findViewById(R.id.bot_insert_video).performClick();
        // answer(1) takes the second choice of the insert-video dialog, which starts the picker;
        // the picker's reply carries the file's Uri as its data.
        answer(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static Activity openLive(int liveId) {
        return open(LiveActivity_.class, new Intent(app(), LiveActivity_.class).putExtra("fromHtml", true).putExtra("live_id", liveId));
    }

    /**
     * Skips the live page and opens the entry form for liveId. Each call builds a new form, so a
     * kept draft shows up in it.
     */
    static Activity newEntry(int liveId) {
        grant();
        return open(AddLiveDataActivity_.class, new Intent(app(), AddLiveDataActivity_.class).putExtra("live_id", liveId));
    }

    @Test
    public void createALiveFromThePostMenu() throws Exception {
        User guest = signUp();
        User me = signUp();
        post(Url.APPLY_TO_STOREREPORTER, "uid", "" + me.getUid(), "name", me.getName(), "shopid", "1");
        Activity add = postMenu(0);
        String title = "live " + System.nanoTime();
        type(add, R.id.et_live_title, title);
        add.findViewById(R.id.upload_thumb).performClick();
        pick(add, png("thumb"));
        waitForToast("上传成功");
        // The years 2028 and 2029 are checked later as the prefixes of start_time and end_time in
        // the live detail.
        setYear(add, R.id.tv_online_time, 2028);
        setYear(add, R.id.tv_offline_time, 2029);
        add.findViewById(R.id.tv_live_goods).performClick();
        // Nested through calls: the goods field opens a store list, its first row opens that
        // store's goods, and row 1 is chosen. Each screen hands its result back to the one that
        // started it, ending with the goods name on the form.
        through(add, stores -> {
            tapRow(stores, 0);
            through(stores, goods -> tapRow(goods, 1));
        });
        assertEquals("山核桃", text(add, R.id.tv_live_goods));
        ViewGroup users = add.findViewById(R.id.selected_user_layout);
        ((ViewGroup) users.getChildAt(0)).getChildAt(0).performClick();
        through(add, search -> {
            type(search, R.id.et_content, guest.getName());
            search.findViewById(R.id.ib_search).performClick();
            tapRow(search, 0);
            // Done is needed because this search lets several users be chosen, unlike the
            // interview's guest search, which returns on the row tap.
            search.findViewById(R.id.btnDone).performClick();
        });
        // The selected-user row then holds two children, the chosen guest and the add button.
        assertEquals(2, ((ViewGroup) users.getChildAt(0)).getChildCount());
        add.findViewById(R.id.btnPost).performClick();
        waitForToast("直播创建成功");
        assertTrue(add.isFinishing());
        LiveModle l = myLives().get(0);
        assertEquals(title, l.getTitle());
        assertEquals("山核桃", l.getGoodsName());
        assertTrue(l.getThumb().endsWith("thumb.png"));
        String show = HttpUtil.getByHttpClient(app(), Url.LIVEDETAIL + "/id/" + l.getId());
        // The raw detail JSON is searched for the year prefixes; passing show as the message
        // prints the whole reply when the check fails.
        assertTrue(show, show.contains("\"start_time\":\"2028-") && show.contains("\"end_time\":\"2029-"));
        assertEquals(guest.getUid(), coBroadcasters(l.getId()).get(0).getUid());
    }

    @Test
    public void aLiveNeedsATitleAndOneToTenCoBroadcasters() throws Exception {
        // Twelve new users make sure the user search has more than the eleven rows tapped below.
        for (int i = 0; i < 12; i++) signUp();
        Activity add = open(AddLiveActivity_.class, new Intent(app(), AddLiveActivity_.class).putExtra("isEdit", false));
        add.findViewById(R.id.btnPost).performClick();
        assertEquals("请填写此项", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) ((ViewGroup) add.findViewById(R.id.selected_user_layout)).getChildAt(0)).getChildAt(0).performClick();
        Activity search = openNext(add);
        search.findViewById(R.id.btnDone).performClick();
        // Done with nobody chosen gives the 1-to-10 tip.
        assertEquals("请选择1到10位记者", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        for (int i = 0; i < 11; i++) tapRow(search, i);
        // The eleventh tap is refused with the same tip, and the Done label counts 10, so the
        // choice stops at ten.
        assertEquals("请选择1到10位记者", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(10)", text(search, R.id.btnDone));
    }

    @Test
    public void aLiveFormSaysWhatFailed() throws Exception {
        signUp();
        LiveModle old = new LiveModle();
        old.setId(addLive("old " + System.nanoTime()));
        backend.Server.down(true);
        // The model carries only the id, and the server is down before the form opens, so the form
        // has no live detail to fill in.
        Activity edit = open(AddLiveActivity_.class, new Intent(app(), AddLiveActivity_.class).putExtra("isEdit", true).putExtra("liveModle", old));
        type(edit, R.id.et_live_title, "改名");
        edit.findViewById(R.id.btnPost).performClick();
        // The refused save uses the create-failed text for an edit as well.
        waitForToast("直播创建失败");
        edit.findViewById(R.id.upload_thumb).performClick();
        pick(edit, png("down"));
        waitForToast("上传失败");
        backend.Server.down(false);
        ShadowToast.reset();
        // a picture over 2 MB while the card is out, and while its reduced copy has no room
        File big = new File(app().getCacheDir(), "big.jpg");
        Files.write(big.toPath(), new byte[2 * 1024 * 1024 + 1]);
        // With external storage reported removed, the pick ends with the cannot-save tip, and the
        // progress dialog must still be closed.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        edit.findViewById(R.id.upload_longimg).performClick();
        pick(edit, big.getPath());
        assertEquals("无法保存上传的头像，请检查SD卡是否挂载", ShadowToast.getTextOfLatestToast());
        waitForDialogGone();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // FILE_SAVEPATH is read by reflection and replaced with a plain file. With storage mounted
        // again, writing the reduced copy under that path fails.
        java.lang.reflect.Field at = AddLiveActivity.class.getDeclaredField("FILE_SAVEPATH");
        at.setAccessible(true);
        File folder = new File((String) at.get(null));
        // The parent is made first so that createNewFile can create the file in its place.
        folder.getParentFile().mkdirs();
        folder.delete();
        folder.createNewFile();
        edit.findViewById(R.id.upload_thumb).performClick();
        pick(edit, big.getPath());
        // The upload fails for want of the reduced copy, with the same toast as a server failure.
        waitForToast("上传失败");
        // the detail never came, the edit still goes to this live
        edit.findViewById(R.id.btnPost).performClick();
        // The server is back, so the save succeeds and renames the live whose id came with the
        // form.
        waitForToast("直播创建成功");
        assertEquals("改名", myLives().get(0).getTitle());
    }

    @Test
    public void lectureLiveAndLecturerApplication() throws Exception {
        User me = signUp();
        Activity add = open(AddLiveActivity_.class, new Intent(app(), AddLiveActivity_.class).putExtra("isEdit", false));
        CheckBox study = add.findViewById(R.id.is_study);
        study.performClick();
        assertEquals("您还没有发布学堂直播的权限，是否现在申请？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_message)).getText().toString());
        answer(-1);
        // answer(-1) is the positive button. Confirming leaves the box unticked and opens the
        // application form instead.
        assertFalse(study.isChecked());
        Activity apply = openNext(add);
        type(apply, R.id.et_name, "张三");
        // The id number stays fixed while mobile and email are checked in turn: 1380000 has too
        // few digits for a mobile number, and zs has no @.
        type(apply, R.id.et_id_no, "330100199001011234");
        type(apply, R.id.et_mobile, "1380000");
        type(apply, R.id.et_email, "zs@example.com");
        apply.findViewById(R.id.tv_submit).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_mobile, "13800000000");
        type(apply, R.id.et_email, "zs");
        apply.findViewById(R.id.tv_submit).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_email, "zs@example.com");
        backend.Server.down(true);
        apply.findViewById(R.id.tv_submit).performClick();
        waitForToast("提交失败");
        waitForDialogGone();
        backend.Server.down(false);
        apply.findViewById(R.id.tv_submit).performClick();
        waitForToast("提交成功");
        // A successful submit clears the form, shown by the empty name field.
        assertEquals("", text(apply, R.id.et_name));

        // a lecturer: group 3, as the login answers once the application is approved
        me.setGroupid(3);
        // Saving the changed user as the login makes the new form read group 3 without another
        // login; the box then ticks with no dialog.
        App.instance().saveLoginInfo(me);
        add = open(AddLiveActivity_.class, new Intent(app(), AddLiveActivity_.class).putExtra("isEdit", false));
        ((CheckBox) add.findViewById(R.id.is_study)).performClick();
        assertTrue(((CheckBox) add.findViewById(R.id.is_study)).isChecked());
        type(add, R.id.et_live_title, "讲座 " + System.nanoTime());
        add.findViewById(R.id.btnPost).performClick();
        waitForToast("直播创建成功");
        // type 1 marks the stored live as a lecture live.
        assertEquals(1, myLives().get(0).getType());
    }

    @Test
    public void myLivesSearchEditShareDelete() throws Exception {
        User guest = signUp();
        signUp();
        String tag = "mine" + System.nanoTime();
        // Live a gets guest as co-broadcaster, shop 1, goods 1 and a start time, which the edit
        // form must show; b has only a title.
        addLive(tag + " a", "xb_uids", "" + guest.getUid(), "shop_id", "1", "goods_id", "1", "start_time", "2028-01-01 10:00");
        addLive(tag + " b");
        MyliveActivity lives = (MyliveActivity) fromProfile(R.id.ly_live);
        waitFor(() -> lives.mAdapter.getDataSize() == 2);
        type(lives, R.id.et_content, tag + " a");
        lives.findViewById(R.id.ib_search).performClick();
        waitFor(() -> lives.mAdapter.getDataSize() == 1);

        longPress(lives, 0);
        answer(0);
        Activity edit = openNext(lives);
        waitFor(() -> text(edit, R.id.et_live_title).equals(tag + " a"));
        assertEquals("2028-01-01 10:00", text(edit, R.id.tv_online_time));
        ViewGroup users = edit.findViewById(R.id.selected_user_layout);
        waitFor(() -> users.getChildCount() > 0 && ((ViewGroup) users.getChildAt(0)).getChildCount() == 2);
        // The guest never agreed, so the row shows the waiting status 待同意.
        assertEquals("待同意", ((TextView) ((ViewGroup) users.getChildAt(0)).getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        type(edit, R.id.et_live_title, tag + " a2");
        edit.findViewById(R.id.btnPost).performClick();
        waitForToast("直播创建成功");
        waitFor(() -> ((LiveModle) lives.mAdapter.getItem(0)).getTitle().equals(tag + " a2"));
        int id = ((LiveModle) lives.mAdapter.getItem(0)).getId();
        // Saving only a new title keeps the one co-broadcaster and the shop and goods ids, as the
        // raw detail shows.
        assertEquals(1, coBroadcasters(id).size());
        String show = HttpUtil.getByHttpClient(app(), Url.LIVEDETAIL + "/id/" + id);
        assertTrue(show, show.contains("\"shop_id\":1,\"goods_id\":1,"));

        longPress(lives, 0);
        answer(2);
        assertEquals(Url.LIVE_SHARE + "/" + id, copiedLink(lives));

        // out of reach: a delete ends with its failure tip, a pull with the network tip
        backend.Server.down(true);
        // With the server down, the confirmed delete fails and the row stays; the pull after it
        // fails with the network tip.
        longPress(lives, 0);
        answer(1);
        answer(-1);
        waitForToast("删除失败");
        waitForDialogGone();
        pull(lives.findViewById(R.id.listview));
        waitForToast("网络出错，请稍后重试");
        backend.Server.down(false);
        // As in the user centre, a broadcast carrying no result must leave the list as it is, so
        // row 0 is still the live to delete.
        app().sendBroadcast(new Intent("com.longsun.yum.laigao.action.LIVE_LIST_UPDATE").putExtra("MSG_WHAT", 1));
        longPress(lives, 0);
        answer(1);
        answer(-1);
        waitForToast("删除成功");
        assertEquals(0, lives.mAdapter.getDataSize());
        // The list is empty because the filter hides b, which the server still holds.
        assertEquals(1, myLives().size());

        // the next pull loads; a notice reloads the list, each row once
        addLive(tag + " a3");
        // a3's title contains the keyword still typed in the search box, so the pull loads exactly
        // that one row.
        pull(lives.findViewById(R.id.listview));
        waitFor(() -> lives.mAdapter.getDataSize() == 1);
        addLive(tag + " a4");
        lives.onNewIntent(new Intent(app(), MyliveActivity_.class).putExtra("NOTICE", true));
        waitFor(() -> lives.mAdapter.getDataSize() != 1);
        // Requiring exactly 2 after the count leaves 1 catches a reload that appends to the old
        // row, which would give 3.
        assertEquals(2, lives.mAdapter.getDataSize());
    }

    @Test
    public void addALiveEntryWithEveryKindOfContent() throws Exception {
        signUp();
        int liveId = addLive("entries " + System.nanoTime());
        String[] values = {"30.27", "120.15", "杭州市", "西湖区", "文三路", "1号", "现场人很多"};
        // Sets latitude, longitude, city, district, street, street number and recognised text,
        // index for index with SETTINGS.
        for (int i = 0; i < values.length; i++) System.setProperty(SETTINGS[i], values[i]);
        grant();
        Activity live = openLive(liveId);
        live.findViewById(R.id.bot_add).performClick();
        Activity add = openNext(live);
        // The position line joins city, district, street and number with no separators.
        waitFor(() -> text(add, R.id.my_position).equals("杭州市西湖区文三路1号"));
        type(add, R.id.et_content, "开幕了。");
        add.findViewById(R.id.btnRecognize).performClick();
        // The recognise button appends the set text to what was typed rather than replacing it.
        waitFor(() -> text(add, R.id.et_content).equals("开幕了。现场人很多"));
        add.findViewById(R.id.bot_insert_image).performClick();
        pick(add, png("entry"));
        add.findViewById(R.id.bot_insert_sound).performClick();
        record(add, 3);
        // 8000 ms is under the 10-second limit that entryRulesAndFailures hits with 12000.
        pickVideo(add, "8000");
        System.setProperty("stub.location.street", "文二路");
        add.findViewById(R.id.my_position_layout).performClick();
        // The street changed before this screen opens, so the screen must look the location up
        // again; Done hands the new address back, replacing the first one.
        through(add, pos -> {
            waitFor(() -> text(pos, R.id.my_position).equals("杭州市西湖区文二路1号"));
            pos.findViewById(R.id.btnDone).performClick();
        });
        add.findViewById(R.id.btnPost).performClick();
        assertEquals("", text(add, R.id.et_content));
        // Posting clears the field at once, and the entry reaches the server only when the started
        // task runs, here with the sound file written.
        runWithSound(startedTask());
        waitForToast("直播内容发布成功");
        LiveDataModle e = entries(liveId).get(0);
        assertEquals("开幕了。现场人很多", e.getContent());
        assertEquals(1, e.getImgList().size());
        assertEquals("3", e.getSound_length());
        // A positive video id shows the clip was uploaded and linked to the entry.
        assertTrue(e.getVideo_id() > 0);
        assertEquals("杭州市西湖区文二路1号", e.getPosition());
        assertEquals("30.27", e.getLatitude());
    }

    /**
     * Two pictures both named p.png, in folders 8 and 16, differ only in width. Comparing the
     * stored bytes shows the second upload did not overwrite the first.
     */
    @Test
    public void twoPicturesOfOneNameInTwoFoldersArePostedEachAsItIs() throws Exception {
        signUp();
        int liveId = addLive("same name " + System.nanoTime());
        for (int width : new int[] {8, 16}) {
            File f = new File(app().getCacheDir(), width + "/p.png");
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Activity add = newEntry(liveId);
            type(add, R.id.et_content, "宽" + width);
            add.findViewById(R.id.bot_insert_image).performClick();
            pick(add, f.getAbsolutePath());
            add.findViewById(R.id.btnPost).performClick();
            run(startedTask());
            // Waits for one entry after the first round and two after the second before going on,
            // so the entries are stored in order.
            waitFor(() -> entries(liveId).size() == (width == 8 ? 1 : 2));
        }
        List<LiveDataModle> e = entries(liveId);
        // Both stored pictures are fetched through their paths; they differ only if each kept its
        // own content.
        assertNotEquals(HttpUtil.getByHttpClient(app(), e.get(0).getImgList().get(0).getPath()),
                HttpUtil.getByHttpClient(app(), e.get(1).getImgList().get(0).getPath()));
    }

    @Test
    public void editALiveEntryFromTheHall() throws Exception {
        signUp();
        int liveId = addLive("edit entry " + System.nanoTime());
        // The entry is built through the API: an image upload and a video upload, the latter
        // sending a PNG file, each give an id from data.id in the reply.
        String image = new org.json.JSONObject(HttpUtil.uploadByHttpClient(app(), Url.UPLOADIMG_URL,
                Collections.singletonMap("file", new File(png("old"))))).getJSONObject("data").getString("id");
        String video = new org.json.JSONObject(HttpUtil.uploadByHttpClient(app(), Url.UPLOADVIDEO_URL,
                Collections.singletonMap("file", new File(png("clip"))))).getJSONObject("data").getString("id");
        // sound 0 and empty coordinates leave the entry with text, one image, one video and a
        // position.
        post(Url.ADD_LIVEDATA, "content", "第一条", "live_id", "" + liveId, "image", image, "sound", "0", "video", video,
                "latitude", "", "longitude", "", "position", "西湖");
        Activity live = openLive(liveId);
        // page finds the LiveHallFragment list; row 0's edit button opens the editor filled with
        // that entry.
        row(page(live, LiveHallFragment.class), 0).findViewById(R.id.btn_edit).performClick();
        Activity edit = openNext(live);
        assertEquals("第一条", text(edit, R.id.et_content));
        type(edit, R.id.et_content, "第一条（更正）");
        pickVideo(edit, null); // a new video, one that does not tell its length
        edit.findViewById(R.id.btnPost).performClick();
        // An edit closes the form on tap; the started task does the saving.
        assertTrue(edit.isFinishing());
        run(startedTask());
        waitForToast("直播内容修改成功");
        LiveDataModle e = entries(liveId).get(0);
        assertEquals("第一条（更正）", e.getContent());
        assertEquals(image, e.getImgList().get(0).getId());
        // The image id stays the same, while the video id must differ from the first upload, so
        // the new clip replaced it.
        assertNotEquals(video, "" + e.getVideo_id());
    }

    @Test
    public void aRecordingIsPostedAtOnceWithQuickSubmit() throws Exception {
        signUp();
        int liveId = addLive("quick " + System.nanoTime());
        // With quick submit on, ending the recording posts at once: the recorder panel hides and a
        // task starts without a tap on post.
        App.setQuickSubmitEnable(true);
        Activity add = newEntry(liveId);
        add.findViewById(R.id.bot_insert_sound).performClick();
        record(add, 2);
        assertEquals(View.GONE, add.findViewById(R.id.recorder_layout).getVisibility());
        runWithSound(startedTask());
        waitForToast("直播内容发布成功");
        assertEquals("2", entries(liveId).get(0).getSound_length());
    }

    @Test
    public void theDraftIsKeptOnlyWhenAsked() throws Exception {
        signUp();
        int liveId = addLive("draft " + System.nanoTime());
        Activity add = newEntry(liveId);
        type(add, R.id.et_content, "草稿");
        add.findViewById(R.id.bot_insert_image).performClick();
        pick(add, png("draft"));
        add.onBackPressed();
        // answer(-1), the positive button, keeps the draft, so the next form for this live reopens
        // with the text and the image row shown.
        answer(-1);
        assertTrue(add.isFinishing());
        Activity again = newEntry(liveId);
        assertEquals("草稿", text(again, R.id.et_content));
        assertEquals(View.VISIBLE, again.findViewById(R.id.uploaded_img_layout).getVisibility());
        again.onBackPressed();
        // answer(-2), the negative button, drops the draft, so a third form starts empty.
        answer(-2);
        assertEquals("", text(newEntry(liveId), R.id.et_content));
    }

    @Test
    public void entryRulesAndFailures() throws Exception {
        User xb = signUp();
        signUp();
        // The live names xb as co-broadcaster, and xb has not accepted yet.
        int liveId = addLive("rules " + System.nanoTime(), "xb_uids", "" + xb.getUid());
        Activity add = newEntry(liveId);
        pickVideo(add, "12000");
        // 12000 ms is over the 10-second limit: the clip is refused with a tip and the video area
        // stays hidden.
        assertEquals("视频时长超过10秒请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, add.findViewById(R.id.video_layout).getVisibility());
        // the server refuses an empty entry, and one by a co-broadcaster who has not accepted yet
        add.findViewById(R.id.btnPost).performClick();
        // The empty entry is still sent, and the failure toast only follows the server's answer
        // when the task runs.
        run(startedTask());
        waitForToast("直播内容发布失败");
        // Switches the session to xb while the same form stays open, so the next post is sent as
        // xb.
        signUp(xb.getMobile(), "secret1");
        ShadowToast.reset();
        type(add, R.id.et_content, "协播");
        add.findViewById(R.id.btnPost).performClick();
        run(startedTask());
        waitForToast("直播内容发布失败");
        // xb accepts with status 1, after which the same post goes through.
        post(Url.XB_AGREE, "live_id", "" + liveId, "status", "1");
        type(add, R.id.et_content, "协播");
        // a video deleted before posting is not posted
        pickVideo(add, "8000");
        // Deleting the picked clip before posting leaves the stored entry with video id 0.
        add.findViewById(R.id.video_delete).performClick();
        add.findViewById(R.id.btnPost).performClick();
        run(startedTask());
        waitForToast("直播内容发布成功");
        assertEquals(1, entries(liveId).size());
        assertEquals(0, entries(liveId).get(0).getVideo_id());
        // a video or a recording that the upload refuses fails the entry, which is not posted without it
        ShadowToast.reset();
        type(add, R.id.et_content, "视频没传上");
        pickVideo(add, "8000");
        // 8000.mp4 is the file pickVideo wrote; emptying it after the pick makes the video upload
        // refuse it.
        Files.write(new File(app().getCacheDir(), "8000.mp4").toPath(), new byte[0]);
        add.findViewById(R.id.btnPost).performClick();
        run(startedTask());
        waitForToast("直播内容发布失败");
        ShadowToast.reset();
        type(add, R.id.et_content, "录音没传上");
        add.findViewById(R.id.bot_insert_sound).performClick();
        record(add, 2);
        add.findViewById(R.id.btnPost).performClick();
        Intent task = startedTask();
        // The recording is handled the same way: its sound file is emptied after the task is built
        // and before it runs.
        Files.write(new File(((LiveDataModle) task.getParcelableExtra(ServerTaskService.BUNDLE_PUBLIC_LIVEDATA_TASK)).getSound_path()).toPath(), new byte[0]);
        run(task);
        waitForToast("直播内容发布失败");
        // Neither failed entry reached the server, so only the earlier co-broadcast entry is
        // there.
        assertEquals(1, entries(liveId).size());
    }
}
