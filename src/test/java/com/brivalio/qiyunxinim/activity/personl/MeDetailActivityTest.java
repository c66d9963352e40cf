/*
 * Tests MeDetailActivity's profile editing with a freshly registered account. Setup waits until
 * the shown account number matches, which marks the profile as loaded. The nickname test follows
 * the full result round trip: the click starts EditInfoActivity for a result, that activity is
 * built from the same intent, saves and finishes, and its result intent is handed back to the
 * detail screen. The area test skips AreaActivity and feeds back a result directly, then reads the
 * profile from the server to confirm the value was stored.
 */
package com.brivalio.qiyunxinim.activity.personl;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.area.AreaActivity;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.person.GetPersonInfoInvokeItem;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** 我的资料：从服务器读出，昵称经 EditInfoActivity 改、地区经 AreaActivity 改，都存到服务器 */
@RunWith(RobolectricTestRunner.class)
public class MeDetailActivityTest {
    private MeDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000061", "123456");
        activity = Robolectric.buildActivity(MeDetailActivity.class).setup().get();
        waitUntil(() -> text(R.id.account_tv).equals("13800000061"));
    }

    @After
    public void tearDown() {
        stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the profile through the same request path the app uses. The one-slot array carries
     * the result out of the callback, and null marks that no reply has arrived yet.
     */
    private String serverArea() throws Exception {
        Object[] info = {null};
        HttpRequestHandle.onBaseRequest(new GetPersonInfoInvokeItem(), 0, (r, isCache, msg) -> info[0] = r);
        waitUntil(() -> info[0] != null);
        return ((GetPersonInfoInvokeItem) info[0]).getOutput().user.area;
    }

    @Test
    public void nicknameEditedInEditInfoShows() throws Exception {
        activity.findViewById(R.id.nickname_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditInfoActivity.class.getName(), started.intent.getComponent().getClassName());

        // EditInfoActivity is built from the exact intent the detail screen started, so it
        // receives whatever extras the screen put there.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_info_edittext)).setText("小明");
        edit.findViewById(R.id.title_right_layout).performClick();
        waitUntil(edit::isFinishing);
        // The edit screen must finish with RESULT_OK before its result intent is passed back.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // receiveResult delivers the edit screen's result to the detail screen. The new name must
        // then appear both on screen and in the stored config.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("小明", text(R.id.nickname_tv));
        assertEquals("小明", QYXApplication.config.getUserName());
    }

    @Test
    public void areaPickedIsSaved() throws Exception {
        activity.findViewById(R.id.area_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AreaActivity.class.getName(), started.getComponent().getClassName());

        // The "result" extra holds the area text the detail screen takes from an area pick, here
        // in "province-city" form.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", "浙江-杭州"));
        waitUntil(() -> text(R.id.area_tv).equals("浙江-杭州"));
        // Reading back from the server shows the pick was saved, not only displayed.
        assertEquals("浙江-杭州", serverArea());
    }
}
