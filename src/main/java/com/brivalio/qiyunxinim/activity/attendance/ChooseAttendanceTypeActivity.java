/*
 * Two tabs choose sign-in (1) or sign-out (2) records for the company in the "entid" extra. Each
 * tap records currentType, marks the selected tab and asks AttendanceHandle for that type. The
 * callback ignores results whose type no longer matches, so a slow reply for an earlier tab cannot
 * overwrite the current list. A failure shows msg as a toast and keeps the previous list; a
 * success replaces the adapter and shows the no-data text when the list is empty.
 */
package com.brivalio.qiyunxinim.activity.attendance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 考勤统计：选签到或签退，列出我在该公司（extra "entid"）的打卡时间
 */
public class ChooseAttendanceTypeActivity extends BaseActivity {
    private TextView signInTab, signOutTab, noDataTv;
    private ListView listView;
    private AttendanceHandle mAttendanceHandle = new AttendanceHandle();
    private int entid;
    private int currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_attendance_type_layout);
        // Set to -1 when the extra is missing, and sent in the request as it is.
        entid = getIntent().getIntExtra("entid", -1);
        initView();
        initListener();
        backListener(null);
        // The sign-in tab opens selected and loaded.
        chooseType(1);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.statistics);
        signInTab = (TextView) findViewById(R.id.attendance_sign_in_tab);
        signOutTab = (TextView) findViewById(R.id.attendance_sign_out_tab);
        listView = (ListView) findViewById(R.id.listview);
        noDataTv = (TextView) findViewById(R.id.no_data_tv);
        noDataTv.setText(R.string.attend_no_record);
    }

    @Override
    protected void initListener() {
        signInTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType(1);
            }
        });
        signOutTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType(2);
            }
        });
    }

    /** 1 签到，2 签退 */
    private void chooseType(final int type) {
        currentType = type;
        signInTab.setSelected(type == 1);
        signOutTab.setSelected(type == 2);
        mAttendanceHandle.getAttendanceList(entid, type, new AttendanceHandle.IGetAttendanceListListener() {
            @Override
            public void onGetAttendanceListResult(int status, String msg, ArrayList<String> times) {
                // For example, tap sign-out and then sign-in quickly: if the sign-out reply
                // arrives last, 2 != 1 and it is dropped.
                if (type != currentType) {
                    return;
                }
                // Failure covers status -1, where times is null, so returning here keeps a null
                // list out of the adapter.
                if (status != 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                    return;
                }
                listView.setAdapter(new ArrayAdapter<String>(ChooseAttendanceTypeActivity.this,
                        android.R.layout.simple_list_item_1, times));
                // The empty-state text shows only after a successful reply with no records.
                noDataTv.setVisibility(times.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
