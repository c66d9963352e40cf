/*
 * Robolectric tests of LockScreenMsgActivity. Two drive the activity directly with hand-built
 * QyxMsg objects, checking the list order after a broadcast and the current-page marker after the
 * window closes. The third runs the full path with the screen switched off: a peer's socket
 * message goes through the push service and ends in started activities. There, the second start is
 * handed to the already open window with newIntent, matching the single-instance launch mode the
 * test checks for.
 */
package com.brivalio.qiyunxinim.activity;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.widget.ListView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.ShareData;
import com.pelvalor.android.protocol.QyxMsg;
import com.sict.heshiuniversity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** 锁屏消息页：打开时的消息之后，广播来的新消息继续加进列表，新的在上；屏幕关着时两条消息进同一个窗口 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenMsgActivityTest {

    /**
     * Builds a text message (content type 1) with msg_time in seconds, as the division by 1000
     * gives.
     */
    private static QyxMsg msg(String content) {
        QyxMsg msg = new QyxMsg();
        msg.msg_content_type = 1;
        msg.from_cust_name = "小王";
        msg.content = content;
        msg.msg_time = System.currentTimeMillis() / 1000;
        return msg;
    }

    @Test
    public void laterMessagesAreAddedOnTop() {
        LockScreenMsgActivity activity = Robolectric.buildActivity(LockScreenMsgActivity.class,
                new Intent().putExtra("message", msg("第一条"))).setup().get();
        // The action is the app package name plus a fixed suffix, the broadcast the open page
        // receives. Idling the looper delivers it before the list is read.
        activity.sendBroadcast(new Intent(QYXApplication.getInstance().getAppPackageName()
                + ".new.msg.show.activity_ACTION").putExtra("message", msg("第二条")));
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) activity.findViewById(R.id.new_msg_listview);
        // Two rows with the broadcast message at index 0 show that new messages are inserted at
        // the top, not appended.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("第二条", ((QyxMsg) list.getAdapter().getItem(0)).content);
        assertEquals("第一条", ((QyxMsg) list.getAdapter().getItem(1)).content);
    }

    /** 关掉后先回到下面的会话列表（它标记自己为当前页），这页随后销毁时不抹掉那个标记 */
    @Test
    public void closingItLeavesThePageBelowCurrent() {
        ActivityController<LockScreenMsgActivity> window = Robolectric.buildActivity(LockScreenMsgActivity.class,
                new Intent().putExtra("message", msg("第一条"))).setup();
        window.get().findViewById(R.id.colse_iv).performClick();
        // The lifecycle is split so that the page below can set the current page between pause and
        // stop/destroy, the order in which Android runs them when this window closes over it.
        window.pause();
        ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_TALK); // 会话列表的 onResume
        window.stop().destroy();
        assertEquals(QYXApplication.PAGE.PAGE_TALK, ShareData.getInstance().getCurPage());
    }

    @Test
    public void twoMessagesWithTheScreenOffShowInOneWindow() throws Exception {
        startServer();
        try {
            register("13800000081", "123456");
            Peer peer = Peer.register("13800000082");
            peer.connect();
            // The friend request is accepted before the push service connects, so the acceptance
            // notice arrives as an offline message right after login.
            requestAcceptedBy(peer);
            connectPushService();
            // 对方通过好友请求的通知是离线消息，连上后才到：等它算进未读（屏幕还亮着），它引起的启动不算
            waitUntil(() -> !broadcasts(BroadcastAction.MSG_ACTION).isEmpty());
            // Discards the activity starts caused by that notice, so that the next started
            // activity is the one the first text causes.
            shadowOf(app()).clearNextStartedActivities();
            // A non-interactive PowerManager is how Robolectric reports the screen as off.
            shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

            peer.sendText(QYXApplication.getCustId(), "第一条");
            Intent[] first = {null};
            waitUntil(() -> (first[0] = shadowOf(app()).getNextStartedActivity()) != null);
            ActivityController<LockScreenMsgActivity> window = Robolectric.buildActivity(LockScreenMsgActivity.class, first[0]).setup();
            peer.sendText(QYXApplication.getCustId(), "第二条");
            Intent[] second = {null};
            waitUntil(() -> (second[0] = shadowOf(app()).getNextStartedActivity()) != null);
            // 只留一个实例的启动方式：第二次启动交给已开着的那页
            assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE, app().getPackageManager()
                    .getActivityInfo(second[0].getComponent(), 0).launchMode);
            // newIntent delivers the second intent to the existing window, as Android does for a
            // single-instance activity that is already running.
            window.newIntent(second[0]);
            ShadowLooper.idleMainLooper(); // 第二条的广播交给已开着的窗口

            ListView list = (ListView) window.get().findViewById(R.id.new_msg_listview);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("第二条", ((QyxMsg) list.getAdapter().getItem(0)).content);
            window.get().findViewById(R.id.colse_iv).performClick();
            // Clicking close must finish the window.
            assertTrue(window.get().isFinishing());
        } finally {
            // Stops the service and the server even when an assertion above fails.
            stop();
        }
    }
}
