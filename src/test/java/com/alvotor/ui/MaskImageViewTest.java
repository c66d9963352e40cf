/*
 * Serves a 64x48 PNG from a local HttpServer and loads it through MaskImageView three times,
 * counting server hits. The first load downloads into HttpStreamCache. The second is shown without
 * a request. After ClearCacheBitmap, the third downloads again.
 */
package com.alvotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.qiyunxin.android.http.listener.OnProgressListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MaskImageViewTest {
    private HttpServer server;
    /**
     * Count of OnSuccess calls across all loads; load waits for it to grow by exactly one.
     */
    private int shown;

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * A fresh view is built on each call, so only the shared disk cache can let a later load skip
     * the network.
     */
    private MaskImageView load(Activity activity, String url) throws InterruptedException {
        MaskImageView view = new MaskImageView(activity);
        view.OnProgress(new OnProgressListener() {
            @Override
            public void OnSuccess(View v) {
                shown++;
            }

            @Override
            public void OnProgress(long total, long current) {
            }

            @Override
            public void OnFail(String reason) {
            }
        });
        int before = shown;
        view.SetUrl(url);
        // The loop keeps idling Robolectric's main looper, with short sleeps for background work,
        // until OnSuccess fires or 10 seconds pass.
        for (long end = System.currentTimeMillis() + 10000; shown == before && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // A timeout leaves the count unchanged, so the test fails here rather than hanging.
        assertEquals(before + 1, shown);
        return view;
    }

    /** 头像：第一次下载进磁盘缓存并显示，再用时不再请求；缓存被清掉（头像更新）后重新下载。 */
    @Test
    public void avatarIsDownloadedOnceAndAgainAfterCacheCleared() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Only the dimensions matter; the pixels of a new BufferedImage stay black.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port on the loopback address, and backlog 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The declared length equals the body length, so the client reads the whole PNG.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Communal/Communal/avatar?id=7&type=1";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The shown bitmap keeps the served 64x48 size.
        Bitmap shownBitmap = ((BitmapDrawable) load(activity, url).getDrawable()).getBitmap();
        assertEquals(64, shownBitmap.getWidth());
        assertEquals(48, shownBitmap.getHeight());
        // After the first load, the cache holds a non-empty file for this URL.
        assertTrue(HttpStreamCache.getInstance().CheckIsExists(url));
        load(activity, url);
        // Still one request, so the second load was served from disk.
        assertEquals(1, requests.get());

        // Deleting the cache file forces the next load to request again, which raises the count to
        // 2.
        HttpStreamCache.getInstance().ClearCacheBitmap(url);
        load(activity, url);
        assertEquals(2, requests.get());
    }
}
