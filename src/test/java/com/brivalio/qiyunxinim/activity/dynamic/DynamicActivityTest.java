/*
 * Drives the moments feed screens end to end under Robolectric, covering the feed, posting, the
 * personal page, the history list and the app tab counters. setUp starts the server and registers
 * the app user, and each test then builds activities, clicks their views and polls with waitUntil
 * until an adapter or view reaches the expected state. Peer accounts play other users by calling
 * server endpoints directly, so their posts, praises and replies arrive the way another client's
 * would. Helpers unwrap the ListView's HeaderViewListAdapter to reach DynamicAdapter and render
 * rows through getView. takePhoto returns a generated PNG through the camera result path so
 * uploaded pictures can be compared byte for byte after download.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.CameraActivity;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/** 动态：发表两张图的动态，点赞和回复，别人的赞与回复进我的消息并在应用页显示未读数，删回复与动态，换封面 */
@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {
    /**
     * Set by openFeed or assigned directly in a test; row(int) reads it, so a test must assign it
     * before calling that helper.
     */
    private DynamicActivity feed;

    @Before
    public void setUp() throws Exception {
        startServer();
        // The registered phone number is what later appears as this user's nickname in the praise
        // and reply assertions.
        register("13800000071", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Stores the built activity in feed and polls until the adapter holds exactly count items;
     * with count 0 the wait can end before the first load has returned.
     */
    private DynamicActivity openFeed(int count) throws Exception {
        feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        waitUntil(() -> feed.adapter.getCount() == count);
        return feed;
    }

    /**
     * Works for both DynamicActivity and PersonalDynamicActivity because both lay out the list
     * under listview_dynamic; unwrapping skips the header and footer wrapper so positions index
     * DynamicEntity items directly.
     */
    private static DynamicAdapter adapter(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.listview_dynamic);
        return (DynamicAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static View row(Activity a, int position) {
        // A null convertView makes the adapter inflate a fresh row bound to the item's current
        // data, so a row rendered after a change reflects that change.
        return adapter(a).getView(position, null, (ListView) a.findViewById(R.id.listview_dynamic));
    }

    private View row(int position) {
        return row(feed, position);
    }

    private static void publish(String text) throws Exception {
        // A one-element array is used as a holder the lambda can write to; -2 marks "no callback
        // yet", and the wait ends on any other value before 0 is asserted.
        int[] status = {-2};
        new DynamicHandle().sendDynamic(text, null, (code, msg) -> status[0] = code);
        waitUntil(() -> status[0] != -2);
        assertEquals(0, status[0]);
    }

    /** 点 view 打开底部菜单选“拍照”，相机交回一张 w×h 的图 */
    private static File takePhoto(Activity a, View view, int w, int h) throws Exception {
        // The click opens a bottom dialog; its first item is the camera choice named in the
        // method's doc.
        view.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_item1_tv).performClick();
        // The intent started for result must target CameraActivity, and it is reused below as the
        // key for delivering the result.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The width goes into the file name so two photos in one test (4 wide and 6 wide) land in
        // separate files.
        File photo = new File(a.getCacheDir(), "photo" + w + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the bytes written here are exactly the bytes later compared
            // against the server's copy.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands back RESULT_OK with the file path under big_pic_filename, imitating what the
        // camera activity returns.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("big_pic_filename", photo.getPath()));
        // Runs the main-thread work posted by the result handling before the caller inspects the
        // screen.
        ShadowLooper.idleMainLooper();
        return photo;
    }

    private static String download(FileMessage f) throws Exception {
        // Encoding to Base64 turns the bytes into strings, which compare by value inside a HashSet
        // where byte arrays would compare by identity.
        return Base64.getEncoder().encodeToString(
                new URL(APIConfiguration.getFileDownloadPath(f.fileid, f.filehash)).openStream().readAllBytes());
    }

    private static String encoded(File file) throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }

    /** 点回复正文里的链接（自己的回复会问是否删除） */
    private static void tapReply(View row, int index) {
        // reply_content holds one child layout per reply, so index picks the reply and
        // reply_all_tv is its text view.
        TextView tv = (TextView) ((LinearLayout) row.findViewById(R.id.reply_content)).getChildAt(index)
                .findViewById(R.id.reply_all_tv);
        ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ClickableSpan.class);
        // Calling onClick on the last span triggers it directly, without simulating a touch at the
        // span's position.
        spans[spans.length - 1].onClick(tv);
    }

    @Test
    public void postWithTwoPicturesShowsAtTopOfFeedAndOnMyPage() throws Exception {
        // An older post is published first so the new one has to appear at position 0, above it.
        publish("旧的一条");
        openFeed(1);
        feed.findViewById(R.id.title_right_layout).performClick();
        ShadowActivity.IntentForResult toSend = shadowOf(feed).getNextStartedActivityForResult();
        // SendDynamicActivity is built from the captured intent because Robolectric does not start
        // it on its own.
        SendDynamicActivity send = Robolectric.buildActivity(SendDynamicActivity.class, toSend.intent).setup().get();
        ((EditText) send.findViewById(R.id.send_text_et)).setText("春游合影");
        GridView grid = (GridView) send.findViewById(R.id.pic_gd);
        File first = takePhoto(send, grid.getAdapter().getView(0, null, grid).findViewById(R.id.send_img), 4, 4);
        // The two photos are 4×4 and 6×3, so their PNG bytes differ and the set comparison below
        // can tell them apart.
        File second = takePhoto(send, grid.getAdapter().getView(1, null, grid).findViewById(R.id.send_img), 6, 3);

        send.findViewById(R.id.title_right_layout).performClick();
        waitUntil(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // The send activity was built separately, so its result is not routed back automatically;
        // delivering RESULT_OK by hand is what makes the feed reload to 2 items.
        shadowOf(feed).receiveResult(toSend.intent, Activity.RESULT_OK, null);
        waitUntil(() -> feed.adapter.getCount() == 2);

        DynamicEntity post = feed.adapter.getItem(0);
        assertEquals("春游合影", post.content);
        assertEquals(2, post.files.size());
        // 两张图各自上传，先传完的排在前面
        assertEquals(new HashSet<>(Arrays.asList(encoded(first), encoded(second))),
                new HashSet<>(Arrays.asList(download(post.files.get(0)), download(post.files.get(1)))));
        // The rendered row's picture grid has one cell per attached file.
        assertEquals(2, ((GridView) row(0).findViewById(R.id.pic_gd)).getAdapter().getCount());

        // The photo button opens the user's own PersonalDynamicActivity, whose intent is taken
        // from the feed's started-activity queue.
        feed.findViewById(R.id.dynamic_photo_btn).performClick();
        PersonalDynamicActivity mine = Robolectric.buildActivity(PersonalDynamicActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        waitUntil(() -> adapter(mine).getCount() == 2);
        assertEquals("春游合影", adapter(mine).getItem(0).content);
        assertEquals(2, ((GridView) row(mine, 0).findViewById(R.id.pic_gd)).getAdapter().getCount());
    }

    @Test
    public void praiseAndReplyAreKept() throws Exception {
        Peer peer = Peer.register("13800000072");
        // The request body is form-encoded; visible=2 is passed as given.
        peer.call("Dynamic/Dynamic/addDynamic", "content=" + Peer.encode("今天下雪了") + "&files=&visible=2");
        openFeed(1);

        row(0).findViewById(R.id.praise_btn).performClick();
        // The praise is confirmed through the item's _praise field before the reply is attempted.
        waitUntil(() -> feed.adapter.getItem(0)._praise == 1);
        row(0).findViewById(R.id.reply_btn).performClick();
        // The reply button must reveal the input bar; send_btn below submits its text.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.dynamic_pop_reply).getVisibility());
        ((EditText) feed.findViewById(R.id.editText)).setText("真好看");
        feed.findViewById(R.id.send_btn).performClick();
        waitUntil(() -> feed.adapter.getItem(0).reply_list.size() == 1);

        DynamicEntity shown = feed.adapter.getItem(0);
        feed.onRefresh();
        // Waiting for a different entity object, rather than for a count, shows that the list was
        // replaced by a reload from the server, so the asserts below check what the server kept,
        // not local state.
        waitUntil(() -> feed.adapter.getItem(0) != shown);
        DynamicEntity post = feed.adapter.getItem(0);
        assertEquals(1, post._praise);
        assertEquals("13800000071", post.like_list.get(0).nickname);
        assertEquals("真好看", post.reply_list.get(0).content);
        // praise_tv lists the praisers' nicknames; here it is only the app user.
        assertEquals("13800000071", ((TextView) row(0).findViewById(R.id.praise_tv)).getText().toString());
    }

    /** 翻到最后一页后再下拉刷新：又能加载更多 */
    @Test
    public void refreshingAfterTheLastPageAllowsLoadingMoreAgain() throws Exception {
        publish("只有一条");
        openFeed(1);
        ListView lv = (ListView) feed.findViewById(R.id.listview_dynamic);
        // The last list item is the footer; its first child is the load-more view whose visibility
        // is tracked.
        View footer = ((LinearLayout) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
        // With only one post, loading more reaches the end, which hides the footer.
        feed.onLoadMore();
        waitUntil(() -> footer.getVisibility() == View.GONE);
        // Refreshing must reset the end-of-list state, making the footer visible again.
        feed.onRefresh();
        waitUntil(() -> footer.getVisibility() == View.VISIBLE);
    }

    @Test
    public void userPageOpensFromFeed() throws Exception {
        Peer peer = Peer.register("13800000073");
        peer.call("Dynamic/Dynamic/addDynamic", "content=" + Peer.encode("我的第一条") + "&files=&visible=2");
        openFeed(1);

        row(0).findViewById(R.id.avatar_iv).performClick();
        // Tapping the avatar opens the author's page with the author's cust_id as an extra.
        Intent page = shadowOf(feed).getNextStartedActivity();
        assertEquals(PersonalDynamicActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(peer.custId, page.getStringExtra("cust_id"));
        PersonalDynamicActivity personal = Robolectric.buildActivity(PersonalDynamicActivity.class, page).setup().get();
        waitUntil(() -> adapter(personal).getCount() == 1);
        assertEquals("我的第一条", adapter(personal).getItem(0).content);
        // The page title shows the peer's nickname, which equals the phone number used to
        // register.
        assertEquals("13800000073", ((TextView) personal.findViewById(R.id.title_textview)).getText().toString());
    }

    /** 别人赞了、回复了我的动态：应用页即时显示未读数，动态圈里该条下面有赞和回复，我的消息里有这两条，看过后未读清零 */
    @Test
    public void othersPraiseAndReplyShowUnderMyPostInHistoryAndOnTheAppTab() throws Exception {
        // Push must be connected before the peer acts so the unread counts can update without
        // reopening the screens.
        connectPushService();
        Peer peer = Peer.register("13800000074");
        publish("周末去爬山");
        // The peer reads the feed to learn the id of the app user's post, which is the only post
        // and so sits first.
        String id = peer.call("Dynamic/Dynamic/getDynamicList?pageIndex=1&pageSize=12", null)
                .getJSONArray("data").getJSONObject(0).getString("dynamicid");
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        tabs.findViewById(R.id.tab_app_layout).performClick();
        TextView unread = (TextView) tabs.findViewById(R.id.unread_dynamic_count_tv);
        // Before any activity, the unread counter is hidden.
        assertEquals(View.INVISIBLE, unread.getVisibility());

        peer.call("Dynamic/Dynamic/praise?dynamicid=" + id + "&op=1", null);
        peer.call("Dynamic/Dynamic/addReply?dynamicid=" + id + "&content=" + Peer.encode("带上我") + "&pcustid=0", null);
        // One praise plus one reply make the count 2, on both the dynamic entry and the app tab.
        waitUntil(() -> "2".equals(unread.getText().toString()) && unread.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) tabs.findViewById(R.id.tab_app_count_tv)).getText().toString());

        tabs.findViewById(R.id.dynamic_layout).performClick();
        feed = Robolectric.buildActivity(DynamicActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        waitUntil(() -> feed.adapter.getCount() == 1);
        assertEquals("13800000074", ((TextView) row(0).findViewById(R.id.praise_tv)).getText().toString());
        TextView replyTv = (TextView) row(0).findViewById(R.id.reply_all_tv);
        // The reply is rendered as nickname, colon, then content.
        assertEquals("13800000074: 带上我", replyTv.getText().toString());

        feed.findViewById(R.id.dynamic_photo_btn).performClick();
        PersonalDynamicActivity mine = Robolectric.buildActivity(PersonalDynamicActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        mine.findViewById(R.id.title_right_layout).performClick();
        DynamicHistoryActivity history = Robolectric.buildActivity(DynamicHistoryActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listview);
        // The history list loads asynchronously, so both its adapter and its two entries are
        // awaited.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Reply reply = (Reply) list.getAdapter().getItem(0);
        assertEquals("带上我", reply.content);
        assertEquals("周末去爬山", reply.d_content);
        assertEquals(2, ((Reply) list.getAdapter().getItem(1)).type);
        // Opening the history is expected to reset the stored unread count to 0.
        assertEquals(0, QYXApplication.config.getDynamicUnreadMsgCount());

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        // Tapping a history entry opens the detail screen keyed by the post id read earlier.
        assertEquals(id, detail.getStringExtra("dynamic_id"));
        DynamicDetailActivity one = Robolectric.buildActivity(DynamicDetailActivity.class, detail).setup().get();
        waitUntil(() -> one.adapter.getCount() == 1);
        assertEquals("带上我", one.adapter.getItem(0).reply_list.get(0).content);
    }

    @Test
    public void openingTheFeedClearsTheNewMomentsMarker() throws Exception {
        connectPushService();
        Peer friend = Peer.register("13800000075");
        // The friend connects to push and accepts the friend request so the friend's new post is
        // announced to the app user.
        friend.connect();
        requestAcceptedBy(friend);
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        tabs.findViewById(R.id.tab_app_layout).performClick();
        View marker = tabs.findViewById(R.id.new_dynamic_iv), dot = tabs.findViewById(R.id.tab_app_count_tv);

        friend.call("Dynamic/Dynamic/addDynamic", "content=" + Peer.encode("新动态"));
        // A friend's post shows both the new-moments marker and the tab dot.
        waitUntil(() -> marker.getVisibility() == View.VISIBLE && dot.getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.dynamic_layout).performClick();
        feed = Robolectric.buildActivity(DynamicActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        waitUntil(() -> feed.adapter.getCount() == 1);
        // Opening the feed and loading it must hide both indicators again.
        waitUntil(() -> marker.getVisibility() == View.GONE && dot.getVisibility() == View.GONE);
    }

    /** 在自己的页面回复自己的动态，点这条回复确认删掉，再删掉动态：两样都从页面和服务器上消失 */
    @Test
    public void myReplyThenMyPostAreDeleted() throws Exception {
        publish("发错了");
        PersonalDynamicActivity mine = Robolectric.buildActivity(PersonalDynamicActivity.class,
                new Intent(app(), PersonalDynamicActivity.class).putExtra("cust_id", QYXApplication.getCustId())).setup().get();
        waitUntil(() -> adapter(mine).getCount() == 1);
        row(mine, 0).findViewById(R.id.reply_btn).performClick();
        ((EditText) mine.findViewById(R.id.editText)).setText("补一句");
        mine.findViewById(R.id.send_btn).performClick();
        waitUntil(() -> adapter(mine).getItem(0).reply_list.size() == 1);

        // Tapping an own reply asks for confirmation; the positive button confirms the deletion.
        tapReply(row(mine, 0), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(() -> adapter(mine).getItem(0).reply_list.isEmpty());
        // The rendered row must have no reply children, not just an empty list in the model.
        assertEquals(0, ((LinearLayout) row(mine, 0).findViewById(R.id.reply_content)).getChildCount());

        row(mine, 0).findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(() -> adapter(mine).getCount() == 0);
        DynamicActivity again = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        // A fresh feed is awaited until its loading view is gone, because a count of 0 would
        // already hold before the first load finished.
        waitUntil(() -> again.findViewById(R.id.dynamic_loading).getVisibility() == View.GONE);
        assertEquals(0, again.adapter.getCount());
    }

    /** 在自己的页面点封面，拍一张照换上：封面显示这张图，再进动态圈也是它 */
    @Test
    public void changingMyCoverShowsTheNewPicture() throws Exception {
        PersonalDynamicActivity mine = Robolectric.buildActivity(PersonalDynamicActivity.class,
                new Intent(app(), PersonalDynamicActivity.class).putExtra("cust_id", QYXApplication.getCustId())).setup().get();
        MaskImageView cover = (MaskImageView) mine.findViewById(R.id.bg_dynamic_iv);
        // A 7×5 photo gives a width that no other image in this test has, so width 7 identifies
        // the new cover.
        File photo = takePhoto(mine, cover, 7, 5);
        // The cover URL is stored in the app config once the upload succeeds; the bytes at that
        // URL must match the photo file.
        waitUntil(() -> !android.text.TextUtils.isEmpty(QYXApplication.config.getDynamicBg()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                new URL(QYXApplication.config.getDynamicBg()).openStream().readAllBytes());
        assertEquals(View.GONE, mine.findViewById(R.id.linearLayout1).getVisibility());
        // Polls until the view shows a bitmap of width 7, i.e. the new cover has been loaded.
        waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 7);

        // No posts exist, so the feed is opened expecting 0 items.
        openFeed(0);
        MaskImageView feedCover = (MaskImageView) feed.findViewById(R.id.bg_dynamic_iv);
        waitUntil(() -> feedCover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) feedCover.getDrawable()).getBitmap().getWidth() == 7);
    }

    /** 什么都没写也没加图就点发表：提示应用自己的话，不发出去；这时返回不问就关掉 */
    @Test
    public void emptyPostGetsTheAppsOwnMessage() throws Exception {
        SendDynamicActivity send = Robolectric.buildActivity(SendDynamicActivity.class).setup().get();
        send.findViewById(R.id.title_right_layout).performClick();
        // The toast uses the app's own layout, so its text is read from toast_content instead of
        // ShadowToast's text.
        assertEquals(send.getString(R.string.no_content),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());
        assertEquals(false, send.isFinishing());
        send.findViewById(R.id.back_layout).performClick();
        // Advances the main looper by 300 ms so work delayed by the back click runs before the
        // check.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(true, send.isFinishing());
    }
}
