/*
 * Exercises the apps tab of TabMenuActivity against the test server. Banners and OA app groups
 * load asynchronously into the layout. Clicking a web app starts OaWebViewActivity with the
 * selected team id and a URL the server actually serves. Clicking an app with no team selected
 * raises a dialog, and the H5 entry starts H5Activity. The selected team is kept in
 * QYXApplication.config, so the first test sets it before opening the tab.
 */
package com.brivalio.qiyunxinim.activity.oa;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.OaWebViewActivity;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.h5.activity.H5Activity;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** 应用页：横幅和所选团队的 OA 应用，网页应用打开它的页面；没选团队时点应用先让选团队；H5 入口打开 H5 页 */
@RunWith(RobolectricTestRunner.class)
public class ApplyTabTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000761", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    private static TabMenuActivity applyTab() {
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        // The tab content is reached by clicking its tab button, as a user would.
        tabs.findViewById(R.id.tab_app_layout).performClick();
        return tabs;
    }

    /** 第 group 组应用的网格（应用组按服务器给的顺序） */
    private static GridView apps(TabMenuActivity tabs, int group) throws Exception {
        LinearLayout oa = (LinearLayout) tabs.findViewById(R.id.oa_layout);
        // Waiting for exactly two group views ensures both grids exist before getChildAt is used.
        // That makes group 0 or 1 the only valid indexes.
        waitUntil(() -> oa.getChildCount() == 2);
        return (GridView) oa.getChildAt(group).findViewById(R.id.oa_gridview);
    }

    @Test
    public void bannersAndTheCompanysAppsShowAndAWebAppOpensItsPage() throws Exception {
        // Both the name and the id are set. The id 7 must come back as the "entid" extra of the
        // started activity.
        QYXApplication.config.setSelectedCompany("合师大");
        QYXApplication.config.setSelectedCompanyId(7);
        TabMenuActivity tabs = applyTab();
        GridView office = apps(tabs, 1);
        ViewGroup banners = (ViewGroup) tabs.findViewById(R.id.blan_layout);
        waitUntil(() -> banners.getChildCount() > 0);
        // The pager is the first child of the first banner view. Its adapter count of 2 is the
        // number of banners the test expects from the server.
        ViewPager pager = (ViewPager) ((ViewGroup) banners.getChildAt(0)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());

        office.performItemClick(null, 0, 0);
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(OaWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("entid", 0));
        // Opening the URL proves it leads to a served page containing the notice heading, not just
        // that some string was passed.
        String page = new String(new URL(opened.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("<h3>公告</h3>"));
    }

    @Test
    public void anAppWithoutACompanyAsksToChooseOne() throws Exception {
        // No team was selected in this test, so the click must show the not_choose_company message
        // in a dialog instead of starting an app.
        TabMenuActivity tabs = applyTab();
        apps(tabs, 0).performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.not_choose_company),
                ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
    }

    @Test
    public void h5EntryOpensTheH5Page() {
        TabMenuActivity tabs = applyTab();
        // The H5 entry needs no server data, so the test clicks it at once without waiting.
        tabs.findViewById(R.id.movement_layout2).performClick();
        assertEquals(H5Activity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }
}
