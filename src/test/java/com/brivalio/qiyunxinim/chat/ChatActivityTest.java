/*
 * Runs the chat screen against the server from startServer and a connected Peer. Each test either
 * acts in the app and reads what the peer receives, or has the peer send and inspects the message
 * list, talk list, notifications or started screens. setUp makes the two accounts friends on both
 * sides and stores the peer locally with a nickname. It then connects push and opens ChatActivity
 * for the peer, keeping the controller so tests can pause or destroy the chat. The private helpers
 * find ChatAdapter rows by content or message type and build their views. They also open the more
 * panel and the long-press menu, and pair each sent message with the peer's copy through peerGets.
 */
package com.brivalio.qiyunxinim.chat;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.FrameLayout;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.alvotor.ui.GifDrawable;
import com.alvotor.ui.GifImageView;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.brivalio.qiyunxinim.activity.contacts.ChooseContactsActivity;
import com.brivalio.qiyunxinim.activity.contacts.UserDetailActivity;
import com.brivalio.qiyunxinim.activity.group.GroupMemberActivity;
import com.brivalio.qiyunxinim.activity.map.baidu.LocationReportActivity;
import com.brivalio.qiyunxinim.activity.videochat.CallActivity;
import com.brivalio.qiyunxinim.adapter.ChatAdapter;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.brivalio.qiyunxinim.entities.TalkLongClickViewEntity;
import com.brivalio.qiyunxinim.entities.chatbean.MsgLocationModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgTextModel;
import com.brivalio.qiyunxinim.panel.QyxAudioManage;
import com.brivalio.qiyunxinim.panel.more.MoreEntity;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.sict.heshiuniversity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 单聊界面：打字、图片、语音、文件、位置、名片经“更多”面板发出并到达对方；对方的消息进入打开着的聊天、
 * 会话列表（行与角标），聊天在后台时发通知；收到的表情图与文件显示、下载、打开；长按菜单的转发、复制、删除、
 * 撤回（120 秒内，过后被拒）；群聊里敲 "@" 选成员。
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * controller and activity belong to the chat opened in setUp; the delete test replaces
     * activity with a reopened chat.
     */
    private Peer peer;
    private ActivityController<ChatActivity> controller;
    private ChatActivity activity;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000041", "123456");
        peer = Peer.register("13900000042");
        peer.connect();
        // The peer accepts this user's friend request before the chat opens.
        requestAcceptedBy(peer);
        FriendEntity friend = new FriendEntity();
        friend.cust_id = peer.custId;
        friend.nick_name = "小李";
        // The local friend row supplies the nickname the chat title shows.
        FriendDB.updateFriend(friend);
        connectPushService();

        SessionModel session = new SessionModel();
        // Session type 1 with the peer's id opens the private chat with that peer.
        session.setSessionType(1);
        session.setSessionId(Long.parseLong(peer.custId));
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("session", session)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        stop();
    }

    private boolean listShows(String text) {
        return index(text) >= 0;
    }

    private ChatAdapter adapter() {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The list carries header views, so the ChatAdapter sits inside a HeaderViewListAdapter.
        return (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** 内容为 text（或类型为 type）的第一行在列表里的位置，没有时 -1 */
    private int index(Object textOrType) {
        // A String argument can match only content and an Integer only the message type, because
        // each equals treats the other kind as unequal; the scan returns the first match.
        for (int i = 0; i < adapter()._msgList.size(); i++) {
            QyxMsg msg = adapter()._msgList.get(i).msg;
            if (textOrType.equals(msg.content) || textOrType.equals(msg.msg_content_type)) {
                return i;
            }
        }
        return -1;
    }

    private View row(int index) {
        // Builds the row with no recycled view, so it shows the message's current state.
        return adapter().getView(index, null, (ListView) activity.findViewById(R.id.listView));
    }

    /** 等应用发出的消息有了发送结果，再读对方收到的下一条该类型消息的 content_json（带上 msg_no） */
    private JSONObject peerGets(int type) throws Exception {
        // Waits for a send-status broadcast from the app before reading the peer; once one has
        // been recorded, later calls pass this wait at once.
        waitUntil(() -> !broadcasts(BroadcastAction.ACTION_MSG_SEND_STAUTS).isEmpty());
        JSONObject got;
        // Messages of other types are read and discarded until one of the wanted type arrives.
        do {
            got = peer.next("msg").getJSONObject("msg");
        } while (got.getInt("msg_content_type") != type);
        // msg_no lives in the envelope, not in content_json, and is copied in so the withdraw
        // tests can compare it.
        return new JSONObject(got.getString("content_json")).put("msg_no", got.getString("msg_no"));
    }

    /** 打开“更多”面板点 type 那一格，返回它为结果打开的页面 */
    private IntentForResult more(int type) {
        activity.findViewById(R.id.more_tv).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.more_list);
        // Only the first page is instantiated, so type must be a cell on page 0.
        GridView grid = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MoreEntity) grid.getItemAtPosition(i)).type == type) {
                grid.performItemClick(null, i, i);
            }
        }
        // Returns the next screen started for a result; cells that start a screen plainly are read
        // by the test itself.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** 长按一行，在弹出的菜单里点 type（1 复制、2 转发、3 删除、5 撤回） */
    private void menu(int index, int type) {
        // Received rows have a group view and sent rows a sent_group view; the long press goes to
        // whichever exists and opens the menu dialog.
        View row = row(index);
        (row.findViewById(R.id.group) != null ? row.findViewById(R.id.group) : row.findViewById(R.id.sent_group)).performLongClick();
        // The menu entries sit in the ListView that is the first child of dialog_content.
        ListView menus = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0);
        for (int i = 0; i < menus.getCount(); i++) {
            if (((TalkLongClickViewEntity) menus.getItemAtPosition(i)).type == type) {
                menus.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + type);
    }

    private void typeAndSend(String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        activity.findViewById(R.id.send_btn).performClick();
    }

    private static File file(String name, byte[] content) throws Exception {
        // Files are written to the app's files directory so the app can read them by path.
        File f = new File(app().getFilesDir(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    @Test
    public void typedTextReachesThePeerAndShowsInTheList() throws Exception {
        // The title shows the nickname stored in FriendDB during setUp.
        assertEquals("小李", ((TextView) activity.findViewById(R.id.title_textview)).getText().toString());
        typeAndSend("晚上见");

        // The peer receives the typed text as a type 1 message, and the list must show it too.
        assertEquals("晚上见", peerGets(1).getString("content"));
        waitUntil(() -> listShows("晚上见"));
    }

    @Test
    public void peersMessageArrivesInTheOpenChat() throws Exception {
        peer.sendText(QYXApplication.getCustId(), "在吗");
        waitUntil(() -> listShows("在吗"));
    }

    @Test
    public void messageWhileTheChatIsInTheBackgroundIsNotified() throws Exception {
        // With the chat paused, the peer's message is expected to arrive as a notification.
        controller.pause();
        peer.sendText(QYXApplication.getCustId(), "回来了吗");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        CharSequence text = shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
        // Only the tail is checked: the text ends with " : " followed by the message.
        assertTrue(text.toString().endsWith(" : 回来了吗"));
    }

    @Test
    public void pickedPhotoReachesThePeer() throws Exception {
        // Cell type 2 opens the photo picker for a result.
        IntentForResult pick = more(2);
        assertEquals(PhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 64×48 RGB PNG is written to a real file, since the PhotoItem hands the app a
        // path to upload from.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        PhotoItem photo = new PhotoItem(file("photo.png", png.toByteArray()).getPath(), "photo.png", "");
        // The picker's result is a list under gl_arr; a non-empty fileid shows the peer received
        // an uploaded image.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("gl_arr", new ArrayList<PhotoItem>(Collections.singletonList(photo))));
        assertFalse(peerGets(2).getString("fileid").isEmpty());
    }

    @Test
    public void heldVoiceNoteReachesThePeer() throws Exception {
        // Switching to voice input reveals the hold-to-record button.
        activity.findViewById(R.id.voice_switch_tv).performClick();
        View record = activity.findViewById(R.id.record_btn);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        long start = System.currentTimeMillis(); // 按下时录音已开始计时：从这之后按满一秒多
        Files.write(Paths.get(QyxAudioManage.getRecorderPath()), "amr".getBytes(StandardCharsets.UTF_8)); // 麦克风录下的
        // The hold is timed on the wall clock and lasts just over 1.1 seconds, which the app
        // reports as one whole second.
        waitUntil(() -> System.currentTimeMillis() - start > 1100);
        // Releasing the button ends the recording and sends the note.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        JSONObject got = peerGets(4);
        assertEquals(1, got.getInt("second"));
        assertFalse(got.getString("fileid").isEmpty());
    }

    @Test
    public void chosenFileReachesThePeer() throws Exception {
        // Cell type 4 opens the file chooser for a result.
        IntentForResult choose = more(4);
        assertEquals(ChooseSendFileActivity.class.getName(), choose.intent.getComponent().getClassName());
        SendFile chosen = new SendFile();
        chosen.fileName = "notes.txt";
        chosen.filePath = file("notes.txt", "hello".getBytes(StandardCharsets.UTF_8)).getPath();
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("send_file", chosen));
        JSONObject got = peerGets(6);
        assertEquals("notes.txt", got.getString("name"));
        // "hello" is five bytes, so the reported size is "5".
        assertEquals("5", got.getString("size"));
    }

    @Test
    public void reportedLocationReachesThePeer() throws Exception {
        // Cell type 3 opens the location report screen, whose result carries latitude, longitude
        // and address.
        IntentForResult locate = more(3);
        assertEquals(LocationReportActivity.class.getName(), locate.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(locate.intent, Activity.RESULT_OK, new Intent()
                .putExtra("locationlat", 30.5).putExtra("locationlng", 114.25).putExtra("addr", "武汉市江汉路"));
        JSONObject got = peerGets(17);
        assertEquals("武汉市江汉路", got.getString("content"));
        // The address arrives as content, and 30.5 as the string "30.5".
        assertEquals("30.5", got.getString("latitude"));
    }

    @Test
    public void confirmedCardReachesThePeer() throws Exception {
        // Cell type 5 opens the contact chooser; the chosen contact is the peer's own FriendDB
        // entry.
        IntentForResult choose = more(5);
        assertEquals(ChooseContactsActivity.class.getName(), choose.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedUser", FriendDB.getFriend(peer.custId)));
        // The app asks for confirmation before it sends the card, and the positive button sends
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        JSONObject got = peerGets(31);
        // The card carries the peer's cust_id and the stored nickname.
        assertEquals(peer.custId, got.getString("cust_id"));
        assertEquals("小李", got.getString("cust_name"));
    }

    @Test
    public void videoCallCellCallsThePeerAndOpensTheCallScreen() throws Exception {
        // Cell type 7 sends a type 34 message to the peer and starts the call screen with a plain
        // start, not for a result.
        more(7);
        JSONObject got = peerGets(34);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        // The room server is read from the server's Cust/Cust/getServer answer, so the test can
        // check that the call screen shows the same one.
        String roomServer = peer.call("Cust/Cust/getServer", null).getJSONObject("data").getString("roomserver");
        // The call screen must show the room named in the message content and that room server.
        assertTrue(((TextView) screen.findViewById(R.id.call_room_tv)).getText().toString().contains(got.getString("content")));
        assertTrue(((TextView) screen.findViewById(R.id.call_server_tv)).getText().toString().contains(roomServer));
    }

    @Test
    public void receivedPersonalCardReadsCardAndOpensTheProfile() throws Exception {
        // Type 31 with crad_type 1 is received as a personal card, and its row is labelled 名片.
        peer.sendContent(QYXApplication.getCustId(), 31, "", new JSONObject().put("cust_id", peer.custId)
                .put("cust_name", "小李").put("crad_type", 1));
        waitUntil(() -> index(31) >= 0);
        View row = row(index(31));
        assertEquals("名片", ((TextView) row.findViewById(R.id.received_crad_type_text)).getText().toString());
        // Tapping the card opens the profile screen for the card's cust_id.
        row.findViewById(R.id.group).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(peer.custId, open.getStringExtra("cust_id"));
    }

    @Test
    public void peersMessageShowsAsBadgeAndRowInTheTalkList() throws Exception {
        // The chat is destroyed so the message reaches only the tab screen's talk list.
        controller.pause().stop().destroy();
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        peer.sendText(QYXApplication.getCustId(), "明天见");
        TextView badge = (TextView) tabs.findViewById(R.id.tab_talk_count_tv);
        // The talk tab's badge must count the one unread message and be visible.
        waitUntil(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        ListView list = (ListView) tabs.findViewById(R.id.talk_msg_listview);
        // The first row of the talk list shows the message as its last message.
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("明天见", ((TextView) top.findViewById(R.id.last_message)).getText().toString());
    }

    /** 收到的表情下载后显示；下载完成前，列表把另一个显示它的行换给了别的表情消息，那一行仍显示新的表情 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // GifDrawable decodes with ImageDecoder
    public void receivedStickerShowsAsAnImage() throws Exception {
        // The first sticker is sent by built-in name with no fileid; its row index is kept so a
        // view can be rebound to it below.
        peer.sendContent(QYXApplication.getCustId(), 16, "", new JSONObject().put("content", "face_01.gif"));
        waitUntil(() -> index(16) >= 0);
        int builtIn = index(16);
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add); // 下载先排着，等行换给别的消息后再做
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // The peer uploads a 16×16 indexed GIF and sends it with its fileid and filehash, so the
        // app has to download this sticker.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);
        JSONObject f = peer.upload("smile.gif", gif.toByteArray());
        peer.sendContent(QYXApplication.getCustId(), 16, "", new JSONObject().put("content", "")
                .put("fileid", f.getString("fileid")).put("filehash", f.getString("filehash")));
        int[] custom = {-1};
        // Keeps the last type 16 row after builtIn; builtIn is at least 0, so any such row gives
        // an index above 0.
        waitUntil(() -> {
            for (int i = builtIn + 1; i < adapter()._msgList.size(); i++) if (adapter()._msgList.get(i).msg.msg_content_type == 16) custom[0] = i;
            return custom[0] > 0;
        });
        // image stays bound to the custom sticker, so it shows where the download lands.
        GifImageView image = (GifImageView) row(custom[0]).findViewById(R.id.received_gif);
        // reused is also bound to the custom sticker, then handed back as the recycled view for
        // the built-in row, as a ListView does while scrolling.
        View reused = row(custom[0]);
        adapter().getView(builtIn, reused, (ListView) activity.findViewById(R.id.listView));
        GifImageView reusedImage = (GifImageView) reused.findViewById(R.id.received_gif);
        // shown is what the rebound view displays for the built-in sticker before the queued
        // download runs.
        Drawable shown = reusedImage.getDrawable();
        // The queued tasks run from a copy, so tasks queued while they run do not change the list
        // being iterated.
        new ArrayList<>(downloads).forEach(Runnable::run);
        waitUntil(() -> image.getDrawable() instanceof GifDrawable);
        // The late download must not replace the drawable in the view that now shows the built-in
        // sticker.
        assertSame(shown, reusedImage.getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // GifDrawable decodes with ImageDecoder
    public void builtInGifFromTheFacePanelReachesThePeerAndShowsAsAnImage() throws Exception {
        activity.findViewById(R.id.emoji_switch_tv).performClick();
        activity.findViewById(R.id.tab_gif_tv).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.emoji_list);
        // The page is instantiated into a throwaway FrameLayout, and clicking cell 0 sends the
        // first built-in GIF.
        GridView page = (GridView) pager.getAdapter().instantiateItem(new FrameLayout(activity), 0);
        page.performItemClick(null, 0, 0);
        // The first GIF in the panel goes out by name, face_01.gif.
        assertEquals("face_01.gif", peerGets(16).getString("content"));
        // The sent row shows it at once as a decoded GifDrawable, with no download.
        GifImageView image = (GifImageView) row(index(16)).findViewById(R.id.sent_gif);
        assertTrue(image.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void receivedFileDownloadsAndOpens() throws Exception {
        // "周五交" is three characters of three UTF-8 bytes each, which is why the message claims
        // size "9".
        JSONObject f = peer.upload("plan.txt", "周五交".getBytes(StandardCharsets.UTF_8));
        peer.sendContent(QYXApplication.getCustId(), 6, "", new JSONObject().put("fileid", f.getString("fileid"))
                .put("filehash", f.getString("filehash")).put("name", "plan.txt").put("size", "9"));
        waitUntil(() -> index(6) >= 0);
        // Tapping the file row starts the download screen, which is built here from the started
        // intent.
        row(index(6)).findViewById(R.id.group).performClick();
        DownloadFileActivity download = Robolectric.buildActivity(DownloadFileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Button button = (Button) download.findViewById(R.id.download_file_btn);
        button.performClick();
        // Once the download completes, the button reads open_file and the next click opens the
        // file.
        waitUntil(() -> button.getText().toString().equals(download.getString(R.string.open_file)));
        button.performClick();
        Intent open = shadowOf(download).getNextStartedActivity();
        // The file is opened with ACTION_VIEW, and the data path points at the downloaded bytes.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("周五交", new String(Files.readAllBytes(Paths.get(open.getData().getPath())), StandardCharsets.UTF_8));
    }

    @Test
    public void forwardFromTheMenuPicksAChatAndShowsSuccess() throws Exception {
        peer.sendText(QYXApplication.getCustId(), "转给别人");
        waitUntil(() -> listShows("转给别人"));
        // Menu entry 2 forwards: it starts PickTalkActivity for a result, with the message under
        // forwardMsg.
        menu(index("转给别人"), 2);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickTalkActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("转给别人", ((MsgTextModel) pick.intent.getParcelableExtra("forwardMsg")).getContent());
        // An OK result with no extras is enough to show the success banner.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forward_success_layout).getVisibility());
    }

    /** 收到的位置带着地址，转发时交出的也是这个地址 */
    @Test
    public void receivedLocationKeepsItsAddressWhenForwarded() throws Exception {
        // Type 17 carries latitude, longitude and the address as content.
        peer.sendContent(QYXApplication.getCustId(), 17, "", new JSONObject().put("latitude", "30.5")
                .put("longitude", "114.25").put("content", "武汉市江汉路"));
        waitUntil(() -> index(17) >= 0);
        menu(index(17), 2);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The forwarded MsgLocationModel keeps the address as its content.
        assertEquals("武汉市江汉路", ((MsgLocationModel) pick.intent.getParcelableExtra("forwardMsg")).getContent());
    }

    /** 新闻的头条和其余条目链到别的网站时，打开的地址不带本用户的 _token；链到本应用服务器的照旧带上 */
    @Test
    public void newsLinkingToAnotherSiteOpensWithoutTheUsersToken() throws Exception {
        // The first two urls point at another host and the third at the app's base URL.
        JSONArray items = new JSONArray().put(new JSONObject().put("thumtitle", "头条").put("url", "http://elsewhere.example/a?"))
                .put(new JSONObject().put("thumtitle", "其二").put("url", "http://elsewhere.example/b?"))
                .put(new JSONObject().put("thumtitle", "其三").put("url", APIConfiguration.getBaseUrl() + "news?"));
        // Type 56 carries the items in the text content, with an empty content_json.
        peer.sendContent(QYXApplication.getCustId(), 56, new JSONObject().put("itemscontent", items).toString(), new JSONObject());
        waitUntil(() -> index(56) >= 0);
        ViewGroup news = (ViewGroup) row(index(56)).findViewById(R.id.news_content_layout);
        String[] opened = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each news child opens a screen whose url extra is read in turn.
            news.getChildAt(i).performClick();
            opened[i] = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        }
        assertEquals("http://elsewhere.example/a?", opened[0]);
        assertEquals("http://elsewhere.example/b?", opened[1]);
        // Only the app's own URL gets getCustIdAndToken appended, right after its "?".
        assertEquals(APIConfiguration.getBaseUrl() + "news?" + APIConfiguration.getCustIdAndToken(), opened[2]);
    }

    @Test
    public void copyFromTheMenuPutsTheTextOnTheClipboard() throws Exception {
        peer.sendText(QYXApplication.getCustId(), "13912345678");
        waitUntil(() -> listShows("13912345678"));
        // Menu entry 1 copies the text to the clipboard and shows the copied toast.
        menu(index("13912345678"), 1);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13912345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.text_copied_to_the_clipboard),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());
    }

    @Test
    public void deleteFromTheMenuRemovesTheMessageForGood() throws Exception {
        peer.sendText(QYXApplication.getCustId(), "删掉它");
        waitUntil(() -> listShows("删掉它"));
        // Menu entry 3 removes the row at once.
        menu(index("删掉它"), 3);
        assertFalse(listShows("删掉它"));
        // Reopening the chat reloads its history, so the message must be gone from storage as
        // well.
        controller.pause().stop().destroy();
        SessionModel session = new SessionModel();
        session.setSessionType(1);
        session.setSessionId(Long.parseLong(peer.custId));
        activity = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("session", session)).setup().get();
        assertFalse(listShows("删掉它"));
    }

    @Test
    public void withdrawWithin120sRemovesItHereAndAtThePeer() throws Exception {
        typeAndSend("说错了");
        // msg_no identifies the sent message on the peer's side.
        String msgNo = peerGets(1).getString("msg_no");
        // Menu entry 5 withdraws the message while it is still recent.
        menu(index("说错了"), 5);
        // The peer receives a type 7 message naming the withdrawn msgno.
        assertEquals(msgNo, peerGets(7).getString("msgno"));
        // The app replaces the row with its own me_withdraw notice.
        waitUntil(() -> !listShows("说错了") && listShows(app().getString(R.string.me_withdraw)));
    }

    @Test
    public void peersWithdrawRemovesTheMessageHere() throws Exception {
        // sendContent returns the msg_no of the peer's message.
        String msgNo = peer.sendContent(QYXApplication.getCustId(), 1, "发错了", new JSONObject().put("content", "发错了"));
        waitUntil(() -> listShows("发错了"));
        // The peer revokes through Chat/Chat/revokeMsg with this user's id and the msg_no; status
        // 0 is success.
        assertEquals(0, peer.call("Chat/Chat/revokeMsg?chatid=&custid=" + QYXApplication.getCustId() + "&msgno=" + msgNo,
                null).getInt("status"));
        waitUntil(() -> !listShows("发错了"));
    }

    @Test
    public void withdrawAfter120sIsRefusedWithTheAppsMessage() throws Exception {
        typeAndSend("早说过的");
        peerGets(1);
        adapter()._msgList.get(index("早说过的")).msg.msg_time -= 120; // 两分钟前发的
        menu(index("早说过的"), 5);
        // The refusal is the app's can_not_withdraw dialog, and the message stays in the list.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.can_not_withdraw),
                ((TextView) refused.findViewById(R.id.dialog_message_tv)).getText().toString());
        assertTrue(listShows("早说过的"));
    }

    @Test
    public void typingAtInAGroupChatPicksAMemberToMention() {
        SessionModel group = new SessionModel();
        // Session type 2 with id 4242 opens a group chat; no group is created on the server.
        group.setSessionType(2);
        group.setSessionId(4242L);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("session", group)).setup().get();
        EditText edit = (EditText) chat.findViewById(R.id.editText);
        // Typing "@" starts the member picker for a result, with the group id passed as a string.
        edit.setText("@");
        IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(GroupMemberActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("4242", pick.intent.getStringExtra("group_id"));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("cust_name", "小李"));
        // The picked name is inserted after the "@", followed by a trailing space.
        assertEquals("@小李 ", edit.getText().toString());
    }
}
