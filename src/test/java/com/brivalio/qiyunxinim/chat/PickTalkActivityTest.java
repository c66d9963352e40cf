/*
 * Checks that forwarding works end to end: a local user and a peer become friends on a test
 * server, and the peer is also written into the local friend table. PickTalkActivity is then
 * launched with a text model under the "forwardMsg" extra. Picking the first row of the friend
 * list and tapping the title's right button must deliver that text to the peer and finish the page
 * with RESULT_OK.
 */
package com.brivalio.qiyunxinim.chat;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.brivalio.qiyunxinim.entities.chatbean.MsgTextModel;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.sict.heshiuniversity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 转发：在好友里选一位，消息经 SendMsgHandle 和推送服务到达对方，页面以 RESULT_OK 关闭 */
@RunWith(RobolectricTestRunner.class)
public class PickTalkActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so one test's server and app state
        // does not carry into the next.
        stop();
    }

    @Test
    public void forwardedMessageReachesThePickedFriend() throws Exception {
        startServer();
        register("13800000031", "123456");
        Peer peer = Peer.register("13900000032");
        peer.connect();
        requestAcceptedBy(peer);
        FriendEntity friend = new FriendEntity();
        friend.cust_id = peer.custId;
        friend.nick_name = "小李";
        // Puts the peer into the local friend table, so the picker has a friend at position 0 to
        // click.
        FriendDB.updateFriend(friend);
        connectPushService();

        MsgTextModel text = new MsgTextModel();
        text.setContent("转给你看看");
        PickTalkActivity activity = Robolectric.buildActivity(PickTalkActivity.class,
                new Intent().putExtra("forwardMsg", text)).setup().get();
        ((ListView) activity.findViewById(R.id.pick_friend_list)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.title_right_layout).performClick();

        JSONObject got = peer.next("msg").getJSONObject("msg");
        // The peer can receive other messages before the forwarded one. This loop skips them until
        // a message of content type 1 arrives, which is the type that carries the forwarded text
        // here.
        while (got.getInt("msg_content_type") != 1) {
            got = peer.next("msg").getJSONObject("msg");
        }
        assertEquals("转给你看看", got.getString("content"));
        // The page finishes some time after the send, so the result code is read only once
        // isFinishing turns true.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
