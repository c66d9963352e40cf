package com.brivalio.qiyunxinim.activity.publicnumber;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 公众号：从我的公众号进搜索，搜到后看详情、关注，回到我的公众号就有它 */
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
        return (PublicNumEntity) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
    }

    @Test
    public void searchedNumberIsFollowedAndListed() throws Exception {
        MyPublicNumberListActivity mine = Robolectric.buildActivity(MyPublicNumberListActivity.class).setup().get();
        waitUntil(() -> mine.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.title_right_layout).performClick();
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(SearchPublicNumActivity.class.getName(), started.getComponent().getClassName());

        SearchPublicNumActivity search = Robolectric.buildActivity(SearchPublicNumActivity.class, started).setup().get();
        EditText searchEt = (EditText) search.findViewById(R.id.searchEt);
        searchEt.setText("企云信");
        searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.discover_listview);
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > results.getHeaderViewsCount() + results.getFooterViewsCount());
        assertEquals("企云信团队", item(results, 0).publicNumName);
        int position = results.getHeaderViewsCount();
        results.performItemClick(results.getAdapter().getView(position, null, results), position, 0);
        started = shadowOf(search).getNextStartedActivity();
        assertEquals(PublicNumberDetailActivity.class.getName(), started.getComponent().getClassName());

        PublicNumberDetailActivity detail = Robolectric.buildActivity(PublicNumberDetailActivity.class, started).setup().get();
        Button enter = (Button) detail.findViewById(R.id.enter_btn);
        waitUntil(() -> detail.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        assertEquals("企云信团队", ((TextView) detail.findViewById(R.id.publicNumberNameTv)).getText().toString());
        assertEquals("关注", enter.getText().toString());
        enter.performClick();
        waitUntil(() -> enter.getText().toString().equals("进入公众号"));
        assertEquals(1, broadcasts(BroadcastAction.REFRESH_PUBLIC_LIST_ACTION).size());

        mine.sendBroadcast(new Intent(BroadcastAction.REFRESH_PUBLIC_LIST_ACTION));
        ListView list = (ListView) mine.findViewById(R.id.discover_listview);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("企云信团队", item(list, 0).publicNumName);
    }
}
