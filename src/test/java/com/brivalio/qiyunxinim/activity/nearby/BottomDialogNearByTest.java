/*
 * Checks that BottomDialogNearBy.showBottomDialog maps each of its four option views to a code for
 * the listener and dismisses itself after a click. Each loop pass opens a new dialog, so
 * getLatestDialog refers to the one just shown.
 */
package com.brivalio.qiyunxinim.activity.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.brivalio.qiyunxinim.callback.IPopupWindowListener;
import com.sict.heshiuniversity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogNearByTest {

    @Test
    public void eachOptionReportsItsCodeAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The options are clicked in this order, and the collected codes must come back as 1, 2,
        // 3, 4 in the same order.
        int[] options = {R.id.signle_woman_layout, R.id.signle_man_layout, R.id.all_layout, R.id.clear_layout};
        final List<Integer> codes = new ArrayList<Integer>();
        for (int option : options) {
            BottomDialogNearBy.showBottomDialog(activity, new IPopupWindowListener() {
                @Override
                public void itemClick(int position) {
                    codes.add(position);
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(option).performClick();
            // Dismissal is checked for each dialog right after its own click.
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of(1, 2, 3, 4), codes);
    }
}
