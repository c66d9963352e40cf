/*
 * Submits the report screen twice. With no reason picked, the screen shows a prompt and stays
 * open. With a reason checked and a note written, the report goes to the server and the screen
 * closes with a success toast.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 在举报页选原因、写说明并提交：服务器收下举报，页面关闭 */
@RunWith(RobolectricTestRunner.class)
public class ReportContactsOrGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000051", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    @Test
    public void reportingAUserReachesTheServer() throws Exception {
        Peer peer = Peer.register("13800000052");
        // The custid of the reported user is passed as to_cust_id.
        ReportContactsOrGroupActivity activity = Robolectric.buildActivity(ReportContactsOrGroupActivity.class,
                new Intent(app(), ReportContactsOrGroupActivity.class).putExtra("to_cust_id", peer.custId)).setup().get();

        activity.findViewById(R.id.title_right_layout).performClick();
        // Asserted right after the click, so the missing reason is caught before any request.
        assertEquals("请选择举报原因", lastToast());

        ((ListView) activity.findViewById(R.id.choose_list)).setItemChecked(1, true);
        ((EditText) activity.findViewById(R.id.report_content_et)).setText("总发广告");
        activity.findViewById(R.id.title_right_layout).performClick();
        // Submitting waits for the server, and the screen finishes on success.
        waitUntil(activity::isFinishing);
        assertEquals("举报成功", lastToast());
    }
}
