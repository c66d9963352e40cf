/*
 * Drives the people search end to end against the test server. Peers register and set their area
 * and sex through the customer-field call, and then the app's user picks sex and area through the
 * search screen's pickers and presses search. The result list screen is built from the intent the
 * search started and loads its matches from the server. The test passes only if exactly the one
 * peer matching both filters is listed, so the other-sex peer and the other-area peer must be left
 * out.
 */
package com.brivalio.qiyunxinim.activity.search;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 找人：选性别和地区后搜索，结果页经服务器找到该地区该性别的注册用户（不含自己、别的地区和另一性别的人） */
@RunWith(RobolectricTestRunner.class)
public class SearchPeopleActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void searchBySexAndAreaFindsRegisteredUser() throws Exception {
        Peer found = Peer.register("13800000073");
        found.call("Cust/Cust/saveCustInfoByField?field=area&value=" + Peer.encode("广东-深圳"), null);
        found.call("Cust/Cust/saveCustInfoByField?field=sex&value=1", null);
        Peer woman = Peer.register("13800000076");
        woman.call("Cust/Cust/saveCustInfoByField?field=area&value=" + Peer.encode("广东-深圳"), null);
        woman.call("Cust/Cust/saveCustInfoByField?field=sex&value=0", null);
        // This peer differs from the match by area only, and its sex is never set.
        Peer.register("13800000074").call("Cust/Cust/saveCustInfoByField?field=area&value=" + Peer.encode("浙江-杭州"), null);
        register("13800000075", "123456");

        SearchPeopleActivity search = Robolectric.buildActivity(SearchPeopleActivity.class).setup().get();
        // Each picker is started for a result but never actually run; the test fakes its reply
        // with the extra the search screen reads, "sex" as 1 and then "result" as the area text.
        search.findViewById(R.id.choose_sex_layout).performClick();
        Intent sex = shadowOf(search).getNextStartedActivityForResult().intent;
        shadowOf(search).receiveResult(sex, Activity.RESULT_OK, new Intent().putExtra("sex", 1));
        search.findViewById(R.id.choose_area_layout).performClick();
        Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
        shadowOf(search).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", "广东-深圳"));
        search.findViewById(R.id.search_btn).performClick();
        // The search screen does not query the server itself; it passes the filters on in an
        // intent, and the result screen is built from that same intent.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultListActivity.class.getName(), next.getComponent().getClassName());

        SearchResultListActivity result = Robolectric.buildActivity(SearchResultListActivity.class, next).setup().get();
        RefreshListView list = (RefreshListView) result.findViewById(R.id.discover_listview);
        // The list fills in asynchronously after the server replies, so the test polls until at
        // least one user row exists before it counts.
        waitUntil(() -> list.getAdapter() != null && !users(list.getAdapter()).isEmpty());
        List<String> ids = users(list.getAdapter());
        assertEquals(1, ids.size());
        assertEquals(found.custId, ids.get(0));
    }

    /**
     * Collects the custid of each adapter row that holds a user entity and skips rows of any other
     * type, so only real users are counted.
     */
    private static List<String> users(ListAdapter adapter) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof QYXUserEntity) {
                ids.add(((QYXUserEntity) adapter.getItem(i)).custid);
            }
        }
        return ids;
    }
}
