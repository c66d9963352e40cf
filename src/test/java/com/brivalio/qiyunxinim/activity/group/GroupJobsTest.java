/*
 * Exercises group chat flows through the app's own activities: creating, searching and joining,
 * renaming and editing details, adding and removing members, handing over, quitting, dissolving
 * and chatting. setUp starts the server and registers the app user, groupWith creates groups
 * through GroupMangerHandler, and Peer accounts verify outcomes by calling Chat endpoints
 * themselves. Activities are chained by hand: next pops the intent an activity started, open
 * builds the following activity from it, and results go back with receiveResult because separately
 * built activities are not linked. Outcomes are checked on the app's views, in the local FriendDB
 * and GroupTalkDbManager tables, and on the server, with waitUntil covering asynchronous network
 * callbacks.
 */
package com.brivalio.qiyunxinim.activity.group;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.adapter.ChatAdapter;
import com.brivalio.qiyunxinim.broadcastreceiver.PushMsgReceiver;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.QyxMsgView;
import com.sict.heshiuniversity.R;

import com.pelvalor.android.entity.GroupMemberEntity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 群：建群后的群聊、搜群入群、加人移人、改群名/我的群名片/群介绍、退群与解散，都经应用自己的页面对替身服务器完成 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000061", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setClass overwrites the component with c but keeps the extras, so either a new Intent or
        // one captured from another activity can be passed.
        return Robolectric.buildActivity(c, intent.setClass(app(), c)).setup().get();
    }

    /** 点列表第 position 行 */
    private static void tap(ListView list, int position) {
        // The row view comes from getView, and both position and id are set to position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent next(Activity a) {
        // Robolectric removes the intent from the queue, so each call returns the next started
        // activity.
        return shadowOf(a).getNextStartedActivity();
    }

    private static JSONObject detail(Peer peer, String chatId) throws Exception {
        // Returns the whole response; callers read either its data object or its status.
        return peer.call("Chat/Chat/getChatDetail?chatid=" + chatId, null);
    }

    /** 应用的用户和 peers 的群，经 GroupMangerHandler 创建 */
    private static String groupWith(String name, Peer... peers) throws Exception {
        // Joins the peers' ids with commas, e.g. ids 5 and 6 give "5,6"; no peers give an empty
        // string.
        StringBuilder ids = new StringBuilder();
        for (Peer p : peers) {
            ids.append(ids.length() == 0 ? "" : ",").append(p.custId);
        }
        // The holder stays null until the create callback supplies the new chat id.
        String[] chatId = {null};
        new GroupMangerHandler().createGroup(name, ids.toString(), "", (status, msg, id) -> chatId[0] = id);
        waitUntil(() -> chatId[0] != null);
        return chatId[0];
    }

    /** 本地好友表里的好友（建群只用到本地好友） */
    private static void friends(Peer... peers) {
        for (Peer p : peers) {
            // Each peer is written to the local friend table with a nickname made from a fixed
            // prefix and the custId.
            FriendEntity f = new FriendEntity();
            f.cust_id = p.custId;
            f.nick_name = "友" + p.custId;
            FriendDB.updateFriend(f);
        }
    }

    @Test
    public void createsAGroupWithTwoFriends() throws Exception {
        Peer a = Peer.register("13800000062"), b = Peer.register("13800000063");
        friends(a, b);
        AddGroupMemberActivity add = open(AddGroupMemberActivity.class, new Intent());
        ListView list = (ListView) add.findViewById(R.id.pinnedListView);
        waitUntil(() -> list.getAdapter() != null);
        // The picker lists the two local friends; tapping rows 0 and 1 selects both.
        tap(list, 0);
        tap(list, 1);
        add.findViewById(R.id.title_right_layout).performClick();
        waitUntil(add::isFinishing);

        Intent chat = next(add);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The new chat's session id is read from the parcelable extra and turned into a string for
        // the endpoint calls.
        String chatId = "" + chat.<com.pelvalor.android.protocol.SessionModel>getParcelableExtra("session").getSessionId();
        // custnum 3 counts the app user and both friends.
        assertEquals(3, detail(a, chatId).getJSONObject("data").getInt("custnum"));
        // A status of 0 from checkCustExist means membership; ownerRemovesAMember expects 1 after
        // a removal.
        assertEquals(0, b.call("Chat/Chat/checkCustExist?chatid=" + chatId, null).getInt("status"));
    }

    @Test
    public void searchesAGroupAndJoinsIt() throws Exception {
        Peer owner = Peer.register("13800000064");
        String chatId = owner.call("Chat/Chat/createChat", "chatname=" + Peer.encode("摄影爱好者") + "&custids=")
                .getJSONObject("data").getString("chatid");

        SearchGroupsActivity search = open(SearchGroupsActivity.class, new Intent());
        EditText key = (EditText) search.findViewById(R.id.searchEt);
        key.setText("摄影");
        // The search is started by the keyboard search action, not by a button.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.discover_listview);
        waitUntil(() -> list.getAdapter() != null);
        tap(list, 1); // 0 is the pull-to-refresh header

        GroupDetailActivity detail = open(GroupDetailActivity.class, next(search));
        // For a group the user has not joined, the detail screen closes and starts
        // NotJoinGroupActivity.
        waitUntil(detail::isFinishing);
        NotJoinGroupActivity notJoined = open(NotJoinGroupActivity.class, next(detail));
        assertEquals("摄影爱好者", ((TextView) notJoined.findViewById(R.id.name_tv)).getText().toString());
        notJoined.findViewById(R.id.apply_join_group_btn).performClick();
        waitUntil(notJoined::isFinishing);

        assertEquals(ChatActivity.class.getName(), next(notJoined).getComponent().getClassName());
        // After joining, the count is the owner plus the app user.
        assertEquals(2, detail(owner, chatId).getJSONObject("data").getInt("custnum"));
    }

    @Test
    public void askingToJoinAClosedGroupReachesItsOwner() throws Exception {
        Peer owner = Peer.register("13800000068");
        owner.connect();
        String chatId = owner.call("Chat/Chat/createChat", "chatname=" + Peer.encode("私密群") + "&custids=")
                .getJSONObject("data").getString("chatid");
        // isopen=0 makes the group closed, so joining needs the owner's approval.
        owner.call("Chat/Chat/setChatOpen", "chatid=" + chatId + "&isopen=0");

        GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent().putExtra("to_id", chatId));
        // The detail screen raises a dialog by itself; confirming it sends the join request.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(detail::isFinishing);
        // The owner receives the request as a pushed message of content type 25 whose JSON payload
        // names the chat.
        JSONObject request = owner.next("msg").getJSONObject("msg");
        assertEquals(25, request.getInt("msg_content_type"));
        assertEquals(chatId, new JSONObject(request.getString("content_json")).getString("chatid"));
    }

    @Test
    public void ownerRenamesTheGroup() throws Exception {
        String chatId = groupWith("旧名字", Peer.register("13800000065"));
        GroupDetailActivity detail = openDetail(chatId);
        edit(detail, R.id.group_name_layout, "新名字");
        waitUntil(() -> loaded(detail) && "新名字".equals(text(detail, R.id.group_name_tv)));
        // The rename is also written to the local group table.
        assertEquals("新名字", new GroupTalkDbManager().queryGroupByGroupId(Long.parseLong(chatId)).group_name);
        // The detail activity reports 102 as its result after the rename.
        assertEquals(102, shadowOf(detail).getResultCode());
    }

    @Test
    public void ownerHandsTheGroupToAMemberByALongPress() throws Exception {
        Peer member = Peer.register("13800000057");
        String chatId = groupWith("交接", member);
        GroupDetailActivity detail = openDetail(chatId);
        GridView grid = (GridView) detail.findViewById(R.id.members_gv);
        int position = 0;
        // Walks the member grid until it finds the peer's cust_id, comparing as long values.
        while (((GroupMemberEntity) grid.getAdapter().getItem(position)).cust_id != Long.parseLong(member.custId)) {
            position++;
        }
        // The long-press listener is called directly with a null view; only the position is used
        // to pick the member.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // The chat detail's custid field must become the member's id once ownership has passed.
        waitUntil(() -> member.custId.equals(detail(member, chatId).getJSONObject("data").getString("custid")));
    }

    @Test
    public void myNicknameAndTheIntroductionShowInTheDetail() throws Exception {
        Peer member = Peer.register("13800000059");
        String chatId = groupWith("登山队", member);
        GroupDetailActivity detail = openDetail(chatId);
        edit(detail, R.id.my_name_layout, "老张");
        edit(detail, R.id.introduce_layout, "周末爬山");
        // Both values must show in the detail rows after it reloads, not only while its loading
        // view is hidden.
        waitUntil(() -> loaded(detail) && "老张".equals(text(detail, R.id.my_name_tv))
                && "周末爬山".equals(text(detail, R.id.introduce_tv)));
        JSONObject data = detail(member, chatId).getJSONObject("data");
        assertEquals("周末爬山", data.getString("introduce"));
        // The custList JSON must contain the app user's group nickname as seen by another member.
        assertTrue(data.getJSONArray("custList").toString().contains("老张"));
    }

    @Test
    public void emptyTextGetsTheAppsMessage() throws Exception {
        String chatId = groupWith("空白", Peer.register("13800000058"));
        // The editor opens with type 3 for this chat and no text entered.
        EditGroupInfoActivity edit = open(EditGroupInfoActivity.class,
                new Intent().putExtra("type", 3).putExtra("chat_id", chatId));
        edit.findViewById(R.id.title_right_layout).performClick();
        assertEquals(edit.getString(R.string.input_group_name), toast());
        // The empty save is refused with the app's message and the editor stays open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void addingAMemberShowsOnEverySide() throws Exception {
        Peer member = Peer.register("13800000057"), friend = Peer.register("13800000056");
        // The friend is in the local table, so it is the only entry the picker lists.
        friends(friend);
        String chatId = groupWith("新成员", member);
        GroupDetailActivity detail = openDetail(chatId);
        detail.findViewById(R.id.add_member_layout).performClick();
        Intent request = next(detail);
        AddGroupMemberActivity add = open(AddGroupMemberActivity.class, request);
        ListView list = (ListView) add.findViewById(R.id.pinnedListView);
        waitUntil(() -> list.getAdapter() != null);
        tap(list, 0);
        add.findViewById(R.id.title_right_layout).performClick();
        waitUntil(add::isFinishing);
        // The picker's result code and intent are handed back to the detail screen by hand to
        // trigger its reload.
        shadowOf(detail).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // The title ends with the member count, 3 after the friend joins.
        waitUntil(() -> loaded(detail) && text(detail, R.id.title_textview).endsWith("(3)"));
        assertEquals(3, member.call("Chat/Chat/getChatCusts", "chatid=" + chatId).getJSONArray("data").length());
        assertEquals(0, friend.call("Chat/Chat/checkCustExist?chatid=" + chatId, null).getInt("status"));
    }

    @Test
    public void quittingRemovesTheGroupFromMyList() throws Exception {
        Peer owner = Peer.register("13800000055");
        // The peer owns the group and adds the app user, so the app user's quit is a plain leave,
        // not a dissolve.
        String chatId = owner.call("Chat/Chat/createChat", "chatname=abc&custids=" + QYXApplication.getCustId())
                .getJSONObject("data").getString("chatid");
        confirmQuit(openDetail(chatId));

        MyGroupsActivity mine = open(MyGroupsActivity.class, new Intent());
        waitUntil(() -> mine.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
        // Only the owner remains on the server after the app user leaves.
        assertEquals(1, detail(owner, chatId).getJSONObject("data").getInt("custnum"));
    }

    @Test
    public void dissolvingRemovesTheGroupForAll() throws Exception {
        Peer member = Peer.register("13800000054");
        // groupWith makes the app user the owner, so confirming the quit dissolves the group.
        String chatId = groupWith("散伙", member);
        confirmQuit(openDetail(chatId));

        assertEquals(0, member.call("Chat/Chat/getChatList", null).getJSONArray("data").length());
        // The detail lookup for the dissolved chat answers with status 1400, and the local group
        // row is gone.
        assertEquals(1400, detail(member, chatId).getInt("status"));
        assertEquals(null, new GroupTalkDbManager().queryGroupByGroupId(Long.parseLong(chatId)));
    }

    @Test
    public void newGroupShowsInMyGroupsAndAllThreeWriteInItsChat() throws Exception {
        connectPushService();
        // Registers the push receiver so pushed group messages reach the open chat.
        app().registerReceiver(new PushMsgReceiver(), new IntentFilter(BroadcastAction.ACTION_PUSH_MSG_RECIVE));
        Peer a = Peer.register("13800000053"), b = Peer.register("13800000052");
        a.connect();
        b.connect();
        String chatId = groupWith("读书会", a, b);

        MyGroupsActivity mine = open(MyGroupsActivity.class, new Intent());
        ListView list = (ListView) mine.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tap(list, 0);
        ChatActivity chat = open(ChatActivity.class, next(mine));
        // The chat title shows the group name with its member count in parentheses.
        assertEquals("读书会(3)", text(chat, R.id.title_textview));

        ((EditText) chat.findViewById(R.id.editText)).setText("大家好");
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals("大家好", nextText(a));
        assertEquals("大家好", nextText(b));
        // The reply from a must reach b and also appear in the app's chat list.
        a.sendGroupText(chatId, "收到");
        assertEquals("收到", nextText(b));
        waitUntil(() -> shows(chat, "收到"));
    }

    private static GroupDetailActivity openDetail(String chatId) throws Exception {
        GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent().putExtra("to_id", chatId));
        // 先显示本地的群，服务器的详情到了才知道我的角色
        waitUntil(() -> loaded(detail));
        return detail;
    }

    private static boolean loaded(GroupDetailActivity detail) {
        // The detail screen counts as loaded once its loading view is GONE.
        return detail.findViewById(R.id.loading).getVisibility() == View.GONE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // The app's toast uses its own layout, so its text is read from the toast_content view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** 在详情页点一行，在 EditGroupInfoActivity 里保存 value，把结果交回详情页 */
    private static void edit(GroupDetailActivity detail, int row, String value) throws Exception {
        detail.findViewById(row).performClick();
        Intent request = next(detail);
        EditGroupInfoActivity edit = open(EditGroupInfoActivity.class, request);
        ((EditText) edit.findViewById(R.id.edit_group_info)).setText(value);
        edit.findViewById(R.id.title_right_layout).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit result is delivered by hand because the detail and edit activities were built
        // separately.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    /** 点退出（群主为解散）并确认，等详情页以 101 关闭 */
    private static void confirmQuit(GroupDetailActivity detail) throws Exception {
        detail.findViewById(R.id.quit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(detail::isFinishing);
        // Both leaving and dissolving end the detail screen with result code 101.
        assertEquals(101, shadowOf(detail).getResultCode());
    }

    /** peer 收到的下一条文本消息 */
    private static String nextText(Peer peer) throws Exception {
        JSONObject msg = peer.next("msg").getJSONObject("msg");
        // Skips pushed messages of any content type other than 1 until a text message arrives.
        while (msg.getInt("msg_content_type") != 1) {
            msg = peer.next("msg").getJSONObject("msg");
        }
        return msg.getString("content");
    }

    private static boolean shows(ChatActivity chat, String text) {
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // Searches the chat adapter's own message list, so messages in the model count even if
        // their rows are not rendered.
        for (QyxMsgView row : ((ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())._msgList) {
            if (text.equals(row.msg.content)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ownerRemovesAMember() throws Exception {
        Peer member = Peer.register("13800000066");
        String chatId = groupWith("三人行", member);
        DeleteGroupMemberActivity delete = open(DeleteGroupMemberActivity.class, new Intent().putExtra("group_id", chatId));
        ListView list = (ListView) delete.findViewById(R.id.pinnedListView);
        // The removal list shows one row for this two-person group.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tap(list, 0);
        delete.findViewById(R.id.title_right_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(delete::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        // After removal, checkCustExist answers 1 for the removed member.
        assertEquals(1, member.call("Chat/Chat/checkCustExist?chatid=" + chatId, null).getInt("status"));
    }

    @Test
    public void refusedAddLeavesThePickerUsable() throws Exception {
        Peer owner = Peer.register("13800000067"), friend = Peer.register("13800000068");
        friends(friend);
        // The peer creates the group without the app user, so the app user has no right to add
        // people to it.
        String chatId = owner.call("Chat/Chat/createChat", "chatname=abc&custids=").getJSONObject("data").getString("chatid");
        AddGroupMemberActivity add = open(AddGroupMemberActivity.class, new Intent().putExtra("group_id", chatId));
        ListView list = (ListView) add.findViewById(R.id.pinnedListView);
        waitUntil(() -> list.getAdapter() != null);
        tap(list, 0);
        add.findViewById(R.id.title_right_layout).performClick();
        View loading = add.findViewById(R.id.loading);
        // The refusal is awaited through the loading view hiding, since the picker does not
        // finish.
        waitUntil(() -> loading.getVisibility() == View.GONE);

        assertEquals("你不在该群聊中", toast());
        assertFalse(add.isFinishing());
        // After the refusal the picker stays open and its confirm button is enabled again for
        // another attempt.
        assertTrue(add.findViewById(R.id.title_right_layout).isEnabled());
    }
}
