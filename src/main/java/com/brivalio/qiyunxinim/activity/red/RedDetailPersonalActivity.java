/*
 * Shows a red packet detail screen for a ReceiveRedEntity read from the intent, with its created
 * time, blessing, open count and amount. The screen either shows an expired notice or lists the
 * packet's records through RedDetailPersonalAdapter. A footer-style link opens the user's red
 * packet records in mode 1. The entity is read before initView because initView uses it directly
 * to fill the views. If it is null, the views keep their layout defaults and no adapter is set.
 */
package com.brivalio.qiyunxinim.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.weight.view.MyListView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

/**
 * 个人红包详情界面
 **/
public class RedDetailPersonalActivity extends BaseActivity {
    private TextView red_overdue;
    private TextView create_time;//已经创建的时间
    private TextView send_red_content_tv;//红包内容
    private TextView received_total_count_tv;//领取红包的人数
    private TextView money_tv;//金额
    private MyListView listView;
    private RedDetailPersonalAdapter mAdapter;
    private ReceiveRedEntity receiveRedEntity = null;
    private TextView check_my_red_record_tv;//查看我的红包记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(RedDetailPersonalActivity.this);
        setContentView(R.layout.activity_red_detail_no_receive_layout);
        receiveRedEntity = (ReceiveRedEntity) getIntent().getSerializableExtra("mReceiveRedEntity");
        initView();
        initListener();
        // Passes null because this screen has no text input.
        backListener(null);
    }

    @Override
    protected void initView() {
        check_my_red_record_tv = (TextView) findViewById(R.id.check_my_red_record_tv);
        red_overdue = (TextView) findViewById(R.id.red_overdue);
        create_time = (TextView) findViewById(R.id.create_time);
        send_red_content_tv = (TextView) findViewById(R.id.send_red_content_tv);
        received_total_count_tv = (TextView) findViewById(R.id.received_total_count_tv);
        money_tv = (TextView) findViewById(R.id.money_tv);
        listView = (MyListView) findViewById(R.id.listview);
        if (receiveRedEntity != null) {
            received_total_count_tv.setText(MessageFormat.format(getResources().getString(R.string.many_people_received), receiveRedEntity.opennumber));
            money_tv.setText(MessageFormat.format(getResources().getString(R.string.no_received_red), receiveRedEntity.amount));
            create_time.setText(receiveRedEntity.createtime);
            send_red_content_tv.setText(receiveRedEntity.blessing);
            // The expired notice appears only when all four hold: not opened, expired flag
            // non-zero, no records and an open count of zero. In that case no adapter is attached,
            // so the list stays empty. Otherwise the records are listed, even if the packet is
            // expired.
            if (receiveRedEntity.isOpened == 0 && receiveRedEntity.expired != 0 && receiveRedEntity.arrayList.size() == 0 && receiveRedEntity.opennumber == 0) {
                red_overdue.setVisibility(View.VISIBLE);
            } else {
                mAdapter = new RedDetailPersonalAdapter(RedDetailPersonalActivity.this, receiveRedEntity.arrayList);
                listView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    protected void initListener() {
        check_my_red_record_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 is passed as the "type" extra, the same as the link on the other detail
                // screen.
                Intent intent = new Intent(RedDetailPersonalActivity.this, ReceviedOrSendRedActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(RedDetailPersonalActivity.this);
        super.onDestroy();
    }
}
