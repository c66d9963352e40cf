/*
 * Tests the one-to-one chat settings page, opened with the to_id and name extras for a befriended
 * peer. Setup registers both users, connects the peer and the push service, and befriends the two
 * before building the page. peerSays makes the peer send a text and blocks until one more
 * MSG_ACTION broadcast appears, so each check runs after the message was handled locally. One test
 * clears the history through the confirm dialog; the other taps the mute toggle and expects no
 * notification.
 */
package com.brivalio.qiyunxinim.chat;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.contacts.ContactsTestSupport;
import com.pelvalor.android.database.TalkMsgManager;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 单聊设置：清空与好友的聊天记录；设为免打扰后，好友的消息不再发通知 */
@RunWith(RobolectricTestRunner.class)
public class TalkPersonalDetailActivityTest {

    private Peer peer;
    private TalkPersonalDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000093", "123456");
        peer = Peer.register("13900000094");
        peer.connect();
        connectPushService();
        ContactsTestSupport.befriend(peer);
        // 与 ChatActivity 右上角打开设置时给的一样
        activity = Robolectric.buildActivity(TalkPersonalDetailActivity.class,
                new Intent().putExtra("to_id", peer.custId).putExtra("name", "小李")).setup().get();
    }

    @After
    public void tearDown() {
        stop();
    }

    private void peerSays(String text) throws Exception {
        // Counts the existing broadcasts first, so the wait ends only on a new broadcast and not
        // on one from an earlier message.
        int before = broadcasts(BroadcastAction.MSG_ACTION).size();
        peer.sendText(QYXApplication.getCustId(), text);
        waitUntil(() -> broadcasts(BroadcastAction.MSG_ACTION).size() > before);
    }

    private Object lastMessage() {
        // Reads the most recent stored message between the current user and the peer, passing the
        // peer id as both of the last two arguments. Null means no history is left.
        long me = Long.parseLong(QYXApplication.getCustId()), other = Long.parseLong(peer.custId);
        return new TalkMsgManager().queryChatLast(me, other, other);
    }

    @Test
    public void clearingTheHistoryDeletesTheMessages() throws Exception {
        peerSays("在吗");
        assertTrue(lastMessage() != null);
        activity.findViewById(R.id.clear_messages).performClick();
        // Clearing asks for confirmation first, and the positive button of the latest dialog
        // carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertNull(lastMessage());
        assertEquals(activity.getString(R.string.delete_completed), latestToast());
        // Exactly one clear broadcast is sent.
        assertEquals(1, broadcasts(BroadcastAction.CLEAR_TALK_MSG_ACTION).size());
    }

    @Test
    public void aMutedFriendsMessagePostsNoNotification() throws Exception {
        // One click on the toggle from its starting state mutes the friend; no dialog is involved.
        activity.findViewById(R.id.remind_msg_iv).performClick();
        peerSays("打扰一下");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The Robolectric shadow records every notification that was posted, so an empty list
        // means the peer's message posted none.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
