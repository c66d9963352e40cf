/*
 * Checks RefreshListView's pull-to-refresh and pull-to-load gestures. The view gets 60 rows inside
 * an 800-pixel-high frame, and listener calls are counted. drag feeds a full touch gesture through
 * dispatchTouchEvent and runs the main looper after each step. Refresh must fire only after a long
 * enough pull at the top and not again until stopRefresh. Load-more must fire once at the end, not
 * again until stopLoadMore, and never after setPullLoadEnable(false).
 */
package com.brivalio.qiyunxinim.widget.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {
    private RefreshListView list;
    /**
     * These counters are raised only by the listener below, and each test starts with both at 0.
     */
    private int refreshes, loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RefreshListView(activity, null);
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < 60; i++) rows.add("row " + i);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        // Pull-up loading is enabled here because the load-more test depends on it.
        list.setPullLoadEnable(true);
        list.setRefreshListViewListener(new RefreshListView.IRefreshListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
        activity.setContentView(root);
        // Running the looper lets layout complete before any touch event is sent.
        ShadowLooper.idleMainLooper();
    }

    /** 一次拖动：从 fromY 拖到 toY 分 20 步 */
    private void drag(float fromY, float toY) {
        // Every event shares the down time t, and the moves are spaced 10 ms apart. For drag(100,
        // 400) each step moves 15 px: the first move is at 115 and the twentieth at 400.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, 0));
            // Work the view posts during a move runs before the next event.
            ShadowLooper.idleMainLooper();
        }
        // The UP event comes 100 ms after the last move and at the final position, which is where
        // a release decides whether to refresh or load.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pullingDownAtTheTopRefreshesOnce() {
        drag(100, 150);            // 拉得不够：不刷新
        assertEquals(0, refreshes);
        drag(100, 400);
        assertEquals(1, refreshes);
        drag(100, 400);            // 刷新中再拉：不重复
        assertEquals(1, refreshes);
        list.stopRefresh();
        drag(100, 400);
        assertEquals(2, refreshes);
    }

    @Test
    public void scrollingToTheEndLoadsMoreUntilDisabled() {
        // Each drag from 700 to 100 pushes the content up by about 600 px. Up to 12 drags are
        // made, and the loop stops as soon as the first load fires.
        for (int i = 0; i < 12 && loads == 0; i++) drag(700, 100);
        assertEquals(1, loads);
        drag(700, 100);            // 加载中：不重复
        assertEquals(1, loads);
        list.stopLoadMore();
        drag(700, 100);
        assertEquals(2, loads);
        list.setPullLoadEnable(false);  // 没有更多了
        drag(700, 100);
        assertEquals(2, loads);
        // Scrolling toward the end never counts as a pull-down refresh.
        assertEquals(0, refreshes);
    }
}
