/*
 * Shows a list of users passed in through the "result" intent extra under the search-result title,
 * and opens a user's detail screen when a row is tapped. The activity registers itself with the
 * application on create and unregisters on destroy.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.adapter.SearchResultUserListAdatper;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class FriendsListActivity extends BaseActivity {
    private SearchResultUserListAdatper adapter;
    private ListView listview;
    private ArrayList<QYXUserEntity> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list_layout);
        // When the extra is missing, list stays null, no adapter is set and the list view stays
        // empty.
        list = (ArrayList<QYXUserEntity>) getIntent().getSerializableExtra("result");
        // initView must run before initListener and before the adapter is set, since both use the
        // listview it looks up.
        initView();
        initListener();
        backListener(null);
        if (list != null) {
            adapter = new SearchResultUserListAdatper(this, list);
            listview.setAdapter(adapter);
        }
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.search_result));
        listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The user is read from the adapter behind the clicked list, and only its custid
                // is passed on.
                QYXUserEntity user = (QYXUserEntity) arg0.getAdapter().getItem(position);
                if (user != null) {
                    ActivityHandle.startUserDetailActivity(FriendsListActivity.this, user.custid);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
