/*
 * Central helpers for screen navigation and in-app broadcasts. The sendBroCast family tags an
 * Intent with an action, a message code and a Result, and sends it only to this package. Link
 * handling routes web links to the article or live screen or to a browser. Two methods work as a
 * pair to make images in WebView HTML open a preview: one rewrites img tags to call a JavaScript
 * bridge, and the other installs that bridge.
 */
package com.quararen.yum.laigao.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quararen.yum.laigao.activity.BrowserActivity_;
import com.quararen.yum.laigao.activity.DetailsActivity_;
import com.quararen.yum.laigao.activity.HomePageActivity_;
import com.quararen.yum.laigao.activity.LiveActivity_;
import com.quararen.yum.laigao.activity.image.ImagePreviewActivity_;
import com.quararen.yum.laigao.bean.Notice;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.Url;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 界面跳转和应用内广播
 */
public class UIHelper {
    /** 刷新广播的 action; extras: "MSG_WHAT" (int), "RESULT" (Result) */
    public static final String ACTION_UCENTER_UPDATE = "com.longsun.yum.laigao.action.UCENTER_UPDATE";
    public static final String ACTION_ARTICLE_LIST_UPDATE = "com.longsun.yum.laigao.action.ARTICLE_LIST_UPDATE";
    public static final String ACTION_LIVE_LIST_UPDATE = "com.longsun.yum.laigao.action.LIVE_LIST_UPDATE";
    public static final String ACTION_INTERVIEW_LIST_UPDATE = "com.longsun.yum.laigao.action.INTERVIEW_LIST_UPDATE";
    public static final String ACTION_LIVE_DATA_UPDATE = "com.longsun.yum.laigao.action.LIVE_DATA_UPDATE";
    public static final String ACTION_INTERVIEW_DATA_UPDATE = "com.longsun.yum.laigao.action.INTERVIEW_DATA_UPDATE";
    public static final String ACTION_LIVE_COMMENT_UPDATE = "com.longsun.yum.laigao.action.LIVE_COMMENT_UPDATE";
    /** 新消息数广播, NoticeService 接收; extras: "msgCount", "newsCount" */
    public static final String ACTION_APPWIDGET_UPDATE = "com.longsun.yum.laigao.action.APPWIDGET_UPDATE";
    /** 应用内广播接收者注册时要求的签名权限 (API 33 以下), AndroidManifest.xml 中声明 */
    public static final String PERMISSION_BROADCAST = "com.quararen.yum.laigao.permission.BROADCAST";

    /** 网页图片点击回调在 js 中的名字 */
    private static final String JS_IMAGE_LISTENER = "mWebViewImageListener";
    /**
     * Group 1 holds the attributes before src, group 2 the address without its quotes, and group 3
     * the rest up to the closing bracket; single and double quotes are both accepted.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img([^>]*?)\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']([^>]*)>", Pattern.CASE_INSENSITIVE);

    private static void sendBroCast(Context context, String action, int what, Result res) {
        Intent intent = new Intent(action);
        // Restricting the Intent to this package keeps the broadcast within the app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("MSG_WHAT", what);
        intent.putExtra("RESULT", res);
        context.sendBroadcast(intent);
    }

    public static void sendBroCastPersonCenter(Context context, int what, Result res) {
        sendBroCast(context, ACTION_UCENTER_UPDATE, what, res);
    }

    public static void sendBroCastUpdataArticleList(Context context, int what, Result res) {
        sendBroCast(context, ACTION_ARTICLE_LIST_UPDATE, what, res);
    }

    public static void sendBroCastUpdataLiveList(Context context, int what, Result res) {
        sendBroCast(context, ACTION_LIVE_LIST_UPDATE, what, res);
    }

    public static void sendBroCastUpdataInterviewList(Context context, int what, Result res) {
        sendBroCast(context, ACTION_INTERVIEW_LIST_UPDATE, what, res);
    }

    public static void sendBroCastUpdataLiveData(Context context, int what, Result res) {
        sendBroCast(context, ACTION_LIVE_DATA_UPDATE, what, res);
    }

    public static void sendBroCastUpdataInterviewData(Context context, int what, Result res) {
        sendBroCast(context, ACTION_INTERVIEW_DATA_UPDATE, what, res);
    }

    public static void sendBroCastUpdataLiveComment(Context context, int what, Result res) {
        sendBroCast(context, ACTION_LIVE_COMMENT_UPDATE, what, res);
    }

    public static void sendBroadCast(Context context, Notice notice) {
        Intent intent = new Intent(ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        // Only the two counts are sent, not the Notice itself.
        intent.putExtra("msgCount", notice.getMsgCount());
        intent.putExtra("newsCount", notice.getNewsCount());
        context.sendBroadcast(intent);
    }

    /**
     * 网页中的链接: 文章和直播的分享页打开对应的页面, 其他链接用浏览器打开
     */
    public static void showUrlRedirect(WebView view, String url) {
        Context context = view.getContext();
        // News is checked first, so a link matching both markers opens the article page.
        if (url.contains(Url.URL_TYPE_NEWS)) {
            DetailsActivity_.intent(context).extra("fromHtml", true)
                    .extra("article_id", Url.parseObjId(url, Url.URL_TYPE_NEWS)).start();
        } else if (url.contains(Url.URL_TYPE_LIVE)) {
            // The live id goes through toInt and becomes 0 if it is not numeric, whereas the
            // article id is passed on as text.
            LiveActivity_.intent(context).extra("fromHtml", true)
                    .extra("live_id", StringUtils.toInt(Url.parseObjId(url, Url.URL_TYPE_LIVE))).start();
        } else {
            openBrowser(context, url);
        }
    }

    /**
     * 网页里的图片点击后打开大图预览; 配合 setHtmlCotentSupportImagePreview 使用
     */
    public static void addWebImageShow(final Context context, final WebView webView) {
        // JavaScript must be on for the onclick handlers inserted by
        // setHtmlCotentSupportImagePreview to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new OnWebViewImageListener() {
            @Override
            @JavascriptInterface
            public void onImageClick(final String picUrl) {
                // Bridge calls arrive on a WebView background thread, so starting the activity is
                // posted to the view's thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, ImagePreviewActivity_.class);
                        // The preview gets a one-image array with index 0, so only the clicked
                        // picture is shown.
                        intent.putExtra("bundle_key_images", new String[]{picUrl});
                        intent.putExtra("bundle_key_index", 0);
                        IntentUtils.startPreviewActivity(context, intent, 0);
                    }
                });
            }
        }, JS_IMAGE_LISTENER);
    }

    /**
     * 给每个 img 加上点击时调用图片回调的 onclick
     */
    public static String setHtmlCotentSupportImagePreview(String html) {
        Matcher m = IMG_SRC.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String src = m.group(2);
            // Single quotes in the address are backslash-escaped so the JavaScript string stays
            // intact; for example <img class="x" src='a.png'> becomes <img
            // onclick="javascript:mWebViewImageListener.onImageClick('a.png')" class="x"
            // src="a.png">.
            String img = "<img onclick=\"javascript:" + JS_IMAGE_LISTENER + ".onImageClick('" + src.replace("'", "\\'")
                    + "')\"" + m.group(1) + " src=\"" + src + "\"" + m.group(3) + ">";
            // quoteReplacement stops a $ or \ in the built tag from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(img));
        }
        // Copies the text after the last img tag; without it the end of the document would be
        // lost.
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Opens a user's home page, passing the display name, page address, id and avatar as extras.
     */
    public static void showHomePageRedirect(Context context, String name, String url, int uid, String face) {
        HomePageActivity_.intent(context).extra("title", name).extra("url", url)
                .extra("mediaId", uid).extra("face", face).start();
    }

    /**
     * 用系统浏览器打开; 没有浏览器时用应用内的浏览页
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the link, the in-app browser page shows it with an empty
            // title.
            BrowserActivity_.intent(context).extra("title", "").extra("url", url).start();
        }
    }
}
