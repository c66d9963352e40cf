/*
 * Checks the new-friends screen from start to finish: a peer's request carrying a note arrives by
 * push, the screen lists it, and tapping add accepts it. After acceptance the row is built again
 * from the adapter, because a view built earlier keeps its old visibility.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.pelvalor.android.database.FriendDB;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 新的朋友：对方的请求经推送到达，在这里接受后对方成为好友，该行变为“已添加” */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000071", "123456");
        connectPushService();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void acceptingARequestMakesAFriend() throws Exception {
        Peer peer = Peer.register("13800000072");
        peer.call("Friend/Friend/addFriend?custid=" + QYXApplication.getCustId() + "&notes=" + Peer.encode("我是小王"), null);
        // Waiting for the broadcast makes sure the request has arrived before the screen is built
        // and reads it.
        waitUntil(() -> !broadcasts(BroadcastAction.ACTION_FRIENDS_REQUEST).isEmpty());

        NewFriendsActivity activity = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("我是小王", ((TextView) row.findViewById(R.id.request_content)).getText().toString());

        row.findViewById(R.id.add_friend).performClick();
        // The agree broadcast marks that the acceptance has finished.
        waitUntil(() -> !broadcasts(BroadcastAction.ACTION_AGREE_REQUEST).isEmpty());
        // The peer set no nickname, so the stored friend's name is its number.
        assertEquals("13800000072", FriendDB.getFriend(peer.custId).nick_name);
        // Builds the row again, since the first view was made before acceptance.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.added).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.add_friend).getVisibility());
    }
}
