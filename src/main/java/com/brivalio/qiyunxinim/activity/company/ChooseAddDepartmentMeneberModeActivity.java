/*
 * Screen titled with the main contacts string that wires only its back button. It joins the
 * application's activity list in onCreate and leaves it in onDestroy.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

public class ChooseAddDepartmentMeneberModeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_depar_menber_layout);
        initView();
        // Only the back control gets a listener, so no other part of the layout responds to taps
        // from this code.
        initListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_textview))
                .setText(R.string.main_contacts);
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
        // finish runs before the default back handling, which would finish the activity as well.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
