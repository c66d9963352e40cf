package com.brivalio.qiyunxinim.activity.attendance;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.brivalio.qiyunxinim.activity.shake.ShakeActivityTest;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 摇一摇签到：定位后摇一下就签到成功，统计页的签到里有这一次，签退里没有 */
@RunWith(RobolectricTestRunner.class)
public class ShakeSignActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        System.setProperty(LocationClient.LOCATION_PROPERTY, "31.8206,117.2272,合肥市蜀山区");
        System.setProperty("baidu.staticmap.url", server.baseUrl() + "staticimage/v2");
        register("13800000721", "123456");
    }

    @After
    public void tearDown() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
        System.clearProperty("baidu.staticmap.url");
        stop();
    }

    @Test
    public void shakingSignsInAndTheStatisticsListIt() throws Exception {
        Intent intent = new Intent(app(), ShakeSignActivity.class).putExtra("entid", 7);
        ShakeSignActivity activity = ShakeActivityTest.open(ShakeSignActivity.class, intent);
        assertEquals("合肥市蜀山区", ((TextView) activity.findViewById(R.id.position_tv)).getText().toString());
        activity.findViewById(R.id.sign_in_layout).performClick();
        ShakeActivityTest.shake(activity);
        waitUntil(() -> activity.findViewById(R.id.success_iv).getVisibility() == View.VISIBLE);

        ChooseAttendanceTypeActivity stats = Robolectric.buildActivity(ChooseAttendanceTypeActivity.class,
                new Intent(app(), ChooseAttendanceTypeActivity.class).putExtra("entid", 7)).setup().get();
        ListView list = (ListView) stats.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        stats.findViewById(R.id.attendance_sign_out_tab).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, stats.findViewById(R.id.no_data_tv).getVisibility());
    }
}
