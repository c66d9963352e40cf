/*
 * Tests contact search, friend requests, remarks and account lookup through real screens, with
 * peers registered on the server and a push connection opened in setUp. Navigation follows the
 * chain of started intents: next asserts that the captured intent names the expected class before
 * building it, so a wrong target fails at that step. lastToast reads toast text through the app's
 * custom toast layout, and any state set by the server is waited for with waitUntil.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.brivalio.qiyunxinim.activity.remark.SetRemarkActivity;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.sict.heshiuniversity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 联系人页的搜索、从资料页加好友、给好友设备注（资料页重新加载后还在），以及查找账号时的提示 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000091", "123456");
        connectPushService();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void typingFiltersFriends() throws Exception {
        ContactsTestSupport.befriendNamed("13800000092", "王五");
        ContactsTestSupport.befriendNamed("13800000093", "李四");
        TabMenuActivity tabs = contactsTab();
        EditText search = (EditText) tabs.findViewById(R.id.search_edittext);
        ListView results = (ListView) tabs.findViewById(R.id.search_result_listview);

        // Filtering happens as the text changes, so the results are checked at once without
        // waiting.
        search.setText("王");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("王五", text(results.getAdapter().getView(0, null, results), R.id.user_name));

        // A name that matches no friend hides the result list and shows the no-data text.
        search.setText("赵");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.no_data_text).getVisibility());
    }

    @Test
    public void requestFromAProfileMakesBothFriends() throws Exception {
        Peer peer = Peer.register("13800000094");
        // The peer connects so that it can receive the request message the app sends.
        peer.connect();
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_account_et)).setText("13800000094");
        search.findViewById(R.id.search_account_btn).performClick();
        // The lookup goes to the server; this waits until the search screen has started its result
        // screen.
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        FriendsListActivity found = next(search, FriendsListActivity.class);
        ListView list = (ListView) found.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        UserDetailActivity profile = next(found, UserDetailActivity.class);
        // The add button becomes visible once the profile has loaded.
        waitUntil(() -> profile.findViewById(R.id.apply_add_friends_btn).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.apply_add_friends_btn).performClick();
        // Checks for null first because getLatestToast returns null before any toast has been
        // shown.
        waitUntil(() -> ShadowToast.getLatestToast() != null && "好友请求已发送".equals(lastToast()));
        JSONObject request = peer.next("msg").getJSONObject("msg");
        assertEquals(8, request.getInt("msg_content_type"));
        // The notice id inside content_json is what acceptFriend needs on the peer's side.
        long noticeId = new JSONObject(request.getString("content_json")).getLong("noticeid");
        assertEquals(0, peer.call("Friend/Friend/acceptFriend", "noticeid=" + noticeId + "&accept=1").getInt("status"));
        JSONArray peersFriends = peer.call("Friend/Friend/getFriendList", null).getJSONArray("data");
        // The peer's friend list now holds this account as its first entry.
        assertEquals(QYXApplication.getCustId(), peersFriends.getJSONObject(0).getString("custid"));

        QYXApplication.IS_GET_ALL_FRIENDS = true; // 应用重新启动
        TabMenuActivity tabs = contactsTab();
        ListView friends = (ListView) tabs.findViewById(R.id.user_listview);
        waitUntil(() -> friends.getAdapter().getCount() == 1);
        // No nickname was set, so the row shows the peer's account number.
        assertEquals("13800000094", text(friends.getAdapter().getView(0, null, friends), R.id.sort_name_tv));
    }

    @Test
    public void remarkShowsInTheListAndTheChatTitle() throws Exception {
        Peer peer = ContactsTestSupport.befriendNamed("13800000095", "王五");
        UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(app(), UserDetailActivity.class).putExtra("cust_id", peer.custId)).setup().get();
        waitUntil(() -> profile.findViewById(R.id.send_msg_btn).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.set_notes_layout).performClick();
        // The remark screen is started for a result, so its intent comes from the for-result
        // queue.
        Intent remarkIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        SetRemarkActivity remark = Robolectric.buildActivity(SetRemarkActivity.class, remarkIntent).setup().get();
        ((EditText) remark.findViewById(R.id.remark_name)).setText("老王");
        ((EditText) remark.findViewById(R.id.phone_edit1)).setText("13912345678");
        remark.findViewById(R.id.title_right_layout).performClick();
        waitUntil(remark::isFinishing);
        // Delivers RESULT_OK to the profile so that it applies the saved remark.
        shadowOf(profile).receiveResult(remarkIntent, Activity.RESULT_OK, null);

        TabMenuActivity tabs = contactsTab();
        ListView friends = (ListView) tabs.findViewById(R.id.user_listview);
        waitUntil(() -> friends.getAdapter().getCount() == 1);
        // The remark replaces the name in the contacts list.
        assertEquals("老王", text(friends.getAdapter().getView(0, null, friends), R.id.sort_name_tv));

        profile.findViewById(R.id.send_msg_btn).performClick();
        ChatActivity chat = next(profile, ChatActivity.class);
        // The chat opened from the profile uses the remark as its title.
        assertEquals("老王", text(chat.getWindow().getDecorView(), R.id.title_textview));

        // 资料页重新加载（先缓存、再服务器）后备注还在
        UserDetailActivity again = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(app(), UserDetailActivity.class).putExtra("cust_id", peer.custId)).setup().get();
        waitUntil(() -> again.findViewById(R.id.loading).getVisibility() == View.GONE
                && "老王".equals(text(again.getWindow().getDecorView(), R.id.user_detail_name)));
        // 没有拨号权限时，点备注的号码打开拨号盘，不直接呼出
        ((ViewGroup) again.findViewById(R.id.phone_num_layout)).getChildAt(0).findViewById(R.id.phone_num_tv).performClick();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0)).performItemClick(null, 0, 0);
        // The number typed on the remark screen becomes the tel: URI of the dial intent.
        Intent dial = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
    }

    @Test
    public void emptyOrUnknownAccountGetsAMessage() throws Exception {
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        // With the field empty the assertion follows the click directly, so the check runs before
        // any request.
        search.findViewById(R.id.search_account_btn).performClick();
        assertEquals("请输入手机号或昵称", lastToast());

        ((EditText) search.findViewById(R.id.search_account_et)).setText("13900000000");
        search.findViewById(R.id.search_account_btn).performClick();
        // A change in the toast text marks that the server's answer has arrived.
        waitUntil(() -> !"请输入手机号或昵称".equals(lastToast()));
        assertEquals("没有找到该用户", lastToast());
        // An unknown account starts no result screen.
        assertTrue(shadowOf(search).peekNextStartedActivity() == null);
    }

    private static TabMenuActivity contactsTab() {
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        tabs.findViewById(R.id.tab_contacts_layout).performClick();
        return tabs;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails with a NullPointerException if the activity started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String lastToast() {
        // Throws if no toast has been shown yet, which is why the wait in the friend-request test
        // checks for null first.
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_content);
    }
}
