/*
 * Lets the user set an attendance check-in time, check-out time and location for the entity id
 * passed in the launching intent. When the screen opens it asks AttendanceHandle for the current
 * settings and fills in the labels. Time labels are edited through MyDateDialog, and the address
 * comes back from LocationActivtiy as an activity result. The coordinates are kept in string
 * fields and submitted together with the two times. A success status closes the screen.
 */
package com.brivalio.qiyunxinim.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.map.baidu.LocationActivtiy;
import com.brivalio.qiyunxinim.callback.IDateDailogListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.MyDateDialog;
import com.sict.heshiuniversity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 设置考勤
 */
public class SetSignInTimeActivity extends BaseActivity {

    /**
     * The three labels hold the form's values, and the submit handler reads them back as text, so
     * an empty label means the value is not set yet.
     */
    private TextView addressTv, endTimeTv, startTimeTv;
    /**
     * Start empty and are filled either by the server's saved settings or by a location picked on
     * the map. They are submitted as they are, even when still empty.
     */
    private String latitude = "", longitude = "";
    AttendanceHandle mAttendanceHandle = new AttendanceHandle();
    /**
     * Missing extra gives -1, which is still sent to the server unchanged.
     */
    private int entid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting_attendance_layout);

        entid = getIntent().getIntExtra("entid", -1);
        initView();
        initListener();
        backListener(null);
        // Runs after initView because its callback writes into the labels that initView looks up.
        getTimeLable();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.setting_attendance);
        addressTv = (TextView) findViewById(R.id.attendance_address);
        endTimeTv = (TextView) findViewById(R.id.attendance_end_time);
        startTimeTv = (TextView) findViewById(R.id.attendance_start_time);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.attendance_address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the value onActivityResult checks before reading the picked
                // location.
                ActivityHandle.startActivity(SetSignInTimeActivity.this, LocationActivtiy.class, null, 100);
            }
        });

        findViewById(R.id.attendance_start_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMovementDate(startTimeTv);
            }
        });
        findViewById(R.id.attendance_end_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMovementDate(endTimeTv);
            }
        });


        findViewById(R.id.submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = startTimeTv.getText().toString();
                String end = endTimeTv.getText().toString();
                String address = addressTv.getText().toString();
                // Submission is skipped silently when either time or the address label is blank.
                // Coordinates are not checked here.
                if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end) || TextUtils.isEmpty(address)) {
                    return;
                }
                setTimeLable(start, end);
            }
        });
    }


    /**
     * Pre-selects the dialog with the hour and minute already shown in the label, so editing
     * "08:30" opens the dialog at 8 and 30. Year, month and day are always passed as -1.
     */
    private void setMovementDate(final TextView textview) {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        int year = -1;
        int month = -1;
        int day = -1;
        int startHour = -1;
        int startMinute = -1;
        try {
            if (!TextUtils.isEmpty(textview.getText().toString())) {
                Calendar calendar = Calendar.getInstance();
                // SimpleDateFormat parses only hours and minutes onto its default day in the
                // default time zone. The Calendar reads the value back in that same zone, so the
                // hour and minute come back unchanged. The milliseconds pass through a string and
                // back without change.
                String dateString = sdf.parse(textview.getText().toString()).getTime() + "";
                calendar.setTimeInMillis(Long.valueOf(dateString));
                startHour = calendar.get(Calendar.HOUR_OF_DAY);
                startMinute = calendar.get(Calendar.MINUTE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        MyDateDialog dateDialog = new MyDateDialog(year, month, day, startHour, startMinute, this, true, false, new IDateDailogListener() {

            @Override
            public void OnDailogChick(String year, String Month, String Day, String hour, String minute) {
                // The dialog's hour and minute strings are joined exactly as received, and submit
                // sends this text as the time.
                textview.setText(hour + ":" + minute);
            }
        });
        dateDialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Missing extras default to 0. The converter returns latitude at index 0 and longitude
            // at index 1, in the same order as its arguments.
            double[] la_lg = BaiDuMapUtil.baiduToGaode(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
            latitude = la_lg[0] + "";
            longitude = la_lg[1] + "";
            String address = data.getStringExtra("address");
            // The coordinates are replaced even when no address comes back, while the label keeps
            // its previous text.
            if (!TextUtils.isEmpty(address)) {
                addressTv.setText(address);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void setTimeLable(String startTime, String endtime) {
        mAttendanceHandle.setTimeLable(entid, startTime, endtime, latitude + "", longitude + "", new AttendanceHandle.IAttendanceResultListener() {
            @Override
            public void onResult(int status, String msg) {
                // Any non-empty server message is shown, on success and failure alike. Only status
                // 0 closes the screen; other statuses keep the form so it can be resubmitted.
                if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
                if (status == 0) {
                    finish();
                }
            }
        });
    }


    private void getTimeLable() {
        mAttendanceHandle.getSignInTime(entid, new AttendanceHandle.IGetSignInTimeListener() {
            @Override
            public void onGetSignInResult(int status, String msg, String address, String sign_in_time, String sign_out_time, String _latitude, String _longitude) {
                // Saved coordinates replace the current ones only when both are present, so a
                // half-filled reply cannot leave a mismatched pair.
                if (!TextUtils.isEmpty(_latitude) && !TextUtils.isEmpty(_longitude)) {
                    latitude = _latitude;
                    longitude = _longitude;
                }
                if (!TextUtils.isEmpty(address)) {
                    addressTv.setText(address);
                }

                // Each label is overwritten only by a non-empty server value, so blank fields in
                // the reply leave the current text alone.
                if (!TextUtils.isEmpty(sign_in_time)) {
                    startTimeTv.setText(sign_in_time);
                }
                if (!TextUtils.isEmpty(sign_out_time)) {
                    endTimeTv.setText(sign_out_time);
                }
            }
        });


    }

}
