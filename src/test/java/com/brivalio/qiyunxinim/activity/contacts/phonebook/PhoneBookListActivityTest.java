/*
 * Gives the phone-book screen a content provider defined here, holding three device contacts, and
 * checks how they are listed after matching against the server: one existing friend, one
 * registered user who is not a friend, and one unregistered number. The provider is registered
 * under the ContactsContract authority in setUp, before the activity queries it.
 */
package com.brivalio.qiyunxinim.activity.contacts.phonebook;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.activity.contacts.ContactsTestSupport;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** 手机通讯录：通讯录里的号码经服务器比对，未加的用户在前、未注册的居中、好友在后；未注册的可邀请 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookListActivityTest {

    /** 设备通讯录：三个联系人，一个号码带空格 */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection and sort are ignored, so every query returns the same rows; addRow throws
            // unless the projection has exactly two columns, name then number.
            MatrixCursor c = new MatrixCursor(projection);
            // The number with spaces must still match the registered peer, as the bracketed number
            // in the friend's row shows.
            c.addRow(new Object[]{"小王", "138 0000 0078"});
            c.addRow(new Object[]{"小李", "13800000079"});
            c.addRow(new Object[]{"小张", "13800000080"});
            return c;
        }

        /**
         * Returning true marks the provider as created; the write methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000077", "123456");
        connectPushService();
        // Registering under the contacts authority routes the app's contact queries to this
        // provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                Robolectric.setupContentProvider(Contacts.class));
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void contactsAreMatchedToUsers() throws Exception {
        // One peer becomes a friend and one is only registered; the third contact's number is
        // never registered.
        ContactsTestSupport.befriend(Peer.register("13800000078"));
        Peer.register("13800000079");

        PhoneBookListActivity activity = Robolectric.buildActivity(PhoneBookListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The null check covers the time before the list gets an adapter.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("小李(13800000079)", name(list, 0));
        assertEquals("小张", name(list, 1));
        assertEquals("小王(13800000078)", name(list, 2));
        // The existing friend's row hides its action button.
        assertEquals(View.GONE, button(list, 2).getVisibility());

        Button invite = button(list, 1);
        assertEquals("邀请", invite.getText().toString());
        invite.performClick();
        // Inviting goes to the server; a freshly built row shows the button disabled once it is
        // done.
        waitUntil(() -> !button(list, 1).isEnabled());
        assertEquals("已邀请", button(list, 1).getText().toString());
    }

    private static View row(ListView list, int i) {
        // Builds a new view on every call, so each check sees the adapter's current data.
        return list.getAdapter().getView(i, null, list);
    }

    private static String name(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.name_tv)).getText().toString();
    }

    private static Button button(ListView list, int i) {
        return (Button) row(list, i).findViewById(R.id.submit_btn);
    }
}
