/*
 * Writes a two-frame 40x30 GIF into a temporary folder and shows it as a GifDrawable in a
 * GifImageView. It checks the drawable's size and its recycled flag. It then expects an
 * IOException when the file does not exist.
 */
package com.alvotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;

import com.pelvalor.android.weight.jpg2gif.QyxAnimatedGifEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

/**
 * Native graphics mode gives Bitmap real pixel data, so the solid colours reach the encoded
 * frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDrawableTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 聊天行里的 GIF：缓存文件解码成 GifDrawable 放进 GifImageView；文件不在时抛 IOException，调用方转去下载。 */
    @Test
    public void gifFileShowsInRowAndMissingFileThrows() throws Exception {
        File gif = tmp.newFile("face.gif");
        QyxAnimatedGifEncoder encoder = new QyxAnimatedGifEncoder();
        encoder.setRepeat(0);
        encoder.start(gif.getPath());
        // Two opaque frames, red then green, each 40x30; the intrinsic size asserted below comes
        // from these bitmaps.
        for (int color : new int[]{0xffff0000, 0xff00ff00}) {
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            encoder.setDelay(100);
            encoder.addFrame(frame);
        }
        encoder.finish();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifImageView view = new GifImageView(activity, null);
        GifDrawable drawable = new GifDrawable(gif.getPath());
        view.setImageDrawable(drawable);
        assertSame(drawable, view.getDrawable());
        // 40 and 30 match the frame bitmaps, so the drawable reports the GIF's own size.
        assertEquals(40, drawable.getIntrinsicWidth());
        assertEquals(30, drawable.getIntrinsicHeight());
        assertFalse(drawable.isRecycled());
        // The drawable reports not recycled until recycle is called, and recycled afterwards.
        drawable.recycle();
        assertTrue(drawable.isRecycled());

        try {
            // The path is inside the temp folder but never created, so the constructor must throw;
            // reaching fail() means it did not.
            new GifDrawable(new File(tmp.getRoot(), "none.gif").getPath());
            fail();
        } catch (IOException expected) {
        }
    }
}
