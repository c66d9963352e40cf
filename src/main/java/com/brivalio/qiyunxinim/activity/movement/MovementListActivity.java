/*
 * Shows the activity list page by page in a pull-to-refresh list. The first load, onRefresh and
 * the refresh broadcast reset page to 1, onLoadMore raises it, and getData fetches that page
 * through MovementHandler and then replaces or extends the adapter's data. Because every path
 * shares the page field, each request remembers the page it asked for and ignores a reply once
 * page has moved. The title button opens PublishMovementActivity, a row tap opens
 * MovementDetailActivity with the row's movementId, and a receiver registered on first resume
 * reloads page 1 when ACTION_REFRESH_MOVEMENT arrives.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

//活动首页
public class MovementListActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {

    private RefreshListView listview;
    /**
     * 1 is the first page; values above 1 come only from onLoadMore and drop back by one on a
     * failed load.
     */
    private int page = 1;
    private View loading;
    private MovementHandler movementHandler = new MovementHandler();
    /**
     * Created on the first successful page-1 reply, or on a non-empty later page if none exists
     * yet, then reused through setData and addData.
     */
    private MovementListAdapter adapter = null;
    private MovementBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist_layout);
        initView();
        initListener();
        backListener(null);
        // The loading view stays visible until the first reply for the current page arrives,
        // whether it succeeds or fails.
        loading.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.title_textview);
        title.setText(getResources().getString(R.string.movement));
        TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setText(getResources().getString(R.string.movement_publish));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        listview = (RefreshListView) findViewById(R.id.discover_listview);
        loading = findViewById(R.id.loading);
    }

    @Override
    protected void initListener() {
        listview.setPullLoadEnable(true);
        listview.setRefreshListViewListener(this);
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHandle.startActivity(MovementListActivity.this, PublishMovementActivity.class, null, -1);
            }
        });
        //item点击
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MovementEntity movementEntity = (MovementEntity) parent.getAdapter().getItem(position);
                if (movementEntity != null) {
                    Bundle bLogin = new Bundle();
                    bLogin.putInt("movementId", movementEntity.movementId);
                    ActivityHandle.startActivity(MovementListActivity.this, MovementDetailActivity.class, bLogin, -1);
                }
            }
        });
    }

    private void getData() {
        // The requested page is kept with the request; a reply whose page no longer matches the
        // current one was overtaken by a later refresh or load-more and is dropped.
        final int requestPage = page;
        movementHandler.getMovementList(1, requestPage, "", new MovementHandler.IGetMovementListResultListener() {
            @Override
            public void onResult(int status, String msg, ArrayList<MovementEntity> arrayList) {
                // Example: load more raises page to 2, then a pull-down resets it to 1 before the
                // page-2 reply lands; that reply sees 2 != 1 and returns without touching the list
                // or the indicators.
                if (requestPage != page) {
                    return;
                }
                onLoad();
                loading.setVisibility(View.GONE);
                // On a non-zero status the list is left as it is, and any increment from
                // onLoadMore is undone.
                if (status == 0) {
                    if (requestPage == 1) { //如果为刷新或首次加载,直接添加集合数据，刷新ListView适配器
                        if (adapter == null) {
                            adapter = new MovementListAdapter(MovementListActivity.this, arrayList);
                        } else {
                            adapter.setData(arrayList);
                        }
                        // A previous empty load-more may have switched paging off; a fresh first
                        // page turns it back on.
                        listview.setPullLoadEnable(true);
                        // setAdapter is called on every first-page reply, also when the existing
                        // adapter was only updated through setData.
                        listview.setAdapter(adapter);
                    } else { //如果为加载更多,添加更多集合数据，刷新适配器
                        if (arrayList != null && arrayList.size() > 0) {
                            if (adapter == null) {
                                adapter = new MovementListAdapter(MovementListActivity.this, arrayList);
                                listview.setAdapter(adapter);
                            } else {
                                adapter.addData(arrayList);
                            }
                        } else {//加载更多为空
                            listview.setPullLoadEnable(false);//设置不可上滑加载更多
                        }
                    }
                } else if (requestPage > 1) {
                    // Example: a failed request for page 3 sets page back to 2, so the next
                    // pull-up asks for page 3 again; a failed page 1 leaves page unchanged.
                    page--;
                }
            }
        });
    }

    /**
     * Ends both the pull-down and the pull-up indicator, since one reply handler serves both
     * refresh and load more.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    @Override
    public void onRefresh() { //重载刷新
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {  //重载加载更多
        page++;
        getData();
    }

    @Override
    public void onResume() {
        // Registering only while the field is null keeps repeated resumes from adding a second
        // receiver; the receiver then stays until onDestroy.
        if (broadcastReceiver == null) {
            broadcastReceiver = new MovementBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastAction.ACTION_REFRESH_MOVEMENT);
            QYXApplication.registerAppReceiver(this, broadcastReceiver, filter);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    private class MovementBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_MOVEMENT)) { //刷新活动列表
                // Same as a pull-down refresh: page 1 is fetched and its reply replaces the list.
                page = 1;
                getData();
            }
        }
    }
}
