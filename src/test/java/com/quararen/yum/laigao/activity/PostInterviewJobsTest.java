/*
 * Drives the interview posting screens against the backend: creating an interview from the post
 * menu, adding and editing its entries, and managing the list of one's own interviews.
 * myInterviews and entries read back what the server stored, and openInterview opens an interview
 * page by id. The list, picker and menu helpers come from PostLiveJobsTest through its static
 * import. Tests switch the session with signUp(mobile, "secret1") to act as host or guest. Where
 * posting hands work to a background task, startedTask and run carry it out before the server is
 * checked.
 */
package com.quararen.yum.laigao.activity;

import static com.quararen.yum.laigao.activity.PostLiveJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.InterviewDataModle;
import com.quararen.yum.laigao.bean.InterviewModle;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.fragment.InterviewFragment;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.InterviewJson;
import com.quararen.yum.laigao.utils.UIHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Posting interviews: an interview, its entries, and "my interviews". */
public class PostInterviewJobsTest extends JobTest {

    /**
     * First page of the signed-in user's interviews with an empty keyword. Tests read get(0) right
     * after the user's only new interview is made, or count the list.
     */
    static List<InterviewModle> myInterviews() throws Exception {
        return InterviewJson.instance(app()).readJsonInterviewModles(HttpUtil.getByHttpClient(app(), Url.MYINTERVIEW + "/page/1/keyword/"));
    }

    /**
     * First page of one interview's entries; tests post a single entry, so get(0) is that entry.
     */
    static List<InterviewDataModle> entries(int id) throws Exception {
        return InterviewJson.instance(app()).readJsonInterviewDataModles(
                HttpUtil.getByHttpClient(app(), Url.INTERVIEWDATA + "/interview_id/" + id + "/page/1"));
    }

    /**
     * Opens the interview page for one id with fromHtml set. Each call builds a new activity, so a
     * later call sees entries saved in the meantime.
     */
    static Activity openInterview(int id) {
        return open(InterviewActivity_.class, new Intent(app(), InterviewActivity_.class).putExtra("fromHtml", true).putExtra("interview_id", id));
    }

    @Test
    public void createAnInterviewFromThePostMenu() throws Exception {
        // The guest signs up first, so the host, signed up second, is the session that fills in
        // the form.
        User guest = signUp();
        signUp();
        Activity add = postMenu(2);
        // nanoTime keeps the title distinct from those left by earlier runs.
        String title = "访谈 " + System.nanoTime();
        type(add, R.id.et_interview_title, title);
        add.findViewById(R.id.tv_interview_guest).performClick();
        // The guest field opens a user search. This search returns on the row tap itself, with no
        // Done, and the form then shows the guest's name.
        through(add, search -> {
            type(search, R.id.et_content, guest.getName());
            search.findViewById(R.id.ib_search).performClick();
            tapRow(search, 0);
        });
        assertEquals(guest.getName(), text(add, R.id.tv_interview_guest));
        // The long image is an 8×8 PNG named long.png, which is why the stored path is checked to
        // end in long.png.
        add.findViewById(R.id.upload_longimg).performClick();
        pick(add, png("long"));
        waitForToast("上传成功");
        add.findViewById(R.id.btnPost).performClick();
        waitForToast("采访创建成功");
        assertTrue(add.isFinishing());
        InterviewModle v = myInterviews().get(0);
        assertEquals(title, v.getTitle());
        // The chosen guest is stored as the interview's to_uid.
        assertEquals(guest.getUid(), v.getToUid());
        assertTrue(v.getLongImg().endsWith("long.png"));
    }

    @Test
    public void anInterviewNeedsATitleAndAGuest() throws Exception {
        signUp();
        // Opened directly with isEdit false. Both checks fire on tap before any request, so the
        // toast is read at once without waiting.
        Activity add = open(AddInterviewActivity_.class, new Intent(app(), AddInterviewActivity_.class).putExtra("isEdit", false));
        add.findViewById(R.id.btnPost).performClick();
        // The title is checked first: with neither field filled, only the fill-this-in tip
        // appears.
        assertEquals("请填写此项", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_interview_title, "没有嘉宾");
        add.findViewById(R.id.btnPost).performClick();
        assertEquals("请选择受访人", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAndEditInterviewEntries() throws Exception {
        User guest = signUp();
        User host = signUp();
        int id = addInterview("问答 " + System.nanoTime(), guest);
        signUp(guest.getMobile(), "secret1");
        // The guest answers the invitation with type 1 through INTERVIEW_AGREE; the session then
        // goes back to the host, who posts the entries.
        post(Url.INTERVIEW_AGREE, "id", "" + id, "type", "1");
        signUp(host.getMobile(), "secret1");
        grant();
        // The property sets the text that voice input returns, so the voice button fills the
        // content with it. It is cleared right after, so later steps and tests are not affected.
        System.setProperty("stub.iflytek.text", "欢迎收看");
        Activity interview = openInterview(id);
        interview.findViewById(R.id.bot_add).performClick();
        Activity add = openNext(interview);
        add.findViewById(R.id.voice_in).performClick();
        waitFor(() -> text(add, R.id.et_content).equals("欢迎收看"));
        System.clearProperty("stub.iflytek.text");
        add.findViewById(R.id.bot_insert_image).performClick();
        pick(add, png("guest"));
        add.findViewById(R.id.btnPost).performClick();
        // Posting empties the content field at once and starts a background task; the entry
        // reaches the server only when run executes that task.
        assertEquals("", text(add, R.id.et_content));
        run(startedTask());
        waitForToast("采访内容发布成功");
        // One picked image gives one image on the stored entry.
        assertEquals(1, entries(id).get(0).getImgList().size());

        Activity again = openInterview(id);
        // page finds the InterviewFragment's list. Row 0 is the entry posted above, and its edit
        // button opens the editor filled with that entry.
        row(page(again, InterviewFragment.class), 0).findViewById(R.id.btn_edit).performClick();
        Activity edit = openNext(again);
        assertEquals("欢迎收看", text(edit, R.id.et_content));
        type(edit, R.id.et_content, "欢迎收看本期访谈");
        edit.findViewById(R.id.btnPost).performClick();
        // Unlike a new entry, an edit closes the editor on tap, before its task has run.
        assertTrue(edit.isFinishing());
        run(startedTask());
        waitForToast("采访内容修改成功");
        InterviewDataModle e = entries(id).get(0);
        assertEquals("欢迎收看本期访谈", e.getContent());
        // The edit keeps the image from the first post even though no picture was picked again.
        assertEquals(1, e.getImgList().size());
    }

    @Test
    public void myInterviewsSearchEditShareDelete() throws Exception {
        User guest = signUp();
        User host = signUp();
        // The unique tag lets the keyword search below match only these two interviews.
        String tag = "谈" + System.nanoTime();
        addInterview(tag + "/甲", guest);
        addInterview(tag + "/乙", guest);
        MyinterviewActivity mine = (MyinterviewActivity) fromProfile(R.id.ly_interview);
        waitFor(() -> mine.mAdapter.getDataSize() == 2);
        type(mine, R.id.et_content, tag + "/甲");
        mine.findViewById(R.id.ib_search).performClick();
        waitFor(() -> mine.mAdapter.getDataSize() == 1);

        // The long-press menu offers edit at item 0, delete behind a confirm at item 1, and a
        // copied share link at item 2, as the steps below use them.
        longPress(mine, 0);
        answer(0);
        Activity edit = openNext(mine);
        waitFor(() -> text(edit, R.id.et_interview_title).equals(tag + "/甲"));
        assertEquals(guest.getName(), text(edit, R.id.tv_interview_guest));
        type(edit, R.id.et_interview_title, tag + "/甲2");
        edit.findViewById(R.id.btnPost).performClick();
        waitForToast("采访保存成功");
        waitFor(() -> ((InterviewModle) mine.mAdapter.getItem(0)).getTitle().equals(tag + "/甲2"));
        InterviewModle v = (InterviewModle) mine.mAdapter.getItem(0);
        // The saved edit keeps the guest as to_uid, so changing the title does not drop the guest.
        assertEquals(guest.getUid(), v.getToUid());

        longPress(mine, 0);
        answer(2);
        assertEquals(Url.INTERVIEW_SHARE + "/" + v.getId(), copiedLink(mine));

        backend.Server.down(true);
        longPress(mine, 0);
        answer(1);
        // answer(-1) is the dialog's positive button, confirming the delete. The first try runs
        // with the server down and must fail without removing the row; the second succeeds.
        answer(-1);
        waitForToast("删除失败");
        waitForDialogGone();
        backend.Server.down(false);
        longPress(mine, 0);
        answer(1);
        answer(-1);
        waitForToast("删除成功");
        assertEquals(0, mine.mAdapter.getDataSize());
        // The list shows zero because the search still filters to one title, while the server
        // still holds the other interview.
        assertEquals(1, myInterviews().size());

        // the guest sees the other one but may neither edit nor delete it
        signUp(guest.getMobile(), "secret1");
        MyinterviewActivity theirs = (MyinterviewActivity) open(MyinterviewActivity_.class, new Intent(app(), MyinterviewActivity_.class));
        for (int item = 0; item < 2; item++) {
            // Each pass resets the toasts, so the tip read afterwards belongs to that tap. Items 0
            // and 1, edit and delete, both answer with the no-permission tip.
            ShadowToast.reset();
            longPress(theirs, 0);
            answer(item);
            assertEquals("您没有权限！", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, myInterviews().size());

        // a broadcast without a result is ignored; out of reach, a pull ends with the network tip;
        // a notice then reloads the list, each row once
        app().sendBroadcast(new Intent(UIHelper.ACTION_INTERVIEW_LIST_UPDATE).putExtra("MSG_WHAT", 1));
        backend.Server.down(true);
        pull(theirs.findViewById(R.id.listview));
        waitForToast("网络出错，请稍后重试");
        backend.Server.down(false);
        // A third interview made after the list last loaded; only a reload can move the count off
        // 1.
        addInterview(tag + "/丙", host);
        theirs.onNewIntent(new Intent(app(), MyinterviewActivity_.class).putExtra("NOTICE", true));
        waitFor(() -> theirs.mAdapter.getDataSize() != 1);
        // Requiring exactly 2 after the count leaves 1 catches a reload that appends to the old
        // rows, which would give 3.
        assertEquals(2, theirs.mAdapter.getDataSize());
    }
}
