/*
 * Covers SettingActivity. The two notification switches are checked by having a befriended peer
 * send a message through the push service, then looking for a notification or a lock-screen
 * activity. The password change is checked by logging in with both passwords. Logout is checked by
 * starting MainActivity afterwards. Each test registers a fresh account and opens the settings
 * screen first; the message helper does its own peer setup because only two tests need it.
 */
package com.brivalio.qiyunxinim.activity.personl;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.LockScreenMsgActivity;
import com.brivalio.qiyunxinim.activity.MainActivity;
import com.brivalio.qiyunxinim.activity.contacts.ContactsTestSupport;
import com.brivalio.qiyunxinim.activity.login.LoginActivity;
import com.brivalio.qiyunxinim.activity.login.LoginAndRegisterHandle;
import com.pelvalor.android.protocol.QyxMsg;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** 设置：消息通知开关与锁屏显示决定好友消息到来时的提醒；修改登录密码；退出登录后再启动仍在登录页 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity setting;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000072", "123456");
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        stop();
    }

    /** 一位好友经推送服务发来一条消息，等应用处理完 */
    private void friendSays(String text) throws Exception {
        // The peer connects, the app joins the push service, and the two become friends before the
        // send, so the message arrives from a friend.
        Peer peer = Peer.register("13900000073");
        peer.connect();
        connectPushService();
        ContactsTestSupport.befriend(peer);
        peer.sendText(QYXApplication.getCustId(), text);
        // A MSG_ACTION broadcast marks that the app has handled the message, so the checks that
        // follow see its final effect.
        waitUntil(() -> !broadcasts(BroadcastAction.MSG_ACTION).isEmpty());
    }

    private int login(String pwd) throws Exception {
        // The value -2 means no reply yet. The login callback stores the status: 0 is expected for
        // the right password and 1 for the old one.
        int[] status = {-2};
        new LoginAndRegisterHandle().loginApp("13800000072", pwd, (s, msg, user) -> status[0] = s);
        waitUntil(() -> status[0] != -2);
        return status[0];
    }

    @Test
    public void noticesTurnedOffPostNoNotification() throws Exception {
        // One click must turn message notices off, stored as 0 in config.
        setting.findViewById(R.id.msg_notice_layout).performClick();
        assertEquals(0, QYXApplication.config.getMsgNotice());
        friendSays("在吗");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void lockScreenSettingShowsTheMessageOverTheLockScreen() throws Exception {
        // After two clicks the lock-screen setting must read 1.
        setting.findViewById(R.id.msg_lock_screen_layout).performClick();
        setting.findViewById(R.id.msg_lock_screen_layout).performClick();
        assertEquals(1, QYXApplication.config.getMsgLockScreen());
        // Turning the screen off makes the incoming message arrive while the device is locked. The
        // app should then start LockScreenMsgActivity from the application context, with the
        // message as a parcelable "message" extra.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        friendSays("睡了吗");
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(LockScreenMsgActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("睡了吗", ((QyxMsg) shown.getParcelableExtra("message")).content);
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        setting.findViewById(R.id.change_pwd_layout).performClick();
        // The password screen is built from the intent the settings screen started, so it gets the
        // same extras.
        UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        ((EditText) pwd.findViewById(R.id.old_pwd_edit)).setText("123456");
        ((EditText) pwd.findViewById(R.id.new_pwd_edit)).setText("654321");
        ((EditText) pwd.findViewById(R.id.confirm_pwd_edit)).setText("654321");
        pwd.findViewById(R.id.title_right_layout).performClick();
        // Finishing the password screen marks that the change request has completed, so the logins
        // below run after it.
        waitUntil(pwd::isFinishing);

        // Both logins go through the app's own login handler: the new password must succeed with
        // 0, and the old one must now fail with 1.
        assertEquals(0, login("654321"));
        assertEquals(1, login("123456"));
    }

    @Test
    public void logoutReturnsToLoginAndTheNextStartStaysThere() throws Exception {
        setting.findViewById(R.id.logout_btn).performClick();
        // Logout asks for confirmation first, and the dialog's positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // The logout flag is kept in application config, which is what a later start consults.
        assertTrue(QYXApplication.getIsLogoutConfig());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper for 300 ms lets delayed work posted by MainActivity run. The next
        // started activity is then expected to be the login screen, because the logout flag is
        // still set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
