/*
 * Shows the caller's collections in a pull-to-refresh list and loads them a page at a time through
 * CollectHandle. A refresh sets page back to 1 and a load-more adds one to it; both then call
 * getData. Its callback replaces the list for page 1 and appends to it for later pages. A tap on
 * an event opens its detail page. A long press asks for confirmation, deletes the item on the
 * server and then drops it from the adapter. The adapter exists only after the first successful
 * page-1 reply.
 */
package com.brivalio.qiyunxinim.activity.mycollect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.movement.MovementDetailActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 我的收藏：收藏的消息和活动，12 条一页；点活动打开活动详情，长按一条确认后删除。
 */
public class MyCollectListActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {
    private RefreshListView listview;
    private MyColletListAdapter adapter;
    private CollectHandle collectHandle = new CollectHandle();
    /**
     * Holds the page last asked for, starting at 1. A failed load-more moves it back, so the next
     * attempt asks for the same page again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_collect_layout);
        initView();
        initListener();
        backListener(null);
        loading.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.my_collect);
        listview = (RefreshListView) findViewById(R.id.listview);
        loading = findViewById(R.id.loading);
    }

    @Override
    protected void initListener() {
        // Load-more starts enabled and is switched off once a page comes back short or empty.
        listview.setPullLoadEnable(true);
        listview.setRefreshListViewListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyCollect collect = (MyCollect) parent.getAdapter().getItem(position);
                // Only events (moduleid 113) open a detail page, with targetid passed as
                // movementId; a tap on any other module does nothing.
                if (collect != null && collect.moduleid == 113) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("movementId", collect.targetid);
                    ActivityHandle.startActivity(MyCollectListActivity.this, MovementDetailActivity.class, bundle, -1);
                }
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MyCollect collect = (MyCollect) parent.getAdapter().getItem(position);
                if (collect != null) {
                    confirmDelete(collect);
                }
                // Returning true consumes the long press, so the item's tap action does not run as
                // well.
                return true;
            }
        });
    }

    private void confirmDelete(final MyCollect collect) {
        MyDialog.Builder dialog = new MyDialog.Builder(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(getResources().getString(R.string.delete_collect));
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                deleteCollect(collect);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        dialog.create().show();
    }

    private void deleteCollect(final MyCollect collect) {
        loading.setVisibility(View.VISIBLE);
        collectHandle.deleteCollect(collect.collectid, new CollectHandle.ICollectListener() {
            @Override
            public void onResult(int status, String msg) {
                loading.setVisibility(View.GONE);
                if (status == 0) {
                    ArrayList<MyCollect> left = new ArrayList<MyCollect>();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        // Keeps every row whose id differs from the deleted one. The list changes
                        // only after the server reports success; on a failure the list stays as it
                        // is and the server's message is shown.
                        if (!adapter.getItem(i).collectid.equals(collect.collectid)) {
                            left.add(adapter.getItem(i));
                        }
                    }
                    adapter.setData(left);
                } else {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    private void getData() {
        // Remembers which page this request is for, because page may change before the reply
        // arrives.
        final int requested = page;
        collectHandle.getCollectList(page, new CollectHandle.IGetCollectListListener() {
            @Override
            public void onGetCollectListResult(int status, String msg, ArrayList<MyCollect> list) {
                loading.setVisibility(View.GONE);
                listview.stopRefresh();
                listview.stopLoadMore();
                if (status != 0) {
                    QYXApplication.showToast(msg);
                    // Undoes a failed load-more only if no newer request has changed page in the
                    // meantime; for example, a failed page 3 sets page back to 2. A failed page 1
                    // leaves page at 1.
                    if (requested > 1 && page == requested) {
                        page = requested - 1;
                    }
                } else if (page == 1) {
                    // Page 1 can answer twice, first from the cache and then fresh, so the second
                    // reply refills the existing adapter instead of making a new one.
                    if (adapter == null) {
                        adapter = new MyColletListAdapter(MyCollectListActivity.this, list);
                        listview.setAdapter(adapter);
                    } else {
                        adapter.setData(list);
                    }
                    // A full page of 12 may have more after it, while 7 entries means the end, so
                    // load-more is turned off.
                    listview.setPullLoadEnable(list.size() >= 12);
                } else if (list.size() > 0) {
                    adapter.addData(list);
                } else {
                    listview.setPullLoadEnable(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        page++;
        getData();
    }
}
