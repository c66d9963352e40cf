package com.brivalio.qiyunxinim.activity.map.baidu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * 定位后点右上角：发送位置按聊天页读的键返回国测局坐标和地址（消息里存国测局坐标）；
 * 考勤的地点选择返回百度坐标，由调用方自己换算
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReportActivityTest {

    @Before
    public void setUp() {
        System.setProperty(LocationClient.LOCATION_PROPERTY, "31.8206,117.2272,合肥市蜀山区");
    }

    @After
    public void tearDown() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    private static Intent pick(Class<? extends LocationReportActivity> screen) {
        LocationReportActivity activity = Robolectric.buildActivity(screen).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("合肥市蜀山区", ((TextView) activity.findViewById(R.id.location_address_tv)).getText().toString());
        activity.findViewById(R.id.title_right_layout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void sendLocationReturnsGaodeCoordinatesAndAddress() {
        Intent data = pick(LocationReportActivity.class);
        double[] gaode = BaiDuMapUtil.baiduToGaode(31.8206, 117.2272);
        assertEquals(gaode[0], data.getDoubleExtra("locationlat", 0), 1e-9);
        assertEquals(gaode[1], data.getDoubleExtra("locationlng", 0), 1e-9);
        assertEquals("合肥市蜀山区", data.getStringExtra("addr"));
    }

    @Test
    public void attendancePlaceReturnsBaiduCoordinates() {
        Intent data = pick(LocationActivtiy.class);
        assertEquals(31.8206, data.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(117.2272, data.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("合肥市蜀山区", data.getStringExtra("address"));
    }
}
