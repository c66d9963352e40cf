package com.brivalio.qiyunxinim.activity.dynamic;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.CameraActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

/** 动态：带图发表后在动态圈里看到，点赞和回复，打开某人的动态页，从自己的页面看别人对我的回复与点赞 */
@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {
    private DynamicActivity feed;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000071", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    private DynamicActivity openFeed(int count) throws Exception {
        feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        waitUntil(() -> feed.adapter.getCount() == count);
        return feed;
    }

    private static DynamicAdapter adapter(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.listview_dynamic);
        return (DynamicAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private View row(int position) {
        return feed.adapter.getView(position, null, (ListView) feed.findViewById(R.id.listview_dynamic));
    }

    @Test
    public void postWithPictureShowsInFeed() throws Exception {
        openFeed(0);
        feed.findViewById(R.id.title_right_layout).performClick();
        ShadowActivity.IntentForResult toSend = shadowOf(feed).getNextStartedActivityForResult();
        SendDynamicActivity send = Robolectric.buildActivity(SendDynamicActivity.class, toSend.intent).setup().get();
        ((EditText) send.findViewById(R.id.send_text_et)).setText("春游合影");

        GridView grid = (GridView) send.findViewById(R.id.pic_gd);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.send_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_item1_tv).performClick();
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        File photo = new File(send.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("big_pic_filename", photo.getPath()));

        send.findViewById(R.id.title_right_layout).performClick();
        waitUntil(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        shadowOf(feed).receiveResult(toSend.intent, Activity.RESULT_OK, null);
        waitUntil(() -> feed.adapter.getCount() == 1);

        DynamicEntity post = feed.adapter.getItem(0);
        assertEquals("春游合影", post.content);
        assertEquals(QYXApplication.getCustId(), post.custid);
        assertEquals(1, post.files.size());
        byte[] stored = new URL(APIConfiguration.getFileDownloadPath(post.files.get(0).fileid, post.files.get(0).filehash))
                .openStream().readAllBytes();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored);
        assertEquals("春游合影", ((TextView) row(0).findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void praiseAndReplyAreKept() throws Exception {
        Peer peer = Peer.register("13800000072");
        peer.call("Dynamic/Dynamic/addDynamic", "content=" + Peer.encode("今天下雪了") + "&files=&visible=2");
        openFeed(1);

        row(0).findViewById(R.id.praise_btn).performClick();
        waitUntil(() -> feed.adapter.getItem(0)._praise == 1);
        row(0).findViewById(R.id.reply_btn).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.dynamic_pop_reply).getVisibility());
        ((EditText) feed.findViewById(R.id.editText)).setText("真好看");
        feed.findViewById(R.id.send_btn).performClick();
        waitUntil(() -> feed.adapter.getItem(0).reply_list.size() == 1);

        DynamicEntity shown = feed.adapter.getItem(0);
        feed.onRefresh();
        waitUntil(() -> feed.adapter.getItem(0) != shown);
        DynamicEntity post = feed.adapter.getItem(0);
        assertEquals(1, post._praise);
        assertEquals("13800000071", post.like_list.get(0).nickname);
        assertEquals("真好看", post.reply_list.get(0).content);
        assertEquals("13800000071", ((TextView) row(0).findViewById(R.id.praise_tv)).getText().toString());
    }

    @Test
    public void userPageOpensFromFeed() throws Exception {
        Peer peer = Peer.register("13800000073");
        peer.call("Dynamic/Dynamic/addDynamic", "content=" + Peer.encode("我的第一条") + "&files=&visible=2");
        openFeed(1);

        row(0).findViewById(R.id.avatar_iv).performClick();
        Intent page = shadowOf(feed).getNextStartedActivity();
        assertEquals(PersonalDynamicActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(peer.custId, page.getStringExtra("cust_id"));
        PersonalDynamicActivity personal = Robolectric.buildActivity(PersonalDynamicActivity.class, page).setup().get();
        waitUntil(() -> adapter(personal).getCount() == 1);
        assertEquals("我的第一条", adapter(personal).getItem(0).content);
        assertEquals("13800000073", ((TextView) personal.findViewById(R.id.title_textview)).getText().toString());
    }

    @Test
    public void historyShowsRepliesAndPraisesOnMyPost() throws Exception {
        Peer peer = Peer.register("13800000074");
        int[] status = {-2};
        new DynamicHandle().sendDynamic("周末去爬山", null, (code, msg) -> status[0] = code);
        waitUntil(() -> status[0] != -2);
        openFeed(1);
        String id = feed.adapter.getItem(0).dynamicid;
        peer.call("Dynamic/Dynamic/praise?dynamicid=" + id + "&op=1", null);
        peer.call("Dynamic/Dynamic/addReply?dynamicid=" + id + "&content=" + Peer.encode("带上我") + "&pcustid=0", null);

        feed.findViewById(R.id.dynamic_photo_btn).performClick();
        PersonalDynamicActivity mine = Robolectric.buildActivity(PersonalDynamicActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        mine.findViewById(R.id.title_right_layout).performClick();
        DynamicHistoryActivity history = Robolectric.buildActivity(DynamicHistoryActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Reply reply = (Reply) list.getAdapter().getItem(0);
        assertEquals("带上我", reply.content);
        assertEquals("周末去爬山", reply.d_content);
        assertEquals(2, ((Reply) list.getAdapter().getItem(1)).type);

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(id, detail.getStringExtra("dynamic_id"));
        DynamicDetailActivity one = Robolectric.buildActivity(DynamicDetailActivity.class, detail).setup().get();
        waitUntil(() -> one.adapter.getCount() == 1);
        assertEquals("带上我", one.adapter.getItem(0).reply_list.get(0).content);
        assertEquals("13800000074", one.adapter.getItem(0).like_list.get(0).nickname);
    }

    /** 在自己的页面删掉自己的动态：删成功后这一行要从列表里去掉 */
    @Test
    public void ownPostDeletedLeavesOwnPage() throws Exception {
        int[] status = {-2};
        new DynamicHandle().sendDynamic("发错了", null, (code, msg) -> status[0] = code);
        waitUntil(() -> status[0] != -2);
        PersonalDynamicActivity mine = Robolectric.buildActivity(PersonalDynamicActivity.class,
                new Intent(app(), PersonalDynamicActivity.class).putExtra("cust_id", QYXApplication.getCustId())).setup().get();
        waitUntil(() -> adapter(mine).getCount() == 1);

        adapter(mine).getView(0, null, (ListView) mine.findViewById(R.id.listview_dynamic))
                .findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(() -> adapter(mine).getCount() == 0);
    }
}
