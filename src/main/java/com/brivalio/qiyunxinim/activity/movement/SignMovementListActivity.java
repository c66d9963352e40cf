/*
 * Shows the people signed up for an event in a list with pull-to-refresh and load-more. One page
 * counter is shared by refresh, load-more and the server callback. Page 1 replaces the adapter's
 * data and later pages append to it. A page of 12 or more rows keeps load-more on, and a failed
 * later page rolls the counter back so the next load-more asks for it again.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 报名成员：活动（extra movement_id）的报名者，12 个一页；标题带人数（extra count）。
 */
public class SignMovementListActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {
    private RefreshListView listview;
    private MovementMembersAdapter adapter;
    private MovementHandler movementHandler = new MovementHandler();
    /**
     * page is the page being requested, starting at 1. movementId is 0 when the extra is missing.
     */
    private int movementId, page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_sign_movement_list_layout);
        movementId = getIntent().getIntExtra("movement_id", 0);
        initView();
        initListener();
        backListener(null);
        // The loading view is shown only for the first load; the callback hides it on every
        // answer.
        loading.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(MessageFormat.format(
                getResources().getString(R.string.movement_sign_members), getIntent().getIntExtra("count", 0)));
        listview = (RefreshListView) findViewById(R.id.listview);
        loading = findViewById(R.id.loading);
    }

    @Override
    protected void initListener() {
        listview.setPullLoadEnable(true);
        listview.setRefreshListViewListener(this);
    }

    private void getData() {
        movementHandler.getMovementMembersList(page, movementId, new MovementHandler.IMovementMembersListener() {
            @Override
            public void onMembersResultListener(int status, String msg, ArrayList<QYXUserEntity> arrayList) {
                loading.setVisibility(View.GONE);
                listview.stopRefresh();
                listview.stopLoadMore();
                // On failure the message is shown as a toast. A later page is undone; for example,
                // if page 3 fails, page goes back to 2 and the next load-more asks for 3 again.
                if (status != 0) {
                    QYXApplication.showToast(msg);
                    if (page > 1) {
                        page--;
                    }
                } else if (page == 1) {
                    // The adapter is created on the first successful page 1. A refresh after that
                    // replaces its data through setData.
                    if (adapter == null) {
                        adapter = new MovementMembersAdapter(SignMovementListActivity.this, arrayList);
                        listview.setAdapter(adapter);
                    } else {
                        adapter.setData(arrayList);
                    }
                    // 12 rows suggest there may be more, so load-more stays on; 7 rows turn it
                    // off.
                    listview.setPullLoadEnable(arrayList.size() >= 12);
                } else if (arrayList.size() > 0) {
                    adapter.addData(arrayList);
                } else {
                    listview.setPullLoadEnable(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the callback replace the list instead of appending.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        page++;
        getData();
    }
}
