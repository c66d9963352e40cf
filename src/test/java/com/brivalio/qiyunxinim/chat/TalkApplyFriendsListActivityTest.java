/*
 * Checks the join-request flow for a group owner. The owner creates a group and opens its chat,
 * then a peer applies to join. The request reaches the open chat through PushMsgReceiver and makes
 * the new-member button visible. Clicking that button gives the intent for
 * TalkApplyFriendsListActivity, whose list is read, accepted and watched until it empties.
 * Membership is then checked on the server from the peer's side, and a fresh list built from only
 * the group_id extra must be empty too.
 */
package com.brivalio.qiyunxinim.chat;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.activity.group.GroupMangerHandler;
import com.brivalio.qiyunxinim.broadcastreceiver.PushMsgReceiver;
import com.brivalio.qiyunxinim.entities.RequestAcceptGroupEntity;
import com.pelvalor.android.protocol.SessionModel;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 入群申请到达开着群聊的群主，群主从新成员按钮进入申请列表同意：申请人进群，这条申请不再列出 */
@RunWith(RobolectricTestRunner.class)
public class TalkApplyFriendsListActivityTest {

    @After
    public void tearDown() {
        stop();
    }

    private static ListAdapter requests(Intent intent) {
        // Forces the component onto whatever intent it is given, so a bare intent with only extras
        // can also open the page. Returns the adapter behind the request list.
        TalkApplyFriendsListActivity activity = Robolectric.buildActivity(TalkApplyFriendsListActivity.class,
                intent.setClass(app(), TalkApplyFriendsListActivity.class)).setup().get();
        return ((ListView) activity.findViewById(R.id.apply_list)).getAdapter();
    }

    @Test
    public void acceptedRequestJoinsTheApplicantAndLeavesTheList() throws Exception {
        startServer();
        register("13800000041", "123456");
        connectPushService();
        Peer peer = Peer.register("13900000042");
        // A one-element array lets the create callback's lambda store the new group id, and the
        // wait polls until it is set.
        String[] chatId = {null};
        new GroupMangerHandler().createGroup("读书会", "", "", (status, msg, id) -> chatId[0] = id);
        waitUntil(() -> chatId[0] != null);
        // 群主开着群聊；申请作为群聊里内容类型 25 的消息到达，聊天页出现新成员按钮
        app().registerReceiver(new PushMsgReceiver(), new IntentFilter(BroadcastAction.ACTION_PUSH_MSG_RECIVE));
        SessionModel session = new SessionModel();
        session.setSessionType(2);
        session.setSessionId(Long.parseLong(chatId[0]));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("session", session)).setup().get();
        peer.call("Chat/Chat/applyJoin", "chatid=" + chatId[0]);
        View button = chat.findViewById(R.id.has_new_friend);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();

        // Replays the intent that the button click started into a real activity.
        ListAdapter list = requests(shadowOf(chat).getNextStartedActivity());
        assertEquals(1, list.getCount());
        assertEquals("13900000042申请加入群聊读书会", ((RequestAcceptGroupEntity) list.getItem(0)).content);
        list.getView(0, null, null).findViewById(R.id.apply_accept_btn).performClick();
        waitUntil(() -> list.getCount() == 0);
        assertEquals("已同意", latestToast());

        // The peer asks the server, and a status of 0 is taken to mean the applicant is now in the
        // group.
        assertEquals(0, peer.call("Chat/Chat/checkCustExist", "chatid=" + chatId[0]).getInt("status"));
        // A new page opened with only group_id lists nothing, so the acceptance was saved rather
        // than just removed from the first adapter.
        assertEquals(0, requests(new Intent().putExtra("group_id", Long.parseLong(chatId[0]))).getCount());
    }
}
