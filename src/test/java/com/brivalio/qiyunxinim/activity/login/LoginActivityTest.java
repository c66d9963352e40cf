/*
 * Checks the login flow under Robolectric with a test server. A fresh MainActivity routes to
 * LoginActivity, and a correct login lands on TabMenuActivity and stores the user's id. Refusals
 * come back as a toast, a dialog or a connection error. Each test starts its own server and
 * tearDown stops it.
 */
package com.brivalio.qiyunxinim.activity.login;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.MainActivity;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** 启动：未登录时 MainActivity 去登录页，登录按钮经服务器登录后进入 TabMenuActivity；空密码、错密码给出应用的提示 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void launcherLeadsToLoginAndTheButtonToTheTabs() throws Exception {
        startServer();
        Peer user = Peer.register("13800000051");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper clock by 300 ms so that any navigation MainActivity posts with
        // a delay has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("13800000051");
        ((EditText) login.findViewById(R.id.pwd_edit)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();

        // Login completes asynchronously; the screen finishing marks that it is done.
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TabMenuActivity.class.getName(), next.getComponent().getClassName());
        // The stored customer id must match the one the server gave when the peer registered.
        assertEquals(user.custId, QYXApplication.getCustId());
    }

    @Test
    public void emptyOrWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        startServer();
        Peer.register("13800000052");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("13800000052");
        // Only the account is filled in, and the toast is asserted straight after the click, so
        // this refusal comes without waiting on the server.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.phone_and_pwd_not_null), latestToast());

        ((EditText) login.findViewById(R.id.pwd_edit)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        // The password dialog appears after the server replies, and its message view may not exist
        // at first, so all three conditions are polled together.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv) != null);
        assertEquals(login.getString(R.string.pwd_error), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_message_tv)).getText().toString());
        // No screen was opened after either refusal.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anUnreachableServerIsReportedAsSuchNotAsAWrongPassword() throws Exception {
        startServer();
        Peer.register("13800000053");
        // The account is registered first and the server stopped afterwards, so the credentials
        // are valid but nothing answers.
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("13800000053");
        ((EditText) login.findViewById(R.id.pwd_edit)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // The button being enabled again is taken as the signal that the failed request has ended.
        waitUntil(() -> login.findViewById(R.id.login_btn).isEnabled());
        assertTrue(latestToast().contains("ConnectException"));
        // The failure must not surface as the password dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
