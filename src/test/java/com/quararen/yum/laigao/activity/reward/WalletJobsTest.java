/*
 * Drives the wallet screens end to end under Robolectric, on a 360×640 screen. Each test creates a
 * user through the backend stub, credits a balance and may set a payment password by a direct
 * post. It then opens the wallet from the profile and works the screens by touching views and
 * tapping the app's own number keyboards. `openNext` and `open` build the activity that was just
 * started, and results go back by hand with `receiveResult`. `assertBalance` reopens the wallet so
 * each check reads the balance the server now holds.
 */
package com.quararen.yum.laigao.activity.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.quararen.yum.laigao.JobTest;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** On a 360×640 screen, tapped where the views show. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WalletJobsTest extends JobTest {

    /**
     * Runs after every test and clears the stub properties that `wechatRedPacketAfterBinding`
     * sets, so later tests in the same JVM find no bound account; clearing an unset property does
     * nothing.
     */
    @After
    public void noWechat() {
        for (String k : new String[] {"openid", "screen_name", "accessToken"}) {
            System.clearProperty("stub.umeng.WEIXIN." + k);
        }
    }

    /** Taps these keys on the app's number keyboard with this id inside root. */
    static void type(View root, int keyboardId, String keys) {
        // The keyboard is an included layout with id `keyboardId`, and its keys are the children
        // of the inner `gv_keybord` grid.
        GridView grid = (GridView) root.findViewById(keyboardId).findViewById(R.id.gv_keybord);
        for (char c : keys.toCharArray()) {
            // Maps a key to its grid position: '1' to '9' give 0 to 8, '.' gives 9 and '0' gives
            // 10; for example "10.5" taps 0, 10, 9, 4.
            int pos = c == '.' ? 9 : c == '0' ? 10 : c - '1';
            // Lays the tree out again before every key, because a tap lands where the view is
            // placed and the previous key may have changed the views.
            layOut(root);
            // `getChildAt` counts only visible children, so the adapter position is shifted by the
            // first visible position.
            touch(grid.getChildAt(pos - grid.getFirstVisiblePosition()));
        }
    }

    /** Taps the field, then types on the screen's keyboard. */
    static void typeInto(Activity a, int fieldId, int keyboardId, String keys) {
        touch(a.findViewById(fieldId));
        // The keyboard is looked up from the decor view, so it is found wherever the screen's
        // layout puts it.
        type(a.getWindow().getDecorView(), keyboardId, keys);
    }

    static Dialog shownDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Types the payment password into the dialog the screen shows. */
    static void payWith(String password) throws Exception {
        // The password dialog carries its own keyboard, under `input_password_keyboard`, inside
        // the dialog's window and not the activity's.
        type(shownDialog().getWindow().getDecorView(), R.id.input_password_keyboard, password);
    }

    /** A new user with this balance (paid in as a tip) and, unless null, a payment password. */
    static User user(String money, String paymentPwd) throws Exception {
        User u = signUp();
        // The label passed here is the one the record list later shows for this entry, as
        // `recordListsMoneyInAndOut` checks.
        backend.Server.income(u.getUid(), money, 2, "文章打赏");
        // With null, no password is set, and the wallet then sends every action to the
        // set-password screen.
        if (paymentPwd != null) {
            HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.SET_PAYMENT_PWD,
                    new BasicNameValuePair("uid", "" + u.getUid()), new BasicNameValuePair("payment_pwd", paymentPwd));
        }
        return u;
    }

    /** The wallet opened from tab 3, with this user's information loaded. */
    static MyRewardSumActivity wallet(User u) throws Exception {
        MyRewardSumActivity w = (MyRewardSumActivity) fromProfile(R.id.ly_reward);
        // The user's information loads in the background, so this waits until it is present and
        // its mobile matches this user.
        waitFor(() -> w.getMyInformation() != null && u.getMobile().equals(w.getMyInformation().getMobile()));
        return w;
    }

    /** Opens the wallet again and waits until it shows this balance. */
    static void assertBalance(User u, String shown) throws Exception {
        MyRewardSumActivity w = wallet(u);
        // Polls because the balance text is filled in only after the fresh wallet has loaded.
        waitFor(() -> shown.equals(w.tvRemaining.getText().toString()));
    }

    /** The bank card list, reached from the wallet's 提现, with count rows loaded. */
    static RewardCarryShowSelectCardActivity cards(MyRewardSumActivity w, int count) throws Exception {
        w.btnTiXian.performClick();
        Activity carry = openNext(w);
        // Tapping the card row on the carry screen opens the card list.
        carry.findViewById(R.id.myreward_carrtsgow_lyCard).performClick();
        RewardCarryShowSelectCardActivity list = (RewardCarryShowSelectCardActivity) openNext(carry);
        // The list holds one row more than the user's cards; for example, one added card gives a
        // count of 2, and no cards gives 1.
        waitFor(() -> list.lvMyCard.getAdapter().getCount() == count);
        return list;
    }

    static void addCard(User u, String number) throws Exception {
        // Adds the card straight through the endpoint. The finish screen and the list later show
        // only the card number's last four digits.
        HttpUtil.postByHttpClient(RuntimeEnvironment.getApplication(), Url.ADD_BANKCARD, new BasicNameValuePair("uid", "" + u.getUid()),
                new BasicNameValuePair("name", "张三"), new BasicNameValuePair("bank_type", "1"), new BasicNameValuePair("number", number),
                new BasicNameValuePair("bank_id", "2"), new BasicNameValuePair("bank_address", "北京分行"), new BasicNameValuePair("mobile", u.getMobile()));
    }

    @Test
    public void newUserSetsPaymentPasswordFromWallet() throws Exception {
        User u = user("12.50", null);
        MyRewardSumActivity w = wallet(u);
        assertEquals("￥12.50", w.tvRemaining.getText().toString());
        // With no payment password, the wallet starts the set-password screen as soon as it loads,
        // so that started intent is taken here.
        Intent next = shadowOf(w).getNextStartedActivity();
        InputOrEnterPasswordActivity set = (InputOrEnterPasswordActivity) open(InputOrEnterPasswordActivity_.class, next);
        // The password is entered twice, each time followed by Enter: a first entry, then the
        // confirmation.
        type(set.getWindow().getDecorView(), R.id.addbanckcard_numbernnputkeyboard, "123456");
        touch(set.btnEnter);
        type(set.getWindow().getDecorView(), R.id.addbanckcard_numbernnputkeyboard, "123456");
        touch(set.btnEnter);
        assertTrue(set.isFinishing());
        // Hands the result back by hand so the wallet handles it, and that is what shows the
        // confirmation dialog checked next.
        shadowOf(w).receiveResult(next, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals("密码设置完成！", text(shownDialog().getWindow().getDecorView(), R.id.inputpassword_error_tvTitle));
        // the wallet's actions now open
        w.btnRecord.performClick();
        assertEquals(MyRewardRecordActivity_.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordRulesAndWalletGate() throws Exception {
        MyRewardSumActivity w = wallet(user("5", null));
        // Discards the set-password screen started on load, so the next intent read is the one the
        // exchange button starts.
        shadowOf(w).getNextStartedActivity();
        // with no payment password the actions lead to setting one
        w.btnDuiHuan.performClick();
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(InputOrEnterPasswordActivity_.class.getName(), next.getComponent().getClassName());
        InputOrEnterPasswordActivity set = (InputOrEnterPasswordActivity) open(InputOrEnterPasswordActivity_.class, next);
        View root = set.getWindow().getDecorView();
        // Five digits and Enter leave the first-entry prompt in place, because a short password is
        // not taken.
        type(root, R.id.addbanckcard_numbernnputkeyboard, "12345");
        touch(set.btnEnter);
        assertEquals("设置支付密码", set.tvTishi.getText().toString());
        // The sixth digit completes "123456", and Enter moves on to the confirmation.
        type(root, R.id.addbanckcard_numbernnputkeyboard, "6");
        touch(set.btnEnter);
        // The mismatch message appears as soon as six different digits are typed, before Enter.
        type(root, R.id.addbanckcard_numbernnputkeyboard, "654321");
        assertEquals("两次输入密码不一致", set.tvTishi.getText().toString());
        // Enter after a mismatch goes back to the first-entry prompt and keeps the screen open, so
        // both entries must be made again.
        touch(set.btnEnter);
        assertFalse(set.isFinishing());
        assertEquals("设置支付密码", set.tvTishi.getText().toString());
    }

    @Test
    public void recordListsMoneyInAndOut() throws Exception {
        User u = user("30", "123456");
        // A second income, so the record holds two rows: 30 from `user()` and 8.80 here.
        backend.Server.income(u.getUid(), "8.80", 6, "直播打赏");
        MyRewardSumActivity w = wallet(u);
        w.btnRecord.performClick();
        MyRewardRecordActivity r = (MyRewardRecordActivity) openNext(w);
        waitFor(() -> r.lvRecord.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, r.lvRecord.getVisibility());
        String rows = "";
        for (int i = 0; i < 2; i++) {
            // Each row is built fresh by the adapter with no recycled view.
            View row = r.lvRecord.getAdapter().getView(i, null, r.lvRecord);
            rows += text(row, R.id.tvTypeName) + text(row, R.id.tvSum) + ";";
        }
        // Only containment is checked, so the row order may vary; amounts show two decimals, so
        // "30" appears as "30.00".
        assertTrue(rows, rows.contains("文章打赏+30.00元;") && rows.contains("直播打赏+8.80元;"));
    }

    @Test
    public void exchangeAfterWrongThenRightPassword() throws Exception {
        User u = user("12.50", "123456");
        MyRewardSumActivity w = wallet(u);
        w.btnDuiHuan.performClick();
        MyRewardDuiHuanActivity x = (MyRewardDuiHuanActivity) openNext(w);
        assertEquals("12.50元", x.tvBalance.getText().toString());
        // The third decimal is dropped: "10.505" leaves "10.50" in the field.
        typeInto(x, R.id.etMoney, R.id.numbernnputkeyboard, "10.505");
        assertEquals("10.50", x.etMoney.getText().toString());
        touch(x.btnDuiHuan);
        // A wrong password shows an error dialog, and its retry button brings back password entry.
        payWith("654321");
        Dialog error = shownDialog();
        assertEquals("提现密码错误，请重试！", text(error.getWindow().getDecorView(), R.id.inputpassword_error_tvTitle));
        touch(error.findViewById(R.id.inputpassword_error_btnRetry));
        payWith("123456");
        // A right password finishes the exchange screen and starts the result screen.
        waitFor(() -> x.isFinishing());
        Activity done = openNext(x);
        assertEquals("- 10.50元", text(done.getWindow().getDecorView(), R.id.tvRewardSum));
        // 12.50 less 10.50 leaves 2.00, read back from the server.
        assertBalance(u, "￥2.00");
    }

    @Test
    public void exchangeRefusesEmptyZeroAndTooMuch() throws Exception {
        MyRewardSumActivity w = wallet(user("5", "123456"));
        w.btnDuiHuan.performClick();
        MyRewardDuiHuanActivity x = (MyRewardDuiHuanActivity) openNext(w);
        touch(x.btnDuiHuan);
        waitForToast("请输入兑换金额！");
        typeInto(x, R.id.etMoney, R.id.numbernnputkeyboard, "0");
        touch(x.btnDuiHuan);
        waitForToast("兑换金额不能为零！");
        // 6 exceeds the balance of 5, but that refusal comes only after the password is entered.
        typeInto(x, R.id.etMoney, R.id.numbernnputkeyboard, "6");
        touch(x.btnDuiHuan);
        payWith("123456");
        waitForToast("余额不足");
        // A refused exchange keeps the screen open.
        assertFalse(x.isFinishing());
    }

    @Test
    public void withdrawAllToBankCardThenDeleteCard() throws Exception {
        User u = user("150.75", "123456");
        addCard(u, "6222020200112233445");
        MyRewardSumActivity w = wallet(u);
        // One added card plus the extra row gives 2.
        RewardCarryShowSelectCardActivity list = cards(w, 2);
        // Position 0 is the added card, so the amount screen opens.
        list.lvMyCard.performItemClick(null, 0, 0);
        RewardInputSumActivity in = (RewardInputSumActivity) openNext(list);
        touch(in.etInputSum);
        // Fills the field with the whole balance, 150.75.
        touch(in.btnTiXianAll);
        assertEquals("150.75", in.etInputSum.getText().toString());
        touch(in.btnTiXian);
        payWith("123456");
        waitFor(() -> in.isFinishing());
        // Finishing the amount screen also finishes the card list, while the wallet stays open.
        assertTrue(list.isFinishing());
        assertFalse(w.isFinishing());
        Activity done = openNext(in);
        // Only the last four digits of the card number ending in 3445 are shown.
        assertEquals("中国建设银行 尾号3445", text(done.getWindow().getDecorView(), R.id.withdraw_finish_tvBankNameAnd4Numb));
        assertEquals("￥150.75", text(done.getWindow().getDecorView(), R.id.withdraw_finish_tvTiXianSum));
        assertBalance(u, "￥0.00");

        // a long press deletes a card
        RewardCarryShowSelectCardActivity again = cards(wallet(u), 2);
        // Calls the long-click listener directly; true means the press was consumed.
        assertTrue(again.lvMyCard.getOnItemLongClickListener().onItemLongClick(again.lvMyCard, null, 0, 0));
        shownDialog().findViewById(R.id.btnDialogEnter).performClick();
        waitForToast("银行卡删除成功！");
        // After the delete, only the extra row is left.
        waitFor(() -> again.lvMyCard.getAdapter().getCount() == 1);
    }

    @Test
    public void withdrawRefusesEmptyUnder100AndOverBalance() throws Exception {
        User u = user("120", "123456");
        addCard(u, "6222020200112233");
        RewardCarryShowSelectCardActivity list = cards(wallet(u), 2);
        list.lvMyCard.performItemClick(null, 0, 0);
        RewardInputSumActivity in = (RewardInputSumActivity) openNext(list);
        touch(in.btnTiXian);
        waitForToast("请输入提现金额！");
        // 99.99 is under the minimum of 100, so a toast refuses it before any password is asked.
        typeInto(in, R.id.myreward_inputsum_etInputSum, R.id.addbanckcard_numbernnputkeyboard, "99.99");
        touch(in.btnTiXian);
        waitForToast("提现金额不能小于100！");
        // Cleared first so that the field holds only the next keys.
        in.etInputSum.setText("");
        // 121 passes the minimum but exceeds the balance of 120. That refusal comes after the
        // password, in an error dialog rather than a toast.
        typeInto(in, R.id.myreward_inputsum_etInputSum, R.id.addbanckcard_numbernnputkeyboard, "121");
        touch(in.btnTiXian);
        payWith("123456");
        // Waits for the error dialog's type, because the latest dialog is the password dialog
        // until the server answers.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.quararen.yum.laigao.view.dialog.InputPasswordErrorDialog);
        assertEquals("余额不足", text(shownDialog().getWindow().getDecorView(), R.id.inputpassword_error_tvTitle));
        assertFalse(in.isFinishing());

        // the password taken, the server out of reach: the withdrawal says it failed
        backend.Server.down(true);
        in.provingPasswordFinishDo();
        waitFor(() -> "网络异常，请检查网络设置！".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.inputpassword_error_tvTitle)));
        assertFalse(in.isFinishing());
    }

    @Test
    public void leavingAfterThePasswordEndsItsCheck() throws Exception {
        User u = user("120", "123456");
        addCard(u, "6222020200112233");
        RewardCarryShowSelectCardActivity list = cards(wallet(u), 2);
        list.lvMyCard.performItemClick(null, 0, 0);
        // Built with its own controller so that the test can drive the screen's lifecycle.
        ActivityController<RewardInputSumActivity_> c = Robolectric.buildActivity(RewardInputSumActivity_.class, shadowOf(list).getNextStartedActivity()).setup();
        typeInto(c.get(), R.id.myreward_inputsum_etInputSum, R.id.addbanckcard_numbernnputkeyboard, "121");
        touch(c.get().btnTiXian);
        payWith("123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.quararen.yum.laigao.view.dialog.InputPasswordErrorDialog);
        // Leaves the screen while the password check is still running.
        c.pause().stop().destroy();
        // Passes once no live thread's class name ends in `$ProvingPasswordThread`, meaning that
        // leaving the screen ended the check.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$ProvingPasswordThread")));
    }

    @Test
    public void aTurnedScreenKeepsItsPlaceOnTheStack() throws Exception {
        MyRewardSumActivity w = wallet(user("1", "123456"));
        ActivityController<MyRewardRecordActivity_> c = Robolectric.buildActivity(MyRewardRecordActivity_.class).setup();
        // Keeps the first instance so it can be told apart from the one `recreate` builds.
        RewardBaseActivity turned = c.get();
        c.recreate();
        w.finish(); // a lower screen closes
        // After a lower screen closes, the stack lists the recreated screen and no longer lists
        // the replaced one.
        assertTrue(RewardBaseActivity.activityStack.contains(c.get()));
        assertFalse(RewardBaseActivity.activityStack.contains(turned));
        // Destroys the screen so it does not outlive the test.
        c.pause().stop().destroy();
    }

    @Test
    public void addBankCardWithSmsCode() throws Exception {
        User u = user("1", "123456");
        // No cards, so the single row opens the add-card screen.
        RewardCarryShowSelectCardActivity list = cards(wallet(u), 1);
        list.lvMyCard.performItemClick(null, 0, 0);
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        AddBankCardActivity add = (AddBankCardActivity) open(AddBankCardActivity_.class, toAdd);
        add.etYourName.setText("李四");
        add.etOpenBankInfo.setText("上海分行");
        typeInto(add, R.id.etBankCard, R.id.addbanckcard_numbernnputkeyboard, "6222020200998877");
        typeInto(add, R.id.etBankCardIphone, R.id.addbanckcard_numbernnputkeyboard, u.getMobile());
        add.cbAgree.setChecked(true);
        touch(add.findViewById(R.id.number_input_ibHideKeyboard));
        touch(add.btnNext);
        // Without a chosen bank type, Next starts nothing.
        assertNull("no bank picked yet", shadowOf(add).getNextStartedActivity());

        touch(add.tvCardClass);
        Intent toBanks = shadowOf(add).getNextStartedActivity();
        AddCardSelectBackActivity banks = (AddCardSelectBackActivity) open(AddCardSelectBackActivity_.class, toBanks);
        waitFor(() -> banks.lvbackList.getAdapter().getCount() == 5);
        // Sends the network-change broadcast, then waits for any dialog to close before picking a
        // bank.
        app().sendBroadcast(new Intent("net_change").putExtra("net_type", 1)); // the network comes back
        waitForDialogGone();
        banks.lvbackList.performItemClick(null, 3, 3);
        // The picker's result is passed back by hand; the field then shows the bank name and the
        // card class joined by a dash.
        shadowOf(add).receiveResult(toBanks, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("中国银行-储蓄卡", add.tvCardClass.getText().toString());

        touch(add.btnNext);
        Intent toCode = shadowOf(add).getNextStartedActivity();
        InputVerificationCodeActivity code = (InputVerificationCodeActivity) open(InputVerificationCodeActivity_.class, toCode);
        code.btnGetPhoneCode.performClick();
        waitFor(() -> code.tvMsg.getText().toString().startsWith("验证码已发送至手机"));
        // The code is read from the backend stub for this mobile.
        typeInto(code, R.id.etInputVerificationCode, R.id.addbanckcard_numbernnputkeyboard, backend.Server.smsCode(u.getMobile()));
        touch(code.btnEnter);
        waitFor(() -> code.isFinishing());
        // The code screen's result reaches the add screen, which submits the card and finishes;
        // its own result then makes the list reload to two rows.
        shadowOf(add).receiveResult(toCode, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        waitFor(() -> add.isFinishing());
        shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> list.lvMyCard.getAdapter().getCount() == 2);
        View row = list.lvMyCard.getAdapter().getView(0, null, list.lvMyCard);
        // The number "6222020200998877" is masked to "**** **** **** 8877"; row 0 is the new card.
        assertEquals("**** **** **** 8877", text(row, R.id.tvCardNumber));
    }

    @Test
    public void addBankCardRefusesBadPhoneAndWrongCode() throws Exception {
        User u = user("1", "123456");
        AddBankCardActivity add = open(AddBankCardActivity_.class, new Intent(RuntimeEnvironment.getApplication(), AddBankCardActivity_.class));
        add.tvCardClass.performClick();
        Intent picked = new Intent().putExtra("bank_id", 1).putExtra("bank_name", "中国工商银行").putExtra("bank_cardclass", "储蓄卡");
        // Fakes the bank picker by handing back an intent with `bank_id`, `bank_name` and
        // `bank_cardclass`, using the picker's `REQUEST_CODE` as the result code.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), AddCardSelectBackActivity.REQUEST_CODE, picked);
        add.etYourName.setText("王五");
        add.etOpenBankInfo.setText("支行");
        add.cbAgree.setChecked(true);
        typeInto(add, R.id.etBankCard, R.id.addbanckcard_numbernnputkeyboard, "6222020200998877");
        typeInto(add, R.id.etBankCardIphone, R.id.addbanckcard_numbernnputkeyboard, "12012345678");
        add.btnNext.performClick();
        // "12012345678" is refused as a phone number, so no screen starts.
        assertNull("not a phone number", shadowOf(add).getNextStartedActivity());

        add.etIphoneNumb.setText(u.getMobile());
        add.btnNext.performClick();
        Intent toCode = shadowOf(add).getNextStartedActivity();
        InputVerificationCodeActivity code = (InputVerificationCodeActivity) open(InputVerificationCodeActivity_.class, toCode);
        code.btnGetPhoneCode.performClick();
        // A disabled get-code button shows that the code request has gone out.
        waitFor(() -> !code.btnGetPhoneCode.isEnabled());
        typeInto(code, R.id.etInputVerificationCode, R.id.addbanckcard_numbernnputkeyboard, "1");
        touch(code.btnEnter);
        // The code screen finishes even with a wrong code; the wrong-code toast appears only once
        // its result reaches the add screen, which stays open.
        waitFor(() -> code.isFinishing());
        shadowOf(add).receiveResult(toCode, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        waitForToast("验证码错误！");
        assertFalse(add.isFinishing());
    }

    @Test
    public void wechatRedPacketAfterBinding() throws Exception {
        User u = user("130", "123456");
        // These properties feed the stubbed `WEIXIN` login, with an openid made from the user's
        // uid.
        System.setProperty("stub.umeng.WEIXIN.openid", "wx" + u.getUid());
        System.setProperty("stub.umeng.WEIXIN.screen_name", "微信用户");
        System.setProperty("stub.umeng.WEIXIN.accessToken", "token");
        MyRewardSumActivity w = wallet(u);
        w.btnTiXian.performClick();
        Activity carry = openNext(w);
        carry.findViewById(R.id.myreward_carrtsgow_lyWichat).performClick();
        // The red-packet screen starts only after the stubbed authorisation, so this waits for it.
        waitFor(() -> shadowOf(carry).peekNextStartedActivity() != null);
        WechatRedPacketActivity red = (WechatRedPacketActivity) openNext(carry);
        assertEquals("微信用户", red.tvYourName.getText().toString());
        // Enabled because the balance of 130 is at least 100.
        assertTrue(red.btnGoAndGetRedPacke.isEnabled());
        backend.Server.down(true);
        red.provingPasswordFinishDo(); // the password taken, the server out of reach
        waitForToast("网络异常，请检查网络设置！");
        backend.Server.down(false);
        red.btnGoAndGetRedPacke.performClick();
        payWith("123456");
        waitForToast("红包领取成功！");
        assertTrue(red.isFinishing() && carry.isFinishing());
        // From 130 the balance ends at 30.00, so the claim took 100.
        assertBalance(u, "￥30.00");
    }

    @Test
    public void wechatRedPacketNeedsBalanceOf100() throws Exception {
        User u = user("99.99", "123456");
        // Opens the wallet first so that this user's information is loaded.
        wallet(u);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatRedPacketActivity_.class).putExtra("username", "微信用户");
        WechatRedPacketActivity red = open(WechatRedPacketActivity_.class, intent);
        // A balance of 99.99, just under 100, leaves the claim button disabled.
        assertFalse(red.btnGoAndGetRedPacke.isEnabled());
    }
}
