/*
 * Shows paged people-search results for the filters passed in the launching intent, with
 * pull-to-refresh and load-more. getData sends one SearchPeopleInvokeItem through the shared
 * request queue, and the shared page field decides how the reply is used. Page 1 replaces the
 * adapter's data or shows the empty view, while a later page appends to it. onRefresh resets page
 * to 1 and onLoadMore advances it before calling getData, and failures step it back. Tapping a row
 * opens that user's detail screen.
 */
package com.brivalio.qiyunxinim.activity.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

/**
 * 详细搜索结果界面
 */
public class SearchResultListActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {

    private View loading;
    private RefreshListView mListView;
    /**
     * Page index starting at 1; it is advanced before a load-more request and decremented again
     * when that request fails.
     */
    private int page = 1;
    /**
     * The default of 1 only applies when the intent lacks a "sex" extra.
     */
    private int sex = 1;
    private String martialart, faction, dans, school, area;
    private SearchResultAdapter mSearchResultAdapter = null;
    private TextView no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist_layout);
        sex = getIntent().getIntExtra("sex", sex);
        martialart = getIntent().getStringExtra("martialart");
        faction = getIntent().getStringExtra("faction");
        dans = getIntent().getStringExtra("dans");
        school = getIntent().getStringExtra("school");
        area = getIntent().getStringExtra("area");
        initView();
        backListener(null);
        initListener();
        // The spinner stays up until the first reply arrives, either by success or by failure.
        loading.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void initView() {

        ((TextView) findViewById(R.id.title_textview)).setText(R.string.search_result);
        loading = (View) findViewById(R.id.loading);
        mListView = (RefreshListView) findViewById(R.id.discover_listview);
        no_data = (TextView) findViewById(R.id.no_data_tv);
    }

    @Override
    protected void initListener() {

        // Load-more starts enabled and is only turned off when a later page comes back empty.
        mListView.setPullLoadEnable(true);
        mListView.setRefreshListViewListener(this);// 刷新回调
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up through the list view's own adapter; a null item is
                // ignored.
                QYXUserEntity mQYXUserEntity = (QYXUserEntity) parent.getAdapter().getItem(position);
                if (mQYXUserEntity != null) {
                    ActivityHandle.startUserDetailActivity(SearchResultListActivity.this, mQYXUserEntity.custid);
                }
            }
        });
    }

    private void getData() {
        // Keeps only the text before a dash, so "X-Y" queries as "X". The field itself is
        // overwritten, so later pages reuse the trimmed value, and trimming again changes nothing.
        if(!TextUtils.isEmpty(area)){
            if(area.indexOf("-")>0){
                String[] areaStrs = area.split("-");
                if(areaStrs.length>1){
                    area = areaStrs[0];
                }

            }
        }
        SearchPeopleInvokeItem invIt = new SearchPeopleInvokeItem(page, sex, area);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(invIt).SetRequestType(4),
                new OnHttpRequestTextListener() {

                    @Override
                    public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache, String httpResultString) {
                        // Stops both the refresh and the load-more indicators, since this reply
                        // may answer either one.
                        onLoad();
                        loading.setVisibility(View.GONE);
                        SearchPeopleInvokeItem findFriendsInvokeItem = (SearchPeopleInvokeItem) invokeItem;
                        SearchPeopleInvokeItem.SearchPeopleInvokeItemResult findFriendsInvokeItemResult = findFriendsInvokeItem.getOutPut();
                        // A null result means the body could not be parsed; on later pages the
                        // counter steps back so the next load-more asks for the same page again.
                        if (findFriendsInvokeItemResult == null && page > 1) {
                            page--;
                        }
                        if (findFriendsInvokeItemResult != null) {
                            // Page 1 comes from the first load or from a refresh, so its rows
                            // replace whatever was shown before.
                            if (page == 1) {
                                if (findFriendsInvokeItemResult.arrayList != null && findFriendsInvokeItemResult.arrayList.size() >= 1) {
                                    // The adapter is created once and then fed through setData,
                                    // which keeps later addData calls on the same adapter.
                                    if (mSearchResultAdapter == null) {
                                        mSearchResultAdapter = new SearchResultAdapter(SearchResultListActivity.this, findFriendsInvokeItemResult.arrayList);
                                    } else {
                                        mSearchResultAdapter.setData(findFriendsInvokeItemResult.arrayList);
                                    }
                                    no_data.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                    mListView.setAdapter(mSearchResultAdapter);
                                } else {
                                    // An empty first page, including a reply with a non-zero
                                    // status, swaps the list for the no-data text.
                                    no_data.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                }
                                // Re-enabled after every first-page reply, which undoes an earlier
                                // end-of-results state once the user refreshes.
                                mListView.setPullLoadEnable(true);
                            } else {
                                if (findFriendsInvokeItemResult.arrayList != null && findFriendsInvokeItemResult.arrayList.size() > 0) {
                                    mSearchResultAdapter.addData(findFriendsInvokeItemResult.arrayList);
                                } else {
                                    // An empty later page marks the end of the results. page is
                                    // not stepped back here, but load-more is off until a refresh
                                    // resets it to 1.
                                    mListView.setPullLoadEnable(false);
                                }
                            }
                        }

                    }

                    @Override
                    public void OnProgress(long totalSize, long downloadSize) {
                    }

                    @Override
                    public void OnFail(boolean isCache, String errorMessage) {
                        // Stepping back keeps the next load-more on the page that failed; page 1
                        // stays at 1.
                        if (page > 1) {
                            page--;
                        }
                        loading.setVisibility(View.GONE);
                        onLoad();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1, which makes the success handler replace the list.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Advances first so getData requests the next page; both failure paths undo this.
        page++;
        getData();
    }
}
