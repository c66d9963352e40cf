/*
 * Calls LoginAndRegisterHandle.loginApp directly and checks the status and message it reports,
 * along with the login state left in QYXApplication. setUp clears account_config after
 * registering, so each login starts from the logged-out state.
 */
package com.brivalio.qiyunxinim.activity.login;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivalio.qiyunxinim.QYXApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterHandleTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000011", "123456");
        // 登出后的状态：MainActivity 会去登录页
        app().getSharedPreferences("account_config", 0).edit().clear().commit();
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * The callback stores the message before the status, so once waitUntil sees a status the
     * message is already set; the helper returns {status, message}.
     */
    private Object[] login(String pwd) throws Exception {
        Object[] result = {null, null};
        new LoginAndRegisterHandle().loginApp("13800000011", pwd, (status, msg, user) -> {
            result[1] = msg;
            result[0] = status;
        });
        waitUntil(() -> result[0] != null);
        return result;
    }

    @Test
    public void loginStoresWhatMainActivityChecks() throws Exception {
        // Status 0 marks success.
        assertEquals(0, login("123456")[0]);
        assertFalse(QYXApplication.getIsLogoutConfig());
        assertEquals("13800000011", QYXApplication.getUserMobilePhone());
        assertFalse(QYXApplication.getAccessToken().isEmpty());
        assertFalse(QYXApplication.getCustId().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Object[] result = login("654321");
        assertEquals(1, result[0]);
        assertEquals("密码错误", result[1]);
        // A refused login leaves the logout flag set.
        assertTrue(QYXApplication.getIsLogoutConfig());
    }
}
