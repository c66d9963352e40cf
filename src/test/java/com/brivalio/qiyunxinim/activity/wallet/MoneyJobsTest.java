package com.brivalio.qiyunxinim.activity.wallet;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.funds.FundsManageActivity;
import com.brivalio.qiyunxinim.activity.funds.UpdateJoinGroupAmountActivity;
import com.brivalio.qiyunxinim.activity.group.GroupMangerHandler;
import com.brivalio.qiyunxinim.activity.login.LoginAndRegisterHandle;
import com.brivalio.qiyunxinim.activity.personl.UpdatePersonInfoCommonHandle;
import com.brivalio.qiyunxinim.activity.red.ReceiveRedDialogActivity;
import com.brivalio.qiyunxinim.activity.red.RedDetailPersonalActivity;
import com.brivalio.qiyunxinim.activity.red.SendRedToPersonalActivity;
import com.brivalio.qiyunxinim.activity.transfer.TransferActivity;
import com.brivalio.qiyunxinim.bankcard.AddBankCardActivity;
import com.brivalio.qiyunxinim.bankcard.BankCardHandle;
import com.brivalio.qiyunxinim.bankcard.BankListActivity;
import com.brivalio.qiyunxinim.bankcard.MyBankCardActivity;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.chat.manage.ChatMsgManage;
import com.brivalio.qiyunxinim.crowdfund.CrowdFundActivity;
import com.brivalio.qiyunxinim.crowdfund.CrowdFundDetailActivity;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.contacts.ApplyAddFriendInvokItem;
import com.brivalio.qiyunxinim.panel.more.MoreEntity;
import com.brivalio.qiyunxinim.pwd.GetPayPwdVercodeActivity;
import com.brivalio.qiyunxinim.pwd.SetPayPwdActivity;
import com.brivalio.qiyunxinim.views.PasswordView;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.SessionModel;
import com.sict.heshiuniversity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import standin.StandInServer;

/** 钱的事：支付密码、银行卡与提现、充值与明细、转账、单聊红包、群众筹、资金群，都经应用自己的界面 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    private static final String ME = "13800000081", FRIEND = "13900000082", PWD = "246810";
    private Peer friend;

    @Before
    public void setUp() throws Exception {
        startServer();
        friend = Peer.register(FRIEND);
        register(ME, "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    // ---------- helpers ----------

    /** 短信验证码：替身服务器发给这个手机号的 */
    @SuppressWarnings("unchecked")
    private static String sms(String mobile) throws Exception {
        Field f = StandInServer.class.getDeclaredField("captchas");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(server)).get(mobile);
    }

    private static String code() throws Exception {
        String[] code = {null};
        new LoginAndRegisterHandle().getRegisterCaptcha(QYXApplication.getUserMobilePhone(), 99796, (s, m, v) -> code[0] = v);
        waitUntil(() -> code[0] != null);
        return code[0];
    }

    /** 当前用户：设支付密码、绑卡、充值（经 handle） */
    private static void wallet(String charge) throws Exception {
        int[] st = {-2, -2, -2};
        UpdatePersonInfoCommonHandle.resetPayPwd(PWD, code(), (s, m) -> st[0] = s);
        waitUntil(() -> st[0] != -2);
        BankCardHandle.addBankCard("6222020000000000001", "中国银行", "张三", code(), (s, m) -> st[1] = s);
        waitUntil(() -> st[1] != -2);
        WalletHandle.charge(charge, r -> st[2] = r.status);
        waitUntil(() -> st[2] != -2);
        assertEquals("[0, 0, 0]", java.util.Arrays.toString(st));
    }

    private static String balance() throws Exception {
        String[] b = {null};
        WalletHandle.getBalance((balance, status, has) -> b[0] = balance + "/" + has);
        waitUntil(() -> b[0] != null);
        return b[0];
    }

    private static void loginAs(String mobile) throws Exception {
        int[] st = {-2};
        new LoginAndRegisterHandle().loginApp(mobile, "123456", (s, m, u) -> st[0] = s);
        waitUntil(() -> st[0] != -2);
        assertEquals(0, st[0]);
    }

    /** 付款时弹出的支付密码框里输入密码 */
    private static void payWith(String pwd) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof PasswordView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PasswordView view = (PasswordView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) view.getChildAt(2)).setText(pwd);
    }

    private static void confirmDialog() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static BaseAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 双方在服务器上和本地都是好友，推送服务已连上 */
    private void befriend() throws Exception {
        friend.connect();
        boolean[] applied = {false};
        HttpRequestHandle.onBaseRequest(new ApplyAddFriendInvokItem(friend.custId, "hi"), 0, (r, s, m) -> applied[0] = true);
        waitUntil(() -> applied[0]);
        long noticeId = new JSONObject(friend.next("msg").getJSONObject("msg").getString("content_json")).getLong("noticeid");
        friend.call("Friend/Friend/acceptFriend", "noticeid=" + noticeId + "&accept=1");
        FriendEntity f = new FriendEntity();
        f.cust_id = friend.custId;
        f.nick_name = "小李";
        FriendDB.updateFriend(f);
        connectPushService();
    }

    private static ChatActivity chat(long id, int type) {
        SessionModel session = new SessionModel();
        session.setSessionType(type);
        session.setSessionId(id);
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("session", session)).setup().get();
    }

    /** 聊天“更多”面板里点一项；返回它为结果打开的界面 */
    private static Intent tapMore(ChatActivity chat, int titleRes) {
        ViewPager pager = (ViewPager) chat.findViewById(R.id.more_list);
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            GridView grid = (GridView) pager.getAdapter().instantiateItem(pager, p);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((MoreEntity) grid.getAdapter().getItem(i)).titleRes == titleRes) {
                    grid.performItemClick(null, i, i);
                    return shadowOf(chat).getNextStartedActivityForResult().intent;
                }
            }
        }
        throw new AssertionError("no such entry");
    }

    private static JSONObject nextMsg(Peer peer, int contentType) throws Exception {
        JSONObject got = peer.next("msg").getJSONObject("msg");
        while (got.getInt("msg_content_type") != contentType) {
            got = peer.next("msg").getJSONObject("msg");
        }
        return got;
    }

    // ---------- jobs ----------

    @Test
    public void payPasswordIsSetWithTheSmsCode() throws Exception {
        SetPayPwdActivity set = Robolectric.buildActivity(SetPayPwdActivity.class).setup().get();
        PasswordView pwd = (PasswordView) set.findViewById(R.id.password_layout);
        ((EditText) pwd.getChildAt(2)).setText(PWD);
        confirmDialog();
        GetPayPwdVercodeActivity vercode = next(set, GetPayPwdVercodeActivity.class);
        type(vercode, R.id.verification_code_edit, sms(ME));
        vercode.findViewById(R.id.submit_btn).performClick();
        waitUntil(vercode::isFinishing);
        assertEquals("0.00/1", balance());
    }

    @Test
    public void bankCardIsAddedThenCashedOut() throws Exception {
        int[] st = {-2};
        UpdatePersonInfoCommonHandle.resetPayPwd(PWD, code(), (s, m) -> st[0] = s);
        waitUntil(() -> st[0] != -2);
        MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        cards.findViewById(R.id.title_right_iv_layout).performClick();
        AddBankCardActivity add = next(cards, AddBankCardActivity.class);
        type(add, R.id.bank_card_num_et, "6222020000000000123");
        type(add, R.id.name_et, "张三");
        add.findViewById(R.id.bank_card_name_et).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
        ListView list = (ListView) banks.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(2);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals("中国银行", text(add, R.id.bank_card_name_et));
        add.findViewById(R.id.next_btn).performClick();
        confirmDialog();
        GetPayPwdVercodeActivity vercode = next(add, GetPayPwdVercodeActivity.class);
        type(vercode, R.id.verification_code_edit, sms(ME));
        vercode.findViewById(R.id.submit_btn).performClick();
        waitUntil(vercode::isFinishing);
        waitUntil(() -> ((android.view.ViewGroup) cards.findViewById(R.id.bank_card_layout)).getChildCount() == 1);
        assertEquals("**** **** **** 123", text(cards, R.id.bank_card_name));

        int[] charged = {-2};
        WalletHandle.charge("100", r -> charged[0] = r.status);
        waitUntil(() -> charged[0] != -2);
        CashActivity cash = Robolectric.buildActivity(CashActivity.class).setup().get();
        type(cash, R.id.amount_et, "30");
        cash.findViewById(R.id.submit_btn).performClick();
        payWith(PWD);
        waitUntil(cash::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cash).getResultCode());
        assertEquals("70.00/1", balance());
    }

    @Test
    public void chargeShowsInTheBalanceAndTheStatement() throws Exception {
        wallet("10");
        MyRedPagerActivity purse = Robolectric.buildActivity(MyRedPagerActivity.class).setup().get();
        waitUntil(() -> text(purse, R.id.my_money).equals("\u00A510.00"));
        purse.findViewById(R.id.recharge_btn).performClick();
        Intent started = shadowOf(purse).getNextStartedActivityForResult().intent;
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, started).setup().get();
        type(charge, R.id.amount_et, "50");
        charge.findViewById(R.id.submit_btn).performClick();
        waitUntil(charge::isFinishing);
        shadowOf(purse).receiveResult(started, shadowOf(charge).getResultCode(), null);
        waitUntil(() -> text(purse, R.id.my_money).equals("\u00A560.00"));

        purse.findViewById(R.id.title_right_layout).performClick();
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class,
                shadowOf(purse).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) statement.findViewById(R.id.discover_listview);
        waitUntil(() -> list.getAdapter() != null && rows(list).getCount() == 2);
        assertEquals("充值", rowText(list, 0, R.id.title_tv));
        assertEquals("+50.00", rowText(list, 0, R.id.money_tv));
    }

    @Test
    public void transferToAFriendNeedsTheRightPayPassword() throws Exception {
        wallet("100");
        friend.connect();
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class,
                new Intent().putExtra("cust_id", friend.custId)).setup().get();
        type(transfer, R.id.amount_et, "20");
        transfer.findViewById(R.id.submit_btn).performClick();
        payWith("000000");
        waitUntil(() -> ShadowToast.getLatestToast() != null && toast().equals("支付密码错误"));
        assertFalse(transfer.isFinishing());

        transfer.findViewById(R.id.submit_btn).performClick();
        payWith(PWD);
        waitUntil(transfer::isFinishing);
        assertEquals("20.00", new JSONObject(nextMsg(friend, 29).getString("content_json")).getString("amount"));
        assertEquals("20.00", friend.call("Purse/Purse/purse", null).getJSONObject("data").getString("amount"));
        assertEquals("80.00/1", balance());
    }

    @Test
    public void redPacketSentInChatIsOpenedByTheFriend() throws Exception {
        wallet("100");
        befriend();
        ChatActivity chat = chat(Long.parseLong(friend.custId), 1);
        Intent started = tapMore(chat, R.string.red);
        SendRedToPersonalActivity send = Robolectric.buildActivity(SendRedToPersonalActivity.class, started).setup().get();
        type(send, R.id.amount_et, "8.88");
        type(send, R.id.memo_et, "新年快乐");
        send.findViewById(R.id.submit_btn).performClick();
        payWith(PWD);
        waitUntil(send::isFinishing);
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        JSONObject red = new JSONObject(nextMsg(friend, 32).getString("content_json"));
        assertEquals("新年快乐", red.getString("content"));

        // 朋友在应用里点这条红包消息
        loginAs(FRIEND);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        while (shadowOf(host).getNextStartedActivity() != null) {
            // 先前打开过的界面不算
        }
        new ChatMsgManage(host).getRed(red.getString("packetsid"), false);
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        ReceiveRedDialogActivity dialog = next(host, ReceiveRedDialogActivity.class);
        assertEquals("新年快乐", text(dialog, R.id.content_tv));
        dialog.findViewById(R.id.received_red_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(dialog::isFinishing);
        RedDetailPersonalActivity detail = next(dialog, RedDetailPersonalActivity.class);
        ListView opened = (ListView) detail.findViewById(R.id.listview);
        assertEquals("8.88元", rowText(opened, 0, R.id.money_tv));
        assertEquals("8.88/0", balance());
    }

    @Test
    public void crowdfundStartedInAGroupGetsAGift() throws Exception {
        wallet("100");
        friend.connect();
        String[] group = {null};
        new GroupMangerHandler().createGroup("书友", friend.custId, "", (s, m, id) -> group[0] = id);
        waitUntil(() -> group[0] != null);
        connectPushService();
        ChatActivity chat = chat(Long.parseLong(group[0]), 2);
        Intent started = tapMore(chat, R.string.crowdfund);
        CrowdFundActivity start = Robolectric.buildActivity(CrowdFundActivity.class, started).setup().get();
        type(start, R.id.amount_et, "50");
        type(start, R.id.memo_et, "买书");
        start.findViewById(R.id.submit_btn).performClick();
        waitUntil(start::isFinishing);
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, shadowOf(start).getResultIntent());
        String fundid = new JSONObject(nextMsg(friend, 28).getString("content_json")).getString("fundid");

        // 群里的朋友在应用里打开众筹并资助
        loginAs(FRIEND);
        wallet("40");
        CrowdFundDetailActivity detail = Robolectric.buildActivity(CrowdFundDetailActivity.class,
                new Intent().putExtra("fundid", fundid)).setup().get();
        waitUntil(() -> text(detail, R.id.memo_tv).equals("买书"));
        type(detail, R.id.amount_et, "30");
        detail.findViewById(R.id.submit_btn).performClick();
        payWith(PWD);
        waitUntil(() -> text(detail, R.id.fundamount_tv).equals("已筹：30.00元"));
        assertEquals("30.00元", rowText((ListView) detail.findViewById(R.id.listview), 0, R.id.money_tv));
        assertEquals("10.00/1", balance());
    }

    @Test
    public void fundsGroupCollectsAndShowsItsAmount() throws Exception {
        wallet("100");
        UpdateJoinGroupAmountActivity create = Robolectric.buildActivity(UpdateJoinGroupAmountActivity.class,
                new Intent().putExtra("cust_ids", friend.custId).putExtra("chat_name", "资金群")).setup().get();
        type(create, R.id.amount_et, "10");
        create.findViewById(R.id.submit_btn).performClick();
        waitUntil(create::isFinishing);
        Intent open = shadowOf(create).getNextStartedActivity();
        SessionModel session = open.getParcelableExtra("session");
        assertEquals(3, session.getOperationType());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        waitUntil(() -> chat.findViewById(R.id.group_funds_layout).getVisibility() == View.VISIBLE);
        assertEquals("0.00元", text(chat, R.id.group_funds_tv));
        chat.findViewById(R.id.group_funds_layout).performClick();
        FundsManageActivity funds = next(chat, FundsManageActivity.class);
        waitUntil(() -> funds.findViewById(R.id.admin_layout).getVisibility() == View.VISIBLE);
        type(funds, R.id.amount_et, "5");
        funds.findViewById(R.id.collect_btn).performClick();
        waitUntil(() -> funds.findViewById(R.id.pay_btn).getVisibility() == View.VISIBLE);
        funds.findViewById(R.id.pay_btn).performClick();
        payWith(PWD);
        waitUntil(() -> text(funds, R.id.left_amount_tv).equals("群资金余额：5.00元"));
        assertEquals("5.00元", rowText((ListView) funds.findViewById(R.id.listview), 0, R.id.money_tv));
    }
}
