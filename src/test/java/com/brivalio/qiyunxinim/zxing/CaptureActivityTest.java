/*
 * Checks that scanning a picture of the user's own QR code opens that user's profile.
 * QRCodeActivity is built, the bitmap in its qr_code_iv ImageView is saved as a PNG in the cache
 * directory, and CaptureActivity is opened. Clicking pick_image_btn must start PhotoActivity for a
 * result. Handing back a PhotoItem list under "gl_arr" must then start MeDetailActivity. The
 * server and registration give the app a current user whose code is shown.
 */
package com.brivalio.qiyunxinim.zxing;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brivalio.qiyunxinim.activity.personl.MeDetailActivity;
import com.brivalio.qiyunxinim.activity.personl.QRCodeActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** 我的二维码存成图片，扫一扫从相册选它，识别出是我，打开我的资料 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000076", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void pickedPictureOfMyCodeOpensMyProfile() throws Exception {
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        // The cast chain assumes the ImageView holds a BitmapDrawable.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
        File file = new File(app().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and Android ignores the quality argument for it, so the saved image
            // keeps the code's exact pixels.
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.findViewById(R.id.pick_image_btn).performClick();
        // The intent is captured together with its request code, so receiveResult below can route
        // the answer back to the same onActivityResult branch.
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<PhotoItem> picked = new ArrayList<PhotoItem>();
        // PhotoItem is given the file path, the file name and the size in bytes as a string.
        picked.add(new PhotoItem(file.getPath(), file.getName(), "" + file.length()));
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("gl_arr", picked));

        assertEquals(MeDetailActivity.class.getName(),
                shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }
}
