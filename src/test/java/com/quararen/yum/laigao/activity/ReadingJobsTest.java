/*
 * Drives the reading screens end to end against a live backend under Robolectric. Each test signs
 * users up and builds its data over HTTP: articles, live entries, interviews, comments and
 * subscriptions. It then opens activities and works them by clicks, list selections and pulls. The
 * helpers here post an article and read back its id, open a details screen, send a comment through
 * the input bar, and fetch raw pages with an optional cookie. backend.Server.down switches
 * reachability for the failure paths and is always switched back before the next step that needs
 * the server. The last signUp decides whose session acts, so the order of signUp calls matters.
 */
package com.quararen.yum.laigao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.HotModle;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.videoplayer.VideoPlayer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

/** Reading: the hot list, an article with its comments, subscriptions, home pages and share. */
public class ReadingJobsTest extends JobTest {

    /** Posts an article; its id, from the author's own list. */
    private static int article(String title, String body, String video) throws Exception {
        // Every field is sent, with the unused ones empty, and "is_open" is set to 1; the my-home
        // test shows that an account with is_open 0 hides its articles from readers who have no
        // session.
        post(Url.ADD_ARTICLE, "title", title, "content", body, "category_id", "2", "imgs", "",
                "video", video, "is_open", "1", "is_dashang", "1", "latitude", "", "longitude", "", "position", "", "source_url", "");
        // Reads page 1 of the signed-in user's own list and takes entry 0 as the newest, so the
        // same user must not post anything in between.
        String mine = HttpUtil.getByHttpClient(app(), Url.MYARTICLELIST + "/page/1/keyword/");
        return new JSONObject(mine).getJSONArray("data").getJSONObject(0).getInt("id");
    }

    private static DetailsActivity details(int id) throws Exception {
        // The article id travels as a string extra, the same way the web-view link in the
        // home-page test hands it over.
        final DetailsActivity d = open(DetailsActivity_.class, new Intent(app(), DetailsActivity_.class)
                .putExtra("fromHtml", true).putExtra("article_id", String.valueOf(id)));
        // Waits for either outcome, so details also serves ids that no longer exist; a deleted
        // article leaves the title empty.
        waitFor(() -> text(d, R.id.new_title).length() > 0 || ShadowToast.showedToast("该文章不存在或已被删除"));
        return d;
    }

    /** Taps the share button, then "copy link" on the share panel; the copied text. */
    private static String shareLink(Activity a, int button) {
        a.findViewById(button).performClick();
        return copiedLink(a);
    }

    private static String comments(int id) throws Exception {
        // Comments come newest first; the tests read entry 0 as the last comment posted.
        return HttpUtil.getByHttpClient(app(), Url.COMMENT + "/document_id/" + id + "/page/1");
    }

    private static String get(String url, String cookie) throws Exception {
        // Uses a bare connection instead of HttpUtil, so the request carries only the cookie
        // given, or none when it is null.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // The "\\A" delimiter makes next() return the whole body as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static void sendComment(DetailsActivity d, String text) {
        // The write-comment button is tapped before text is set and sent; for a logged-out reader
        // this path ends in LoginActivity.
        d.findViewById(R.id.toolbar_write_comment).performClick();
        ((TextView) d.findViewById(R.id.emoji_input)).setText(text);
        d.findViewById(R.id.emoji_send).performClick();
    }

    @Test
    public void hotListRefreshesWithNewPostsLoadsPagesOfTwentyAndOpensEachType() throws Exception {
        // The first account is only the interview guest; the second is the one whose session posts
        // everything below.
        User guest = signUp();
        signUp();
        // Twenty older articles fill a whole first page, so the newer posts push items onto page 2
        // and load-more has rows to fetch.
        for (int i = 0; i < 20; i++) article("旧 " + i + " " + System.nanoTime(), "<p>x</p>", "0");
        String[] titles = {"直播 ", "学习 ", "代言 ", "访谈 "};
        // The nanoTime suffix keeps the titles unique, so looking one up by title finds only the
        // item made here.
        for (int i = 0; i < titles.length; i++) titles[i] += System.nanoTime();
        // Type 0 and type 1 both open LiveActivity, the entry with shop and goods opens
        // DaiyanActivity and the interview opens InterviewActivity, matching screens and keys by
        // index.
        post(Url.ADD_LIVE, "title", titles[0], "type", "0");
        post(Url.ADD_LIVE, "title", titles[1], "type", "1");
        post(Url.ADD_LIVE, "title", titles[2], "shop_id", "1", "goods_id", "1");
        post(Url.ADD_INTERVIEW, "title", titles[3], "guest_uid", String.valueOf(guest.getUid()));
        Class<?>[] screens = {LiveActivity_.class, LiveActivity_.class, DaiyanActivity_.class, InterviewActivity_.class};
        String[] keys = {"live_id", "live_id", "live_id", "interview_id"};
        final TabHotActivity hot = (TabHotActivity) tab(0);
        // STATE_NONE means no load is running; each waitFor on it lets a refresh or load-more
        // finish before the next step.
        waitFor(() -> hot.mState == TabHotActivity.STATE_NONE);
        assertEquals(20, hot.mAdapter.getDataSize());
        // a list broadcast without a result is ignored
        app().sendBroadcast(new Intent("com.longsun.yum.laigao.action.LIVE_LIST_UPDATE").putExtra("MSG_WHAT", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // out of reach, a pull and a load-more end with the rows kept; the next load-more asks for page 2 again
        backend.Server.down(true);
        pull(hot.findViewById(R.id.listview));
        waitFor(() -> hot.mState == TabHotActivity.STATE_NONE);
        // Selecting the last row fires load-more; it fails, so mCurrentPage stays 1 and the next
        // successful load-more asks for page 2 again.
        list(hot).setSelection(list(hot).getCount() - 1);
        waitFor(() -> hot.mState == TabHotActivity.STATE_NONE && hot.mCurrentPage == 1);
        assertEquals(20, hot.mAdapter.getDataSize());
        backend.Server.down(false);
        // Scrolls back to the top so the next pull starts from there; the header sits at position
        // 0, so position 1 counts as the top.
        list(hot).setSelection(0);
        waitFor(() -> list(hot).getFirstVisiblePosition() <= 1);

        final String title = "热点 " + System.nanoTime();
        article(title, "<p>今天的新闻</p>", "0");
        pull(hot.findViewById(R.id.listview));
        waitFor(() -> title.equals(((HotModle) hot.mAdapter.getItem(0)).getTitle()) && hot.mState == TabHotActivity.STATE_NONE);
        ListView list = list(hot);
        // a row bound again to an item with no author and no time shows neither
        View row = hot.mAdapter.getView(0, null, list);
        ((HotModle) hot.mAdapter.getItem(0)).setUsername("");
        ((HotModle) hot.mAdapter.getItem(0)).setPtime("");
        hot.mAdapter.getView(0, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.news_source).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.news_time).getVisibility());
        // Page 2 adds the four new entries and the overflow from the 20 old ones: 21 articles plus
        // 4 other entries make 25 rows.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> hot.mAdapter.getDataSize() > 20 && hot.mState == TabHotActivity.STATE_NONE);
        assertEquals(2, hot.mCurrentPage);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < hot.mAdapter.getDataSize(); i++) {
            HotModle m = (HotModle) hot.mAdapter.getItem(i);
            // Keys on type plus id, because a live entry and an article can share a number; a key
            // seen twice means page 2 repeated page 1.
            assertTrue("repeated " + m.getTitle(), seen.add(m.getType() + "/" + m.getId()));
            int k = java.util.Arrays.asList(titles).indexOf(m.getTitle());
            if (k < 0) continue;
            // Position i + 1 because the list's header takes position 0.
            list.performItemClick(null, i + 1, 0);
            Intent next = shadowOf(hot).getNextStartedActivity();
            assertEquals(screens[k].getName(), next.getComponent().getClassName());
            assertEquals(m.getId(), next.getIntExtra(keys[k], 0));
            // Nulling the matched title both marks it found and stops a second match.
            titles[k] = null;
        }
        // All four entry types must turn up somewhere in the two pages.
        assertEquals(Collections.nCopies(4, null), java.util.Arrays.asList(titles));
        // Position 1 is the newest article, posted just before the pull.
        list.performItemClick(null, 1, 0);
        final Activity d = openNext(hot);
        waitFor(() -> title.equals(text(d, R.id.new_title)));
    }

    @Test
    public void readerSeesVideoCommentsWithAndWithoutImageAndSubscribes() throws Exception {
        User author = signUp();
        // A short temporary file named .mp4 is uploaded. Its returned data id goes into the
        // article, and its path is what the player has to load.
        File video = File.createTempFile("clip", ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        JSONObject up = new JSONObject(HttpUtil.uploadByHttpClient(app(), Url.UPLOADVIDEO_URL, Collections.singletonMap("file", video)));
        String title = "文章 " + System.nanoTime();
        // The body holds an image and one paragraph; the share text later carries only "正文", so
        // the image tag adds nothing.
        int id = article(title, "<img src=\"pic.png\"><p>正文</p>", up.getJSONObject("data").getString("id"));
        // A fresh reader, because the author gets no comment bar.
        signUp();
        final DetailsActivity d = details(id);
        assertEquals(View.VISIBLE, d.findViewById(R.id.body_video).getVisibility());
        VideoPlayer player = (VideoPlayer) d.findViewById(R.id.videoplayer);
        // Tapping the player puts a VideoView in as its first child, loaded with the uploaded
        // path.
        player.performClick();
        assertEquals(up.getJSONObject("data").getString("path"), shadowOf((VideoView) player.getChildAt(0)).getVideoPath());

        sendComment(d, "说得好");
        waitForToast(d.getString(R.string.comment_success));
        final ListView list = (ListView) d.findViewById(R.id.listview);
        // 3 = header, one comment, footer.
        waitFor(() -> list.getAdapter().getCount() == 3); // header, the comment, footer

        File img = File.createTempFile("pic", ".png");
        out = new FileOutputStream(img);
        // A real 60 by 40 PNG, so the picked image can be decoded and uploaded.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        d.findViewById(R.id.emoji_image).performClick();
        Intent pick = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the GET_CONTENT result back with the file's URI, as a picker would.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // Clears earlier toasts so waitForToast waits for this send's success and not the last
        // one.
        ShadowToast.reset();
        sendComment(d, "有图");
        waitForToast(d.getString(R.string.comment_success));
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Row 1 is the newest comment, which has the picture; row 2 is the first comment, which
        // has none.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.comment_image).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.comment_image).getVisibility());
        JSONArray cs = new JSONObject(comments(id)).getJSONArray("data");
        assertEquals("有图", cs.getJSONObject(0).getString("dp_content"));
        // The server stores the uploaded picture under a /files/ path.
        assertTrue(cs.getJSONObject(0).getString("image").contains("/files/"));
        assertEquals("", cs.getJSONObject(1).getString("image"));
        // the send emptied the input, picture included: the next comment goes without it
        assertEquals(d.getString(R.string.emoji_fragment_image), text(d, R.id.emoji_image));
        ShadowToast.reset();
        sendComment(d, "再说一句");
        waitForToast(d.getString(R.string.comment_success));
        assertEquals("", new JSONObject(comments(id)).getJSONArray("data").getJSONObject(0).getString("image"));

        assertEquals(d.getString(R.string.book), text(d, R.id.subscribeTv));
        d.findViewById(R.id.subscribeBtn).performClick();
        waitForToast(d.getString(R.string.book_channel_suc_tip));
        assertEquals(d.getString(R.string.booked), text(d, R.id.subscribeTv));
        // The check endpoint answers "1" while the reader is subscribed to this author.
        String check = Url.CHECK_SUBSCRIBE + "/dy_uid/" + author.getUid();
        assertEquals("1", HttpUtil.getByHttpClient(app(), check));
        d.findViewById(R.id.subscribeBtn).performClick();
        waitForToast(d.getString(R.string.unbook_channel_suc_tip));
        assertEquals(d.getString(R.string.book), text(d, R.id.subscribeTv));
        assertFalse("1".equals(HttpUtil.getByHttpClient(app(), check)));
        // out of reach: comments and subscribing say they failed, an article's loading dialog closes
        WatchJobsTest.commentsFail(d);
        backend.Server.down(true);
        d.findViewById(R.id.subscribeBtn).performClick();
        waitForToast(d.getString(R.string.bookFailed));
        // After a failed subscribe the label stays visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.subscribeTv).getVisibility());
        // Adding a million gives an id with no article; with the server down, the new screen's
        // loading dialog must still close.
        details(id + 1000000);
        waitForDialogGone();
        backend.Server.down(false);

        // The channel name opens the author's home page with the uid as an int "mediaId".
        d.findViewById(R.id.tvChannel).performClick();
        Intent home = shadowOf(d).getNextStartedActivity();
        assertEquals(HomePageActivity_.class.getName(), home.getComponent().getClassName());
        assertEquals(author.getUid(), home.getIntExtra("mediaId", 0));
        // The copied link is ARTICLE_SHARE, a slash and the id.
        assertEquals(Url.ARTICLE_SHARE + "/" + id, shareLink(d, R.id.toolbar_share));
        d.findViewById(R.id.toolbar_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_more).performClick();
        // share_more starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent sent = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Title, plain body text and link, each on its own line.
        assertEquals(title + "\n正文\n" + Url.ARTICLE_SHARE + "/" + id, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void authorEditsAndDeletesFromTheMenu() throws Exception {
        User author = signUp();
        int id = article("我的 " + System.nanoTime(), "<p>正文</p>", "0");
        signUp();
        // A reader's comment posted over HTTP, so the author has one to read.
        post(Url.ADD_COMMENT, "dp_content", "读者的话", "document_id", String.valueOf(id), "image", "");
        // Signs the author back in by mobile, so the details screen shows the owner's menu.
        signUp(author.getMobile(), "secret1");
        final DetailsActivity d = details(id);
        // the author reads the comments, with no comment bar
        final ListView list = (ListView) d.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 3); // header, the comment, footer
        assertEquals("读者的话", text(list.getAdapter().getView(1, null, list), R.id.comment_content));
        // The owner gets no write-comment button at all.
        assertNull(d.findViewById(R.id.toolbar_write_comment));
        d.findViewById(R.id.btnMore).performClick();
        // In the owner's menu, item 0 edits and item 1 deletes.
        menu(d).performItemClick(0);
        Intent edit = shadowOf(d).getNextStartedActivity();
        assertEquals(AddArticleActivity_.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        // The edit and a second comment are made over HTTP in place of running the edit screen;
        // the OK result then must reload both the title and the comments.
        post(Url.EDIT_ARTICLE, "id", String.valueOf(id), "title", "改过的标题", "content", "<p>新</p>");
        post(Url.ADD_COMMENT, "dp_content", "作者的回复", "document_id", String.valueOf(id), "image", "");
        shadowOf(d).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> "改过的标题".equals(text(d, R.id.new_title)) && list.getAdapter().getCount() > 3);
        assertEquals("header, two comments, footer", 4, list.getAdapter().getCount());
        backend.Server.down(true);
        d.findViewById(R.id.btnMore).performClick();
        menu(d).performItemClick(1);
        // -1 is DialogInterface.BUTTON_POSITIVE, which confirms the delete.
        answer(-1);
        waitForToast(d.getString(R.string.tip_delete_faile));
        // A failed delete leaves the screen open.
        assertFalse(d.isFinishing());
        backend.Server.down(false);

        d.findViewById(R.id.btnMore).performClick();
        menu(d).performItemClick(1);
        answer(-1);
        waitForToast(d.getString(R.string.tip_delete_success));
        assertTrue(d.isFinishing());
        // Fetches the deleted id's detail and expects a result errorCode of 0.
        String show = HttpUtil.getByHttpClient(app(), Url.ARTICLEDETAIL + "/id/" + id);
        assertEquals(0, new JSONObject(show).getJSONObject("result").getInt("errorCode"));
    }

    private static ListPopupWindow menu(DetailsActivity d) throws Exception {
        // The menu popup is not in the view tree, so it is read from the private field by
        // reflection; renaming mMenuWindow breaks this.
        Field f = DetailsActivity.class.getDeclaredField("mMenuWindow");
        f.setAccessible(true);
        return (ListPopupWindow) f.get(d);
    }

    @Test
    public void commentRulesEmptyTextLoggedOutAndPagesWithoutRepeats() throws Exception {
        signUp();
        int id = article("评论多 " + System.nanoTime(), "<p>正文</p>", "0");
        signUp();
        // 25 comments: a first page of 20 and a second of 5.
        for (int i = 0; i < 25; i++) {
            HttpUtil.postByHttpClient(app(), Url.ADD_COMMENT, new BasicNameValuePair("dp_content", "第" + i + "条"),
                    new BasicNameValuePair("document_id", String.valueOf(id)), new BasicNameValuePair("image", ""));
        }
        final DetailsActivity d = details(id);
        final ListView list = (ListView) d.findViewById(R.id.listview);
        // The subscribe label turning visible shows the article's own load has finished as well as
        // the first comment page.
        waitFor(() -> list.getAdapter().getCount() > 2 && d.findViewById(R.id.subscribeTv).getVisibility() == View.VISIBLE);
        // out of reach the next page fails; the scrolls below load it
        backend.Server.down(true);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        backend.Server.down(false);
        // Several scroll-and-idle rounds, because the failed page has to be asked for again.
        for (int i = 0; i < 5; i++) {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        // 25 comments plus header and footer; any repeated page would push the count past 27.
        waitFor(() -> list.getAdapter().getCount() == 25 + 2);
        assertEquals(d.getString(R.string.toolbar_view_comment_count, 25), text(d, R.id.toolbar_view_comment));

        // Empty text only shows a toast and sends nothing.
        sendComment(d, "");
        assertTrue(ShadowToast.showedToast(d.getString(R.string.tip_comment_content_empty)));
        // Once logged out, both sending and subscribing start LoginActivity.
        App.instance().Logout();
        sendComment(d, "未登录");
        assertEquals(LoginActivity_.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        d.findViewById(R.id.subscribeBtn).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // The newest comment is still the last one posted, so neither the empty nor the logged-out
        // attempt reached the server.
        assertEquals("第24条", new JSONObject(comments(id)).getJSONArray("data").getJSONObject(0).getString("dp_content"));
    }

    @Test
    public void commentScreenOutOfReachSaysCommentsFailedThenPagesWithoutRepeats() throws Exception {
        signUp();
        int id = article("评论页 " + System.nanoTime(), "<p>正文</p>", "0");
        for (int i = 0; i < 25; i++) post(Url.ADD_COMMENT, "dp_content", "第" + i + "条", "document_id", String.valueOf(id), "image", "");
        backend.Server.down(true);
        // Opened while the server is down, so its first load fails.
        CommentActivity c = open(CommentActivity_.class, new Intent(app(), CommentActivity_.class).putExtra("news_id", String.valueOf(id)));
        waitFor(() -> c.mState == CommentActivity.STATE_NONE);
        // The failed first load leaves the error layout in state 3.
        assertEquals(3, c.mErrorLayout.getErrorState());
        WatchJobsTest.commentsFail(c);
        // back in reach, a pull loads the first page and the end of the list the next one
        pull(c.findViewById(R.id.listview));
        // Back in reach, a pull loads the first 20, then load-more adds the other 5.
        waitFor(() -> c.mAdapter.getDataSize() == 20 && c.mState == CommentActivity.STATE_NONE);
        list(c).setSelection(list(c).getCount() - 1);
        waitFor(() -> c.mAdapter.getDataSize() > 20 && c.mState == CommentActivity.STATE_NONE);
        assertEquals(25, c.mAdapter.getDataSize());
    }

    @Test
    public void aSubscriptionOpensTheAuthorsHomePageToUnsubscribeShareAndRead() throws Exception {
        User author = signUp();
        String title = "主页文章 " + System.nanoTime();
        int id = article(title, "<p>正文</p>", "0");
        signUp();
        // The reader subscribes over HTTP, so the list already holds the author.
        post(Url.MEDIA_BOOK, "dy_uid", String.valueOf(author.getUid()));
        Activity me = tab(3);
        me.findViewById(R.id.ly_subscribe).performClick();
        final Activity subs = openNext(me);
        final ListView list = list(subs);
        // 3 = header, the author's row, footer.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains(author.getName()));
        list.performItemClick(null, 1, 0);
        final Activity home = openNext(subs);
        assertEquals(HomePageActivity_.class, home.getClass());
        WebView web = (WebView) home.findViewById(R.id.webview_browser);
        String url = Url.MYHOME + "/" + author.getUid();
        // The home page is a web view on MYHOME, a slash and the author's uid.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        waitFor(() -> home.getString(R.string.booked).equals(text(home, R.id.subscribeTv)));
        // Already subscribed, so this tap unsubscribes.
        home.findViewById(R.id.subscribeBtn).performClick();
        waitForToast(home.getString(R.string.unbook_channel_suc_tip));
        assertFalse("1".equals(HttpUtil.getByHttpClient(app(), Url.CHECK_SUBSCRIBE + "/dy_uid/" + author.getUid())));
        // out of reach, subscribing says it failed; a page opened then still takes the tap once back in reach
        backend.Server.down(true);
        home.findViewById(R.id.subscribeBtn).performClick();
        waitForToast(home.getString(R.string.bookFailed));
        assertEquals(View.VISIBLE, home.findViewById(R.id.subscribeTv).getVisibility());
        // A second home page opened with the same intent while the server is down still shows its
        // subscribe label.
        Activity again = open(HomePageActivity_.class, home.getIntent());
        waitFor(() -> again.findViewById(R.id.subscribeTv).getVisibility() == View.VISIBLE);
        backend.Server.down(false);
        again.findViewById(R.id.subscribeBtn).performClick();
        waitForToast(again.getString(R.string.book_channel_suc_tip));
        assertEquals(url, shareLink(home, 2131624402));

        String page = get(url, null);
        // Finds the link whose text is the article title in the anonymous page.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\">" + title).matcher(page);
        assertTrue(page, link.find());
        // Resolves the href against the page URL and hands it to the WebViewClient as a tap would;
        // it must start DetailsActivity with the id as a string.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(url), link.group(1)).toString());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(id), next.getStringExtra("article_id"));

        // the next login on this device gets its own list, not the pages cached for this reader
        signUp();
        // A new account on the same device must see an empty list in error state 3, none of the
        // last reader's rows.
        MySubscribeActivity other = open(MySubscribeActivity_.class, new Intent(app(), MySubscribeActivity_.class));
        waitFor(() -> other.mErrorLayout.getErrorState() == 3);
        assertEquals(0, other.mAdapter.getDataSize());
        backend.Server.down(true);
        pull(other.findViewById(R.id.listview));
        // A pull with the server down ends in the network-error toast.
        waitForToast("网络出错，请稍后重试");
    }

    @Test
    public void myHomeShowsMyClosedPageWithTheSessionRefreshesAndShares() throws Exception {
        User me = signUp();
        String title = "自己的 " + System.nanoTime();
        article(title, "<p>正文</p>", "0");
        // Closes the account's space; the fetch with the session cookie still shows the title, and
        // the anonymous fetch does not.
        post(Url.EDIT_USERINFO, "is_open", "0");
        Activity home = tab(2);
        PullToRefreshWebView pull = (PullToRefreshWebView) home.findViewById(R.id.webview_browser);
        WebView web = pull.getRefreshableView();
        String url = Url.MYHOME + "/" + me.getUid();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(get(url, CookieManager.getInstance().getCookie(url)).contains(title));
        assertFalse(get(url, null).contains(title));
        // A pull reloads the current page once instead of loading a new URL.
        pull(pull);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        home.findViewById(R.id.btnShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_more).performClick();
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the space suffix, a newline and the page URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("的个人空间\n" + url));
    }

    @Test
    public void anArticleWithoutTextCannotBeSharedAndADeletedOneIsReported() throws Exception {
        signUp();
        // An article with an empty body, which the share button must refuse.
        int empty = article("无正文 " + System.nanoTime(), "", "0");
        int deleted = article("删掉的 " + System.nanoTime(), "<p>正文</p>", "0");
        // The author deletes this one before the reader signs up.
        post(Url.DELETE_ARTICLE, "id", String.valueOf(deleted));
        signUp();
        DetailsActivity d = details(empty);
        d.findViewById(R.id.toolbar_share).performClick();
        assertTrue(ShadowToast.showedToast(d.getString(R.string.tip_share_error)));
        // The latest dialog has no copy-link button, so no share panel opened.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_link));
        DetailsActivity gone = details(deleted);
        assertTrue(ShadowToast.showedToast("该文章不存在或已被删除"));
        // A deleted article shows the not-found toast and leaves the title empty.
        assertEquals("", text(gone, R.id.new_title));
    }
}
