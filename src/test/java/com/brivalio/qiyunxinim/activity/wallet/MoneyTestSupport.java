/*
 * Holds the helpers the wallet tests share. They read SMS codes and book balances by reflection
 * into the server object, drive the app's handles through their callbacks, and find dialogs,
 * toasts, list rows, chats and the more panel through Robolectric's shadows. The handle-based
 * helpers follow one pattern: a one-element array starts at a sentinel, the callback overwrites
 * it, and waitUntil polls until it changes, so each call returns only after the asynchronous
 * request has answered. Several helpers read the latest dialog or the next started activity, so
 * they must be called right after the action that produced it.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.group.GroupMangerHandler;
import com.brivalio.qiyunxinim.activity.login.LoginAndRegisterHandle;
import com.brivalio.qiyunxinim.activity.personl.UpdatePersonInfoCommonHandle;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.panel.more.MoreEntity;
import com.brivalio.qiyunxinim.views.PasswordView;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.SessionModel;
import com.sict.heshiuniversity.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Map;

import standin.StandInServer;

/** 钱包测试共用：短信验证码、测试给的余额、支付密码框、对话框与提示、聊天“更多”面板 */
final class MoneyTestSupport {
    /**
     * PWD is the password payPwd sets and payWith types when a payment should succeed.
     */
    static final String PWD = "246810";

    /** 短信验证码：替身服务器发给这个手机号的 */
    @SuppressWarnings("unchecked")
    static String sms(String mobile) throws Exception {
        // captchas is a private map keyed by mobile number; get returns null for a number that was
        // sent no code.
        Field f = StandInServer.class.getDeclaredField("captchas");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(server)).get(mobile);
    }

    static String code() throws Exception {
        String[] code = {null};
        // The callback's third value is the captcha itself, and the helper returns once it is
        // non-null.
        new LoginAndRegisterHandle().getRegisterCaptcha(QYXApplication.getUserMobilePhone(), 99796, (s, m, v) -> code[0] = v);
        waitUntil(() -> code[0] != null);
        return code[0];
    }

    /** 当前用户经 handle 设支付密码 */
    static void payPwd() throws Exception {
        // -2 means no answer yet; status 0 is the only accepted result.
        int[] st = {-2};
        UpdatePersonInfoCommonHandle.resetPayPwd(PWD, code(), (s, m) -> st[0] = s);
        waitUntil(() -> st[0] != -2);
        assertEquals(0, st[0]);
    }

    /** 测试给用户的余额：记进替身服务器的钱包账本（只有测试走这条路，应用里的进账都要付款方付款） */
    static void give(String custId, String yuan) throws Exception {
        Field auth = StandInServer.class.getDeclaredField("auth");
        auth.setAccessible(true);
        // The handler registered for Purse/Purse/purse holds the ledger in a field of type
        // MoneyApi, which the loop below finds by its type.
        Object api = ((Map<?, ?>) auth.get(server)).get("Purse/Purse/purse");
        Class<?> money = Class.forName("standin.MoneyApi");
        // book takes the account id, the amount in hundredths, a reference, a subject and a memo.
        Method book = money.getDeclaredMethod("book", long.class, long.class, String.class, String.class, String.class);
        book.setAccessible(true);
        for (Field f : api.getClass().getDeclaredFields()) {
            if (f.getType() == money) {
                f.setAccessible(true);
                // Booking holds the server object's monitor, so it does not interleave with code
                // synchronized on that same object.
                synchronized (server) {
                    // movePointRight(2) turns "8.88" into 888 and "10" into 1000; longValueExact
                    // throws for finer amounts such as "1.005". "t" plus nanoTime gives each
                    // booking its own reference.
                    book.invoke(f.get(api), Long.parseLong(custId), new BigDecimal(yuan).movePointRight(2).longValueExact(),
                            "t" + System.nanoTime(), "充值", "测试入账");
                }
                // Only the first MoneyApi field is booked; if there is none, the call fails with
                // an AssertionError.
                return;
            }
        }
        throw new AssertionError("no ledger");
    }

    /** 外面的支付方是否付款（默认不付） */
    static void providerPays(boolean pays) throws Exception {
        // providerPays is static, so setBoolean is given null for the instance.
        Field f = Class.forName("standin.MoneyApi").getDeclaredField("providerPays");
        f.setAccessible(true);
        f.setBoolean(null, pays);
    }

    static String me() {
        return QYXApplication.getCustId();
    }

    /** 余额/是否设了支付密码 */
    static String balance() throws Exception {
        String[] b = {null};
        // The result joins the balance and the has-password flag with "/", for example "4.00/1".
        WalletHandle.getBalance((balance, status, has) -> b[0] = balance + "/" + has);
        waitUntil(() -> b[0] != null);
        return b[0];
    }

    static void loginAs(String mobile) throws Exception {
        int[] st = {-2};
        // Logs in with "123456", the password the wallet tests register ME with; the login status
        // must be 0.
        new LoginAndRegisterHandle().loginApp(mobile, "123456", (s, m, u) -> st[0] = s);
        waitUntil(() -> st[0] != -2);
        assertEquals(0, st[0]);
    }

    private static boolean showing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** 付款时弹出的支付密码框里输入密码 */
    static void payWith(String pwd) throws Exception {
        // Waits until the latest dialog is showing and the first child of its content root is a
        // PasswordView, which tells the password box apart from other dialogs.
        waitUntil(() -> showing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof PasswordView);
        // Child 2 of the PasswordView is its input field; nothing else is clicked, so callers then
        // wait for the screen's outcome.
        PasswordView view = (PasswordView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) view.getChildAt(2)).setText(pwd);
    }

    /** 应用的提示框里的话 */
    static String dialogText() throws Exception {
        // The app's message dialog is recognized by its dialog_message_tv.
        waitUntil(() -> showing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv)).getText().toString();
    }

    static void confirmDialog() throws Exception {
        dialogText();
        // dialogText has already waited for the message dialog, so the positive button clicked
        // here is that dialog's.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
    }

    static String toast() {
        // Returns null until some toast has shown; otherwise the text from the app's custom toast
        // layout.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static BaseAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Lists with headers wrap their adapter in a HeaderViewListAdapter; unwrapping keeps row
        // indices free of header offsets.
        return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    static String rowText(ListView list, int row, int id) {
        // Each call builds a new row view with no recycled view, so it reflects the adapter's
        // current data.
        return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** 上一屏打开的下一屏 */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a later call sees the next
        // one; if nothing was started, intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 双方在服务器上和本地都是好友，推送服务已连上 */
    static void befriend(Peer friend) throws Exception {
        // The friend goes online before the request so it can accept it; the local FriendDB entry
        // supplies the nickname, and push connects last.
        friend.connect();
        requestAcceptedBy(friend);
        FriendEntity f = new FriendEntity();
        f.cust_id = friend.custId;
        f.nick_name = "小李";
        FriendDB.updateFriend(f);
        connectPushService();
    }

    /** 经 GroupMangerHandler 建群，返回群号 */
    static String group(String name, String custIds) throws Exception {
        String[] group = {null};
        // The callback's third value is the new group's id, and the wait ends once it is set.
        new GroupMangerHandler().createGroup(name, custIds, "", (s, m, id) -> group[0] = id);
        waitUntil(() -> group[0] != null);
        return group[0];
    }

    static Intent chatIntent(String id, int type) {
        SessionModel session = new SessionModel();
        session.setSessionType(type);
        // The id must be numeric, since Long.parseLong throws otherwise.
        session.setSessionId(Long.parseLong(id));
        return new Intent().putExtra("session", session);
    }

    static ChatActivity chat(String id, int type) {
        return Robolectric.buildActivity(ChatActivity.class, chatIntent(id, type)).setup().get();
    }

    /** 聊天“更多”面板里点一项；返回它打开的界面的 intent */
    static Intent tapMore(ChatActivity chat, int titleRes) {
        ViewPager pager = (ViewPager) chat.findViewById(R.id.more_list);
        // Every page and every cell is searched by title resource, and the first match is clicked.
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            GridView grid = (GridView) pager.getAdapter().instantiateItem(pager, p);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((MoreEntity) grid.getAdapter().getItem(i)).titleRes == titleRes) {
                    grid.performItemClick(null, i, i);
                    // Returns the intent of the screen the cell started, which is null if it
                    // started none.
                    return shadowOf(chat).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no such entry");
    }

    /** 这位用户收到的下一条给定类型的消息的 content_json */
    static JSONObject nextMsg(Peer peer, int contentType) throws Exception {
        JSONObject got = peer.next("msg").getJSONObject("msg");
        // Messages of other types are read and dropped, so later calls no longer see them.
        while (got.getInt("msg_content_type") != contentType) {
            got = peer.next("msg").getJSONObject("msg");
        }
        // Returns only the parsed content_json, without the envelope's other fields.
        return new JSONObject(got.getString("content_json"));
    }
}
