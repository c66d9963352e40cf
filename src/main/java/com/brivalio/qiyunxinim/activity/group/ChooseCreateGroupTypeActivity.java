/*
 * Lets the user choose between a normal and a funds group. The clicked view's id sets group_type
 * to 1 or 2 for AddGroupMemberActivity, and this screen then closes so going back skips it.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

public class ChooseCreateGroupTypeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_group_type_layout);
        initView();
        backListener(null);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_group_type);
    }

    @Override
    protected void initListener() {

    }


    public void ChooseGroupTypeOnClick(View view) {
        int viewId = view.getId();
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        switch (viewId) {
            case R.id.normal_group_layout:
                intent.putExtra("group_type", 1);
                break;
            case R.id.funds_group_layout:
                intent.putExtra("group_type", 2);
                break;
            // Any other view sends no group_type, so AddGroupMemberActivity keeps its default of
            // 1.
            default:
                break;
        }
        startActivity(intent);
        // Finishing after the start keeps this chooser out of the back stack.
        finish();
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    /*
     * 销毁
     * */
    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }


}
