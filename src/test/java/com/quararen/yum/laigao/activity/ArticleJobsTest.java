/*
 * Drives the article screens with a signed-up user. The post form is reached from the main
 * screen's post menu or from the share sheet, the clipboard prompt and the details menu. Tests
 * answer dialogs with answer() and hand activity results back with receiveResult. Publishing runs
 * only when run(startedTask()) executes it, and its toast is awaited afterwards. Outcomes are
 * checked against the server's stored detail and list, read straight through HttpUtil and the JSON
 * readers.
 */
package com.quararen.yum.laigao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.NewsDetailModle;
import com.quararen.yum.laigao.bean.NewsModle;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.NewsDetailJson;
import com.quararen.yum.laigao.http.json.UploadJson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;
import lt.lemonlabs.android.expandablebuttonmenu.ExpandableMenuOverlay;

/** Posting, grabbing, editing and listing one's articles, through the app's screens. */
public class ArticleJobsTest extends JobTest {

    /**
     * Clears the dictation text after every test, since a system property would otherwise carry
     * over into the next test's form.
     */
    @After
    public void quiet() {
        System.clearProperty("stub.iflytek.text");
    }

    private static MainActivity main() {
        // Opened without a logout, so this is the logged-in main screen of whoever signUp made.
        return open(MainActivity_.class, new Intent(app(), MainActivity_.class));
    }

    /** The article form, opened from the post menu's middle button. */
    private static AddArticleActivity newArticle() throws Exception {
        MainActivity main = main();
        ExpandableMenuOverlay post = main.findViewById(R.id.tab_post_icon);
        post.performClick();
        // The overlay expands into a button menu, and the child at index 1 opens the article form.
        post.getButtonMenu().getChildAt(1).performClick();
        return (AddArticleActivity) openNext(main);
    }

    /** "My articles", opened from the "me" tab. */
    private static MyarticleActivity myArticles() throws Exception {
        return (MyarticleActivity) fromProfile(R.id.ly_article);
    }

    /**
     * Writes under the app's external files dir. With picture set it writes a 20x20 JPEG,
     * otherwise eight fixed bytes that tests pass as a video. A repeated name overwrites the
     * earlier file.
     */
    private static File file(String name, boolean picture) throws Exception {
        File f = new File(app().getExternalFilesDir(null), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            if (picture) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            } else {
                o.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        return f;
    }

    private static Intent images(String... paths) {
        // Under this extra key, fed to receiveResult, the form receives these paths as the user's
        // picture choice.
        return new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", new ArrayList<>(Arrays.asList(paths)));
    }

    /**
     * Dialog fields are set with setText directly.
     */
    private static void type(android.app.Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static RichEditor editor(Activity a) {
        return a.findViewById(R.id.et_article_content);
    }

    private static NewsDetailModle detail(int id) throws Exception {
        // Reads the article as the server stores it, from the data object of the detail URL. Tests
        // then check the real body, pictures, source and video, not just what the form showed.
        return NewsDetailJson.instance(app()).readNewsModle(new org.json.JSONObject(
                HttpUtil.getByHttpClient(app(), Url.ARTICLEDETAIL + "/id/" + id)).getJSONObject("data"));
    }

    /** An article of the logged-in user with one picture, posted as the publishing service posts it. */
    private static int article(String title) throws Exception {
        // Uploads one JPEG under the field name file and posts the article with the returned id as
        // imgs. is_open 0 is what editFromTheDetailsMenu later sees as an unchecked public box.
        Map<String, File> files = new HashMap<>();
        files.put("file", file("pic.jpg", true));
        int pic = UploadJson.instance(app()).readJsonUploadModles(HttpUtil.uploadByHttpClient(app(), Url.UPLOADIMG_URL, files)).getId();
        post(Url.ADD_ARTICLE, "title", title, "content", "<p>正文</p>", "imgs", String.valueOf(pic), "is_open", "0", "is_dashang", "1");
        // The id returned is the first of the user's list, taken as the newest.
        return myIds().get(0);
    }

    private static ArrayList<Integer> myIds() throws Exception {
        ArrayList<Integer> ids = new ArrayList<>();
        // Page 1 with an empty keyword returns the first page of the logged-in user's articles, in
        // the server's order.
        org.json.JSONArray data = new org.json.JSONObject(HttpUtil.getByHttpClient(app(), Url.MYARTICLELIST + "/page/1/keyword/")).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) ids.add(data.getJSONObject(i).getInt("id"));
        return ids;
    }

    @Test
    public void postAnArticleWithPictureLinkVideoAndScannedSource() throws Exception {
        signUp();
        AddArticleActivity form = newArticle();
        type(form, R.id.et_article_title, "春游");
        form.findViewById(R.id.action_insert_image).performClick();
        // Item 0 of the insert-picture dialog starts the picker, whose result is then supplied
        // with one local picture.
        answer(0);
        String pic = file("spring.jpg", true).getAbsolutePath();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, images(pic));
        form.findViewById(R.id.action_insert_link).performClick();
        type(ShadowDialog.getLatestDialog(), R.id.et_text, "地图");
        type(ShadowDialog.getLatestDialog(), R.id.et_url, "https://map.example/");
        // answer(-1), the value of the positive-button constant, confirms the link dialog.
        answer(-1);
        form.findViewById(R.id.video_delete).performClick();
        // With no video yet, video_delete offers a choice. Item 0 starts VideoRecordActivity, and
        // its videoPath result is fed back.
        answer(0);
        Intent recorder = shadowOf(form).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), recorder.getComponent().getClassName());
        shadowOf(form).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("videoPath", file("v.mp4", false).getAbsolutePath()));
        form.findViewById(R.id.btnQRcode).performClick();
        Intent scan = shadowOf(form).getNextStartedActivity();
        // The scanner is started with fromAddArticle 1. Its url result becomes the source URL
        // checked on the server below.
        assertEquals(1, scan.getIntExtra("fromAddArticle", 0));
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", "https://news.example/spring"));

        form.findViewById(R.id.btnPost).performClick();
        // Post clears the form at once and starts the publishing work. Success then shows a toast
        // and a notification with the same text.
        assertEquals("", text(form, R.id.et_article_title));
        run(startedTask());
        waitForToast("文章发布成功");
        assertEquals("文章发布成功", shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));

        MyarticleActivity mine = myArticles();
        waitFor(() -> mine.mAdapter.getDataSize() == 1);
        // bound again to an item with no author, the row shows none
        View row = mine.mAdapter.getView(0, null, list(mine));
        ((NewsModle) mine.mAdapter.getItem(0)).setUsername("");
        // The row view is reused after the username is blanked, so the rebind must hide
        // news_source rather than leave the earlier author showing.
        mine.mAdapter.getView(0, row, list(mine));
        assertEquals(View.GONE, row.findViewById(R.id.news_source).getVisibility());
        NewsDetailModle posted = detail(myIds().get(0));
        assertEquals("春游", posted.getTitle());
        assertEquals("https://news.example/spring", posted.getSource_url());
        assertEquals(1, posted.getImgList().size());
        // The body must start with the picture's server path, not the local file, and end with the
        // link. So the picture came first and was swapped for its upload.
        assertTrue(posted.getBody(), posted.getBody().startsWith("<img src=\"" + posted.getImgList().get(0).getPath() + "\""));
        assertTrue(posted.getBody(), posted.getBody().endsWith("<a href=\"https://map.example/\">地图</a>"));
        assertTrue(posted.getVideo_id() > 0);
    }

    @Test
    public void remoteImageDictationAndPickedVideo() throws Exception {
        signUp();
        AddArticleActivity form = newArticle();
        form.findViewById(R.id.action_insert_image).performClick();
        // Item 1 asks for a remote address. The editor holds just an img tag with an empty alt,
        // and nothing is uploaded for it.
        answer(1);
        type(ShadowDialog.getLatestDialog(), R.id.et_image, "https://img.example/a.png");
        answer(-1);
        assertEquals("<img src=\"https://img.example/a.png\" alt=\"\">", editor(form).getHtml());

        System.setProperty("stub.iflytek.text", "今天天气很好");
        form.findViewById(R.id.et_article_title).requestFocus();
        // Dictation writes into the focused field, the title here, once the main looper runs.
        form.findViewById(R.id.iv_recognize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今天天气很好", text(form, R.id.et_article_title));

        String video = file("clip.mp4", false).getAbsolutePath();
        // A duration of 30000 ms gives 30 s, under the 45 s limit that
        // formChecksTitleLinkImageVideoAndUrl crosses with 46000.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        form.findViewById(R.id.video_delete).performClick();
        // Item 1 picks an existing video through ACTION_PICK, and the result carries its file URI.
        answer(1);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(video))));
        form.findViewById(R.id.btnPost).performClick();
        run(startedTask());
        waitForToast("文章发布成功");
        NewsDetailModle posted = detail(myIds().get(0));
        assertEquals("今天天气很好", posted.getTitle());
        assertEquals(0, posted.getImgList().size());
        assertTrue(posted.getVideo_id() > 0);
    }

    @Test
    public void formChecksTitleLinkImageVideoAndUrl() throws Exception {
        signUp();
        AddArticleActivity form = newArticle();
        form.findViewById(R.id.btnPost).performClick();
        // The toasts are read without waiting: an empty title blocks posting and an empty URL
        // blocks grabbing.
        assertEquals("请填写此项", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnCatch).performClick();
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.action_insert_link).performClick();
        answer(-1);
        // The link dialog checks the text before the URL and keeps showing after a refusal, so the
        // user can fix it.
        assertEquals("请填写文本内容", ShadowToast.getTextOfLatestToast());
        type(ShadowDialog.getLatestDialog(), R.id.et_text, "地图");
        answer(-1);
        assertEquals("请填写链接地址", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.action_insert_image).performClick();
        answer(1);
        answer(-1);
        // An empty remote address is refused, and the editor stays empty.
        assertEquals("请填写图片地址", ShadowToast.getTextOfLatestToast());
        assertEquals("", editor(form).getHtml());

        String video = file("long.mp4", false).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_DURATION, "46000");
        form.findViewById(R.id.video_delete).performClick();
        answer(1);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(video))));
        // 46000 ms is 46 s, over 45 s, so the video is rejected and video_delete still offers the
        // choice list.
        assertEquals("视频时长超过45秒请重新选择", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.video_delete).performClick();
        assertTrue(((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.common_dialog_list).isShown());
        // a video that does not tell its length is taken: the button now offers to delete it
        answer(1);
        // bare.mp4 has no duration registered and is accepted. From then on video_delete shows its
        // dialog without the choice list.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("bare.mp4", false))));
        form.findViewById(R.id.video_delete).performClick();
        assertFalse(((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.common_dialog_list).isShown());
    }

    @Test
    public void draftIsKeptAndRestoredWithItsPictures() throws Exception {
        signUp();
        AddArticleActivity form = newArticle();
        type(form, R.id.et_article_title, "草稿");
        form.findViewById(R.id.action_insert_image).performClick();
        answer(0);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, images(file("draft.jpg", true).getAbsolutePath()));
        form.onBackPressed();
        // Going back with content asks about a draft. The positive answer keeps it, and the form
        // finishes.
        answer(-1);
        assertTrue(form.isFinishing());

        AddArticleActivity again = newArticle();
        assertEquals("草稿", text(again, R.id.et_article_title));
        // The restored editor still names the local draft.jpg, and posting uploads it and puts the
        // server path in the body.
        assertTrue(editor(again).getHtml().contains("draft.jpg"));
        again.findViewById(R.id.btnPost).performClick();
        run(startedTask());
        waitForToast("文章发布成功");
        NewsDetailModle posted = detail(myIds().get(0));
        assertEquals(1, posted.getImgList().size());
        assertTrue(posted.getBody().contains(posted.getImgList().get(0).getPath()));
        // published: the draft is gone
        assertEquals("", text(newArticle(), R.id.et_article_title));

        AddArticleActivity third = newArticle();
        type(third, R.id.et_article_title, "不要了");
        third.onBackPressed();
        // answer(-2), the negative-button constant, discards the draft, so the next form opens
        // empty.
        answer(-2);
        assertEquals("", text(newArticle(), R.id.et_article_title));
    }

    @Test
    public void quickAddFromClipboardGrabsThePage() throws Exception {
        signUp();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("link", Url.AGREEMENT));
        MainActivity main = main();
        // A link on the clipboard makes the opened main screen offer quick posting. Confirming
        // opens the form with the link in et_url.
        assertEquals("剪贴板中有一个链接，是否用它快速发布文章？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_message)).getText().toString());
        answer(-1);
        AddArticleActivity form = (AddArticleActivity) openNext(main);
        assertEquals(Url.AGREEMENT, text(form, R.id.et_url));
        form.findViewById(R.id.btnCatch).performClick();
        // The fetch finishes later, so the wait is on the title before the title and body are
        // checked.
        waitFor(() -> text(form, R.id.et_article_title).length() > 0);
        assertEquals("用户协议", text(form, R.id.et_article_title));
        assertTrue(editor(form).getHtml().contains("使用本应用即表示您同意"));
    }

    @Test
    public void shareSheetFillsTheForm() throws Exception {
        signUp();
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "好文章 | https://news.example/a/1");
        Intent pics = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
        for (Intent shared : new Intent[] {text, pics}) {
            // Shared text and shared JPEGs must both resolve first to AddArticleActivity_ through
            // the manifest's intent filters.
            assertEquals(AddArticleActivity_.class.getName(),
                    app().getPackageManager().queryIntentActivities(shared, 0).get(0).activityInfo.name);
        }
        AddArticleActivity form = open(AddArticleActivity_.class, text.setClass(app(), AddArticleActivity_.class));
        // Shared text splits into title and URL. With "好文章 | url" the separator is dropped, while
        // with "【标题】url" the bracketed title is kept whole.
        assertEquals("好文章", text(form, R.id.et_article_title));
        assertEquals("https://news.example/a/1", text(form, R.id.et_url));
        form = open(AddArticleActivity_.class, new Intent(text).putExtra(Intent.EXTRA_TEXT, "【标题】https://news.example/a/2"));
        assertEquals("【标题】", text(form, R.id.et_article_title));
        assertEquals("https://news.example/a/2", text(form, R.id.et_url));

        File own = new File(app().getFilesDir(), "own.jpg");
        // shared.jpg is written twice. The first copy is renamed into internal storage as own.jpg,
        // and a fresh one stays on external storage. Of the two, the article ends with a single
        // picture.
        file("shared.jpg", true).renameTo(own);
        pics.setClass(app(), AddArticleActivity_.class).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(Uri.fromFile(file("shared.jpg", true)), Uri.fromFile(own))));
        form = open(AddArticleActivity_.class, pics);
        type(form, R.id.et_article_title, "分享的图片");
        form.findViewById(R.id.btnPost).performClick();
        run(startedTask());
        waitForToast("文章发布成功");
        assertEquals(1, detail(myIds().get(0)).getImgList().size());
    }

    @Test
    public void editFromTheDetailsMenu() throws Exception {
        signUp();
        int id = article("旧标题");
        MyarticleActivity mine = myArticles();
        waitFor(() -> mine.mAdapter.getDataSize() == 1);
        ListView list = list(mine);
        // The list's own adapter runs one position ahead of mAdapter, so the first article sits at
        // position 1.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.rl_main).performClick();
        DetailsActivity details = (DetailsActivity) openNext(mine);
        // The menu is used once the details have loaded, which is marked by btnMore becoming
        // visible.
        waitFor(() -> details.findViewById(R.id.btnMore).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btnMore).performClick();
        android.widget.ListPopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // Item 0 of the popup starts the edit form. Its intent is then opened directly.
        menu.performItemClick(0);
        Intent edit = shadowOf(details).getNextStartedActivity();
        AddArticleActivity form = open(AddArticleActivity_.class, edit);
        // The form fills from the server with the title "编辑文章" and the public box unchecked,
        // matching article()'s is_open 0.
        waitFor(() -> "旧标题".equals(text(form, R.id.et_article_title)));
        assertEquals("编辑文章", text(form, R.id.title));
        assertFalse(((CheckBox) form.findViewById(R.id.public_is_open)).isChecked());
        type(form, R.id.et_article_title, "新标题");
        form.findViewById(R.id.btnPost).performClick();
        // Posting an edit finishes the form with RESULT_OK before the update runs. The list then
        // shows the new title, and the picture is kept.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        run(startedTask());
        waitForToast("文章修改成功");
        waitFor(() -> "新标题".equals(((NewsModle) mine.mAdapter.getItem(0)).getTitle()));
        assertEquals(1, detail(id).getImgList().size());
    }

    @Test
    public void editingAnArticleThatDoesNotLoad() throws Exception {
        signUp();
        int id = article("旧标题");
        NewsModle gone = new NewsModle();
        // An id 1000 past the real one loads nothing and gives the load-failure toast.
        gone.setDocid(id + 1000);
        open(AddArticleActivity_.class, new Intent(app(), AddArticleActivity_.class).putExtra("isEdit", true).putExtra("newsModle", gone));
        waitForToast("网络异常，数据加载失败！");
        NewsModle mine = new NewsModle();
        mine.setDocid(id);
        backend.Server.down(true);
        // Under the outage neither loading nor grabbing succeeds, yet the form keeps the docid.
        // Posting after the server returns still edits this article.
        AddArticleActivity form = open(AddArticleActivity_.class, new Intent(app(), AddArticleActivity_.class).putExtra("isEdit", true).putExtra("newsModle", mine));
        waitForDialogGone();
        type(form, R.id.et_url, Url.AGREEMENT);
        form.findViewById(R.id.btnCatch).performClick();
        waitForDialogGone();
        backend.Server.down(false);
        // the article never loaded, the edit still goes to it
        type(form, R.id.et_article_title, "新标题");
        form.findViewById(R.id.btnPost).performClick();
        run(startedTask());
        waitForToast("文章修改成功");
        assertEquals("新标题", detail(id).getTitle());
    }

    @Test
    public void myArticlesSearchShareAndDelete() throws Exception {
        signUp();
        article("杭州西湖");
        // A title with a slash is used as the search keyword, and the search must narrow two rows
        // to this one.
        int id = article("西湖/故宫");
        MyarticleActivity mine = myArticles();
        waitFor(() -> mine.mAdapter.getDataSize() == 2);
        type(mine, R.id.et_content, "西湖/故宫");
        mine.findViewById(R.id.ib_search).performClick();
        waitFor(() -> mine.mAdapter.getDataSize() == 1);
        ListView list = list(mine);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("西湖/故宫", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        row.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        // btn_edit starts the form with isEdit set.
        assertTrue(edit.getBooleanExtra("isEdit", false));
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        // The long-press menu's item 2 copies Url.ARTICLE_SHARE, "/" and the article id.
        answer(2);
        assertEquals(Url.ARTICLE_SHARE + "/" + id, copiedLink(mine));

        // out of reach: a delete ends with its failure tip, a pull with the network tip
        backend.Server.down(true);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        // Item 1 asks to delete, and the positive answer confirms it.
        answer(1);
        answer(-1);
        waitForToast("删除失败");
        waitForDialogGone();
        pull(mine.findViewById(R.id.listview));
        waitForToast("网络出错，请稍后重试");
        backend.Server.down(false);
        // The broadcast to the list's update action, with MSG_WHAT 1, goes out after the server is
        // back and before the delete is retried.
        app().sendBroadcast(new Intent("com.longsun.yum.laigao.action.ARTICLE_LIST_UPDATE").putExtra("MSG_WHAT", 1));
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        answer(1);
        answer(-1);
        waitForToast("删除成功");
        // The delete empties the searched list, while the server keeps the other article.
        assertEquals(0, mine.mAdapter.getDataSize());
        assertEquals(1, myIds().size());
    }

    @Test
    public void publishingThatCannotUploadItsPictureFails() throws Exception {
        signUp();
        AddArticleActivity form = newArticle();
        type(form, R.id.et_article_title, "存储已满");
        form.findViewById(R.id.action_insert_image).performClick();
        answer(0);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, images(file("full.jpg", true).getAbsolutePath()));
        File camera = new File(Environment.getExternalStorageDirectory(), "LAIGAO/Camera"); // no room for the reduced copy
        camera.getParentFile().mkdirs();
        // A plain file sits where the LAIGAO/Camera directory would be, so no reduced copy can be
        // written. Publishing then fails with a toast and a notification, and leaves no article.
        camera.createNewFile();
        form.findViewById(R.id.btnPost).performClick();
        run(startedTask());
        waitForToast("文章发布失败");
        assertEquals("文章发布失败", shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(0, myIds().size());
    }
}
