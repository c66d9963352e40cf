/*
 * Shows bank names fetched from the server and marks the one passed in as "selectedBankCard". A
 * tapped name goes back to the caller as the "bankCard" extra with RESULT_OK, and the screen
 * closes. The adapter is created only when the list arrives, so until then the ListView has no
 * rows to tap.
 */
package com.brivalio.qiyunxinim.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class BankListActivity extends BaseActivity {
    private ListView listview;
    private BankCardAdapter mBankCardAdapter;
    private String selectedBankCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list_layout);
        // The caller's current choice; it is only used to place the check mark once the adapter
        // exists.
        selectedBankCard = getIntent().getStringExtra("selectedBankCard");
        initView();
        backListener(null);
        initListener();
        getBankCardList();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.bank_crad);
        listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the name from the adapter by position; an empty name neither returns a
                // result nor closes the screen.
                String bankCard = (String) parent.getAdapter().getItem(position);
                if (!TextUtils.isEmpty(bankCard)) {
                    mBankCardAdapter.setSelectedBankCard(bankCard);
                    Intent intent = new Intent();
                    // The "bankCard" key must match the key AddBankCardActivity reads in
                    // onActivityResult.
                    intent.putExtra("bankCard", bankCard);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void getBankCardList() {
        BankCardHandle.getBankCardList(new BankCardHandle.IGetBankCardListListener() {
            @Override
            public void onBankCardList(int status, String msg, ArrayList<String> cards) {
                // Only status 0 with a non-null list fills the screen. Otherwise the list stays
                // empty and the server message is toasted if there is one.
                if (status == 0 && cards != null) {
                    mBankCardAdapter = new BankCardAdapter(BankListActivity.this, selectedBankCard, cards);
                    listview.setAdapter(mBankCardAdapter);
                } else if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }
}
