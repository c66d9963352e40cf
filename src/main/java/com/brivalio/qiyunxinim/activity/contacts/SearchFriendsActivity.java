/*
 * Takes the trimmed account text and rejects it if empty. Otherwise it shows the loading view and
 * calls ContactsHandle.searchAccount. A result with status 0 and at least one user opens
 * FriendsListActivity with those users under "result". Any other result only toasts the server
 * message, if there is one. The screen stays open, so another search can follow.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * Add friends: looks an account up by phone number or nickname and lists the users found in
 * FriendsListActivity ("result").
 */
public class SearchFriendsActivity extends BaseActivity {
    private EditText accountEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search_friends_layout);
        initView();
        initListener();
        // Needs accountEt, so it runs after initView.
        backListener(accountEt);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.contacts_search_friends);
        loading = findViewById(R.id.loading);
        accountEt = (EditText) findViewById(R.id.search_account_et);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.search_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEt.getText().toString().trim();
                // Whitespace-only input trims to empty and gets the same prompt.
                if (TextUtils.isEmpty(account)) {
                    QYXApplication.showToast(R.string.contacts_search_empty);
                } else {
                    search(account);
                }
            }
        });
    }

    private void search(String account) {
        // Hidden again in the callback for every result, found or not.
        loading.setVisibility(View.VISIBLE);
        ContactsHandle.searchAccount(account, new ContactsHandle.ISearchAccountListener() {
            @Override
            public void onSearchAccountResult(int status, String msg, ArrayList<QYXUserEntity> users) {
                loading.setVisibility(View.GONE);
                // Status 0 with a null or empty list falls through to the message branch; if msg
                // is also empty, the user sees nothing.
                if (status == 0 && users != null && users.size() > 0) {
                    Utils.hideSoftKeyboard(accountEt);
                    Intent intent = new Intent(SearchFriendsActivity.this, FriendsListActivity.class);
                    // The ArrayList goes in as a Serializable extra.
                    intent.putExtra("result", users);
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }
}
