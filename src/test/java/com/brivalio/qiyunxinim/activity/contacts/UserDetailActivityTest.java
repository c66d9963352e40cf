/*
 * Makes a peer a friend through ContactsTestSupport, opens their profile by custid, and checks
 * what the screen shows and what deleting the friend does. Profile fields come from the server, so
 * each test waits for a visible sign of loaded data before asserting.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 好友的资料页：资料从服务器读出，显示发消息和好友操作，不显示加好友 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000073", "123456");
        connectPushService();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void friendsDetailShowsTheirProfile() throws Exception {
        Peer peer = Peer.register("13800000074");
        // Gives the peer an area before befriending, so the profile has a server-filled field to
        // wait for.
        peer.call("Cust/Cust/saveCustInfoByField?field=area&value=" + Peer.encode("浙江-杭州"), null);
        ContactsTestSupport.befriend(peer);

        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(app(), UserDetailActivity.class).putExtra("cust_id", peer.custId)).setup().get();
        // Visibility alone is not enough; a non-empty area shows that the server's data has been
        // applied.
        waitUntil(() -> activity.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE
                && ((TextView) activity.findViewById(R.id.user_detail_area)).length() > 0);
        assertEquals("13800000074", ((TextView) activity.findViewById(R.id.user_detail_name)).getText().toString());
        assertEquals("浙江-杭州", ((TextView) activity.findViewById(R.id.user_detail_area)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_msg_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        // A friend's profile shows no add-friend button.
        assertEquals(View.GONE, activity.findViewById(R.id.apply_add_friends_btn).getVisibility());
    }

    @Test
    public void deletingAFriendShowsAMessageAndDropsThem() throws Exception {
        Peer peer = Peer.register("13800000075");
        ContactsTestSupport.befriend(peer);
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(app(), UserDetailActivity.class).putExtra("cust_id", peer.custId)).setup().get();
        waitUntil(() -> activity.findViewById(R.id.send_msg_btn).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.delete_friend_layout).performClick();
        // Deleting asks for confirmation in a dialog; the positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(() -> "已删除好友".equals(latestToast()));
        // After the toast, the friend is also gone from local storage.
        assertNull(FriendDB.getFriend(peer.custId));
    }
}
