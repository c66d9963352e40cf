/*
 * Writes an animated GIF to a file, frame by frame. Call setRepeat before the first addFrame,
 * because the loop block is written with the header; call start to open the file, addFrame once
 * per image, and finish to write the trailer and close. Each frame is reduced to at most 256
 * colors by median cut over a 15-bit histogram. It gets its own local palette and graphic control
 * block, and its pixel indices are LZW-compressed. The compressed bits pass through the shared
 * bitBuf, bitCount and block fields into 255-byte sub-blocks.
 */
package com.pelvalor.android.weight.jpg2gif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** 把多张图片写成一个 GIF 动画：每帧中位切分量化成 256 色的局部调色板，LZW 压缩。 */
public class QyxAnimatedGifEncoder {
    private OutputStream out;
    private int width, height;
    private int delay;        // 1/100 秒
    private int repeat = -1;  // -1 只播一次, 0 无限循环, n 再重复 n 次
    private boolean started;
    // LZW 写位
    private int bitBuf, bitCount, blockLen;
    /**
     * GIF image data is split into sub-blocks of at most 255 bytes, each preceded by its length;
     * this buffer holds the one being filled.
     */
    private final byte[] block = new byte[255];

    public void setDelay(int ms) {
        // GIF delays are in hundredths of a second: 250 ms becomes 25, and 4 ms rounds to 0.
        delay = Math.round(ms / 10f);
    }

    public void setRepeat(int iter) {
        repeat = iter;
    }

    public boolean start(String file) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write("GIF89a".getBytes("US-ASCII"));
            // Only the signature is written here; the screen size is unknown until the first frame
            // arrives, so clearing started makes addFrame write the screen descriptor.
            started = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 第一帧定下画布大小，之后的帧缩放到这个大小。 */
    public boolean addFrame(Bitmap im) {
        if (im == null || out == null) {
            return false;
        }
        try {
            if (!started) {
                width = im.getWidth();
                height = im.getHeight();
                writeShort(width);
                writeShort(height);
                // Packed screen byte: high bit 0 means no global table, and bits 0x70 set the
                // color resolution to 8 bits; the next two bytes are background index and aspect
                // ratio.
                out.write(0x70); // 无全局调色板
                out.write(0);
                out.write(0);
                if (repeat >= 0) {
                    // Extension introducer 0x21, application label 0xff, then an 11-byte
                    // identifier; 3 and 1 start a 3-byte loop sub-block, followed by the 16-bit
                    // count and a 0 terminator.
                    out.write(new byte[]{0x21, (byte) 0xff, 11});
                    out.write("NETSCAPE2.0".getBytes("US-ASCII"));
                    out.write(new byte[]{3, 1});
                    writeShort(repeat);
                    out.write(0);
                }
                started = true;
            } else if (im.getWidth() != width || im.getHeight() != height) {
                // Later frames are stretched to the first frame's size, so their aspect ratio is
                // not kept.
                im = Bitmap.createScaledBitmap(im, width, height, true);
            }
            int[] argb = new int[width * height];
            im.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] palette = new byte[768];
            byte[] indexed = quantize(argb, palette);
            // Graphic control extension with block size 4 and packed byte 0 (no transparency);
            // after the delay come transparent index 0, terminator 0, and 0x2c, the image
            // separator.
            out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
            writeShort(delay);
            out.write(new byte[]{0, 0, 0x2c});
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // 0x80 marks a local table, and the low bits 7 give 2^(7+1) = 256 entries, which is
            // why palette is always 768 bytes even when fewer colors are used.
            out.write(0x87); // 256 色局部调色板
            out.write(palette);
            writeLzw(indexed);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.write(0x3b);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Nulling out makes any later addFrame or finish return false until start is called
            // again.
            out = null;
        }
    }

    private void writeShort(int v) throws IOException {
        // Little-endian 16-bit value: 300 is written as 0x2c, 0x01.
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static int comp(int c15, int ch) {
        // Channel 0 is red (bits 10–14), 1 is green (bits 5–9) and 2 is blue (bits 0–4); for
        // example, 0x7c00 on channel 0 gives 31.
        return (c15 >> (10 - ch * 5)) & 31;
    }

    /** 按 15 位颜色做直方图，反复切开跨度最大的颜色盒，盒内加权平均色进调色板。 */
    private static byte[] quantize(int[] argb, byte[] pal) {
        int[] hist = new int[32768];
        for (int c : argb) {
            // Keeps the top 5 bits of each 8-bit channel and drops alpha: 0xFF336699 gives red 6,
            // green 12, blue 19, i.e. index 6547.
            hist[((c >> 9) & 0x7c00) | ((c >> 6) & 0x3e0) | ((c >> 3) & 31)]++;
        }
        int n = 0;
        for (int h : hist) {
            if (h > 0) n++;
        }
        int[] cols = new int[n];
        for (int i = 0, j = 0; i < hist.length; i++) {
            // cols lists the distinct colors in ascending order, because hist is scanned by index.
            if (hist[i] > 0) cols[j++] = i;
        }
        ArrayList<int[]> boxes = new ArrayList<int[]>();
        // A box is a half-open range [start, end) of cols; the first box holds all n colors.
        boxes.add(new int[]{0, n});
        while (boxes.size() < 256) {
            int best = -1, bestCh = 0, bestSpan = 0;
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                for (int ch = 0; ch < 3; ch++) {
                    int min = 31, max = 0;
                    for (int i = box[0]; i < box[1]; i++) {
                        int v = comp(cols[i], ch);
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                    // With the strict > and bestSpan starting at 0, a single-color box is never
                    // picked, so best stays -1 once every box holds one color; an image with fewer
                    // than 256 colors therefore gets fewer boxes.
                    if (max - min > bestSpan) {
                        bestSpan = max - min;
                        best = b;
                        bestCh = ch;
                    }
                }
            }
            if (best < 0) break;
            int[] box = boxes.get(best);
            // The chosen channel's value is placed above the 15 color bits, so the sort orders by
            // that channel; the next loop strips it off again.
            for (int i = box[0]; i < box[1]; i++) cols[i] |= comp(cols[i], bestCh) << 15;
            Arrays.sort(cols, box[0], box[1]);
            long total = 0, acc = 0;
            for (int i = box[0]; i < box[1]; i++) {
                cols[i] &= 0x7fff;
                total += hist[cols[i]];
            }
            int split = box[0] + 1;
            while (split < box[1] - 1 && (acc += hist[cols[split - 1]]) * 2 < total) split++;
            boxes.add(new int[]{split, box[1]});
            // The old box is shrunk in place, since the list holds the same array.
            box[1] = split;
        }
        int[] lut = new int[32768];
        for (int b = 0; b < boxes.size(); b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0, w = 0;
            for (int i = box[0]; i < box[1]; i++) {
                int c = cols[i], h = hist[c];
                r += (long) comp(c, 0) * h;
                g += (long) comp(c, 1) * h;
                bl += (long) comp(c, 2) * h;
                w += h;
                lut[c] = b;
            }
            // Each palette entry is the pixel-weighted mean of its box; w is never 0, because
            // every box holds a color that occurs. Entries past boxes.size() stay black and are
            // never referenced.
            pal[b * 3] = expand(r, w);
            pal[b * 3 + 1] = expand(g, w);
            pal[b * 3 + 2] = expand(bl, w);
        }
        byte[] indexed = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // lut was filled for every color present, and indices are at most 255, so they fit in
            // the byte; the LZW step masks them back with 0xff.
            indexed[i] = (byte) lut[((c >> 9) & 0x7c00) | ((c >> 6) & 0x3e0) | ((c >> 3) & 31)];
        }
        return indexed;
    }

    private static byte expand(long sum, long weight) {
        // Rounded division: sum 25 over weight 2 gives (50 + 2) / 4 = 13.
        int v = (int) ((sum * 2 + weight) / (weight * 2));
        // Widens 5 bits to 8 by repeating the top bits: 31 gives 255, 16 gives 132, 0 gives 0.
        return (byte) ((v << 3) | (v >> 2));
    }

    /** 8 位最小码长的可变长 LZW，码表满 4096 时发清除码重来。 */
    private void writeLzw(byte[] pixels) throws IOException {
        // With a minimum code size of 8, codes 0–255 are single pixels, 256 clears the table, 257
        // ends the data, and new strings start at 258.
        final int clear = 256, eoi = 257;
        // Open-addressing table of 8192 slots for at most 4096 codes, so probing always finds a
        // free slot.
        int[] keys = new int[8192], codes = new int[8192];
        int codeSize = 9, next = 258;
        bitBuf = bitCount = blockLen = 0;
        out.write(8);
        emit(clear, codeSize);
        int prefix = pixels[0] & 0xff;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xff;
            // The +1 keeps 0 free to mean an empty slot, since prefix 0 followed by pixel 0 would
            // otherwise give key 0.
            int key = ((prefix << 8) | k) + 1;
            // Multiplicative hash: the 32-bit product overflows, and >>> 19 keeps its top 13 bits,
            // a slot in 0–8191.
            int h = (key * 0x9E3779B1) >>> 19;
            while (keys[h] != 0 && keys[h] != key) h = (h + 1) & 8191;
            if (keys[h] == key) {
                prefix = codes[h];
                continue;
            }
            // prefix + k is new, so the longest match found so far is written out.
            emit(prefix, codeSize);
            // The width grows once next reaches 2^codeSize (for example 512 with 9 bits), up to
            // GIF's limit of 12 bits.
            if (next >= (1 << codeSize) && codeSize < 12) codeSize++;
            if (next < 4096) {
                keys[h] = key;
                codes[h] = next++;
            } else {
                // When the table is full, a clear code at the current width resets both sides to
                // 9-bit codes and 258 entries.
                emit(clear, codeSize);
                Arrays.fill(keys, 0);
                codeSize = 9;
                next = 258;
            }
            prefix = k;
        }
        emit(prefix, codeSize);
        if (next >= (1 << codeSize) && codeSize < 12) codeSize++;
        emit(eoi, codeSize);
        // Remaining bits are padded with zeros to a whole byte; the final 0 is the zero-length
        // block that ends the image data.
        if (bitCount > 0) putByte(bitBuf & 0xff);
        if (blockLen > 0) flushBlock();
        out.write(0);
    }

    private void emit(int code, int size) throws IOException {
        // Packs codes least-significant bit first above the pending bits. With 3 bits pending, a
        // 9-bit code makes 12, so one byte is written and 4 bits remain.
        bitBuf |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            putByte(bitBuf & 0xff);
            bitBuf >>>= 8;
            bitCount -= 8;
        }
    }

    private void putByte(int b) throws IOException {
        block[blockLen++] = (byte) b;
        // A full 255-byte sub-block is written out right away.
        if (blockLen == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        out.write(blockLen);
        out.write(block, 0, blockLen);
        blockLen = 0;
    }
}
