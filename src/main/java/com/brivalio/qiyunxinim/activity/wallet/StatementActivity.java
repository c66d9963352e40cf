/*
 * Lists balance changes page by page in a pull-to-refresh list, optionally filtered by a subject
 * type. Refresh resets page to 1 and load-more increments it, and both then call getData. Its
 * reply either replaces the adapter's rows (page 1) or appends them (later pages), and turns
 * load-more on or off. Every reply also posts message 0 to myHandler, which stops the list's
 * animations and hides the loading view. The title's right button fetches the subject types once
 * and then opens a bottom sheet, where picking a type restarts from page 1. Tapping a row opens
 * its bill detail.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 余额变更明细
 */
public class StatementActivity extends BaseActivity implements
        RefreshListView.IRefreshListViewListener {

    // listview控件
    private RefreshListView xListView;
    // StatementAdapter 的实例
    private StatementAdapter mStatementAdapter;

    /**
     * Subject filter sent with each payments request. It stays empty until the user picks a type
     * in the bottom sheet.
     */
    private String selectedType = "";

    private int page = 1;

    /**
     * Subject types cached after a successful fetch. While this is null or empty, the filter
     * button fetches them again.
     */
    private ArrayList<String> types = null;

    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {
                onLoad();
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            } else if (msg.what == 1) {
                // Message 1 installs an adapter over a new empty list. It is handled on
                // myHandler's thread, so it can replace the adapter that the posting callback sets
                // right after sending it.
                mStatementAdapter = new StatementAdapter(
                        StatementActivity.this, new ArrayList<PaymentEntity>());
                xListView.setAdapter(mStatementAdapter);
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist_layout);
        initView();
        backListener(null);
        initListener();
        // The loading view is shown only for the first load and for filter changes. Pull refresh
        // and load-more rely on the list's own indicators.
        loading.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources()
                .getString(R.string.red_balance_payments));
        loading = findViewById(R.id.loading);
        xListView = (RefreshListView) findViewById(R.id.discover_listview);
        xListView.setPullLoadEnable(true);
        xListView.setRefreshListViewListener(this);
        ((TextView) findViewById(R.id.title_right_tv))
                .setText(R.string.screen);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
    }

    private void getData() {
        WalletHandle.getPaymentsList(selectedType, page,
                new WalletHandle.IGetPaymentsListResultListener() {
                    @Override
                    public void onPaymentsResult(int status, String msg,
                                                 ArrayList<PaymentEntity> arrayList) {
                        // Posted first on every reply, success or not, so the refresh and
                        // load-more indicators always stop.
                        myHandler.sendEmptyMessage(0);
                        if (status == 0) {
                            // A page-1 reply replaces all rows, so a pull refresh or a new filter
                            // discards earlier pages. It also turns load-more back on.
                            if (page == 1) {
                                if (arrayList == null || arrayList.size() < 1) {
                                    myHandler.sendEmptyMessage(1);
                                }
                                if (mStatementAdapter == null) {
                                    mStatementAdapter = new StatementAdapter(
                                            StatementActivity.this, arrayList);
                                    xListView.setAdapter(mStatementAdapter);
                                } else {
                                    mStatementAdapter.setData(arrayList);
                                }
                                xListView.setPullLoadEnable(true);
                            } else {
                                // A later page that returns no rows marks the end. Load-more stays
                                // off until the next page-1 reply turns it back on.
                                if (arrayList != null && arrayList.size() > 0) {
                                    mStatementAdapter.addData(arrayList);
                                } else {
                                    xListView.setPullLoadEnable(false);
                                }
                            }
                        } else {
                            // Any non-zero status turns load-more off, including the -1 that
                            // WalletHandle sends for a failed request. msg is shown only when it
                            // has text.
                            xListView.setPullLoadEnable(false);
                            if (!TextUtils.isEmpty(msg)) {
                                QYXApplication.showToast(msg);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }

    /**
     * 停止刷新
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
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

    @Override
    protected void initListener() {
        findViewById(R.id.title_right_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // On the first tap the types are fetched, and getSubjectList opens the
                        // sheet when they arrive. Later taps reuse the cached list.
                        if (types == null || types.size() < 1) {
                            getSubjectList();
                        } else {
                            showDialog();
                        }
                    }
                });

        xListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The row's tradeno goes to the bill detail screen as the turnoverid
                        // extra. A null item opens nothing.
                        PaymentEntity mRedPaymentEntity = (PaymentEntity) parent
                                .getAdapter().getItem(position);

                        if (mRedPaymentEntity != null) {
                            Intent mIntent = new Intent(
                                    StatementActivity.this,
                                    BillDetailActivity.class);
                            mIntent.putExtra("turnoverid",
                                    mRedPaymentEntity.tradeno);
                            startActivity(mIntent);
                        }
                    }
                });
    }

    private void showDialog() {
        BottomDialogWalletSubject.showBottomDialog(StatementActivity.this,
                selectedType, types,
                new BottomDialogWalletSubject.IItemOnClick() {
                    @Override
                    public void onItemClick(String type) {
                        // A chosen type restarts paging from 1 with the loading view shown, so the
                        // page-1 branch of getData replaces the current rows.
                        selectedType = type;
                        page = 1;
                        loading.setVisibility(View.VISIBLE);
                        getData();
                    }
                });
    }

    private void getSubjectList() {
        WalletHandle
                .getSubjectList(new WalletHandle.IGetSubjectResultListener() {

                    @Override
                    public void onSubjectResult(int status, String msg,
                                                ArrayList<String> arrayList) {
                        // On status 0 the list is cached, even if it is empty or null, and the
                        // sheet opens at once. On any other status only a non-empty msg is shown.
                        if (status == 0) {
                            types = arrayList;
                            showDialog();
                        } else if (!TextUtils.isEmpty(msg)) {
                            QYXApplication.showToast(msg);
                        }
                    }
                });
    }
}
