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

/** 标签：在标签列表点“添加”，选一位好友，起名保存；服务器存下标签，列表显示“名字(人数)” */
@RunWith(RobolectricTestRunner.class)
public class LabelListActivityTest {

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
    public void labelWithAPickedFriendIsListed() throws Exception {
        ContactsTestSupport.befriend(Peer.register("13800000076"));
        LabelListActivity labels = Robolectric.buildActivity(LabelListActivity.class).setup().get();
        ListView labelList = (ListView) labels.findViewById(R.id.listview);

        labels.findViewById(R.id.title_right_layout).performClick();
        Intent pick = shadowOf(labels).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), pick.getComponent().getClassName());
        ChooseContactsActivity choose = Robolectric.buildActivity(ChooseContactsActivity.class, pick).setup().get();
        ListView friends = (ListView) choose.findViewById(R.id.listview);
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        choose.findViewById(R.id.title_right_layout).performClick();

        Intent create = shadowOf(choose).getNextStartedActivity();
        CreateLabelActivity edit = Robolectric.buildActivity(CreateLabelActivity.class, create).setup().get();
        ((EditText) edit.findViewById(R.id.label_name_et)).setText("同事");
        edit.findViewById(R.id.title_right_layout).performClick();
        waitUntil(edit::isFinishing);

        waitUntil(() -> labelList.getAdapter() != null && labelList.getAdapter().getCount() == 1);
        View row = labelList.getAdapter().getView(0, null, labelList);
        assertEquals("同事(1)", ((TextView) row.findViewById(R.id.label_name_tv)).getText().toString());
    }
}
