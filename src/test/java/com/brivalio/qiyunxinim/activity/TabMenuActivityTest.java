/*
 * Tests TabMenuActivity against a StandInServer started before each test. One test logs in through
 * LoginActivity's form and walks all four tabs, checking through the fragment manager that exactly
 * one tab fragment is visible at a time. The other registers through the app, then has a peer
 * create a group and post in it while the contacts tab is showing. It checks the talk tab's badge
 * and the resulting conversation row.
 */
package com.brivalio.qiyunxinim.activity;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.login.LoginActivity;
import com.brivalio.qiyunxinim.callback.FragmentCallBack;
import com.brivalio.qiyunxinim.fragment.ApplyFragment;
import com.brivalio.qiyunxinim.fragment.ContactsFragment;
import com.brivalio.qiyunxinim.fragment.MyFragment;
import com.brivalio.qiyunxinim.fragment.TalkMsgFragment;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 登录后进入主界面，四个标签来回切换，“我”页显示我的名字；别的标签上收到新群的第一条消息也记在会话标签上 */
@RunWith(RobolectricTestRunner.class)
public class TabMenuActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        stop();
    }

    /** 只有 cls 的页面显示，其余已加入的页面都隐藏 */
    private void assertShown(TabMenuActivity tabs, Class<? extends Fragment> cls) {
        // Fragments are found by tag, each tag being a TABTYPE name. Tabs never opened have no
        // fragment and are skipped. Exactly one visible fragment must remain, and it must be of
        // class cls.
        int shown = 0;
        for (FragmentCallBack.TABTYPE t : FragmentCallBack.TABTYPE.values()) {
            Fragment f = tabs.getSupportFragmentManager().findFragmentByTag(t.name());
            if (f != null && !f.isHidden()) {
                assertEquals(cls, f.getClass());
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void loginOpensTheTabsThatSwitchAndMeShowsMyName() throws Exception {
        // The account exists only on the server; the app learns it through the login form below.
        Peer.register("13800000071");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("13800000071");
        ((EditText) login.findViewById(R.id.pwd_edit)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        Intent[] next = {null};
        // Waits for the login round trip; the first activity it starts must be the tab screen.
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(TabMenuActivity.class.getName(), next[0].getComponent().getClassName());

        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class, next[0]).setup().get();
        assertShown(tabs, TalkMsgFragment.class);
        tabs.findViewById(R.id.tab_contacts_layout).performClick();
        assertShown(tabs, ContactsFragment.class);
        tabs.findViewById(R.id.tab_app_layout).performClick();
        assertShown(tabs, ApplyFragment.class);
        tabs.findViewById(R.id.tab_me_layout).performClick();
        assertShown(tabs, MyFragment.class);
        // The account was registered with only a mobile number, so that number is what my_name
        // shows.
        assertEquals("13800000071", ((TextView) tabs.findViewById(R.id.my_name)).getText().toString());
        tabs.findViewById(R.id.tab_talk_layout).performClick();
        assertShown(tabs, TalkMsgFragment.class);
        // Returning to the talk tab also marks its label as selected.
        assertTrue(tabs.findViewById(R.id.tab_talk_tv).isSelected());
    }

    @Test
    public void firstMessageOfAGroupNotStoredYetCountsOnTheTalkTab() throws Exception {
        register("13800000072", "123456");
        connectPushService();
        Peer peer = Peer.register("13800000073");
        peer.connect();
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        // The contacts tab is opened before the group exists, so the first group message arrives
        // while a different tab is showing.
        tabs.findViewById(R.id.tab_contacts_layout).performClick();

        // Passing the app user's custid to createChat adds them to the new group; the returned
        // chatid is where the text is posted.
        String chatId = peer.call("Chat/Chat/createChat", "chatname=abc&custids=" + QYXApplication.getCustId())
                .getJSONObject("data").getString("chatid");
        peer.sendGroupText(chatId, "大家好");
        // 建群的群通知和这条消息
        TextView badge = (TextView) tabs.findViewById(R.id.tab_talk_count_tv);
        // The badge must read 2 and be visible: one count for the group notice and one for the
        // text.
        waitUntil(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.tab_talk_layout).performClick();
        ListView list = (ListView) tabs.findViewById(R.id.talk_msg_listview);
        // The adapter may be set only after the server replies, so both its presence and a count
        // of one row are waited on.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView with no recycled view builds the row off-screen. last_message reads as the
        // sender's name (here the peer's mobile number), a colon, then the text.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("13800000073:大家好", ((TextView) row.findViewById(R.id.last_message)).getText().toString());
    }
}
