/*
 * Tests the shake-to-meet screen. A peer first shakes through the server API near a fixed
 * location, and then the app's user opens the screen with a fake accelerometer and shakes, so the
 * screen must show that peer in its user card. The user's own position comes from a system
 * property that the location client reads; setUp sets it and tearDown clears it so it cannot leak
 * into other tests. open has to run before shake, because shake sends its events to the sensor
 * that open registers.
 */
package com.brivalio.qiyunxinim.activity.shake;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

/** 摇一摇：另一位用户刚摇过，我摇一下就遇到他 */
@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        // Latitude, longitude and district are handed to the location client through this
        // property; the peer's shake below uses nearby coordinates so the two users fall close
        // together.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "31.8206,117.2272,合肥市蜀山区");
    }

    @After
    public void tearDown() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
        stop();
    }

    /** 打开有加速度传感器的页面 */
    public static <T extends Activity> T open(Class<T> screen, android.content.Intent intent) {
        // Only create runs first, so the accelerometer can be added to the shadow sensor manager
        // before the later lifecycle steps; without it getDefaultSensor would find no sensor to
        // deliver to.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).create();
        shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        c.start().postCreate(null).resume().visible();
        // Runs main-looper work posted during start-up before the test starts interacting.
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** 手机猛晃一下，再等摇完的 2 秒 */
    public static void shake(Activity activity) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A still reading followed 100 ms later by 30 on every axis makes a large jump between two
        // samples, which is what the screen's listener has to see as a shake.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0, 0, 0}).build());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{30, 30, 30}).build());
        // Only the main looper advances here; the server reply comes back on another thread, which
        // is why the test still polls with waitUntil afterwards.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void shakingMeetsTheUserWhoJustShook() throws Exception {
        Peer peer = Peer.register("13800000711");
        // The peer's shake must succeed with status 1 before the app user shakes, so the server
        // already holds a recent shaker to match.
        assertEquals(1, peer.call("Shake/Shake/shake?latitude=31.8150&longitude=117.2200", null).getInt("status"));
        register("13800000712", "123456");

        ShakeActivity activity = open(ShakeActivity.class, null);
        shake(activity);
        // The user card turning visible marks a match; after that the name shows the peer's
        // registered number and the no-people text stays hidden.
        waitUntil(() -> activity.findViewById(R.id.user_layout).getVisibility() == View.VISIBLE);
        assertEquals("13800000711", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_people_tv).getVisibility());
        // 摇动声和摇中声都打开了
        assertEquals(2, soundsOpened.get());
    }
}
