/*
 * Drives the user-centre screens against the running backend: each test signs up fresh users,
 * opens UserProfileActivity_ or a screen it starts, acts as the user, and checks both the views
 * and what the server stored. serverInfo reads the profile back through HttpUtil and
 * MyInformationJson, so a save is proven on the server and not only on screen. Several tests then
 * call backend.Server.down(true). They check that a request that fails closes its progress dialog
 * and shows a failure toast, while the screen keeps the last values the server accepted.
 */
package com.quararen.yum.laigao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyInformation;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.MyInformationJson;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Me: the user centre, editing the profile, messages and subscriptions. */
public class MeJobsTest extends JobTest {

    /** A new user B and a new user A who subscribes to B; A stays logged in. */
    private static User[] subscribed() throws Exception {
        User b = signUp(), a = signUp();
        // The subscribe request goes out as whoever signed up last, here A, and names B through
        // the dy_uid pair. Its reply is not checked, so a refused subscription only shows later,
        // as B's message counter reading 0 instead of 1.
        HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.MEDIA_BOOK, new BasicNameValuePair("dy_uid", "" + b.getUid()));
        // Index 0 is the subscriber A and index 1 the subscribed B; callers that need B take [1].
        return new User[]{a, b};
    }

    /**
     * Makes a fresh request on every call, so it can serve as a waitFor condition that becomes
     * true once a save has reached the server.
     */
    private static MyInformation serverInfo() throws Exception {
        return MyInformationJson.instance(RuntimeEnvironment.getApplication())
                .readJsonMyinformationModles(HttpUtil.getByHttpClient(RuntimeEnvironment.getApplication(), Url.MYINFORMATION));
    }

    private static UserProfileActivity profile() throws Exception {
        UserProfileActivity me = open(UserProfileActivity_.class, new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity_.class));
        // The profile fills its views after its request returns, so a non-empty name marks the
        // screen as loaded; assertions made earlier would read empty views.
        waitFor(() -> !text(me, R.id.tv_name).isEmpty());
        return me;
    }

    @Test
    public void profileShowsTheUserAndCounters() throws Exception {
        User b = subscribed()[1];
        // subscribed() leaves A signed in, so the session is switched to B here; the profile below
        // must be B's for the message counter to be 1.
        signUp(b.getMobile(), "secret1");
        UserProfileActivity me = profile();
        assertEquals(b.getName(), text(me, R.id.tv_name));
        assertEquals("手机：" + b.getMobile(), text(me, R.id.tv_mobile));
        // The 1 is A's subscription. A new user has no articles, and the reward is shown as a yuan
        // amount with one decimal, so zero reads ￥0.0.
        assertEquals("1", text(me, R.id.tv_msg));
        assertEquals("0", text(me, R.id.tv_article));
        assertEquals("￥0.0", text(me, R.id.tv_reward));

        // a broadcast without a result is ignored
        app().sendBroadcast(new Intent("com.longsun.yum.laigao.action.UCENTER_UPDATE").putExtra("MSG_WHAT", 1));
        // Robolectric queues the broadcast on the main looper; idling runs the receiver now, so an
        // exception thrown from it fails the test at this point.
        shadowOf(Looper.getMainLooper()).idle();
        // a closed user centre leaves no receiver behind
        int receivers = shadowOf(app()).getRegisteredReceivers().size();
        // A second user centre is taken through its whole lifecycle. The receiver count must be
        // the same after destroy as before setup, so whatever receiver setup registers has to be
        // unregistered by the time destroy returns.
        Robolectric.buildActivity(UserProfileActivity_.class).setup().pause().stop().destroy();
        assertEquals(receivers, shadowOf(app()).getRegisteredReceivers().size());
    }

    @Test
    public void homePageKeepsThePageShownWhenTheNetworkChanges() throws Exception {
        signUp();
        Activity home = tab(2);
        // The home tab's page lives inside a PullToRefreshWebView; getRefreshableView gives the
        // inner WebView that load calls actually go to.
        WebView web = ((PullToRefreshWebView) home.findViewById(R.id.webview_browser)).getRefreshableView();
        web.loadUrl(Url.AGREEMENT); // the user went on from the home page
        // CONNECTIVITY_ACTION is the system's network-change broadcast. ShadowWebView records only
        // the most recent loadUrl, so any reload of the start page on this broadcast would replace
        // AGREEMENT and fail the check.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Url.AGREEMENT, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void editProfileFromTheUserCentre() throws Exception {
        signUp();
        UserProfileActivity me = profile();
        me.findViewById(R.id.ly_info).performClick();
        EditUserInfoActivity edit = (EditUserInfoActivity) openNext(me);

        edit.findViewById(R.id.ly_nickname).performClick();
        // The nickname editor is started for a result, so its request intent is kept in order to
        // hand the result back later, as the system would.
        ShadowActivity.IntentForResult toNick = shadowOf(edit).getNextStartedActivityForResult();
        // The editor is opened from the very intent the edit screen built, so extras such as
        // setKey and setVal come from the app rather than the test.
        EditNickNameActivity nick = (EditNickNameActivity) open(EditNickNameActivity_.class, toNick.intent);
        ((EditText) nick.findViewById(R.id.et_title)).setText("新昵称");
        nick.findViewById(R.id.btnDone).performClick();
        // Done saves first and finishes only after the save succeeds, as editChecksItsInput shows,
        // so this wait covers the server round trip.
        waitFor(nick::isFinishing);
        // Robolectric does not pass results between activities by itself; giving the child's
        // result code and intent to receiveResult runs the edit screen's onActivityResult.
        shadowOf(edit).receiveResult(toNick.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("新昵称", text(edit, R.id.tv_nickname));
        waitFor(() -> "新昵称".equals(text(me, R.id.tv_name))); // the person-centre broadcast

        edit.findViewById(R.id.ly_sex).performClick();
        // answer(0) picks the first entry of the open choice dialog. The label then reads 女, and
        // the server stores that choice as gender 2, which is checked below.
        answer(0);
        waitFor(() -> "女".equals(text(edit, R.id.tv_sex)));

        edit.findViewById(R.id.tb_is_open).performClick();
        // The toggle saves at once. Polling serverInfo until is_open reads 0 shows the switch
        // reached the server, not only the view.
        waitFor(() -> serverInfo().getIs_open() == 0);

        edit.findViewById(R.id.ly_face).performClick();
        // The face row starts a picker for a result; its PARAM_CROP_PATH extra names the file the
        // test must write the image into.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        File crop = new File(picker.getStringExtra("PARAM_CROP_PATH"));
        try (FileOutputStream out = new FileOutputStream(crop)) {
            // An 8×8 PNG gives the upload a real image. The picker's reply lists that same path
            // under EXTRA_RESULT_SELECTION.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        Intent picked = new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", new ArrayList<>(Arrays.asList(crop.getPath())));
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, picked);
        waitForToast("上传成功");
        MyInformation info = serverInfo();
        // 2 is the gender saved by the earlier 女 choice; the server answers with numbers while the
        // screen shows labels.
        assertEquals(2, info.getGender());
        assertTrue(info.getFace().endsWith("/avatar.png"));

        // the server out of reach: each save closes its wait and says it failed
        backend.Server.down(true);
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, picked);
        waitForDialogGone();
        waitForToast("上传失败");
        edit.findViewById(R.id.ly_sex).performClick();
        answer(1);
        waitForDialogGone();
        waitForToast("提交失败");
        // The failed sex save leaves the label at the last value the server accepted, so the
        // screen never shows a choice that was not stored.
        assertEquals("女", text(edit, R.id.tv_sex));
        // The toggle fails with the same text as the sex save above, so only the toast count,
        // taken here, tells the new toast from the old one.
        int shown = ShadowToast.shownToastCount();
        edit.findViewById(R.id.tb_is_open).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editChecksItsInput() throws Exception {
        signUp();
        // An empty signature is refused by the screen itself, before any request: the toast asks
        // for a signature and the screen stays open.
        Intent sign = new Intent(RuntimeEnvironment.getApplication(), EditNickNameActivity_.class).putExtra("setKey", "sign").putExtra("setVal", "");
        EditNickNameActivity nick = open(EditNickNameActivity_.class, sign);
        nick.findViewById(R.id.btnDone).performClick();
        waitForToast("请输入个性签名");
        assertFalse(nick.isFinishing());
        // the server refuses an empty nickname: the screen says so and stays
        Intent name = new Intent(RuntimeEnvironment.getApplication(), EditNickNameActivity_.class).putExtra("setKey", "nickname").putExtra("setVal", " ");
        EditNickNameActivity nick2 = open(EditNickNameActivity_.class, name);
        nick2.findViewById(R.id.btnDone).performClick();
        waitForToast("提交失败");
        assertFalse(nick2.isFinishing());

        backend.Server.down(true);
        int shown = ShadowToast.shownToastCount();
        nick2.findViewById(R.id.btnDone).performClick();
        waitForDialogGone();
        // Exactly one more toast for one tap while the server is down; checking the text alone
        // could match the toast left over from the refusal above.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(nick2.isFinishing());
    }

    @Test
    public void messagesListTheNewSubscription() throws Exception {
        User[] u = subscribed();
        signUp(u[1].getMobile(), "secret1");
        UserProfileActivity me = profile();
        me.findViewById(R.id.ly_msg).performClick();
        MessageActivity msgs = (MessageActivity) openNext(me);
        ListView list = list(msgs);
        // The list loads after a request; the wait ends once the adapter holds the single
        // subscription message.
        waitFor(() -> msgs.mAdapter.getDataSize() == 1);
        // Adapter position 1 is read and its texts compared as one bar-separated string. It must
        // start with the 新订阅 title and end with A's name followed by 订阅了你.
        String r = texts(list.getAdapter().getView(1, null, list));
        assertTrue(r, r.startsWith("新订阅|") && r.endsWith(u[0].getName() + "订阅了你|"));
        // out of reach: a pull ends with the network tip, the message stays
        backend.Server.down(true);
        // pull runs a pull-to-refresh on the list. The refresh fails with the server down, and the
        // count below shows the loaded message is kept rather than cleared.
        pull(msgs.findViewById(R.id.listview));
        waitForToast("网络出错，请稍后重试");
        assertEquals(1, msgs.mAdapter.getDataSize());
    }
}
