/*
 * Checks the location picker screens, with a fixed position fed to LocationClient through a system
 * property. The send-location screen returns converted coordinates under the chat's keys, while
 * the attendance screen returns them unchanged. A location message sent in chat opens the
 * navigation map showing its address. The pick helper builds the given screen, lets the location
 * arrive, confirms with the title bar button and returns the result intent.
 */
package com.brivalio.qiyunxinim.activity.map.baidu;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.brivalio.qiyunxinim.adapter.ChatAdapter;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * 定位后点右上角：发送位置按聊天页读的键返回国测局坐标和地址（消息里存国测局坐标）；
 * 考勤的地点选择返回百度坐标，由调用方自己换算；聊天里发出的位置消息，点开在地图页显示它的地址
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReportActivityTest {

    @Before
    public void setUp() {
        // The value holds latitude, longitude and address, separated by commas; tearDown clears it
        // so it does not leak into other tests in the same JVM.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "31.8206,117.2272,合肥市蜀山区");
    }

    @After
    public void tearDown() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    private static Intent pick(Class<? extends LocationReportActivity> screen) {
        LocationReportActivity activity = Robolectric.buildActivity(screen).setup().get();
        // Runs pending main-looper work so the located address is on screen before it is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("合肥市蜀山区", ((TextView) activity.findViewById(R.id.location_address_tv)).getText().toString());
        activity.findViewById(R.id.title_right_layout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void sendLocationReturnsGaodeCoordinatesAndAddress() {
        Intent data = pick(LocationReportActivity.class);
        // The expected values come from the same BaiDuMapUtil conversion and are compared within
        // 1e-9.
        double[] gaode = BaiDuMapUtil.baiduToGaode(31.8206, 117.2272);
        assertEquals(gaode[0], data.getDoubleExtra("locationlat", 0), 1e-9);
        assertEquals(gaode[1], data.getDoubleExtra("locationlng", 0), 1e-9);
        assertEquals("合肥市蜀山区", data.getStringExtra("addr"));
    }

    @Test
    public void attendancePlaceReturnsBaiduCoordinates() {
        Intent data = pick(LocationActivtiy.class);
        // These are the property's values as given, under the keys latitude, longitude and address
        // rather than locationlat, locationlng and addr.
        assertEquals(31.8206, data.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(117.2272, data.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("合肥市蜀山区", data.getStringExtra("address"));
    }

    @Test
    public void sentLocationMessageOpensTheMapWithItsAddress() throws Exception {
        // Only this test needs the server, so it is stopped in finally rather than in tearDown.
        startServer();
        try {
            register("13800000751", "123456");
            SessionModel session = new SessionModel();
            session.setSessionType(1);
            // The chat session is with the peer, identified by its customer id parsed to a long.
            session.setSessionId(Long.parseLong(Peer.register("13800000752").custId));
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("session", session)).setup().get();
            // 更多面板里的“位置”（第三格）
            PagerAdapter more = ((ViewPager) chat.findViewById(R.id.more_list)).getAdapter();
            ((GridView) more.instantiateItem(new FrameLayout(chat), 0)).performItemClick(null, 2, 2);
            // The chat opens the picker for result, so the picker's result is handed back to the
            // chat by hand below.
            ShadowActivity.IntentForResult report = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(LocationReportActivity.class.getName(), report.intent.getComponent().getClassName());
            LocationReportActivity map = Robolectric.buildActivity(LocationReportActivity.class, report.intent).setup().get();
            ShadowLooper.idleMainLooper();
            map.findViewById(R.id.title_right_layout).performClick();
            shadowOf(chat).receiveResult(report.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());

            ListView list = (ListView) chat.findViewById(R.id.listView);
            // The list's adapter is a HeaderViewListAdapter; the ChatAdapter inside it holds the
            // message rows.
            ChatAdapter rows = (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            int[] row = {-1};
            waitUntil(() -> {
                // Polls until a message with content type 17 appears; row keeps the last such
                // index, and -1 means none yet.
                for (int i = 0; i < rows._msgList.size(); i++) if (rows._msgList.get(i).msg.msg_content_type == 17) row[0] = i;
                return row[0] >= 0;
            });
            // Tapping the sent bubble of that row opens the navigation map.
            rows.getView(row[0], null, list).findViewById(R.id.sent_group).performClick();
            Intent opened = shadowOf(chat).getNextStartedActivity();
            assertEquals(LocationNavigationActivity.class.getName(), opened.getComponent().getClassName());
            LocationNavigationActivity nav = Robolectric.buildActivity(LocationNavigationActivity.class, opened).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals("合肥市蜀山区", ((TextView) nav.findViewById(R.id.map_bubbleText)).getText().toString());
        } finally {
            stop();
        }
    }
}
