/*
 * Screen opened when reading the device contacts produced nothing usable. It shows a title message
 * and a back action. It adds itself to the application's activity list when created and removes
 * itself when destroyed, so each instance appears in that list only while alive.
 */
package com.brivalio.qiyunxinim.activity.contacts.phonebook;

import android.os.Bundle;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

public class NoContactsPowerActivity extends BaseActivity {
    private TextView middleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_no_contacts_power);
        initView();
        backListener(null);
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        middleText = (TextView) findViewById(R.id.title_textview);
        // The message text is the only content this screen sets.
        middleText.setText(R.string.not_read_contacts);
    }

    @Override
    protected void initListener() {

    }
}
