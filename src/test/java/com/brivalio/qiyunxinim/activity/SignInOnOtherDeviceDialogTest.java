/*
 * Tests that a second login to the same account sends the app to SignInOnOtherDeviceDialog, either
 * while its push service is connected or the next time it starts. Both tests also check that the
 * dialog's button opens LoginActivity. The cases differ in the text shown (sign_in_other_device
 * versus sign_in_token_expired) and in how the app hears of it: through the live connection in one
 * case, and through an ACTION_AUTH_EXPIRES broadcast after MainActivity starts in the other.
 */
package com.brivalio.qiyunxinim.activity;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.activity.login.LoginActivity;
import com.brivalio.qiyunxinim.broadcastreceiver.PushMsgReceiver;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** 同一账号在别处登录（应用开着时，或应用停着、再打开时）：应用弹出下线提示，确认后回到登录页 */
@RunWith(RobolectricTestRunner.class)
public class SignInOnOtherDeviceDialogTest {

    @After
    public void tearDown() {
        // Runs after each test, so each test must start the server itself.
        stop();
    }

    @Test
    public void signingInElsewhereShowsTheDialog() throws Exception {
        startServer();
        register("13800000097", "123456");
        connectPushService();

        // A Peer that has not registered is enough here, because this login call authenticates by
        // account and password. Logging in again is what pushes the app's session off.
        new Peer().call("Cust/Cust/login", "account=13800000097&password=123456");
        Intent[] started = {null};
        // The first activity started after that login must be the dialog.
        waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(SignInOnOtherDeviceDialog.class.getName(), started[0].getComponent().getClassName());

        SignInOnOtherDeviceDialog dialog = Robolectric.buildActivity(SignInOnOtherDeviceDialog.class, started[0]).setup().get();
        assertEquals(dialog.getString(R.string.sign_in_other_device),
                ((TextView) dialog.findViewById(R.id.sign_in_msg_tv)).getText().toString());
        dialog.findViewById(R.id.relogin_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startingAfterASignInElsewhereShowsLoginExpired() throws Exception {
        startServer();
        register("13800000098", "123456");
        // 应用没在运行时，帐号在别处登录了
        new Peer().call("Cust/Cust/login", "account=13800000098&password=123456");
        // The service is only bound here, not connected; the connection is left to MainActivity's
        // startup.
        bindPushService();
        // Android hands the push service's broadcast to the manifest receiver; Robolectric only to registered ones
        app().registerReceiver(new PushMsgReceiver(), new IntentFilter(BroadcastAction.ACTION_AUTH_EXPIRES));

        Robolectric.buildActivity(MainActivity.class).setup();
        // 启动页等 300 ms 再连接
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent[] started = {null};
        // Each getNextStartedActivity call consumes one started intent, so any other activity the
        // start page opens is skipped until the dialog's intent appears.
        waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
                && SignInOnOtherDeviceDialog.class.getName().equals(started[0].getComponent().getClassName()));
        SignInOnOtherDeviceDialog dialog = Robolectric.buildActivity(SignInOnOtherDeviceDialog.class, started[0]).setup().get();
        assertEquals(dialog.getString(R.string.sign_in_token_expired),
                ((TextView) dialog.findViewById(R.id.sign_in_msg_tv)).getText().toString());
        dialog.findViewById(R.id.relogin_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }
}
