package com.brivalio.qiyunxinim.activity.group;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.FriendEntity;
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

/** 群：选好友建群、搜群入群、改群名、移除成员，都经应用自己的页面对替身服务器完成 */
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
        return Robolectric.buildActivity(c, intent.setClass(app(), c)).setup().get();
    }

    /** 点列表第 position 行 */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static JSONObject detail(Peer peer, String chatId) throws Exception {
        return peer.call("Chat/Chat/getChatDetail?chatid=" + chatId, null);
    }

    /** 应用的用户和 peer 的群，经 GroupMangerHandler 创建 */
    private static String groupWith(Peer peer, String name) throws Exception {
        String[] chatId = {null};
        new GroupMangerHandler().createGroup(name, peer.custId, "", (status, msg, id) -> chatId[0] = id);
        waitUntil(() -> chatId[0] != null);
        return chatId[0];
    }

    /** 本地好友表里的好友（建群只用到本地好友） */
    private static void friends(Peer... peers) {
        for (Peer p : peers) {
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
        tap(list, 0);
        tap(list, 1);
        add.findViewById(R.id.title_right_layout).performClick();
        waitUntil(add::isFinishing);

        Intent chat = next(add);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String chatId = "" + chat.<com.pelvalor.android.protocol.SessionModel>getParcelableExtra("session").getSessionId();
        assertEquals(3, detail(a, chatId).getJSONObject("data").getInt("custnum"));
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
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.discover_listview);
        waitUntil(() -> list.getAdapter() != null);
        tap(list, 1); // 0 is the pull-to-refresh header

        GroupDetailActivity detail = open(GroupDetailActivity.class, next(search));
        waitUntil(detail::isFinishing);
        NotJoinGroupActivity notJoined = open(NotJoinGroupActivity.class, next(detail));
        assertEquals("摄影爱好者", ((TextView) notJoined.findViewById(R.id.name_tv)).getText().toString());
        notJoined.findViewById(R.id.apply_join_group_btn).performClick();
        waitUntil(notJoined::isFinishing);

        assertEquals(ChatActivity.class.getName(), next(notJoined).getComponent().getClassName());
        assertEquals(2, detail(owner, chatId).getJSONObject("data").getInt("custnum"));
    }

    @Test
    public void ownerRenamesTheGroup() throws Exception {
        String chatId = groupWith(Peer.register("13800000065"), "旧名字");
        GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent().putExtra("to_id", chatId));
        TextView name = (TextView) detail.findViewById(R.id.group_name_tv);
        // 先显示本地的群，服务器的详情到了才知道我是群主
        waitUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE && "旧名字".equals(name.getText().toString()));
        detail.findViewById(R.id.group_name_layout).performClick();

        Intent editIntent = next(detail);
        EditGroupInfoActivity edit = open(EditGroupInfoActivity.class, editIntent);
        ((EditText) edit.findViewById(R.id.edit_group_info)).setText("新名字");
        edit.findViewById(R.id.title_right_layout).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitUntil(() -> "新名字".equals(name.getText().toString()));
        assertEquals("新名字", new GroupTalkDbManager().queryGroupByGroupId(Long.parseLong(chatId)).group_name);
        assertEquals(102, shadowOf(detail).getResultCode());
    }

    @Test
    public void ownerRemovesAMember() throws Exception {
        Peer member = Peer.register("13800000066");
        String chatId = groupWith(member, "三人行");
        DeleteGroupMemberActivity delete = open(DeleteGroupMemberActivity.class, new Intent().putExtra("group_id", chatId));
        ListView list = (ListView) delete.findViewById(R.id.pinnedListView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tap(list, 0);
        delete.findViewById(R.id.title_right_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(delete::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertEquals(1, member.call("Chat/Chat/checkCustExist?chatid=" + chatId, null).getInt("status"));
    }

    @Test
    public void refusedAddLeavesThePickerUsable() throws Exception {
        Peer owner = Peer.register("13800000067"), friend = Peer.register("13800000068");
        friends(friend);
        String chatId = owner.call("Chat/Chat/createChat", "chatname=abc&custids=").getJSONObject("data").getString("chatid");
        AddGroupMemberActivity add = open(AddGroupMemberActivity.class, new Intent().putExtra("group_id", chatId));
        ListView list = (ListView) add.findViewById(R.id.pinnedListView);
        waitUntil(() -> list.getAdapter() != null);
        tap(list, 0);
        add.findViewById(R.id.title_right_layout).performClick();
        View loading = add.findViewById(R.id.loading);
        waitUntil(() -> loading.getVisibility() == View.GONE);

        assertEquals("你不在该群聊中",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());
        assertFalse(add.isFinishing());
        assertTrue(add.findViewById(R.id.title_right_layout).isEnabled());
    }
}
