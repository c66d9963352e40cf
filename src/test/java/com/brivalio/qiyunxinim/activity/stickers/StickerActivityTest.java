/*
 * Covers custom stickers from picking a picture through using and deleting it. setUp registers the
 * user, opens the sticker grid and waits until it holds only the add cell. addSticker runs the
 * whole add flow: it writes a generated PNG, returns it as the photo picker's result, runs the
 * create screen and passes that screen's OK back to the grid. The tests then check the grid and
 * its refresh broadcast, the chat's sticker tab, and the manage-and-delete path.
 */
package com.brivalio.qiyunxinim.activity.stickers;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** 表情：点加号选一张图做成表情，回到表情页就有它，聊天的表情面板里也有；管理里选中删除后就没了 */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
    /**
     * Set in setUp and shared by every test; grid is the sticker GridView, whose last cell is the
     * add cell.
     */
    private StickerActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000741", "123456");
        activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        grid = (GridView) activity.findViewById(R.id.sticker_gd);
        // With no stickers yet, the grid shows only the add cell, and waiting for a count of 1
        // makes sure the first load has finished before any click.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }

    @After
    public void tearDown() {
        stop();
    }

    /** 点加号，选一张图，在制作页点“使用”，回到表情页 */
    private void addSticker() throws Exception {
        // Clicking the last position, the add cell, must start the photo picker for a result.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        File picture = new File(app().getCacheDir(), "flower.png");
        // A blank 64x64 PNG in the cache directory gives the create screen a real file it can
        // decode; the PhotoItem carries its path, name and byte length as a string.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picture);
        ArrayList<PhotoItem> picked = new ArrayList<PhotoItem>();
        picked.add(new PhotoItem(picture.getPath(), "flower.png", "" + picture.length()));
        // "gl_arr" is the extra under which the picker's list of PhotoItems is returned to the
        // grid.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("gl_arr", picked));

        // The grid answers the picker result by starting the create screen for a result, and the
        // test builds that screen from the same intent.
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        CreateStickerActivity creating = Robolectric.buildActivity(CreateStickerActivity.class, create.intent).setup().get();
        creating.findViewById(R.id.title_right_layout).performClick();
        // The title's right button finishes the create screen once the sticker is saved; the test
        // waits for the finish, checks RESULT_OK and then replays that result to the grid with no
        // data.
        waitUntil(creating::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(creating).getResultCode());
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void pickedPictureBecomesASticker() throws Exception {
        addSticker();
        // Adding one sticker must send exactly one refresh-sticker broadcast.
        assertEquals(1, broadcasts(BroadcastAction.ACTION_REFRESH_STICKER).size());
        // 表情在前，加号在后
        assertEquals(2, grid.getAdapter().getCount());
        // The saved URL points at the server's file endpoint, which shows that the picture was
        // uploaded and not kept only as a local path.
        assertTrue(((StickerEntity) grid.getAdapter().getItem(0)).customeFaceUrl.contains("Communal/Communal/getFile"));
    }

    @Test
    public void stickerShowsInTheChatsFacePanelWhoseFirstCellOpensTheStickers() throws Exception {
        addSticker();
        SessionModel session = new SessionModel();
        // Session type 1, with a new peer's custId as the session id, names the chat that is
        // opened.
        session.setSessionType(1);
        session.setSessionId(Long.parseLong(Peer.register("13800000742").custId));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("session", session)).setup().get();
        chat.findViewById(R.id.emoji_switch_tv).performClick();
        chat.findViewById(R.id.tab_sticker_tv).performClick();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.emoji_list);
        // The pager's first page is instantiated by hand into a throwaway FrameLayout so that its
        // GridView can be reached.
        GridView page = (GridView) pager.getAdapter().instantiateItem(new FrameLayout(chat), 0);
        // Two cells are expected, the first cell and the added sticker; the click below shows that
        // the first cell starts the sticker screen.
        assertEquals(2, page.getAdapter().getCount());
        page.performItemClick(null, 0, 0);
        assertEquals(StickerActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingASelectedStickerRemovesIt() throws Exception {
        addSticker();
        // The title's right button puts the grid into manage mode, where a cell click selects the
        // sticker and the bottom delete bar appears.
        activity.findViewById(R.id.title_right_layout).performClick();
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The sticker is deleted only after the confirm dialog's positive button is pressed.
        confirm.findViewById(R.id.dialog_positive_btn).performClick();
        // Done when only one cell is left and the bottom bar is no longer visible, which means
        // manage mode has ended.
        waitUntil(() -> grid.getAdapter().getCount() == 1 && activity.findViewById(R.id.bottom_layout).getVisibility() != android.view.View.VISIBLE);
        // The cell that remains is the add cell, which has an empty customeFaceUrl.
        assertEquals("", ((StickerEntity) grid.getAdapter().getItem(0)).customeFaceUrl);
    }
}
