/*
 * Saves one profile field, the signature, through UpdatePersonInfoCommonHandle. It then reads the
 * profile back through GetPersonInfoInvokeItem to see the new value. Each test registers a fresh
 * account on a newly started test server.
 */
package com.brivalio.qiyunxinim.activity.personl;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.brivalio.qiyunxinim.callback.OnCommonCallBack;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.person.GetPersonInfoInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.person.UpdateInfoInvokItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 经 UpdatePersonInfoCommonHandle 改的资料，下一次 Cust/Cust/getCustInfo 就是新的 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePersonInfoCommonHandleTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000041", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void savedFieldShowsInNextProfile() throws Exception {
        // Both callbacks write into the same slot, so the wait ends on success or failure alike. A
        // failure string then breaks the cast below rather than leaving the test waiting.
        Object[] saved = {null};
        UpdatePersonInfoCommonHandle.udpatePersonInfo("signature", "今天也要开心", new OnCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                saved[0] = result;
            }

            @Override
            public void onFailed(String error) {
                saved[0] = error;
            }
        });
        waitUntil(() -> saved[0] != null);
        // Status 0 from the update result means the server accepted the change.
        assertEquals(0, ((UpdateInfoInvokItem.UpdateInfoInvokItemResult) saved[0]).status);

        Object[] info = {null};
        // The read starts only after the update callback has fired, so it must see the new
        // signature.
        HttpRequestHandle.onBaseRequest(new GetPersonInfoInvokeItem(), 0, (r, isCache, msg) -> info[0] = r);
        waitUntil(() -> info[0] != null);
        assertEquals("今天也要开心", ((GetPersonInfoInvokeItem) info[0]).getOutput().user.signature);
    }
}
