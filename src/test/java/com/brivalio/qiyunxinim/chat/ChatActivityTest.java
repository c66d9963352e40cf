package com.brivalio.qiyunxinim.chat;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.adapter.ChatAdapter;
import com.brivalio.qiyunxinim.broadcastreceiver.PushMsgReceiver;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.contacts.ApplyAddFriendInvokItem;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.SessionModel;
import com.sict.heshiuniversity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 单聊界面：打字发送的消息到达对方并出现在列表里；对方发来的消息进入打开着的聊天，聊天在后台时发通知 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private Peer peer;
    private ActivityController<ChatActivity> controller;
    private ChatActivity activity;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000041", "123456");
        peer = Peer.register("13900000042");
        peer.connect();
        boolean[] applied = {false};
        HttpRequestHandle.onBaseRequest(new ApplyAddFriendInvokItem(peer.custId, "hi"), 0, (r, s, m) -> applied[0] = true);
        waitUntil(() -> applied[0]);
        long noticeId = new JSONObject(peer.next("msg").getJSONObject("msg").getString("content_json")).getLong("noticeid");
        peer.call("Friend/Friend/acceptFriend", "noticeid=" + noticeId + "&accept=1");
        FriendEntity friend = new FriendEntity();
        friend.cust_id = peer.custId;
        friend.nick_name = "小李";
        FriendDB.updateFriend(friend);
        connectPushService();
        // Android hands the push service's broadcast to the manifest receiver; Robolectric only to registered ones
        app().registerReceiver(new PushMsgReceiver(), new IntentFilter(BroadcastAction.ACTION_PUSH_MSG_RECIVE));

        SessionModel session = new SessionModel();
        session.setSessionType(1);
        session.setSessionId(Long.parseLong(peer.custId));
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("session", session)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        stop();
    }

    private boolean listShows(String text) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        ChatAdapter adapter = (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (QyxMsgView row : adapter._msgList) {
            if (text.equals(row.msg.content)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void typedTextReachesThePeerAndShowsInTheList() throws Exception {
        assertEquals("小李", ((TextView) activity.findViewById(R.id.title_textview)).getText().toString());
        ((EditText) activity.findViewById(R.id.editText)).setText("晚上见");
        activity.findViewById(R.id.send_btn).performClick();

        JSONObject got = peer.next("msg").getJSONObject("msg");
        while (got.getInt("msg_content_type") != 1) {
            got = peer.next("msg").getJSONObject("msg");
        }
        assertEquals("晚上见", got.getString("content"));
        waitUntil(() -> listShows("晚上见"));
    }

    @Test
    public void peersMessageArrivesInTheOpenChat() throws Exception {
        peer.sendText(QYXApplication.getCustId(), "在吗");
        waitUntil(() -> listShows("在吗"));
    }

    @Test
    public void messageWhileTheChatIsInTheBackgroundIsNotified() throws Exception {
        controller.pause();
        peer.sendText(QYXApplication.getCustId(), "回来了吗");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        CharSequence text = shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
        assertTrue(text.toString().endsWith(" : 回来了吗"));
    }
}
