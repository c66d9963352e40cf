/*
 * Screen titled for choosing a department that loads the shared list layout but fills no list and
 * wires only the back button. It joins the application's activity list in onCreate and leaves it
 * in onDestroy.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

public class ChooseDepartmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        // No adapter or item listener is attached to this layout's list, so it stays empty.
        setContentView(R.layout.activity_list_layout);

        initView();
        initListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_textview))
                .setText(R.string.choose_department);
    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // finish runs before the default back handling, which would also finish the activity.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
