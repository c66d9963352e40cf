/*
 * Exercises the event screens under Robolectric against a test server shared by two accounts. The
 * app user, registered in setUp, acts through the screens or MovementHandler; peer acts through
 * raw API calls and supplies ids and server-side checks. Lists wrap their data in
 * HeaderViewListAdapter, so data and count unwrap it, and count returns -1 while a list has not
 * loaded. Screens that return a value are either built and answered by hand with receiveResult, or
 * skipped by fill. Asynchronous work is awaited with waitUntil on visible state such as a finished
 * screen, a list count or a button.
 */
package com.brivalio.qiyunxinim.activity.movement;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.activity.contacts.UserDetailActivity;
import com.brivalio.qiyunxinim.activity.photo.TakePhotoActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.sict.heshiuniversity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

/** 活动：发布后在活动列表里看到；报名后在报名成员里看到自己；评论、回复别人的评论、删自己的评论；我的活动两个标签页；
 * 点赞；关闭报名；改标题；费用格式错误的提示；从用户资料页看他发布的活动 */
@RunWith(RobolectricTestRunner.class)
public class MovementActivityTest {
    /**
     * A second account, created fresh in setUp for every test.
     */
    private Peer peer;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000081", "123456");
        peer = Peer.register("13800000082");
    }

    @After
    public void tearDown() {
        stop();
    }

    /** peer 发布一个活动（不带封面），返回活动 id */
    private int peerPublishes(String title) throws Exception {
        // Form body with far-future start and end times; an empty fileid and filehash publish the
        // event without a cover.
        JSONObject r = peer.call("Activity/Activity/addActivity", "title=" + Peer.encode(title)
                + "&starttime=2030-05-01-09-30&endtime=2030-05-01-09-30&personnum=5&address=" + Peer.encode("西湖")
                + "&fee=0&description=" + Peer.encode("一起走走") + "&fileid=&filehash=");
        assertEquals(0, r.getInt("status"));
        // Takes the first entry of the peer's own publication list as the new id, which holds here
        // because the peer publishes at most one event per test.
        return peer.call("Activity/Activity/myIssuance?pageIndex=1&pageSize=12", null).getJSONArray("data")
                .getJSONObject(0).getInt("activityid");
    }

    private static ListAdapter data(ListView list) {
        // Null while the list has not loaded; otherwise the data adapter inside the header
        // wrapper.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int count(ListView list) {
        // -1 separates not loaded from loaded and empty: publishedEventIsListed waits for 0 before
        // publishing.
        return data(list) == null ? -1 : data(list).getCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole window, so any view in the activity is found.
        return text(a.getWindow().getDecorView(), id);
    }

    private MovementDetailActivity openDetail(int id) throws Exception {
        MovementDetailActivity d = Robolectric.buildActivity(MovementDetailActivity.class,
                new Intent(app(), MovementDetailActivity.class).putExtra("movementId", id)).setup().get();
        // A non-empty title is taken as the sign that the detail has loaded.
        waitUntil(() -> !text(d, R.id.movement_title_tv).isEmpty());
        return d;
    }

    private static void fill(PublishMovementActivity p, int layout, String value) {
        // Skips the real editor: the click records the started intent, and a RESULT_OK answer
        // carrying the value under result is delivered straight back.
        p.findViewById(layout).performClick();
        Intent started = shadowOf(p).getNextStartedActivityForResult().intent;
        shadowOf(p).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", value));
    }

    @Test
    public void publishedEventIsListed() throws Exception {
        MovementListActivity list = Robolectric.buildActivity(MovementListActivity.class).setup().get();
        ListView listview = (ListView) list.findViewById(R.id.discover_listview);
        waitUntil(() -> count(listview) == 0);
        list.findViewById(R.id.title_right_layout).performClick();
        PublishMovementActivity publish = Robolectric.buildActivity(PublishMovementActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        publish.findViewById(R.id.movement_title_layout).performClick();
        Intent toEdit = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The title goes through the real EditMovementActivity, whose result is then passed back
        // by hand.
        EditMovementActivity edit = Robolectric.buildActivity(EditMovementActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.editt_movement_et)).setText("春季登山");
        edit.findViewById(R.id.title_right_layout).performClick();
        shadowOf(publish).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        fill(publish, R.id.movement_num_layout, "20");
        fill(publish, R.id.movement_address_layout, "浙江-杭州");
        fill(publish, R.id.movement_cost_layout, "25");
        fill(publish, R.id.movement_introduce_layout, "山顶野餐");
        publish.findViewById(R.id.movement_date_layout).performClick();
        // Accepts the date dialog as it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // Every text field is set, yet submit stays disabled until a cover is chosen.
        assertFalse(publish.findViewById(R.id.submit_btn).isEnabled());

        publish.findViewById(R.id.cover_layout).performClick();
        // The first item of the cover dialog starts TakePhotoActivity for result.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_item1_tv).performClick();
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(TakePhotoActivity.class.getName(), camera.getComponent().getClassName());
        // A real 4x4 PNG is written to the cache dir and returned as the photo under
        // big_pic_filename, so the upload has bytes to compare.
        File photo = new File(publish.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("big_pic_filename", photo.getPath()));
        assertTrue(publish.findViewById(R.id.submit_btn).isEnabled());
        publish.findViewById(R.id.submit_btn).performClick();
        waitUntil(publish::isFinishing);

        waitUntil(() -> count(listview) == 1);
        MovementEntity shown = (MovementEntity) data(listview).getItem(0);
        assertEquals("春季登山", shown.movementTitle);
        assertEquals("浙江-杭州", shown.movementAddress);
        assertEquals(20, shown.movementPersonNum);
        View row = data(listview).getView(0, null, listview);
        // A fee of 25 renders as 25元/人.
        assertEquals("25元/人", text(row, R.id.free_tv));
        assertFalse(text(row, R.id.start_week_tv).isEmpty());
        // Downloads the cover the server stored, using the file id and hash the list entry
        // carries, and compares it byte for byte with the written PNG.
        byte[] stored = new URL(APIConfiguration.getFileDownloadPath(shown.movementCoverFileId, shown.movementCoverFileHash))
                .openStream().readAllBytes();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored);
    }

    @Test
    public void signedUpUserIsAMember() throws Exception {
        int id = peerPublishes("周末爬山");
        MovementDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.apply_join_btn).performClick();
        // Joining disables the button and relabels it 已报名.
        waitUntil(() -> !detail.findViewById(R.id.apply_join_btn).isEnabled());
        assertEquals("已报名", text(detail, R.id.apply_join_btn));

        detail.findViewById(R.id.movement_menember_layout).performClick();
        Intent toMembers = shadowOf(detail).getNextStartedActivity();
        // The member list gets the id under movement_id, not movementId as the detail screen does.
        assertEquals(id, toMembers.getIntExtra("movement_id", 0));
        SignMovementListActivity members = Robolectric.buildActivity(SignMovementListActivity.class, toMembers).setup().get();
        ListView listview = (ListView) members.findViewById(R.id.listview);
        waitUntil(() -> count(listview) == 1);
        // The member's nickname equals the app user's phone number.
        assertEquals("13800000081", ((QYXUserEntity) data(listview).getItem(0)).nickname);
    }

    /** 活动已不在：详情加载失败后点右上角和报名人数，页面不崩，什么也不打开 */
    @Test
    public void aMissingEventsButtonsDoNothingAfterItsLoadFails() throws Exception {
        // No event was published under this id, so the load fails; the loading view going away
        // marks that the attempt has ended.
        MovementDetailActivity detail = Robolectric.buildActivity(MovementDetailActivity.class,
                new Intent(app(), MovementDetailActivity.class).putExtra("movementId", 999999)).setup().get();
        waitUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        detail.findViewById(R.id.title_right_iv_layout).performClick();
        detail.findViewById(R.id.movement_menember_layout).performClick();
        // Neither click opened a screen, and neither threw.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void repliesAreAddedAndOwnIsDeleted() throws Exception {
        int id = peerPublishes("周末爬山");
        // The peer posts one reply before the detail is opened, so the detail loads with a single
        // row.
        peer.call("Activity/Activity/addReply", "activityid=" + id + "&content=" + Peer.encode("几点集合") + "&pcustid=0");
        MovementDetailActivity detail = openDetail(id);
        LinearLayout replies = (LinearLayout) detail.findViewById(R.id.reply_content);
        waitUntil(() -> replies.getChildCount() == 1);

        // 点别人的评论内容：回复他
        contentSpan(replies, 0).onClick(replies);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dynamic_pop_reply).getVisibility());
        ((EditText) detail.findViewById(R.id.editText)).setText("八点");
        detail.findViewById(R.id.send_btn).performClick();
        waitUntil(() -> replies.getChildCount() == 2);
        // The server's second reply is the app user's, and its pcustid is the peer's id, so it was
        // stored as an answer to the peer.
        JSONObject mine = peer.call("Activity/Activity/getActivityDetail?activityid=" + id, null).getJSONObject("data")
                .getJSONArray("replylist").getJSONObject(1);
        assertEquals("八点", mine.getString("content"));
        assertEquals(Long.parseLong(peer.custId), mine.getLong("pcustid"));
        // The row ends with the peer's phone number and the reply text.
        assertTrue(text(replies.getChildAt(1), R.id.reply_all_tv).endsWith("13800000082: 八点"));

        // 点自己的评论内容：确认后删除
        contentSpan(replies, 1).onClick(replies);
        // Confirms the delete; the server then holds only the peer's reply again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(() -> replies.getChildCount() == 1);
        assertEquals(1, peer.call("Activity/Activity/getActivityDetail?activityid=" + id, null).getJSONObject("data")
                .getJSONArray("replylist").length());
    }

    /** 评论行里最后一段可点的文字（评论内容） */
    private static ClickableSpan contentSpan(LinearLayout replies, int index) {
        // No span order is assumed: the span starting latest wins, ties keep the first one seen,
        // and null is returned when the text has no spans.
        Spanned text = (Spanned) ((TextView) replies.getChildAt(index).findViewById(R.id.reply_all_tv)).getText();
        ClickableSpan last = null;
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (last == null || text.getSpanStart(span) > text.getSpanStart(last)) {
                last = span;
            }
        }
        return last;
    }

    @Test
    public void myEventsShowJoinedAndPublished() throws Exception {
        int id = peerPublishes("周末爬山");
        MovementHandler handler = new MovementHandler();
        // -2 means the callback has not run; both requests run together, and the wait ends only
        // when both report 0.
        int[] status = {-2, -2};
        handler.joinMovement(id, (s, msg) -> status[0] = s);
        handler.publishMovement(0, "读书会", "2030-06-01-19-00", "2030-06-01-19-00", "10", "图书馆", "0", "带一本书", "", "",
                (s, msg) -> status[1] = s);
        waitUntil(() -> status[0] == 0 && status[1] == 0);

        MyMovementActivity my = Robolectric.buildActivity(MyMovementActivity.class).setup().get();
        // Each tab is a fragment found by its tag; the joined tab shows first.
        ListView joined = (ListView) my.getSupportFragmentManager().findFragmentByTag("joined").getView().findViewById(R.id.listview);
        waitUntil(() -> count(joined) == 1);
        assertEquals("周末爬山", ((MovementEntity) data(joined).getItem(0)).movementTitle);

        my.findViewById(R.id.published_movement_tv).performClick();
        ListView published = (ListView) my.getSupportFragmentManager().findFragmentByTag("published").getView().findViewById(R.id.listview);
        waitUntil(() -> count(published) == 1);
        assertEquals("读书会", ((MovementEntity) data(published).getItem(0)).movementTitle);
        // Switching tabs hides the joined fragment rather than removing it.
        assertTrue(my.getSupportFragmentManager().findFragmentByTag("joined").isHidden());
    }

    /** 应用的用户发布一个活动（不带封面），返回活动 id */
    private int iPublish(String title, String fee) throws Exception {
        // An empty cover id and hash publish with no cover.
        return iPublish(title, fee, "", "");
    }

    private int iPublish(String title, String fee, String coverFileId, String coverFileHash) throws Exception {
        int[] status = {-2};
        new MovementHandler().publishMovement(0, title, "2030-06-01-19-00", "2030-06-01-19-00", "10", "图书馆", fee, "带一本书",
                coverFileId, coverFileHash, (s, msg) -> status[0] = s);
        // Waits for any status so that a failure also ends the wait, then requires success.
        waitUntil(() -> status[0] != -2);
        assertEquals(0, status[0]);
        // Takes the first event of the full list as the id, which holds where this is the only
        // event on the server; usersProfileOpensTheirEvents ignores the result.
        return peer.call("Activity/Activity/getActivityList?custid=&pageIndex=1&pageSize=12", null).getJSONArray("data")
                .getJSONObject(0).getInt("activityid");
    }

    /** 点标题栏右边的“更多”，选菜单第 index 行 */
    private static void menu(MovementDetailActivity detail, int index) {
        // Opens the more popup; its content is a LinearLayout whose rows the tests use as 0 to
        // edit and 1 to close sign-up.
        detail.findViewById(R.id.title_right_iv_layout).performClick();
        ((LinearLayout) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(index).performClick();
    }

    private static String toast() {
        // Toasts use a custom view, so the text is read from its toast_content view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    @Test
    public void likeShowsInDetail() throws Exception {
        MovementDetailActivity detail = openDetail(peerPublishes("周末爬山"));
        detail.findViewById(R.id.praise_layout).performClick();
        // The praise list shows the liker's name, here the app user's phone number.
        waitUntil(() -> text(detail, R.id.praise_tv).equals("13800000081"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.praise_ll).getVisibility());
    }

    @Test
    public void closedSignUpRefusesTheNextJoin() throws Exception {
        int id = iPublish("读书会", "0");
        MovementDetailActivity detail = openDetail(id);
        menu(detail, 1);
        // The refresh broadcast is taken as the sign that closing sign-up has finished before the
        // peer tries to join.
        waitUntil(() -> !broadcasts(BroadcastAction.ACTION_REFRESH_MOVEMENT).isEmpty());
        JSONObject join = peer.call("Activity/Activity/joinActivity?activityid=" + id, null);
        // The server refuses with status 1 and the message 报名已关闭.
        assertEquals(1, join.getInt("status"));
        assertEquals("报名已关闭", join.getString("msg"));
    }

    @Test
    public void editedTitleIsShown() throws Exception {
        MovementDetailActivity detail = openDetail(iPublish("读书会", "25"));
        // Item 0 opens PublishMovementActivity for result.
        menu(detail, 0);
        Intent toPublish = shadowOf(detail).getNextStartedActivityForResult().intent;
        PublishMovementActivity publish = Robolectric.buildActivity(PublishMovementActivity.class, toPublish).setup().get();
        publish.findViewById(R.id.movement_title_layout).performClick();
        Intent toEdit = shadowOf(publish).getNextStartedActivityForResult().intent;
        EditMovementActivity edit = Robolectric.buildActivity(EditMovementActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.editt_movement_et)).setText("读书分享会");
        edit.findViewById(R.id.title_right_layout).performClick();
        shadowOf(publish).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // 发布时没带封面的活动（只有测试里会有），编辑时补一张
        publish.findViewById(R.id.cover_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_item1_tv).performClick();
        File photo = new File(publish.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("big_pic_filename", photo.getPath()));
        publish.findViewById(R.id.submit_btn).performClick();
        waitUntil(publish::isFinishing);

        // Hands the publish result back to the detail screen, which then must show the new title.
        shadowOf(detail).receiveResult(toPublish, shadowOf(publish).getResultCode(), null);
        waitUntil(() -> text(detail, R.id.movement_title_tv).equals("读书分享会"));
        assertEquals("25元/人", text(detail, R.id.movement_free_tv));
        // The stored start 2030-06-01-19-00 is displayed as 2030-06-01 19:00:00.
        assertEquals("2030-06-01 19:00:00", text(detail, R.id.movement_date_tv));
    }

    @Test
    public void updatingAtOnceKeepsTheEventsFields() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The peer uploads the cover and the app user publishes with its id and hash, so the event
        // has a cover before it is edited.
        JSONObject cover = peer.upload("cover.png", png.toByteArray());
        int id = iPublish("读书会", "25", cover.getString("fileid"), cover.getString("filehash"));
        MovementDetailActivity detail = openDetail(id);
        menu(detail, 0);
        PublishMovementActivity publish = Robolectric.buildActivity(PublishMovementActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        // Submitting at once, without touching any field, must keep the title, fee and date as
        // published.
        publish.findViewById(R.id.submit_btn).performClick();
        waitUntil(publish::isFinishing);

        // A fresh detail screen reloads from the server, so the checks below read stored values.
        MovementDetailActivity again = openDetail(id);
        assertEquals("读书会", text(again, R.id.movement_title_tv));
        assertEquals("25元/人", text(again, R.id.movement_free_tv));
        assertEquals("2030-06-01 19:00:00", text(again, R.id.movement_date_tv));
    }

    @Test
    public void malformedFeeGetsTheAppsMessage() throws Exception {
        PublishMovementActivity publish = Robolectric.buildActivity(PublishMovementActivity.class).setup().get();
        publish.findViewById(R.id.movement_cost_layout).performClick();
        EditMovementActivity edit = Robolectric.buildActivity(EditMovementActivity.class,
                shadowOf(publish).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) edit.findViewById(R.id.editt_movement_et)).setText("1.2.3");
        edit.findViewById(R.id.title_right_layout).performClick();
        // 1.2.3 is refused with a toast, and the editor stays open.
        assertEquals("费用格式不正确", toast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void usersProfileOpensTheirEvents() throws Exception {
        peerPublishes("周末爬山");
        iPublish("读书会", "0");
        // The profile is the peer's, opened by customer id.
        UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(app(), UserDetailActivity.class).putExtra("cust_id", peer.custId)).setup().get();
        profile.findViewById(R.id.user_movement_layout).performClick();
        PersonalMovementActivity theirs = Robolectric.buildActivity(PersonalMovementActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView listview = (ListView) theirs.findViewById(R.id.discover_listview);
        // Both accounts published one event each, yet only the peer's appears.
        waitUntil(() -> count(listview) == 1);
        assertEquals("周末爬山", ((MovementEntity) data(listview).getItem(0)).movementTitle);
    }
}
