/*
 * Checks that H5Utils.startH5 launches H5Activity, and that the activity shows the title "H5页面"
 * and loads the app's own HTML into its WebView.
 */
package com.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.h5.R;
import com.h5.common.H5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 打开 H5 页面：H5Utils.startH5 打开 H5Activity，WebView 里是应用自带的网页 */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    @Test
    public void startH5ShowsTheAppsOwnPage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        H5Utils.startH5(from);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());

        // Building the activity with the captured intent carries any extras set by startH5.
        H5Activity page = Robolectric.buildActivity(H5Activity.class, started).setup().get();
        assertEquals("H5页面", ((TextView) page.findViewById(R.id.title_textview)).getText().toString());
        // Robolectric's shadow WebView records the last loadDataWithBaseURL call, so the page has
        // to be loaded as inline data rather than from a URL for this read to work.
        String html = shadowOf((WebView) page.findViewById(R.id.h5_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>合师大 H5</h3>"));
    }
}
