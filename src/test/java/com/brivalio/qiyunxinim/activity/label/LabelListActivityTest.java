/*
 * Drives the label screens end to end against a test server. After befriending two peers, the app
 * user creates a label through the contact picker and the name editor, renames it, then deletes it
 * with a long-press. Each screen is built from the intent its predecessor recorded. Saves complete
 * asynchronously, so the checks poll with waitUntil.
 */
package com.brivalio.qiyunxinim.activity.label;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.activity.contacts.ChooseContactsActivity;
import com.brivalio.qiyunxinim.activity.contacts.ContactsTestSupport;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 标签：在标签列表点“添加”，选两位好友，起名保存，列表显示“名字(人数)”；点开改名保存，长按删除 */
@RunWith(RobolectricTestRunner.class)
public class LabelListActivityTest {

    /**
     * The server is started first because the registration and push connection after it are made
     * against it.
     */
    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000075", "123456");
        connectPushService();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void labelIsCreatedRenamedAndDeleted() throws Exception {
        // Exactly two friends, since the label is expected to count two members.
        ContactsTestSupport.befriend(Peer.register("13800000076"));
        ContactsTestSupport.befriend(Peer.register("13800000077"));
        // Built once, before any label exists, so its list has to refresh by itself.
        LabelListActivity labels = Robolectric.buildActivity(LabelListActivity.class).setup().get();
        ListView labelList = (ListView) labels.findViewById(R.id.listview);

        labels.findViewById(R.id.title_right_layout).performClick();
        Intent pick = shadowOf(labels).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), pick.getComponent().getClassName());
        ChooseContactsActivity choose = Robolectric.buildActivity(ChooseContactsActivity.class, pick).setup().get();
        ListView friends = (ListView) choose.findViewById(R.id.listview);
        // getView with a null convertView inflates a fresh row only to serve as the clicked view;
        // positions 0 and 1 pick the first two friends.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        friends.performItemClick(friends.getAdapter().getView(1, null, friends), 1, 1);
        choose.findViewById(R.id.title_right_layout).performClick();

        Intent create = shadowOf(choose).getNextStartedActivity();
        CreateLabelActivity edit = Robolectric.buildActivity(CreateLabelActivity.class, create).setup().get();
        ((EditText) edit.findViewById(R.id.label_name_et)).setText("同事");
        edit.findViewById(R.id.title_right_layout).performClick();
        waitUntil(edit::isFinishing);

        // The adapter can be null until the first load ends, so it is checked before its count.
        waitUntil(() -> labelList.getAdapter() != null && labelList.getAdapter().getCount() == 1);
        // The row shows the name, then the member count in parentheses: two picked friends give
        // 同事(2).
        assertEquals("同事(2)", name(labelList));

        labelList.performItemClick(labelList.getAdapter().getView(0, null, labelList), 0, 0);
        Intent editIntent = shadowOf(labels).getNextStartedActivityForResult().intent;
        CreateLabelActivity rename = Robolectric.buildActivity(CreateLabelActivity.class, editIntent).setup().get();
        ((EditText) rename.findViewById(R.id.label_name_et)).setText("朋友");
        rename.findViewById(R.id.title_right_layout).performClick();
        waitUntil(rename::isFinishing);
        // Robolectric does not pass results between separately built activities, so the editor's
        // result code is delivered to the list by hand, with no data intent.
        shadowOf(labels).receiveResult(editIntent, shadowOf(rename).getResultCode(), null);
        waitUntil(() -> "朋友(2)".equals(name(labelList)));

        // The listener is called directly with a null view, so only the position identifies the
        // row.
        labelList.getOnItemLongClickListener().onItemLongClick(labelList, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(() -> labelList.getAdapter().getCount() == 0);
    }

    private static String name(ListView list) {
        // Inflates the first row afresh from the adapter, so the text reflects the adapter's
        // current data.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.label_name_tv)).getText().toString();
    }
}
