/*
 * Tests ShakeSignActivity and the attendance screens around it for entid 7. A fixed location is
 * fed to LocationClient through a system property, and the static map URL points at the
 * StandInServer. Screens are opened and shaken through ShakeActivityTest helpers. Results are read
 * from views, toasts, dialogs and the popup menu, and each wait pumps the main looper until server
 * replies land. Clearing the location property turns the same setup into the no-position case.
 */
package com.brivalio.qiyunxinim.activity.attendance;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.brivalio.qiyunxinim.activity.map.baidu.LocationActivtiy;
import com.brivalio.qiyunxinim.activity.shake.ShakeActivityTest;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 摇一摇签到：定位后摇一下就签到成功，统计页的签到里有这一次，签退里没有；设置里存考勤规则；没有位置时摇一下得到应用自己的提示 */
@RunWith(RobolectricTestRunner.class)
public class ShakeSignActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        // Comma-separated latitude, longitude and address; the address part is what position_tv is
        // expected to show.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "31.8206,117.2272,合肥市蜀山区");
        // Static map images are requested from the StandInServer.
        System.setProperty("baidu.staticmap.url", server.baseUrl() + "staticimage/v2");
        register("13800000721", "123456");
    }

    @After
    public void tearDown() {
        // Both properties are cleared so that later tests in the same JVM do not pick up this
        // location or map URL.
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
        System.clearProperty("baidu.staticmap.url");
        stop();
    }

    @Test
    public void shakingSignsInAndTheStatisticsListIt() throws Exception {
        Intent intent = new Intent(app(), ShakeSignActivity.class).putExtra("entid", 7);
        ShakeSignActivity activity = ShakeActivityTest.open(ShakeSignActivity.class, intent);
        assertEquals("合肥市蜀山区", ((TextView) activity.findViewById(R.id.position_tv)).getText().toString());
        // Choosing sign-in before shaking sets the kind of record the shake creates.
        activity.findViewById(R.id.sign_in_layout).performClick();
        ShakeActivityTest.shake(activity);
        // success_iv becomes visible once the sign-in has succeeded, which takes a server round
        // trip.
        waitUntil(() -> activity.findViewById(R.id.success_iv).getVisibility() == View.VISIBLE);
        // 摇动声和摇中声都打开了
        assertEquals(2, soundsOpened.get());

        // The statistics screen lists one sign-in record. The sign-out tab must then show none,
        // along with no_data_tv.
        ChooseAttendanceTypeActivity stats = Robolectric.buildActivity(ChooseAttendanceTypeActivity.class,
                new Intent(app(), ChooseAttendanceTypeActivity.class).putExtra("entid", 7)).setup().get();
        ListView list = (ListView) stats.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        stats.findViewById(R.id.attendance_sign_out_tab).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, stats.findViewById(R.id.no_data_tv).getVisibility());
    }

    /** 应用的提示用自己的布局，文字在 toast_content 里 */
    private static String toast() {
        // Unlike AppTestSupport.latestToast, this throws when no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** 点时间行，在时间对话框里选好时间并确定 */
    private static void pickTime(Activity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The TimePicker is the first child of the first child of dialog_content; setHour and
        // setMinute need API 23 or later.
        TimePicker picker = (TimePicker) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0)).getChildAt(0);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
    }

    @Test
    public void settingsMenuSavesTheAttendanceRule() throws Exception {
        Intent intent = new Intent(app(), ShakeSignActivity.class).putExtra("entid", 7);
        ShakeSignActivity sign = ShakeActivityTest.open(ShakeSignActivity.class, intent);
        sign.findViewById(R.id.title_right_iv_layout).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        Intent started = shadowOf(sign).getNextStartedActivity();
        SetSignInTimeActivity set = Robolectric.buildActivity(SetSignInTimeActivity.class, started).setup().get();

        set.findViewById(R.id.attendance_address_layout).performClick();
        ShadowActivity.IntentForResult place = shadowOf(set).getNextStartedActivityForResult();
        LocationActivtiy map = Robolectric.buildActivity(LocationActivtiy.class, place.intent).setup().get();
        // Idling lets the map page receive the location before its confirm button is clicked.
        ShadowLooper.idleMainLooper();
        map.findViewById(R.id.title_right_layout).performClick();
        // Feeds the map page's result back into the settings screen, as Android does when the map
        // page returns.
        shadowOf(set).receiveResult(place.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("合肥市蜀山区", ((TextView) set.findViewById(R.id.attendance_address)).getText().toString());
        pickTime(set, R.id.attendance_start_time_layout, 9, 0);
        pickTime(set, R.id.attendance_end_time_layout, 18, 30);
        set.findViewById(R.id.submit_bt).performClick();
        waitUntil(set::isFinishing);
        assertEquals("考勤设置成功", toast());

        // A new instance opened with the same intent loads the saved rule from the server, so its
        // fields show what was stored.
        SetSignInTimeActivity again = Robolectric.buildActivity(SetSignInTimeActivity.class, started).setup().get();
        TextView end = (TextView) again.findViewById(R.id.attendance_end_time);
        waitUntil(() -> end.getText().toString().equals("18:30"));
        assertEquals("09:00", ((TextView) again.findViewById(R.id.attendance_start_time)).getText().toString());
        // 规则只存了坐标，地址由坐标得出；不改也能再保存
        assertTrue(((TextView) again.findViewById(R.id.attendance_address)).getText().toString().matches("[\\d.]+, [\\d.]+"));
        again.findViewById(R.id.submit_bt).performClick();
        waitUntil(again::isFinishing);
    }

    @Test
    public void shakingWithoutAPositionGetsTheAppsMessage() {
        // Clearing the property leaves LocationClient with no position, so the shake is answered
        // with the address_error toast and success_iv stays gone.
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
        Intent intent = new Intent(app(), ShakeSignActivity.class).putExtra("entid", 7);
        ShakeSignActivity activity = ShakeActivityTest.open(ShakeSignActivity.class, intent);
        ShakeActivityTest.shake(activity);
        // Read straight after the shake with no wait, since no server call happens before this
        // toast.
        assertEquals(app().getString(R.string.address_error), toast());
        assertEquals(View.GONE, activity.findViewById(R.id.success_iv).getVisibility());
    }
}
