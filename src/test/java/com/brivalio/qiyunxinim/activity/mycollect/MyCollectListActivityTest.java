/*
 * Drives the favourites flow end to end against the test server. A chat message is collected
 * through CollectHandle, and an event is collected through the detail screen's title button.
 * MyCollectListActivity must then list both, open the event on a tap, and delete the message on a
 * long press. Setup registers a fresh account before each test and tearDown stops the server, so
 * the favourites list starts empty.
 */
package com.brivalio.qiyunxinim.activity.mycollect;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.activity.movement.MovementDetailActivity;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 收藏一条聊天消息（同 ChatMsgManage.collect 的调用）和一个活动（活动详情的收藏按钮），在我的收藏里看到，打开活动，长按删掉消息 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectListActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000031", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Returns the favourites adapter under the header wrapper, or null before the activity has set
     * one, so polling conditions can call it early without failing. The cast to
     * HeaderViewListAdapter relies on the list having a header or footer view.
     */
    private static MyColletListAdapter adapter(ListView list) {
        return list.getAdapter() == null ? null : (MyColletListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void collectedMessageAndEventAreListedAndOneIsDeleted() throws Exception {
        Peer peer = Peer.register("13800000032");
        // The value -2 means no reply has arrived yet. The addCollect callback overwrites it with
        // the server status, and 0 is expected for success.
        int[] status = {-2};
        new CollectHandle().addCollect(103, peer.custId, "13800000032", "13800000032", "明天见", "", "", 0, (s, msg) -> status[0] = s);
        waitUntil(() -> status[0] != -2);
        assertEquals(0, status[0]);

        // The peer creates the event through the server API and reads back the id of its first
        // issued event, so the detail screen can be opened on that id.
        peer.call("Activity/Activity/addActivity", "title=" + Peer.encode("周末爬山") + "&starttime=&endtime=&personnum=5&address="
                + Peer.encode("西湖") + "&fee=0&description=&fileid=&filehash=");
        int id = peer.call("Activity/Activity/myIssuance?pageIndex=1&pageSize=12", null).getJSONArray("data").getJSONObject(0).getInt("activityid");
        MovementDetailActivity detail = Robolectric.buildActivity(MovementDetailActivity.class,
                new Intent(app(), MovementDetailActivity.class).putExtra("movementId", id)).setup().get();
        // The title text filling in marks the detail as loaded before the collect button is
        // pressed.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.movement_title_tv)).getText().length() > 0);
        detail.findViewById(R.id.title_right_iv_layout).performClick();
        ImageView icon = (ImageView) detail.findViewById(R.id.title_right_iv);
        // Success of the collect is read only from the icon, whose drawable must switch to
        // icon_collected.
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_collected);

        MyCollectListActivity mine = Robolectric.buildActivity(MyCollectListActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.listview);
        // Two rows are expected: the collected message and the collected event.
        waitUntil(() -> adapter(list) != null && adapter(list).getCount() == 2);
        // The adapter puts the event at row 0 and the message at row 1.
        assertEquals("周末爬山", ((TextView) adapter(list).getView(0, null, list).findViewById(R.id.movement_title)).getText().toString());
        assertEquals("明天见", ((TextView) adapter(list).getView(1, null, list).findViewById(R.id.collet_content)).getText().toString());

        // List position 1 is adapter row 0, the event, because one header comes first. The click
        // must therefore start MovementDetailActivity with the same movementId.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(MovementDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("movementId", 0));

        // List position 2 is the message row. The long press opens a confirmation dialog, and its
        // positive button removes the favourite.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(() -> adapter(list).getCount() == 1);
        // The remaining favourite has moduleid 113, the event, because the message was collected
        // with moduleid 103.
        assertEquals(113, adapter(list).getItem(0).moduleid);
    }

}
