/*
 * Adds three friends, each with a nickname saved on the server, through ContactsTestSupport, then
 * opens the contacts tab and reads the rendered rows. Rows are built from the adapter with
 * getView, so the assertions check the text a user would see rather than the entity data.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 联系人页：经服务器加上的好友按拼音首字母分组排列（非字母开头的归入 # 排在最后），并显示总数 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFriendListTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000081", "123456");
        // The push connection is needed because befriendNamed waits for the friend-request
        // broadcast.
        connectPushService();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void friendsAreListedByLetter() throws Exception {
        ContactsTestSupport.befriendNamed("13800000082", "王五");
        ContactsTestSupport.befriendNamed("13800000083", "李四");
        ContactsTestSupport.befriendNamed("13800000084", "@阿明");

        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        tabs.findViewById(R.id.tab_contacts_layout).performClick();
        // Friends load asynchronously; a count of 3 means every added friend has arrived.
        waitUntil(() -> ((ListView) tabs.findViewById(R.id.user_listview)).getAdapter().getCount() == 3);
        ListView list = (ListView) tabs.findViewById(R.id.user_listview);
        assertEquals("共3位联系人", ((TextView) tabs.findViewById(R.id.total_contacts_tv)).getText().toString());
        assertEquals("L 李四", row(list, 0));
        assertEquals("W 王五", row(list, 1));
        assertEquals("# @阿明", row(list, 2));
    }

    /** 分组字母（显示时）和名字 */
    private static String row(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(i, null, list);
        TextView letter = (TextView) row.findViewById(R.id.catalog_tv);
        String name = ((TextView) row.findViewById(R.id.sort_name_tv)).getText().toString();
        // A row whose letter view is hidden returns only the name; here each row is alone in its
        // group and carries a letter.
        return letter.getVisibility() == View.VISIBLE ? letter.getText() + " " + name : name;
    }
}
