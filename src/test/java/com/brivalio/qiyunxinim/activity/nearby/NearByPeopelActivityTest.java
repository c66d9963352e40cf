/*
 * Runs NearByPeopelActivity against the test server with a fixed device location supplied through
 * the LocationClient.LOCATION_PROPERTY system property. Setup has a peer report a nearby position
 * through the search endpoint, then registers the local user and opens the activity, so the list
 * should hold just that peer. The filter helper opens the title-bar dialog and picks one option.
 * Each test polls for the expected list count because results arrive asynchronously.
 */
package com.brivalio.qiyunxinim.activity.nearby;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 附近的人：另一位用户上报过位置，就出现在列表里（名字、距离）；按性别筛选；清除位置后别人就看不到我 */
@RunWith(RobolectricTestRunner.class)
public class NearByPeopelActivityTest {
    private NearByPeopelActivity activity;
    private ListView list;
    private Peer peer;

    @Before
    public void setUp() throws Exception {
        startServer();
        // The value holds latitude, longitude and a place label. tearDown clears it so other tests
        // do not see it.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "31.8206,117.2272,合肥市蜀山区");
        peer = Peer.register("13800000701");
        // The peer searching from a position is what puts it on the server as nearby; a status of
        // 0 means the search was accepted.
        assertEquals(0, peer.call("Nearby/Nearby/search", "latitude=31.8150&longitude=117.2200").getInt("status"));
        register("13800000702", "123456");
        activity = Robolectric.buildActivity(NearByPeopelActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listview);
    }

    @After
    public void tearDown() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
        stop();
    }

    private String row(int id) {
        // This always reads adapter row 0, so it is only meaningful while the list holds a single
        // entry.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void filter(int option) {
        activity.findViewById(R.id.title_right_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
    }

    @Test
    public void anotherUserWithALocationIsListed() throws Exception {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("13800000701", row(R.id.name_tv));
        // The distance must be a whole number of metres followed by "m", for example "812m".
        assertTrue(row(R.id.geodistance).matches("\\d+m"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void menOnlyLeavesOutAWomanAndAllBringsHerBack() throws Exception {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Choosing men only must empty the list, because the peer counts as a woman for this
        // filter. Choosing all must bring her back.
        filter(R.id.signle_man_layout);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        filter(R.id.all_layout);
        waitUntil(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void clearingMyLocationHidesMeFromTheOthersList() throws Exception {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String near = "latitude=31.8150&longitude=117.2200";
        // Before clearing, a search by the peer from the same point finds exactly one person, the
        // local user.
        assertEquals(1, peer.call("Nearby/Nearby/search", near).getJSONArray("data").length());
        filter(R.id.clear_layout);
        // The clear option finishes the activity. After that, the peer's identical search must
        // find nobody.
        waitUntil(activity::isFinishing);
        assertEquals(0, peer.call("Nearby/Nearby/search", near).getJSONArray("data").length());
    }
}
