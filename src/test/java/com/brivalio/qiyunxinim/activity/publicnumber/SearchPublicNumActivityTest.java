/*
 * Walks through the public-account feature against the test server. The first test goes through
 * the UI: from the empty My list into search, then to a result's detail, then follow, after which
 * a refresh broadcast makes the My list show the account. followed() instead follows through
 * PublicNumHandle and opens the detail screen. The other two tests build on it: one checks the
 * account's menu and a pushed news article inside ChatActivity, and the other turns off receiving,
 * checks that a send reaches nobody, then unfollows. sendNews calls the server's admin endpoint
 * and returns how many recipients were reached.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.activity.OaWebViewActivity;
import com.brivalio.qiyunxinim.adapter.ChatAdapter;
import com.brivalio.qiyunxinim.broadcastreceiver.PushMsgReceiver;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 公众号：从我的公众号进搜索，搜到后看详情、关注，回到我的公众号就有它；聊天里有它的菜单，它发的新闻点开是文章；
 * 关掉接收消息后就收不到，取消关注后我的公众号里没有它
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPublicNumActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000731", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    /** 列表里第 index 个公众号（跳过下拉刷新的表头） */
    private static PublicNumEntity item(ListView list, int index) {
        // Adapter positions count the pull-to-refresh header, so index 0 means adapter position
        // getHeaderViewsCount().
        return (PublicNumEntity) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
    }

    @Test
    public void searchedNumberIsFollowedAndListed() throws Exception {
        MyPublicNumberListActivity mine = Robolectric.buildActivity(MyPublicNumberListActivity.class).setup().get();
        // A visible no-data text shows the empty My list has finished loading before search is
        // opened.
        waitUntil(() -> mine.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.title_right_layout).performClick();
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(SearchPublicNumActivity.class.getName(), started.getComponent().getClassName());

        SearchPublicNumActivity search = Robolectric.buildActivity(SearchPublicNumActivity.class, started).setup().get();
        EditText searchEt = (EditText) search.findViewById(R.id.searchEt);
        searchEt.setText("合师大");
        // The search is triggered by the keyboard's search action on the text field.
        searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.discover_listview);
        // A count above headers plus footers means at least one result row has loaded.
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > results.getHeaderViewsCount() + results.getFooterViewsCount());
        assertEquals("合师大团队", item(results, 0).publicNumName);
        int position = results.getHeaderViewsCount();
        // The click passes a real row view and the header-adjusted position, as a tap on the first
        // result would.
        results.performItemClick(results.getAdapter().getView(position, null, results), position, 0);
        started = shadowOf(search).getNextStartedActivity();
        assertEquals(PublicNumberDetailActivity.class.getName(), started.getComponent().getClassName());

        PublicNumberDetailActivity detail = Robolectric.buildActivity(PublicNumberDetailActivity.class, started).setup().get();
        Button enter = (Button) detail.findViewById(R.id.enter_btn);
        waitUntil(() -> detail.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        assertEquals("合师大团队", ((TextView) detail.findViewById(R.id.publicNumberNameTv)).getText().toString());
        // Before following, the button reads the follow label. After following, the same button
        // switches to the enter label, which the wait below checks.
        assertEquals("关注", enter.getText().toString());
        enter.performClick();
        waitUntil(() -> enter.getText().toString().equals("进入公众号"));
        // Following must send exactly one REFRESH_PUBLIC_LIST_ACTION broadcast.
        assertEquals(1, broadcasts(BroadcastAction.REFRESH_PUBLIC_LIST_ACTION).size());

        // The refresh is delivered to the still-open My list so that it reloads and shows the new
        // account.
        mine.sendBroadcast(new Intent(BroadcastAction.REFRESH_PUBLIC_LIST_ACTION));
        ListView list = (ListView) mine.findViewById(R.id.discover_listview);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("合师大团队", item(list, 0).publicNumName);
    }

    /** 经应用的搜索和关注接口关注“合师大团队”，再打开它的详情页 */
    private static PublicNumberDetailActivity followed() throws Exception {
        PublicNumHandle handle = new PublicNumHandle();
        PublicNumEntity[] found = {null};
        // The first search result on page 1 is taken as the account to follow.
        handle.searchPublicNums(1, "合师大", (status, msg, list) -> found[0] = list.get(0));
        waitUntil(() -> found[0] != null);
        int[] status = {-2};
        // A status of 0 from followPublicNum is required before the detail screen is opened.
        handle.followPublicNum(0, found[0].publicnoid, (st, msg) -> status[0] = st);
        waitUntil(() -> status[0] != -2);
        assertEquals(0, status[0]);
        // The detail screen is opened with only the publicnoid extra. Its scroll view turning
        // visible marks that its data has loaded.
        PublicNumberDetailActivity detail = Robolectric.buildActivity(PublicNumberDetailActivity.class,
                new Intent().putExtra("publicnoid", found[0].publicnoid)).setup().get();
        waitUntil(() -> detail.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** 公众号后台发一篇新闻，回答收到的关注者人数 */
    private static int sendNews(String publicnoid, String title) throws Exception {
        // The title is URL-encoded into the query. The endpoint's "data.sent" field is the number
        // of followers the news reached.
        URL url = new URL(server.baseUrl() + "PublicNo/Admin/sendNews?publicnoid=" + publicnoid + "&title=" + Peer.encode(title));
        return new org.json.JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getInt("sent");
    }

    @Test
    public void itsMenuShowsInItsChatAndItsNewsOpensTheArticle() throws Exception {
        // Joining the push service and registering PushMsgReceiver for ACTION_PUSH_MSG_RECIVE lets
        // the pushed news reach the open chat.
        connectPushService();
        app().registerReceiver(new PushMsgReceiver(), new IntentFilter(BroadcastAction.ACTION_PUSH_MSG_RECIVE));
        PublicNumberDetailActivity detail = followed();
        // Once the account is followed, the enter button starts ChatActivity, which is built from
        // that intent.
        detail.findViewById(R.id.enter_btn).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        TextView menu = (TextView) chat.findViewById(R.id.public_num_menu1_tv);
        // The menu label fills in from the server; once it is shown, clicking it must open
        // OaWebViewActivity.
        waitUntil(() -> menu.getText().toString().equals("使用帮助"));
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        assertEquals(OaWebViewActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // One news send reaches exactly one follower, the local user.
        assertEquals(1, sendNews(detail.getIntent().getStringExtra("publicnoid"), "新版本发布"));
        ListView list = (ListView) chat.findViewById(R.id.listView);
        ChatAdapter rows = (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int[] row = {-1};
        waitUntil(() -> {
            // The loop keeps the last row whose content type is 56. The wait ends once such a row
            // exists.
            for (int i = 0; i < rows._msgList.size(); i++) if (rows._msgList.get(i).msg.msg_content_type == 56) row[0] = i;
            return row[0] >= 0;
        });
        ViewGroup news = (ViewGroup) rows.getView(row[0], null, list).findViewById(R.id.news_content_layout);
        // Clicking the first child of the news layout opens the article. Its URL must serve a page
        // whose heading is the news title.
        news.getChildAt(0).performClick();
        Intent article = shadowOf(chat).getNextStartedActivity();
        assertEquals(OaWebViewActivity.class.getName(), article.getComponent().getClassName());
        String page = new String(new URL(article.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("<h3>新版本发布</h3>"));
    }

    @Test
    public void pushOffStopsItsMessagesAndUnfollowDropsIt() throws Exception {
        PublicNumberDetailActivity detail = followed();
        String id = detail.getIntent().getStringExtra("publicnoid");
        ImageView toggle = (ImageView) detail.findViewById(R.id.publicNumberReceiveMsgBtn);
        // Turning receiving off is confirmed by the toggle drawable. After that, a news send must
        // reach 0 followers.
        toggle.performClick();
        waitUntil(() -> shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.img_button_toggle_off);
        assertEquals(0, sendNews(id, "今日动态"));

        detail.findViewById(R.id.title_right_iv_layout).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(3).performClick();
        waitUntil(detail::isFinishing);
        MyPublicNumberListActivity mine = Robolectric.buildActivity(MyPublicNumberListActivity.class).setup().get();
        // After unfollowing, a freshly opened My list must show its no-data text again.
        waitUntil(() -> mine.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
    }
}
