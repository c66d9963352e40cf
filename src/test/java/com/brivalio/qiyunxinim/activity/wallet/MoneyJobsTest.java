/*
 * Runs red packets, transfers, statements and charging end to end. Each test goes through the
 * app's own screens and handles, against the server started in setUp, with a registered Peer as
 * the other side. A test seeds the sender's balance with give, and sets a pay password where a
 * payment must succeed. It then taps through the sending screen and types the password into the
 * pop-up box with payWith. Results are checked through what the peer receives, what the app shows,
 * and the balance string from balance(). setUp starts the server and registers both accounts
 * before every test, and tearDown stops it.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static com.brivalio.qiyunxinim.activity.wallet.MoneyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivalio.qiyunxinim.activity.red.ReceiveRedDialogActivity;
import com.brivalio.qiyunxinim.activity.red.RedDetailActivity;
import com.brivalio.qiyunxinim.activity.red.RedDetailPersonalActivity;
import com.brivalio.qiyunxinim.activity.red.SendRedToGroupActivity;
import com.brivalio.qiyunxinim.activity.red.SendRedToPersonalActivity;
import com.brivalio.qiyunxinim.activity.transfer.TransferActivity;
import com.brivalio.qiyunxinim.activity.transfer.TransferDetailActivity;
import com.brivalio.qiyunxinim.bankcard.BankCardHandle;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.chat.manage.ChatMsgManage;
import com.brivalio.qiyunxinim.pwd.GetPayPwdVercodeActivity;
import com.brivalio.qiyunxinim.pwd.SetPayPwdActivity;
import com.brivalio.qiyunxinim.views.PasswordView;
import com.sict.heshiuniversity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;

/** 红包、转账、明细、充值：从钱包和聊天里应用自己的界面做起；发钱的人的余额由测试记进账本 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /**
     * ME is the account registered through the app in setUp; FRIEND is driven through the Peer
     * helper until loginAs(FRIEND) switches the app to it in the second test.
     */
    private static final String ME = "13800000081", FRIEND = "13900000082";
    private Peer friend;

    @Before
    public void setUp() throws Exception {
        // The server must be up before either account is registered, since both registrations go
        // through it.
        startServer();
        friend = Peer.register(FRIEND);
        register(ME, "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    /** 在应用里点这个红包（聊天里点红包消息走的 handle）；返回打开下一屏的那一屏 */
    private static Activity tapRed(String packetsid, boolean toDetail) throws Exception {
        // A bare Activity serves as the launching screen. getRed decides which screen to start,
        // and the wait ends once the host has started one, so next(host, …) can check that
        // screen's class.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatMsgManage(host).getRed(packetsid, toDetail);
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return host;
    }

    @Test
    public void luckyPacketOfThreeSharesInAGroupIsOpenedByTwoMembers() throws Exception {
        // The pay password is set first because the packet is paid by typing it into the password
        // box.
        payPwd();
        // give books 10 yuan, 1000 in the ledger's hundredths, straight to the current user's
        // account.
        give(me(), "10");
        Peer third = Peer.register("13900000083");
        friend.connect();
        third.connect();
        String group = group("红包群", friend.custId + "," + third.custId);
        connectPushService();
        // Session type 2 opens the chat for the group created above; tapMore returns the red
        // packet screen's intent without building it.
        ChatActivity chat = chat(group, 2);
        Intent started = tapMore(chat, R.string.red);
        SendRedToGroupActivity send = Robolectric.buildActivity(SendRedToGroupActivity.class, started).setup().get();
        type(send, R.id.count_et, "3");
        type(send, R.id.amount_et, "6");
        // Count 3 and amount 6 ask for six yuan in three shares; submitting brings up the password
        // box that payWith fills.
        send.findViewById(R.id.submit_btn).performClick();
        payWith(PWD);
        waitUntil(send::isFinishing);
        // Robolectric does not deliver activity results on its own, so the sending screen's result
        // is handed to the chat by hand before the peers are read.
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        // Both members must receive a type 32 message naming the same packetsid.
        String id = nextMsg(friend, 32).getString("packetsid");
        assertEquals(id, nextMsg(third, 32).getString("packetsid"));

        // The peers open through the server API, so only two of the three shares are taken, and
        // each pickAmount is kept for the checks below.
        String a = friend.call("Purse/RedPackets/openPackets", "packetsid=" + id).getJSONObject("data").getString("pickAmount");
        String b = third.call("Purse/RedPackets/openPackets", "packetsid=" + id).getJSONObject("data").getString("pickAmount");
        // With toDetail true the tap leads to the packet's detail screen, whose rows are checked
        // in the order the shares were opened.
        RedDetailActivity detail = next(tapRed(id, true), RedDetailActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.listview);
        assertEquals(a + "元", rowText(list, 0, R.id.money_tv));
        assertEquals(b + "元", rowText(list, 1, R.id.money_tv));
        // The header sums the two picks with BigDecimal, for example "1.20" plus "3.05" gives
        // "4.25", shown against the 6.00 total.
        assertEquals("已领取" + new BigDecimal(a).add(new BigDecimal(b)) + "/6.00元", text(detail, R.id.spendtime_tv));
        // 10 given minus 6 sent leaves "4.00", and "/1" records that a pay password is set.
        assertEquals("4.00/1", balance());
        // Each peer's purse must hold exactly the share it picked.
        assertEquals(a, friend.call("Purse/Purse/purse", null).getJSONObject("data").getString("amount"));
        assertEquals(b, third.call("Purse/Purse/purse", null).getJSONObject("data").getString("amount"));
    }

    @Test
    public void payPasswordSetWithTheSmsCodePaysAPacketThatOpensOnceOnly() throws Exception {
        // The pay password goes through the app's own screens here; child 2 of the PasswordView is
        // its input field, the same index payWith types into.
        SetPayPwdActivity set = Robolectric.buildActivity(SetPayPwdActivity.class).setup().get();
        ((EditText) ((PasswordView) set.findViewById(R.id.password_layout)).getChildAt(2)).setText(PWD);
        // The confirm dialog's positive button must lead to the SMS code screen, which next checks
        // by class.
        confirmDialog();
        GetPayPwdVercodeActivity vercode = next(set, GetPayPwdVercodeActivity.class);
        // sms(ME) reads the code the server issued for ME's number.
        type(vercode, R.id.verification_code_edit, sms(ME));
        vercode.findViewById(R.id.submit_btn).performClick();
        waitUntil(vercode::isFinishing);

        give(me(), "10");
        befriend(friend);
        // The controller is kept so this chat can be torn down before the app switches accounts.
        ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, chatIntent(friend.custId, 1)).setup();
        ChatActivity chat = open.get();
        Intent started = tapMore(chat, R.string.red);
        SendRedToPersonalActivity send = Robolectric.buildActivity(SendRedToPersonalActivity.class, started).setup().get();
        type(send, R.id.amount_et, "8.88");
        // The memo travels as the content of the message the peer reads.
        type(send, R.id.memo_et, "新年快乐");
        send.findViewById(R.id.submit_btn).performClick();
        payWith(PWD);
        waitUntil(send::isFinishing);
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        JSONObject red = nextMsg(friend, 32);
        assertEquals("新年快乐", red.getString("content"));
        // 10 minus 8.88 leaves "1.12", with the pay password set.
        assertEquals("1.12/1", balance());

        // The sender's chat is destroyed before the app logs in as FRIEND, the recipient from here
        // on.
        open.pause().stop().destroy();
        loginAs(FRIEND);
        // With toDetail false, an unopened packet leads to the receive dialog instead of the
        // detail screen.
        ReceiveRedDialogActivity dialog = next(tapRed(red.getString("packetsid"), false), ReceiveRedDialogActivity.class);
        dialog.findViewById(R.id.received_red_btn).performClick();
        // Advances the main looper clock by 600 ms so work the click posted with a delay runs
        // before waiting for the dialog to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(dialog::isFinishing);
        RedDetailPersonalActivity detail = next(dialog, RedDetailPersonalActivity.class);
        assertEquals("8.88元", rowText((ListView) detail.findViewById(R.id.listview), 0, R.id.money_tv));
        // 再点一次只看详情，不再领
        next(tapRed(red.getString("packetsid"), false), RedDetailPersonalActivity.class);
        // FRIEND holds a single 8.88, so the second tap paid nothing more; "/0" shows FRIEND has
        // no pay password.
        assertEquals("8.88/0", balance());
    }

    @Test
    public void transferShowsInBothStatementsByItsSubjectAndInItsDetail() throws Exception {
        payPwd();
        give(me(), "100");
        befriend(friend);
        ChatActivity chat = chat(friend.custId, 1);
        // The transfer screen is built from the intent the chat's more panel started.
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, tapMore(chat, R.string.transfer)).setup().get();
        assertEquals(View.GONE, transfer.findViewById(R.id.count_layout).getVisibility()); // 红包个数只属于群红包
        type(transfer, R.id.amount_et, "20");
        transfer.findViewById(R.id.submit_btn).performClick();
        payWith(PWD);
        waitUntil(transfer::isFinishing);
        // The type 29 message carries the turnoverid used below to open the detail screen.
        String turnover = nextMsg(friend, 29).getString("turnoverid");
        // The friend's first statement row is the incoming transfer, with subject and amount
        // checked together.
        JSONObject row = friend.call("Purse/Purse/payments?subject=&page=1", null).getJSONArray("data").getJSONObject(0);
        assertEquals("转账 20.00", row.getString("subject") + " " + row.getString("amount"));

        // The sender's statement opens from the wallet's title-bar button.
        MyRedPagerActivity purse = Robolectric.buildActivity(MyRedPagerActivity.class).setup().get();
        purse.findViewById(R.id.title_right_layout).performClick();
        StatementActivity statement = next(purse, StatementActivity.class);
        ListView list = (ListView) statement.findViewById(R.id.discover_listview);
        // Two rows are expected: the credit booked by give and the outgoing transfer.
        waitUntil(() -> list.getAdapter() != null && rows(list).getCount() == 2);
        statement.findViewById(R.id.title_right_layout).performClick();
        // The statement's own title-bar button shows a filter dialog; picking entry 4 must narrow
        // the list to the transfer row alone.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 4, 4);
        waitUntil(() -> rows(list).getCount() == 1);
        // In the sender's statement the transfer shows as -20.00.
        assertEquals("转账 -20.00", rowText(list, 0, R.id.title_tv) + " " + rowText(list, 0, R.id.money_tv));

        // The detail screen is built directly from the turnoverid, not by tapping a statement row.
        TransferDetailActivity detail = Robolectric.buildActivity(TransferDetailActivity.class,
                new Intent().putExtra("turnoverid", turnover)).setup().get();
        // The amount fills in asynchronously, so the wait is on its text.
        waitUntil(() -> text(detail, R.id.amount_tv).equals("20.00"));
        // left_change shows 80.00, the 100 given minus the 20 sent.
        assertEquals("支出 80.00", text(detail, R.id.type_tv) + " " + text(detail, R.id.left_change));
    }

    @Test
    public void chargeIsDeclinedAsUnpaid() throws Exception {
        // -2 means the callback has not run yet; any status the binding returns ends the wait,
        // whether it succeeded or not.
        int[] bound = {-2};
        // code() fetches a fresh verification code for the current user before binding the card.
        BankCardHandle.addBankCard("6222020000000000001", "中国银行", "张三", code(), (s, m) -> bound[0] = s);
        waitUntil(() -> bound[0] != -2);
        // No give and no payPwd here, so the account starts empty and without a pay password.
        MyRedPagerActivity purse = Robolectric.buildActivity(MyRedPagerActivity.class).setup().get();
        purse.findViewById(R.id.recharge_btn).performClick();
        ChargeActivity charge = next(purse, ChargeActivity.class);
        assertEquals(View.GONE, charge.findViewById(R.id.count_layout).getVisibility()); // 红包个数只属于群红包
        type(charge, R.id.amount_et, "50");
        charge.findViewById(R.id.submit_btn).performClick();
        // The outside payer does not pay, so the charge ends in the app's unpaid message and the
        // screen stays open.
        waitUntil(() -> "支付未完成".equals(toast()));
        assertFalse(charge.isFinishing());
        // "0.00/0": nothing was credited and no pay password was set.
        assertEquals("0.00/0", balance());
    }

    @Test
    public void packetBeyondTheBalanceOrWithAWrongPayPasswordGetsTheAppsMessage() throws Exception {
        payPwd();
        give(me(), "5");
        // Building the personal packet screen with only the chat_id extra skips opening the chat.
        SendRedToPersonalActivity send = Robolectric.buildActivity(SendRedToPersonalActivity.class,
                new Intent().putExtra("chat_id", friend.custId)).setup().get();
        type(send, R.id.amount_et, "8");
        send.findViewById(R.id.submit_btn).performClick();
        // 8 exceeds the 5 given, so the app answers with its insufficient balance message in a
        // dialog.
        assertEquals(send.getString(R.string.insufficient_balance), dialogText());

        // The same screen now asks for an affordable 3, paid with a password that differs from
        // PWD.
        type(send, R.id.amount_et, "3");
        send.findViewById(R.id.submit_btn).performClick();
        payWith("000000");
        waitUntil(() -> "支付密码错误".equals(toast()));
        assertFalse(send.isFinishing());
        // The refused payment leaves the 5.00 untouched.
        assertEquals("5.00/1", balance());
    }
}
