/*
 * Round-trips text messages between the app and a peer through the push service and the chat
 * server. Setup starts the server, registers the app user, registers and connects a peer, then
 * calls requestAcceptedBy(peer). The peer side reads raw JSON frames by type through next, and the
 * app side is checked through the broadcasts it sends. receivedTexts gathers the content of every
 * message delivered so far.
 */
package com.brivalio.qiyunxinim.service;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.entities.chatbean.MsgTextModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SessionModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 消息经推送服务与聊天服务器往返：在线收发、发送回执、离线消息在连上后送到 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private Peer peer;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000021", "123456");
        peer = Peer.register("13900000022");
        peer.connect();
        requestAcceptedBy(peer);
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * A single ACTION_PUSH_MSG_RECIVE broadcast can carry several messages in its "message" list,
     * and each of their contents is collected.
     */
    private static List<String> receivedTexts() {
        List<String> texts = new ArrayList<String>();
        for (Intent intent : broadcasts(BroadcastAction.ACTION_PUSH_MSG_RECIVE)) {
            ArrayList<QyxMsg> list = intent.getParcelableArrayListExtra("message");
            for (QyxMsg msg : list) {
                texts.add(msg.content);
            }
        }
        return texts;
    }

    @Test
    public void textGoesToThePeerWithASendStatusAndTheAnswerComesBack() throws Exception {
        connectPushService();
        MsgTextModel text = new MsgTextModel();
        text.setContent("你好");
        SessionModel session = new SessionModel();
        session.setSessionType(1);
        session.setSessionId(Long.parseLong(peer.custId));
        QYXApplication.getInstance().sendMessage(text, session, null);

        JSONObject got = peer.next("msg").getJSONObject("msg");
        // Frames with a msg_content_type other than 1 may reach the peer first, so they are
        // skipped until the text arrives.
        while (got.getInt("msg_content_type") != 1) {
            got = peer.next("msg").getJSONObject("msg");
        }
        assertEquals("你好", got.getString("content"));
        // The text is carried twice: once as plain content and once inside the content_json
        // object.
        assertEquals("你好", new JSONObject(got.getString("content_json")).getString("content"));
        waitUntil(() -> !broadcasts(BroadcastAction.ACTION_MSG_SEND_STAUTS).isEmpty());
        // The first send-status broadcast must report status_code 200. A missing extra would read
        // as 0.
        assertEquals(200, broadcasts(BroadcastAction.ACTION_MSG_SEND_STAUTS).get(0).getIntExtra("status_code", 0));

        peer.sendText(QYXApplication.getCustId(), "在");
        waitUntil(() -> receivedTexts().contains("在"));
    }

    @Test
    public void messageToAnOfflineUserArrivesWhenItConnects() throws Exception {
        peer.sendText(QYXApplication.getCustId(), "离线时发的");
        // Waiting for "sent" makes sure the server has accepted the message before the app
        // connects, so it has to arrive as an offline message.
        peer.next("sent");
        connectPushService();
        waitUntil(() -> receivedTexts().contains("离线时发的"));
    }
}
