/*
 * Walks a new user from the login screen through registration to TabMenuActivity. It then starts
 * MainActivity again to check that it skips the login screen. No account is registered beforehand;
 * the screens create it, so only the push service is bound.
 */
package com.brivalio.qiyunxinim.activity.login;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brivalio.qiyunxinim.activity.MainActivity;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** 新用户从登录页去注册：取验证码、设密码后进入主界面；再次启动直接进主界面 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void registeringOpensTheTabsAndTheNextStartGoesStraightThere() throws Exception {
        startServer();
        bindPushService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_layout).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        EditText code = (EditText) register.findViewById(R.id.verification_code_edit);
        ((EditText) register.findViewById(R.id.account_edit)).setText("13800000091");
        register.findViewById(R.id.get_verification_code_btn).performClick();
        // The test never types a code; it waits until the screen has filled the field in after the
        // request.
        waitUntil(() -> code.getText().length() > 0);
        ((EditText) register.findViewById(R.id.pwd_edit)).setText("123456");
        register.findViewById(R.id.next_btn).performClick();
        // Registration finishes asynchronously; once the screen is finishing, the tabs must have
        // been started.
        waitUntil(register::isFinishing);
        assertEquals(TabMenuActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's delayed routing run; with the state registration left behind, it
        // goes straight to the tabs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(TabMenuActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
