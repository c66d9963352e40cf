/*
 * Shows a page saying camera permission was not obtained, with the title text set in onCreate and
 * a back handler set through backListener(null); initView and initListener are left empty.
 */
package com.brivalio.qiyunxinim.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

/**
 * @Description: 没有获取到相机权限 的提醒
 */
public class NoCameraPowerActivity extends BaseActivity {

    private TextView middleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_no_camera_power);
        middleText = (TextView) findViewById(R.id.title_textview);
        middleText.setText(R.string.not_read_camera);
        backListener(null);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
    }

}
