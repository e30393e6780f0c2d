/*
 * Drives the app's find screens end to end under Robolectric against a test backend: nearby
 * articles, lives and endorsements found by position, the 云媒, 云媒号 and store lists with their
 * in-row search and apply, the details pages, and the user's own units, stores and invitations.
 * Tests sign up, seed data through the backend, open activities, and then locate views by their
 * shown text. The static helpers climb from that text to rows and lists, click them, and idle the
 * main looper so posted work runs. The nearby tests pass the position through system properties,
 * which clearClearLocation-style cleanup resets after every test. Outages come from
 * backend.Server.down, and toasts are reset before each wait for one.
 */
package com.quararen.yum.laigao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MediaUnitModle;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.fragment.StoreFragment_;
import com.quararen.yum.laigao.fragment.YmFragment_;
import com.quararen.yum.laigao.fragment.YmhFragment_;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A tall screen, so that the three nearby cards are all laid out. */
@Config(qualifiers = "h1600dp")
public class FindJobsTest extends JobTest {

    /**
     * Runs after every test, so a position set by nearbyAt never carries over into a later test's
     * location lookup.
     */
    @After
    public void clearLocation() {
        // Both keys are cleared even when a test never set them; clearing an absent property does
        // nothing.
        System.clearProperty("stub.location.latitude");
        System.clearProperty("stub.location.longitude");
    }

    /** The shown view whose text is this, or null (runs delayed binds first). */
    static TextView text(View root, String text) {
        // Advances the main looper by 50 ms of virtual time first, so runnables posted with a
        // short delay, such as deferred row binds, have run before the tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return find(root, text);
    }

    private static TextView find(View root, String text) {
        // Depth-first and in child order, so the first match wins. EditTexts are skipped so that a
        // keyword typed into a search box never counts as a shown row, and isShown excludes views
        // that are hidden themselves or sit under a hidden ancestor.
        if (root instanceof TextView && !(root instanceof EditText) && text.equals(((TextView) root).getText().toString()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        // A null return lets callers poll with waitFor until the text shows up or is gone.
        return null;
    }

    /**
     * The decor view is the root of the whole window, so searches from it also cover the action
     * bar and any list headers.
     */
    static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Clicks the list row that shows this text, as a tap on it does. */
    static void clickRow(View root, String text) {
        // The text must be shown, or row is null and the climb below throws. The loop stops at the
        // list's direct child, which is the row view that the adapter returned.
        View row = text(root, text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        // getPositionForView counts header views, so the position passed on matches what a real
        // tap would give the item-click listener. The id is given as 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The item with this text in the list of the dialog showing last. */
    static void answerDialog(String item) {
        // Only the most recently created dialog is searched, so the dialog holding the item must
        // be the last one opened.
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view: its nearest clickable ancestor gets the click. */
    static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        // The loop above walks up parents until it finds a clickable view; with no clickable
        // ancestor it reaches a null parent and throws. The idle afterwards runs whatever the
        // click posted.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same climb as rowOf, but it goes one level further up, to the ListView itself, which lets
     * callers read its adapter.
     */
    static ListView listOf(View root, String text) {
        View row = text(root, text);
        while (!(row instanceof ListView)) row = (View) row.getParent();
        return (ListView) row;
    }

    /** The list row (or find card) that shows this text. */
    static View rowOf(View root, String text) {
        // Returns the list's direct child, so findViewById on the result reaches the row's own
        // buttons, such as item_more or iv_status.
        View row = text(root, text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        return row;
    }

    static Intent started(Activity a) {
        // The shadow hands out started intents one at a time, removing each one it returns, so
        // every start is read at most once and in order.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Whether the signed-in user's media units (act=my_media) hold this one. */
    static boolean member(String name) throws Exception {
        // A plain substring test on the raw JSON, so a name contained in another unit's name also
        // counts as a match.
        String json = HttpUtil.getByHttpClient(RuntimeEnvironment.getApplication(), Url.MY_MEDIAUNITS + "&uid=" + App.instance().getLoginUid() + "&page=1");
        return json.contains(name);
    }

    /** A live by the signed-in user with an entry posted at this place, as AddLiveActivity and AddLiveDataActivity send them. */
    static void live(String title, String goodsId, String lat, String lng) throws Exception {
        // A goodsId of "0" sends shop_id "0"; any other value sends "1". The nearby test pairs the
        // "0" live with LiveActivity_ and the other with DaiyanActivity_.
        int id = addLive(title, "shop_id", goodsId.equals("0") ? "0" : "1", "goods_id", goodsId);
        // The entry carries the position, which is what puts the live near the coordinates that
        // nearbyAt later uses.
        post(Url.ADD_LIVEDATA, "content", "开始了", "live_id", "" + id, "image", "", "sound", "0", "video", "0",
                "latitude", lat, "longitude", lng, "position", "湖畔路");
    }

    static TabFindActivity nearbyAt(String lat, String lng) {
        // Both properties are set before any activity opens, so the position is already in place
        // when the screens start.
        System.setProperty("stub.location.latitude", lat);
        System.setProperty("stub.location.longitude", lng);
        // MainActivity_ is opened before the find screen, and the returned find activity is the
        // one the caller works with.
        open(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        return open(TabFindActivity_.class, new Intent(RuntimeEnvironment.getApplication(), TabFindActivity_.class));
    }

    /** Once the first page is in, types the keyword into the search box of a search screen and taps search. */
    static void search(Activity a, String keyword) throws Exception {
        // The error layout doubles as the loading indicator: the keyword is typed only once it has
        // left NETWORK_LOADING, so the first page's load has ended before the search starts.
        EmptyLayout loading = (EmptyLayout) a.findViewById(R.id.error_layout);
        waitFor(() -> loading.getErrorState() != EmptyLayout.NETWORK_LOADING);
        ((EditText) a.findViewById(R.id.et_content)).setText(keyword);
        a.findViewById(R.id.ib_search).performClick();
    }

    @Test
    public void nearbyShowsPostsAroundThePositionAndMoreSearchesArticles() throws Exception {
        // Each test signs up a fresh user, so memberships and applications never carry over from
        // another test.
        signUp();
        // a reserved character in the keyword, which goes into the search's URL path
        String title = "湖畔 50% " + System.nanoTime(), other = "湖心" + System.nanoTime();
        // Each entry holds a title, a latitude and a longitude. The first article lies 0.001°
        // north and 0.003° west of the position used below, which comes to about 0.27 km and is
        // asserted as 0.3km. The second article sits 0.01° north.
        for (String[] a : new String[][] {{title, "41.731", "93.517"}, {other, "41.74", "93.52"}}) {
            post(Url.ADD_ARTICLE, "title", a[0], "content", "<p>湖边新闻</p>", "category_id", "2", "imgs", "", "video", "0", "is_open", "1", "is_dashang", "0",
                    "latitude", a[1], "longitude", a[2], "position", "湖畔路1号", "source_url", "");
        }
        TabFindActivity find = nearbyAt("41.73", "93.52");
        // Both articles must be listed before the card is read, so the refresh below can show that
        // one of them has gone.
        waitFor(() -> text(screen(find), title) != null && text(screen(find), other) != null);
        View card = rowOf(screen(find), title);
        assertEquals("0.3km", ((TextView) card.findViewById(R.id.item_distance_one)).getText().toString());
        // the other is deleted; pulled to refresh, the card no longer shows it
        String mine = HttpUtil.getByHttpClient(app(), Url.MYARTICLELIST + "/page/1/keyword/" + other);
        post(Url.DELETE_ARTICLE, "id", "" + new JSONObject(mine).getJSONArray("data").getJSONObject(0).getInt("id"));
        // The card's grandparent is the pull-to-refresh container, so the pull reloads the card's
        // content.
        pull((View) card.getParent().getParent());
        // The refresh header's "正在刷新…" text disappears once the reload has ended.
        waitFor(() -> text(screen(find), "正在刷新…") == null);
        assertTrue(text(screen(find), other) == null);
        tap(card.findViewById(R.id.item_more));
        // openNext gives the activity that the tap on item_more started.
        Activity more = openNext(find);
        assertEquals(SearchArticleActivity_.class, more.getClass());
        // the deleted one's search empties the list, so the title's own search has to find its row
        search(more, other);
        // The title is absent once the other's search has finished, because the deleted article no
        // longer matches.
        waitFor(() -> text(screen(more), title) == null);
        search(more, title);
        // the pull header, the one match and the footer
        waitFor(() -> text(screen(more), title) != null && listOf(screen(more), title).getAdapter().getCount() == 3);
        // bound again to an item with no author and no views, the row shows neither
        ListView found = listOf(screen(more), title);
        // Changing the adapter's items and calling getView with the existing row rebinds it in
        // place, without a layout pass.
        View row = rowOf(screen(more), title);
        ((NewsModle) found.getAdapter().getItem(1)).setUsername("");
        ((NewsModle) found.getAdapter().getItem(1)).setViews("");
        found.getAdapter().getView(1, row, found);
        assertEquals(View.GONE, row.findViewById(R.id.news_source).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.news_view).getVisibility());
        // out of reach, a pull ends, says so and keeps the row
        backend.Server.down(true);
        // The reset clears earlier toasts, so waitForToast can only be satisfied by a toast from
        // this pull.
        ShadowToast.reset();
        pull(more.findViewById(R.id.listview));
        waitFor(() -> text(screen(more), "正在刷新…") == null);
        waitForToast("网络出错，请稍后重试");
        // A failed pull keeps the rows that were already loaded.
        assertTrue(text(screen(more), title) != null);
        backend.Server.down(false);
        clickRow(screen(more), title);
        // The row click starts DetailsActivity_, and the whole article model is passed in the
        // "newsModle" extra.
        Intent details = started(more);
        assertEquals(DetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals(title, ((NewsModle) details.getSerializableExtra("newsModle")).getTitle());
    }

    @Test
    public void nearbyMoreLinksSearchLivesAndEndorsementsApart() throws Exception {
        signUp();
        // A unique tag keeps this test's lives apart from any others near the position.
        String tag = "渔火" + System.nanoTime();
        live(tag + "直播", "0", "38.912", "77.341");
        live(tag + "代言", "1", "38.913", "77.342");
        TabFindActivity find = nearbyAt("38.91", "77.34");
        waitFor(() -> text(screen(find), tag + "直播") != null && text(screen(find), tag + "代言") != null);
        // Each entry holds the card's title, the title of the other kind, and the class that a
        // click on the card's row should start.
        String[][] cards = {{tag + "直播", tag + "代言", LiveActivity_.class.getName()}, {tag + "代言", tag + "直播", DaiyanActivity_.class.getName()}};
        for (String[] c : cards) {
            tap(rowOf(screen(find), c[0]).findViewById(R.id.item_more));
            Activity more = openNext(find);
            // The tag matches both titles, so the next two checks show that each screen lists only
            // its own kind.
            search(more, tag);
            waitFor(() -> text(screen(more), c[0]) != null);
            assertTrue(text(screen(more), c[1]) == null);
            // out of reach, a pull says so
            backend.Server.down(true);
            ShadowToast.reset();
            pull(more.findViewById(R.id.listview));
            waitForToast("网络出错，请稍后重试");
            // The server is brought back before the row click, because the next iteration's search
            // needs it.
            backend.Server.down(false);
            clickRow(screen(more), c[0]);
            Intent live = started(more);
            assertEquals(c[2], live.getComponent().getClassName());
            // The started intent carries the live's id in the "live_id" extra, and liveId looks it
            // up by title.
            assertEquals(liveId(c[0]), live.getIntExtra("live_id", 0));
        }
    }

    /** 云媒 and 云媒号 on a 360×640 screen, tapped where the rows show. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void ymListsAppsSearchesAsOneTypesAndAppliesInTheRow() throws Exception {
        signUp();
        TabFindActivity find = open(TabFindActivity_.class, new Intent(RuntimeEnvironment.getApplication(), TabFindActivity_.class));
        // Each entry holds a unit on this tab's list, a unit from the other tab's list, a search
        // keyword, and the unit that keyword finds.
        String[][] pages = {{"城市早报", "生活家", "江南", "江南广播"}, {"生活家", "城市早报", "财经", "财经观察"}};
        for (String[] p : pages) {
            // Comparing by reference picks tab_1 for the first entry and tab_2 for the second.
            touch(find.findViewById(p == pages[0] ? R.id.tab_1 : R.id.tab_2));
            waitFor(() -> text(screen(find), p[0]) != null);
            ListView list = listOf(screen(find), p[0]);
            // The row count is saved before searching, so it can be compared once the search is
            // cleared.
            int rows = list.getAdapter().getCount();
            assertTrue(text(list, p[1]) == null);
            touch(rowOf(list, p[0]));
            // Touching the row body starts the unit's details page; the apply action is on
            // iv_status instead.
            assertEquals(MediaUnitDetailsActivity_.class.getName(), started(find).getComponent().getClassName());
            ((EditText) list.findViewById(R.id.et_search)).setText(p[2]);
            waitFor(() -> text(list, p[0]) == null && text(list, p[3]) != null);
            touch(rowOf(list, p[3]).findViewById(R.id.iv_status));
            ShadowToast.reset();
            // -1 is the value of DialogInterface.BUTTON_POSITIVE, so this confirms the apply
            // dialog.
            answer(-1);
            waitForToast("申请已提交");
            assertTrue(member(p[3]));
            // the x lists each unit once; searched again, the applied row, drawn where p[0] was, opens its page
            touch(list.findViewById(R.id.iv_clear_search));
            waitFor(() -> text(list, p[0]) != null);
            // A real half-second sleep lets any background load finish; the idle then runs what it
            // posted, before the count is checked for duplicate rows.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows, list.getAdapter().getCount());
            ((EditText) list.findViewById(R.id.et_search)).setText(p[2]);
            waitFor(() -> text(list, p[0]) == null && text(list, p[3]) != null);
            // After the apply, the same status icon in the row starts the unit's page instead of
            // asking again.
            touch(rowOf(list, p[3]).findViewById(R.id.iv_status));
            assertEquals(p[3], ((MediaUnitModle) started(find).getSerializableExtra("mediaUnitModle")).getAppname());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void storesListSearchAndApplyInTheRow() throws Exception {
        signUp();
        TabFindActivity find = open(TabFindActivity_.class, new Intent(RuntimeEnvironment.getApplication(), TabFindActivity_.class));
        touch(find.findViewById(R.id.tab_3));
        waitFor(() -> text(screen(find), "山里特产店") != null);
        ListView list = listOf(screen(find), "山里特产店");
        // The search box lives inside the list, so it is looked up through the list.
        EditText search = list.findViewById(R.id.et_search);
        // the no-data panel of a search with no match leaves the x in reach
        search.setText("无此店");
        waitFor(() -> text(list, "山里特产店") == null);
        touch(list.findViewById(R.id.iv_clear_search));
        // The clear button empties the box itself, and the full list then returns.
        assertEquals("", search.getText().toString());
        waitFor(() -> text(list, "山里特产店") != null);
        search.setText("茶");
        waitFor(() -> text(list, "山里特产店") == null && text(list, "西湖茶叶铺") != null);
        touch(rowOf(list, "西湖茶叶铺").findViewById(R.id.iv_status));
        answer(-1);
        waitForToast("申请成功，您已成为该店铺的推销员");
        String mine = HttpUtil.getByHttpClient(RuntimeEnvironment.getApplication(), Url.MY_STORES + "&uid=" + App.instance().getLoginUid() + "&page=1");
        // Only the store applied to is added to the user's stores.
        assertTrue(mine.contains("西湖茶叶铺") && !mine.contains("山里特产店"));
        // searched again, the applied row, drawn where 山里特产店 was, opens its page
        touch(list.findViewById(R.id.iv_clear_search));
        waitFor(() -> text(list, "山里特产店") != null);
        search.setText("茶");
        waitFor(() -> text(list, "山里特产店") == null && text(list, "西湖茶叶铺") != null);
        touch(rowOf(list, "西湖茶叶铺").findViewById(R.id.iv_status));
        assertEquals("西湖茶叶铺", ((MediaUnitModle) started(find).getSerializableExtra("mediaUnitModle")).getAppname());
    }

    /** Out of reach, a list's load and pull end, and the next pull lists it; a quick second key lists each row once. */
    @Test
    public void findListsLoadAgainAfterAFailureAndQuickKeysListRowsOnce() throws Exception {
        signUp();
        // The server is down before the find screen opens, so every list's first load fails.
        backend.Server.down(true);
        TabFindActivity find = open(TabFindActivity_.class, new Intent(RuntimeEnvironment.getApplication(), TabFindActivity_.class));
        Object[][] lists = {{R.id.tab_1, YmFragment_.class, "城市早报", "江南", "江南广播"}, {R.id.tab_2, YmhFragment_.class, "生活家", "财经", "财经观察"},
                {R.id.tab_3, StoreFragment_.class, "山里特产店", "茶", "西湖茶叶铺"}};
        for (Object[] l : lists) {
            // The server is set down again on each pass, because the previous pass brought it back
            // up.
            backend.Server.down(true);
            find.findViewById((Integer) l[0]).performClick();
            // page returns the list of the fragment of the given class, once its tab has been
            // clicked.
            ListView list = page(find, (Class<?>) l[1]);
            // The list's parent is the pull container, and the error layout is found under the
            // container's parent.
            View pulled = (View) list.getParent(), panel = ((View) pulled.getParent()).findViewById(R.id.error_layout);
            // The failed first load has ended once the error panel is hidden.
            waitFor(() -> !panel.isShown());
            ShadowToast.reset();
            pull(pulled);
            waitFor(() -> !texts(pulled).contains("正在刷新…"));
            waitForToast("网络出错，请稍后重试");
            backend.Server.down(false);
            pull(pulled);
            // With the server up again, a single pull fills the list.
            waitFor(() -> text(list, (String) l[2]) != null);
            EditText search = list.findViewById(R.id.et_search);
            // The first character and then the full keyword are typed with no wait between them,
            // so two searches overlap and both may deliver rows.
            search.setText(((String) l[3]).substring(0, 1));
            search.setText((String) l[3]);
            waitFor(() -> text(list, (String) l[2]) == null && text(list, (String) l[4]) != null);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // Only model items with the found name are counted, so header and footer entries are
            // ignored; any duplicate would make the count 2 or more.
            int shown = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof MediaUnitModle && l[4].equals(((MediaUnitModle) row).getAppname())) shown++;
            }
            assertEquals(1, shown);
        }
    }

    @Test
    public void detailsApplyAndTheIconOpensTheUnitsOrStoresPage() throws Exception {
        signUp();
        TabFindActivity find = open(TabFindActivity_.class, new Intent(RuntimeEnvironment.getApplication(), TabFindActivity_.class));
        // Each entry holds a list name, its apply button text, the success toast, and text
        // expected on the page that the icon opens.
        String[][] units = {{"生活家", "申请成为该媒体的小伙伴", "申请已提交", "城市生活云媒号"}, {"山里特产店", "申请成为该店铺的推销员", "申请成功，您已成为该店铺的推销员", "土蜂蜜"}};
        for (String[] u : units) {
            find.findViewById(u == units[0] ? R.id.tab_2 : R.id.tab_3).performClick();
            waitFor(() -> text(screen(find), u[0]) != null);
            clickRow(screen(find), u[0]);
            Activity details = openNext(find);
            // With the server down, the apply fails with "申请失败" and its dialog closes before the
            // retry.
            backend.Server.down(true);
            ShadowToast.reset();
            tap(text(screen(details), u[1]));
            answer(-1);
            waitForToast("申请失败");
            waitForDialogGone();
            backend.Server.down(false);
            tap(text(screen(details), u[1]));
            answer(-1);
            waitForToast(u[2]);
            details.findViewById(R.id.iv_icon).performClick();
            // The icon starts an intent whose data is a URL; the page is fetched from that URL and
            // must mention the unit.
            String page = HttpUtil.getByHttpClient(details, started(details).getDataString());
            assertTrue(page.contains(u[3]));
        }
        assertTrue(member("生活家"));
    }

    @Test
    public void myMediaUnitsListJoinedUnitsAndAddSearchesTheOthers() throws Exception {
        User me = signUp();
        // The application is posted directly, so the profile's media units list already contains
        // the joined unit when it opens.
        post(Url.APPLY_TO_REPORTER, "uid", String.valueOf(me.getUid()), "name", me.getName(), "appid", "1");
        Activity mine = fromProfile(R.id.ly_mediaunits);
        waitFor(() -> text(screen(mine), "城市早报") != null);
        assertTrue(text(screen(mine), "江南广播") == null);
        clickRow(screen(mine), "城市早报");
        Activity joined = openNext(mine);
        // A unit that has been joined shows the reporter notice, and its apply button is disabled.
        assertTrue(text(screen(joined), "您已是该媒体的记者") != null && !joined.findViewById(R.id.tv_apply).isEnabled());
        mine.findViewById(R.id.btnAdd).performClick();
        Activity add = openNext(mine);
        search(add, "财经");
        waitFor(() -> text(screen(add), "财经观察") != null && text(screen(add), "城市早报") == null);
        clickRow(screen(add), "财经观察");
        Activity other = openNext(add);
        assertTrue(text(screen(other), "申请成为该媒体的小伙伴") != null);
    }

    @Test
    public void myStoresListPromotedStoresAddSearchesStoresAndAStoresGoods() throws Exception {
        User me = signUp();
        post(Url.APPLY_TO_STOREREPORTER, "uid", String.valueOf(me.getUid()), "name", me.getName(), "shopid", "2");
        Activity mine = fromProfile(R.id.ly_stores);
        waitFor(() -> text(screen(mine), "西湖茶叶铺") != null);
        assertTrue(text(screen(mine), "山里特产店") == null);
        mine.findViewById(R.id.btnAdd).performClick();
        Activity add = openNext(mine);
        search(add, "山里");
        waitFor(() -> text(screen(add), "山里特产店") != null && text(screen(add), "西湖茶叶铺") == null);
        clickRow(screen(add), "山里特产店");
        assertEquals(StoreDetailsActivity_.class.getName(), started(add).getComponent().getClassName());
        // the goods of a store, as the goods picker of a new live opens them
        Activity picker = open(MyStoresActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MyStoresActivity_.class).putExtra("fromAddLive", true));
        waitFor(() -> text(screen(picker), "西湖茶叶铺") != null);
        clickRow(screen(picker), "西湖茶叶铺");
        Activity goods = openNext(picker);
        waitFor(() -> text(screen(goods), "明前龙井") != null && text(screen(goods), "红茶礼盒") != null);
        search(goods, "红茶");
        waitFor(() -> text(screen(goods), "明前龙井") == null && text(screen(goods), "红茶礼盒") != null);
    }

    @Test
    public void invitationsAreAcceptedFromMyMediaUnitsAndRefusedFromMyStores() throws Exception {
        User me = signUp();
        // Seeds one media invitation and one store invitation for the user, each with its own
        // message.
        backend.Server.invite(me.getUid(), "media_id", 3, "邀请你加入生活家");
        backend.Server.invite(me.getUid(), "shop_id", 1, "邀请你推销特产");
        MymediaUnitsActivity mine = open(MymediaUnitsActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MymediaUnitsActivity_.class));
        tap(text(screen(mine), "媒体邀请"));
        Activity invites = openNext(mine);
        waitFor(() -> text(screen(invites), "邀请你加入生活家") != null);
        // out of reach: an answer ends with its failure tip, a pull of each list with the network tip
        backend.Server.down(true);
        clickRow(screen(invites), "邀请你加入生活家");
        // Choosing "同意" in the item dialog brings up a confirmation dialog, which answer(-1)
        // accepts.
        answerDialog("同意");
        answer(-1);
        waitForToast("处理失败");
        waitForDialogGone();
        // Both the invitation list and the media units list give the network toast when pulled
        // while the server is down.
        for (Activity a : new Activity[] {invites, mine}) {
            ShadowToast.reset();
            pull(a.findViewById(R.id.listview));
            waitForToast("网络出错，请稍后重试");
        }
        backend.Server.down(false);
        clickRow(screen(invites), "邀请你加入生活家");
        answerDialog("同意");
        answer(-1);
        waitForToast("处理成功");
        waitFor(() -> text(screen(invites), "已同意") != null);
        assertTrue(member("生活家"));
        // an answered invitation is not asked again
        Dialog answered = ShadowDialog.getLatestDialog();
        clickRow(screen(invites), "邀请你加入生活家");
        // Clicking an answered invitation creates no new dialog, so the latest one is still the
        // old dialog, now dismissed.
        assertTrue(ShadowDialog.getLatestDialog() == answered && !answered.isShowing());
        // a notice reloads the invitations, each once
        backend.Server.invite(me.getUid(), "media_id", 3, "再次邀请");
        ((MediaInviteActivity) invites).onNewIntent(new Intent(RuntimeEnvironment.getApplication(), MediaInviteActivity_.class).putExtra("NOTICE", true));
        waitFor(() -> text(screen(invites), "再次邀请") != null);
        // After the NOTICE reload the adapter holds exactly two invitations, the answered one and
        // the new one, so the reload does not duplicate entries.
        assertEquals(2, ((MediaInviteActivity) invites).mAdapter.getDataSize());
        MyStoresActivity stores = open(MyStoresActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MyStoresActivity_.class));
        backend.Server.down(true);
        ShadowToast.reset();
        pull(stores.findViewById(R.id.listview));
        waitForToast("网络出错，请稍后重试");
        backend.Server.down(false);
        tap(text(screen(stores), "店铺邀请"));
        Activity storeInvites = openNext(stores);
        waitFor(() -> text(screen(storeInvites), "邀请你推销特产") != null);
        // The store invitations list shows only store invitations.
        assertTrue(text(screen(storeInvites), "邀请你加入生活家") == null);
        clickRow(screen(storeInvites), "邀请你推销特产");
        answerDialog("拒绝");
        // The confirmation dialog for a refusal mentions "成为推销员".
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("成为推销员"));
        answer(-1);
        waitFor(() -> text(screen(storeInvites), "已拒绝") != null);
        String mineStores = HttpUtil.getByHttpClient(RuntimeEnvironment.getApplication(), Url.MY_STORES + "&uid=" + me.getUid() + "&page=1");
        // A refused invitation adds nothing to the user's stores.
        assertTrue(!mineStores.contains("山里特产店"));
    }

    @Test
    public void applyingAgainShowsTheServersRefusal() throws Exception {
        signUp();
        TabFindActivity find = open(TabFindActivity_.class, new Intent(RuntimeEnvironment.getApplication(), TabFindActivity_.class));
        find.findViewById(R.id.tab_1).performClick();
        waitFor(() -> text(screen(find), "城市早报") != null);
        clickRow(screen(find), "城市早报");
        Activity details = openNext(find);
        // The second apply to the same unit is turned down by the server, and the app shows that
        // refusal as a toast.
        for (String toast : new String[] {"申请已提交", "您已经是该媒体的成员"}) {
            tap(text(screen(details), "申请成为该媒体的记者"));
            answer(-1);
            waitForToast(toast);
        }
        find.findViewById(R.id.tab_3).performClick();
        waitFor(() -> text(screen(find), "山里特产店") != null);
        for (String toast : new String[] {"申请成功，您已成为该店铺的推销员", "您已经是该店铺的推销员"}) {
            rowOf(screen(find), "山里特产店").findViewById(R.id.iv_status).performClick();
            answer(-1);
            waitForToast(toast);
        }
    }

    @Test
    public void searchesWithNoMatchShowTheEmptyPage() throws Exception {
        signUp();
        Activity[] screens = {open(SearchMediaUnitsActivity_.class, new Intent(RuntimeEnvironment.getApplication(), SearchMediaUnitsActivity_.class)),
                open(SearchStoresActivity_.class, new Intent(RuntimeEnvironment.getApplication(), SearchStoresActivity_.class))};
        for (Activity a : screens) {
            // A unique keyword matches nothing, so each search screen's error layout must reach
            // NODATA.
            search(a, "无此" + System.nanoTime());
            EmptyLayout empty = (EmptyLayout) a.findViewById(R.id.error_layout);
            waitFor(() -> empty.getErrorState() == EmptyLayout.NODATA);
        }
    }
}
