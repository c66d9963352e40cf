/*
 * Shows one wallet transaction identified by the "turnoverid" intent extra. onCreate binds the
 * views, then TransferHandle.getTransferDetail fetches the record while a progress HUD is shown.
 * The callback dismisses the HUD and either fills the views or, on a non-zero status, toasts the
 * server message. The sign of the amount string decides the direction: a leading "-" means money
 * out.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.transfer.TransferEntity;
import com.brivalio.qiyunxinim.activity.transfer.TransferHandle;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

/**
 * 账单详情
 */
public class BillDetailActivity extends BaseActivity {

    private TextView amount_tv;
    private TextView tran_type;
    private TextView reason_tv;
    private TextView create_date_tv;
    private TextView type_tv;
    private TextView transaction_number;
    private TextView left_change;
    private ZProgressHUD zProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_bill_detail_layout);
        // This is null when the extra is absent, and it is passed on unchecked.
        String turnoverid = getIntent().getStringExtra("turnoverid");
        initView();
        initListener();
        backListener(null);
        getTransferDetail(turnoverid);
    }

    @Override
    protected void initView() {
        zProgressHUD = new ZProgressHUD(this);
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.transfer_detail);
        amount_tv = (TextView) findViewById(R.id.amount_tv);
        tran_type = (TextView) findViewById(R.id.tran_type);
        reason_tv = (TextView) findViewById(R.id.reason_tv);
        create_date_tv = (TextView) findViewById(R.id.create_date_tv);
        type_tv = (TextView) findViewById(R.id.type_tv);
        transaction_number = (TextView) findViewById(R.id.transaction_number);
        left_change = (TextView) findViewById(R.id.left_change);

    }

    @Override
    protected void initListener() {

    }

    /**
     * 获取详情
     */
    private void getTransferDetail(String turnoverid) {
        // The HUD is shown before the request and dismissed first in the callback, whatever the
        // status.
        zProgressHUD.show();
        TransferHandle.getTransferDetail(turnoverid, new TransferHandle.ITarsferListener() {
            @Override
            public void getTarsferResult(int status, String msg, TransferEntity mTransferEntity) {
                zProgressHUD.dismiss();
                // Status 0 is success; a success with a null entity leaves the screen at its
                // layout defaults.
                if (status == 0) {
                    if (mTransferEntity != null) {
                        // "-25.00" shows as an expense with amount "25.00"; "25.00" or an empty
                        // amount shows as income.
                        if (!TextUtils.isEmpty(mTransferEntity.amount) && mTransferEntity.amount.startsWith("-")) {
                            tran_type.setText(R.string.out_amount);
                            type_tv.setText(R.string.cost);
                        } else {
                            tran_type.setText(R.string.in_amount);
                            type_tv.setText(R.string.income);
                        }
                        // replace removes every minus sign, not just the leading one; an empty
                        // amount is shown as empty text.
                        amount_tv.setText(TextUtils.isEmpty(mTransferEntity.amount) ? "" : mTransferEntity.amount.replace("-", ""));
                        create_date_tv.setText(mTransferEntity.createtime);
                        transaction_number.setText(mTransferEntity.turnoverid);
                        left_change.setText(mTransferEntity.leftamount);
                        // An empty memo leaves the reason view at its layout default.
                        if (!TextUtils.isEmpty(mTransferEntity.memo)) {
                            reason_tv.setText(mTransferEntity.memo);
                        }
                    }
                } else {
                    // An error status with no message closes the HUD and shows nothing else.
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
