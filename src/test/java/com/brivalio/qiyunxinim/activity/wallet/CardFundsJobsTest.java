/*
 * Runs money flows through the app's own screens against the test server. The flows are: binding a
 * bank card, cashing out to it and unbinding it; bad card and SMS input; a crowdfund started in a
 * group chat and backed by the friend; and funds groups that show a pooled balance, charge an
 * entry fee and are marked in the group list. Each test registers the friend peer first and the
 * app's user second. Shared helpers set the pay password, put money in the wallet, type text and
 * confirm pay dialogs. tearDown switches providerPays off again so that a test which turned it on
 * cannot affect the next one.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static com.brivalio.qiyunxinim.activity.wallet.MoneyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.activity.funds.FundsManageActivity;
import com.brivalio.qiyunxinim.activity.funds.UpdateJoinGroupAmountActivity;
import com.brivalio.qiyunxinim.activity.group.GroupDetailActivity;
import com.brivalio.qiyunxinim.activity.group.InvitJoinGroupDetailActivity;
import com.brivalio.qiyunxinim.activity.group.MyGroupsActivity;
import com.brivalio.qiyunxinim.bankcard.AddBankCardActivity;
import com.brivalio.qiyunxinim.bankcard.BankListActivity;
import com.brivalio.qiyunxinim.bankcard.MyBankCardActivity;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.crowdfund.CrowdFundActivity;
import com.brivalio.qiyunxinim.crowdfund.CrowdFundDetailActivity;
import com.brivalio.qiyunxinim.pwd.GetPayPwdVercodeActivity;
import com.pelvalor.android.protocol.SessionModel;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** 银行卡、提现、众筹、资金群：经应用自己的界面 */
@RunWith(RobolectricTestRunner.class)
public class CardFundsJobsTest {
    /**
     * ME is the account the app logs in as; FRIEND is the peer that joins groups and backs the
     * crowdfund.
     */
    private static final String ME = "13800000091", FRIEND = "13900000092";
    private Peer friend;

    @Before
    public void setUp() throws Exception {
        startServer();
        friend = Peer.register(FRIEND);
        register(ME, "123456");
    }

    @After
    public void tearDown() throws Exception {
        // Because @After runs even when a test fails, this reset happens even if a test stops
        // early with providerPays still on.
        providerPays(false);
        stop();
    }

    /** 添加银行卡页填好卡号、姓名，从银行列表选第三家，点下一步 */
    private static void fillCard(AddBankCardActivity add, String number) throws Exception {
        type(add, R.id.bank_card_num_et, number);
        type(add, R.id.name_et, "张三");
        // The bank name field starts the bank list for a result; the test builds that list from
        // the same intent, waits for it to load, picks the third bank and replays the list's
        // result intent to the add screen.
        add.findViewById(R.id.bank_card_name_et).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
        ListView list = (ListView) banks.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(2);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        // Next checks the card number: a bad length brings up the app's error dialog, and a good
        // one leads to a confirm dialog and then the SMS code screen.
        add.findViewById(R.id.next_btn).performClick();
    }

    @Test
    public void bankCardIsBoundMaskedCashedOutAndUnboundWithThePayPassword() throws Exception {
        // A pay password has to exist first, because both cashing out and unbinding ask for it.
        payPwd();
        ActivityController<MyBankCardActivity> screen = Robolectric.buildActivity(MyBankCardActivity.class).setup();
        MyBankCardActivity cards = screen.get();
        cards.findViewById(R.id.title_right_iv_layout).performClick();
        AddBankCardActivity add = next(cards, AddBankCardActivity.class);
        fillCard(add, "6222020000000000123");
        confirmDialog();
        GetPayPwdVercodeActivity vercode = next(add, GetPayPwdVercodeActivity.class);
        // The code sent for ME is read back and typed in, and submitting it finishes the code
        // screen once the card is bound.
        type(vercode, R.id.verification_code_edit, sms(ME));
        vercode.findViewById(R.id.submit_btn).performClick();
        waitUntil(vercode::isFinishing);
        ViewGroup bound = (ViewGroup) cards.findViewById(R.id.bank_card_layout);
        waitUntil(() -> bound.getChildCount() == 1);
        // The bound card is shown masked with only its last three digits, "123" of
        // 6222020000000000123.
        assertEquals("**** **** **** 123", text(cards, R.id.bank_card_name));

        // The wallet gets 100, and the provider-payment toggle is turned on for the cash-out.
        give(me(), "100");
        providerPays(true);
        CashActivity cash = Robolectric.buildActivity(CashActivity.class).setup().get();
        assertEquals(View.GONE, cash.findViewById(R.id.count_layout).getVisibility()); // 红包个数只属于群红包
        type(cash, R.id.amount_et, "30");
        cash.findViewById(R.id.submit_btn).performClick();
        payWith(PWD);
        waitUntil(cash::isFinishing);
        // 100 given minus 30 cashed out leaves 70.00 before the slash.
        assertEquals("70.00/1", balance());

        // A long press on the bound card starts unbinding, which needs both the confirm dialog and
        // the pay password.
        bound.getChildAt(0).performLongClick();
        confirmDialog();
        payWith(PWD);
        waitUntil(() -> bound.getChildCount() == 0);
        // Once no card is left, the add button shows again.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.title_right_iv_layout).getVisibility());
        screen.pause().stop().destroy(); // 离开后不再收刷新广播
        // Destroying the card screen must unregister its refresh receiver, so no receiver matches
        // that action afterwards.
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(BroadcastAction.ACTION_REFRESH_BANK_CARD)).isEmpty());
    }

    @Test
    public void wrongCardLengthOrSmsCodeGetsTheAppsMessage() throws Exception {
        MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        cards.findViewById(R.id.title_right_iv_layout).performClick();
        AddBankCardActivity add = next(cards, AddBankCardActivity.class);
        // An 11-digit number is too short and must bring up the app's crad_error text in a dialog.
        fillCard(add, "62220200001");
        assertEquals(add.getString(R.string.crad_error), dialogText());
        confirmDialog();

        // The same add screen is used again with a valid number after the error dialog is closed.
        fillCard(add, "6222020000000000123");
        confirmDialog();
        GetPayPwdVercodeActivity vercode = next(add, GetPayPwdVercodeActivity.class);
        // Adding a digit makes the code wrong, so the screen must show the error toast and stay
        // open.
        type(vercode, R.id.verification_code_edit, sms(ME) + "9");
        vercode.findViewById(R.id.submit_btn).performClick();
        waitUntil(() -> "验证码错误".equals(toast()));
        assertFalse(vercode.isFinishing());
    }

    @Test
    public void crowdfundStartedInAGroupGetsAGift() throws Exception {
        // The friend connects so it can receive the group message that announces the crowdfund.
        friend.connect();
        String group = group("书友", friend.custId);
        connectPushService();
        // Session type 2 opens the chat of the group just created.
        ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, chatIntent(group, 2)).setup();
        ChatActivity chat = open.get();
        // The crowdfund entry is chosen from the chat's more options, and the intent it started is
        // reused to build the crowdfund screen.
        Intent started = tapMore(chat, R.string.crowdfund);
        CrowdFundActivity start = Robolectric.buildActivity(CrowdFundActivity.class, started).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.count_layout).getVisibility()); // 红包个数只属于群红包
        type(start, R.id.amount_et, "50");
        type(start, R.id.memo_et, "买书");
        start.findViewById(R.id.submit_btn).performClick();
        waitUntil(start::isFinishing);
        // Replaying the crowdfund screen's result to the chat is what makes the crowdfund message
        // reach the group, as the friend's next message shows.
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, shadowOf(start).getResultIntent());
        // The friend reads the type-28 message to get the fundid that the detail screen needs.
        String fundid = nextMsg(friend, 28).getString("fundid");

        // 群里的朋友在应用里打开众筹并资助
        open.pause().stop().destroy();
        // The chat is destroyed just before this; the app then runs as FRIEND, who is given a pay
        // password and 40 to spend.
        loginAs(FRIEND);
        payPwd();
        give(me(), "40");
        CrowdFundDetailActivity detail = Robolectric.buildActivity(CrowdFundDetailActivity.class,
                new Intent().putExtra("fundid", fundid)).setup().get();
        waitUntil(() -> text(detail, R.id.memo_tv).equals("买书"));
        type(detail, R.id.amount_et, "30");
        detail.findViewById(R.id.submit_btn).performClick();
        payWith(PWD);
        // The raised amount shows 30, the first backer row shows 30.00元, and the friend's 40 drops
        // to 10.00.
        waitUntil(() -> text(detail, R.id.fundamount_tv).equals("已筹：30.00元"));
        assertEquals("30.00元", rowText((ListView) detail.findViewById(R.id.listview), 0, R.id.money_tv));
        assertEquals("10.00/1", balance());
    }

    /** 设好支付密码、钱包里有 100 元，和朋友建一个入群 10 元的资金群；返回建群页 */
    private UpdateJoinGroupAmountActivity createFundsGroup() throws Exception {
        payPwd();
        give(me(), "100");
        UpdateJoinGroupAmountActivity create = Robolectric.buildActivity(UpdateJoinGroupAmountActivity.class,
                new Intent().putExtra("cust_ids", friend.custId).putExtra("chat_name", "资金群")).setup().get();
        type(create, R.id.amount_et, "10");
        // Submitting creates the group with the friend as a member; the screen finishes and starts
        // the new group's chat, which the funds-group test opens.
        create.findViewById(R.id.submit_btn).performClick();
        waitUntil(create::isFinishing);
        return create;
    }

    @Test
    public void fundsGroupShowsItsBalanceInTheChatAndItsRecords() throws Exception {
        UpdateJoinGroupAmountActivity create = createFundsGroup();
        Intent open = shadowOf(create).getNextStartedActivity();
        // Operation type 3 marks the session as a funds-group chat; the group-list test checks for
        // the same value.
        assertEquals(3, ((SessionModel) open.getParcelableExtra("session")).getOperationType());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The funds bar in the chat becomes visible only after the group's data has loaded.
        waitUntil(() -> chat.findViewById(R.id.group_funds_layout).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.group_funds_layout).performClick();
        FundsManageActivity funds = next(chat, FundsManageActivity.class);
        // The admin block appears for ME, who created the group.
        waitUntil(() -> funds.findViewById(R.id.admin_layout).getVisibility() == View.VISIBLE);
        type(funds, R.id.amount_et, "5");
        // Starting a collection of 5 makes the pay button appear; paying with the password moves 5
        // from the wallet into the group.
        funds.findViewById(R.id.collect_btn).performClick();
        waitUntil(() -> funds.findViewById(R.id.pay_btn).getVisibility() == View.VISIBLE);
        funds.findViewById(R.id.pay_btn).performClick();
        payWith(PWD);
        waitUntil(() -> text(funds, R.id.left_amount_tv).equals("群资金余额：5.00元"));
        assertEquals("5.00元", rowText((ListView) funds.findViewById(R.id.listview), 0, R.id.money_tv));
        // 100 minus the 5 paid in leaves 95.00; a newly built chat then shows the group's balance
        // of 5.00元.
        assertEquals("95.00/1", balance());
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        waitUntil(() -> text(again, R.id.group_funds_tv).equals("5.00元"));
    }

    /** 资金群外的人从群资料进群：用支付密码付过入群费，进入群聊 */
    @Test
    public void joiningAFundsGroupFromItsDetailPaysItsPrice() throws Exception {
        payPwd();
        give(me(), "100");
        // The friend creates a funds group with no members and an entry fee of 10, so ME is an
        // outsider.
        String chatId = friend.call("Chat/SpecialChat/createFundsChat", "chatname=" + Peer.encode("资金群") + "&custids=&amount=10")
                .getJSONObject("data").getString("chatid");
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("to_id", chatId)).setup().get();
        // For a non-member, the detail screen finishes itself and opens the join screen.
        waitUntil(detail::isFinishing);
        InvitJoinGroupDetailActivity join = next(detail, InvitJoinGroupDetailActivity.class);
        // hasPassword is private and read by reflection; waiting for 1 makes sure the join screen
        // has loaded the pay-password state before the button is pressed.
        Field hasPassword = InvitJoinGroupDetailActivity.class.getDeclaredField("hasPassword");
        hasPassword.setAccessible(true);
        waitUntil(() -> join.findViewById(R.id.df_btn).getVisibility() == View.VISIBLE && hasPassword.getInt(join) == 1);
        join.findViewById(R.id.df_btn).performClick();
        payWith(PWD);
        waitUntil(join::isFinishing);
        assertEquals(ChatActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
        // Paying the entry fee of 10 leaves 90.00 of the 100.
        assertEquals("90.00/1", balance());
    }

    @Test
    public void myGroupsMarksAFundsGroupAndOpensItAsOne() throws Exception {
        createFundsGroup();
        MyGroupsActivity mine = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.listview);
        // Exactly one row is expected, the funds group just created.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // A funds group's row shows the funds marker, and opening it must give a session with
        // operation type 3.
        assertEquals(View.VISIBLE, row.findViewById(R.id.funds_group_tv).getVisibility());
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(3, ((SessionModel) open.getParcelableExtra("session")).getOperationType());
    }
}
