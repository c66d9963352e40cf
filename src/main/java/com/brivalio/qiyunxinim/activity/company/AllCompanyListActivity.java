/*
 * Lists enterprises fetched through CompanyHandle and, on a tap, either returns the chosen one to
 * the caller or opens its departments. Two intent extras set the mode before loading. With
 * choose_company, a tap returns the CompanyEntity. myexist is passed to the query and, like
 * choose_company, switches the list type. In browse mode a tap opens OnlyCompanyDeparListActivity
 * for request code 100, and a department returned from there is forwarded to this screen's caller.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class AllCompanyListActivity extends Activity {
    private CompanyHandle mCompanyHandle = new CompanyHandle();
    private ListView listView;
    private CompanyAdapter mCompanyAdapter = null;
    private boolean choose_company = false;
    /**
     * Passed unchanged to the list query. The value 1 also forces list type 1 and the adapter's
     * true flag.
     */
    private int myexist=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list_layout);
        if (getIntent() != null && getIntent().hasExtra("choose_company")) {
            choose_company = getIntent().getBooleanExtra("choose_company", false);
        }
        if (getIntent() != null && getIntent().hasExtra("myexist")) {
            myexist= getIntent().getIntExtra("myexist", 0);
        }
        initView();
        initListener();
        getCompanyContacts();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        if (choose_company) {
            ((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_company);
        }
    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                CompanyEntity mCompanyEntity = (CompanyEntity) arg0.getAdapter().getItem(arg2);
                Intent intent = new Intent();
                if (mCompanyEntity != null) {
                    if (choose_company) {
                        // In choose mode the tapped entity goes back to the caller under
                        // mCompanyEntity and the screen closes at once.
                        intent.putExtra("mCompanyEntity", mCompanyEntity);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("entid", mCompanyEntity.entid);
                        // The department screen always starts with departid 0 here, and its result
                        // comes back under request code 100.
                        bundle.putInt("departid", 0);
                        ActivityHandle.startActivity(AllCompanyListActivity.this, OnlyCompanyDeparListActivity.class, bundle, 100);
                    }
                }
            }
        });
    }

    // 获取公司信息
    private void getCompanyContacts() {
        int type = 2;
        // Type 2 is the default. choose_company or myexist==1 switches it to 1, so
        // choose_company=false with myexist=1 still gives type 1.
        if (choose_company || (myexist==1)) {
            type = 1;
        }
        mCompanyHandle.getMyCompanyList(type, myexist, new CompanyHandle.IGetMyCompanyListener() {
            @Override
            public void onGetCompanyResult(int status, String msg, ArrayList<CompanyEntity> arrayList) {
                boolean is_choose_company = false;
                // Repeats the condition that selected type 1 and passes it to the adapter as its
                // third argument.
                if (choose_company || (myexist==1)) {
                    is_choose_company = true;
                }
                // A null or empty list sets no adapter, so the list stays blank and the status and
                // message go unused.
                if (arrayList != null && arrayList.size() > 0) {
                    mCompanyAdapter = new CompanyAdapter(AllCompanyListActivity.this, arrayList, is_choose_company);
                    listView.setAdapter(mCompanyAdapter);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The department picked on the next screen is passed on unchanged to this screen's
            // caller, and then this screen closes too, so the chain of screens unwinds in one
            // step.
            String departName = data.getStringExtra("departName");
            int departId = data.getIntExtra("departId", 0);
            Intent intent = new Intent();
            intent.putExtra("departName", departName);
            intent.putExtra("departId", departId);
            setResult(RESULT_OK, intent);
            finish();
        }
        // Runs for every result, including ones this screen ignores.
        super.onActivityResult(requestCode, resultCode, data);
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
