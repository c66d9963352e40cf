/*
 * Tests how incoming video calls from a friend are handled over a live connection. setUp logs the
 * app's user in and connects both sides as friends. It then fakes the running task list so the
 * receiver sees an ordinary screen on top, has the peer send a call, and waits for the app to
 * start the incoming-call screen. Each test then refuses the call, answers it, or fakes a call
 * already in progress and sends a second call. The checks cover the reply the peer receives, the
 * result stored locally and the screen that is started.
 */
package com.brivalio.qiyunxinim.activity.videochat;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.brivalio.qiyunxinim.activity.contacts.ContactsTestSupport;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.sict.heshiuniversity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** 好友发来视频通话请求：应用弹出来电界面；拒绝后双方都记为已拒绝，接听打开通话界面；通话中再来的呼叫回以忙线 */
@RunWith(RobolectricTestRunner.class)
public class VideoChatResponseActivityTest {

    /**
     * All three fields are set in setUp: incoming is the intent the app started for the first
     * call, and firstCall is that call's msg_no.
     */
    private Peer peer;
    private Intent incoming;
    private String firstCall;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000095", "123456");
        peer = Peer.register("13900000096");
        peer.connect();
        connectPushService();
        ContactsTestSupport.befriend(peer);
        // Android always has a task on top; the receiver asks for it
        onTop(TabMenuActivity.class);
        firstCall = call();
        // A one-element array lets the polling lambda store the intent it found, because a lambda
        // can only write through an effectively final reference.
        Intent[] started = {null};
        waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        incoming = started[0];
        assertEquals(VideoChatResponseActivity.class.getName(), incoming.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Replaces the activity manager's task list with a single task whose top activity is the given
     * screen; the receiver reads it to tell an idle app from one already on the call screen.
     */
    private static void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app(), screen);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
    }

    /** peer 呼叫应用的用户，房间号 room42；返回这次呼叫的 msg_no */
    private String call() throws Exception {
        // Content type 34 is the one this test uses for a call; the room name goes both as the
        // plain argument and inside the JSON body.
        return peer.sendContent(QYXApplication.getCustId(), 34, "room42", new JSONObject().put("content", "room42"));
    }

    /** 本地存的那条来电，还没存时 null */
    private QyxMsg stored(String msgNo) {
        long me = Long.parseLong(QYXApplication.getCustId()), other = Long.parseLong(peer.custId);
        // Looks only at the latest 20 messages between the two users, so a call further back than
        // that reads as not stored.
        for (QyxMsgView row : new TalkMsgManager().queryMsg(20, 0, me, other, 0).getList()) {
            if (msgNo.equals(row.msg.msg_no)) {
                return row.msg;
            }
        }
        return null;
    }

    @Test
    public void refusingMarksTheCallRefusedOnBothSides() throws Exception {
        VideoChatResponseActivity screen = Robolectric.buildActivity(VideoChatResponseActivity.class, incoming).setup().get();
        // 铃声打开了
        assertEquals(1, soundsOpened.get());
        screen.findViewById(R.id.refuse_iv).performClick();

        // Other messages can reach the peer first, so the loop skips ahead to type 35, the
        // refusal.
        JSONObject got = peer.next("msg").getJSONObject("msg");
        while (got.getInt("msg_content_type") != 35) {
            got = peer.next("msg").getJSONObject("msg");
        }
        // the caller finds its call by the number in the refusal
        assertTrue(got.getString("content_json").contains("\"" + firstCall + "\""));
        // The locally stored call is updated with video_chat_result 3 for a refused call.
        assertEquals(3, new JSONObject(stored(firstCall).content_json).getInt("video_chat_result"));
    }

    @Test
    public void secondCallDuringACallIsAnsweredBusy() throws Exception {
        // With the call screen faked on top, the app counts as busy, so the new call must not open
        // another incoming screen.
        onTop(CallActivity.class);
        String second = call();
        // The second call counts as handled once it is stored and carries a video_chat_result.
        waitUntil(() -> stored(second) != null && new JSONObject(stored(second).content_json).has("video_chat_result"));

        // The busy reply is type 36, and its content is the msg_no of the call it answers.
        JSONObject got = peer.next("msg").getJSONObject("msg");
        while (got.getInt("msg_content_type") != 36) {
            got = peer.next("msg").getJSONObject("msg");
        }
        assertEquals(second, got.getString("content"));
        // 没有第二个来电界面
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void answeringOpensTheCallScreen() throws Exception {
        VideoChatResponseActivity screen = Robolectric.buildActivity(VideoChatResponseActivity.class, incoming).setup().get();
        screen.findViewById(R.id.answer_iv).performClick();

        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The room name from the call message is passed under the AppRTC room-id extra.
        assertEquals("room42", call.getStringExtra("org.appspot.apprtc.ROOMID"));
        // Building the call screen from that intent checks that it starts without throwing.
        Robolectric.buildActivity(CallActivity.class, call).setup();
    }
}
