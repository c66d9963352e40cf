/*
 * Shows the wallet subject bottom dialog over a bare activity, with three subjects and "红包"
 * preselected. It checks that only row 1 shows the check mark, and that tapping row 2 hands "转账"
 * to the callback and closes the dialog.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.sict.heshiuniversity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogWalletSubjectTest {

    @Test
    public void onlyTheSelectedSubjectIsCheckedAndAPickIsHandedBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback pass the picked subject back to the
        // test.
        final String[] picked = new String[1];
        BottomDialogWalletSubject.showBottomDialog(activity, "红包",
                new ArrayList<String>(Arrays.asList("全部", "红包", "转账")), new BottomDialogWalletSubject.IItemOnClick() {
                    @Override
                    public void onItemClick(String type) {
                        picked[0] = type;
                    }
                });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview);

        for (int i = 0; i < 3; i++) {
            // Each row is built directly from the adapter, so the check mark's visibility can be
            // read without a layout pass.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.is_selected).getVisibility());
        }
        // Position 2 is the third entry; the check depends only on what reaches the callback.
        list.performItemClick(null, 2, 2);
        assertEquals("转账", picked[0]);
        assertFalse(dialog.isShowing());
    }
}
