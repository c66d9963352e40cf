package com.brivalio.qiyunxinim.activity.stickers;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** 表情：点加号选一张图，做成表情上传，再打开表情页就有它 */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000741", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void pickedPictureBecomesASticker() throws Exception {
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.sticker_gd);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        File picture = new File(app().getCacheDir(), "flower.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picture);
        ArrayList<PhotoItem> picked = new ArrayList<PhotoItem>();
        picked.add(new PhotoItem(picture.getPath(), "flower.png", "" + picture.length()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("gl_arr", picked));

        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        CreateStickerActivity creating = Robolectric.buildActivity(CreateStickerActivity.class, create.intent).setup().get();
        creating.findViewById(R.id.title_right_layout).performClick();
        waitUntil(creating::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(creating).getResultCode());
        assertEquals(1, broadcasts(BroadcastAction.ACTION_REFRESH_STICKER).size());

        // 再打开表情页：表情在前，加号在后
        StickerActivity again = Robolectric.buildActivity(StickerActivity.class).setup().get();
        GridView grid2 = (GridView) again.findViewById(R.id.sticker_gd);
        waitUntil(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 2);
        assertTrue(((StickerEntity) grid2.getAdapter().getItem(0)).customeFaceUrl.contains("Communal/Communal/getFile"));
    }
}
