/*
 * Encodes three 120×90 frames (noise, solid red, noise) with QyxAnimatedGifEncoder into a
 * temporary file. The file is then decoded with the javax.imageio GIF reader to check the frame
 * count, the size, the exact pixels and the frame delay. The native graphics mode makes Bitmap
 * keep the pixel array it is given, so the pixels can be compared exactly.
 */
package com.pelvalor.android.weight.jpg2gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QyxAnimatedGifEncoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 200 种 5 位精度的颜色随机铺满（码表会多次写满重来），量化后应一色不差。 */
    private static int[] noise(long seed, int n) {
        Random random = new Random(seed);
        // 200 colours fit in one 256-entry GIF colour table, so an exact quantizer can keep every
        // one of them.
        int[] palette = new int[200];
        for (int i = 0; i < palette.length; i++) {
            int r = random.nextInt(32), g = random.nextInt(32), b = random.nextInt(32);
            // Each 5-bit channel is widened to 8 bits by c<<3 | c>>2. For example, 31 becomes
            // 248|7 = 255 and 16 becomes 128|4 = 132. The alpha is always opaque.
            palette[i] = 0xff000000 | ((r << 3 | r >> 2) << 16) | ((g << 3 | g >> 2) << 8) | (b << 3 | b >> 2);
        }
        int[] pixels = new int[n];
        for (int i = 0; i < n; i++) pixels[i] = palette[random.nextInt(palette.length)];
        return pixels;
    }

    @Test
    public void framesComeBackFromTheGifFile() throws Exception {
        int w = 120, h = 90;
        int[][] frames = {noise(1, w * h), new int[w * h], noise(2, w * h)};
        // The middle frame starts as zeros and is then filled with opaque red.
        Arrays.fill(frames[1], 0xffff0000);
        File gif = tmp.newFile("sticker.gif");

        QyxAnimatedGifEncoder encoder = new QyxAnimatedGifEncoder();
        encoder.setRepeat(0);
        assertTrue(encoder.start(gif.getPath()));
        for (int[] frame : frames) {
            // The delay is given in milliseconds. GIF stores hundredths of a second, so 200 ms
            // should appear as "20" below.
            encoder.setDelay(200);
            assertTrue(encoder.addFrame(Bitmap.createBitmap(frame, w, h, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(encoder.finish());

        // The first GIF reader that ImageIO offers is used.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream to count frames.
            assertEquals(3, reader.getNumImages(true));
            for (int i = 0; i < frames.length; i++) {
                BufferedImage image = reader.read(i);
                assertEquals(w, image.getWidth());
                assertEquals(h, image.getHeight());
                // getRGB returns ARGB ints, and opaque pixels carry alpha 0xff, so they compare
                // directly with the source arrays.
                assertArrayEquals("frame " + i, frames[i], image.getRGB(0, 0, w, h, null, 0, w));
                // The native GIF metadata tree is walked sibling by sibling until the
                // GraphicControlExtension node, which holds delayTime.
                Node node = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0").getFirstChild();
                while (!node.getNodeName().equals("GraphicControlExtension")) node = node.getNextSibling();
                assertEquals("20", ((IIOMetadataNode) node).getAttribute("delayTime"));
            }
        }
    }
}
