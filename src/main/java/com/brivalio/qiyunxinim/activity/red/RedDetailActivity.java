/*
 * Shows the details of one red packet, which arrives in the intent as a ReceiveRedEntity. The
 * header shows the sender, the blessing, the amounts and how long the packet took to empty. The
 * list shows who took what, and a footer link leads to the user's own records. Tapping a row's
 * thank prompt calls showFace, which opens the reply bar and emoji panel. Sending text there posts
 * a thank-you through RedHandler and, on success, fetches the packet again and rebuilds the header
 * and list through setData. The entity field is shared by initView, setData, the send listener and
 * the refetch, so it is read from the intent before initView runs.
 */
package com.brivalio.qiyunxinim.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.qiyunxin.android.http.utils.Utils;
import com.qiyunxin.android.http.view.ResizeLayout;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.wallet.MyRedPagerActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.panel.FacePanelByEmojiManager;
import com.brivalio.qiyunxinim.panel.PanelManagerInterface;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

/**
 * 红包详情界面
 * */
public class RedDetailActivity extends BaseActivity {
    private EditText editText;
    /** 布局父布局 */
    private ResizeLayout mResizeLayout;
    private View dynamic_pop_reply;

    private TextView is_save_tv;//保存按钮
    private LinearLayout wait_layout;//外面的布局
    private TextView red_total_money_tv;//红包领取数量
    private TextView spendtime_tv;//花费时间textview
    private TextView send_red_money_tv;//红包金额
    private LinearLayout money_layout;
    private RoundedImageView imageView;//头像
    private TextView send_red_name_tv;//红包主人名字
    private TextView send_red_content_tv;//红包内容
    private TextView check_my_red_record_tv;//查看我的红包记录
    private ListView listView;
    private RedDetailAdapter mAdapter;
    private ReceiveRedEntity receiveRedEntity = null;
    private FacePanelByEmojiManager mFacePanelByEmojiManager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(RedDetailActivity.this);
        setContentView(R.layout.activity_red_detail_layout);
        // The entity must be set before initView, because initView calls setData, which reads it
        // to fill the header and build the adapter.
        receiveRedEntity = (ReceiveRedEntity) getIntent().getSerializableExtra("mReceiveRedEntity");
        initView();
        initListener();
        backListener(editText);
        // The emoji panel manager is created last, so it is still null while the earlier listeners
        // are registered; the touch listener and showFace check for that.
        initFacePanelView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.pic_switch_btn).setVisibility(View.GONE);
        editText = (EditText) findViewById(R.id.editText);
        dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
        mResizeLayout = (ResizeLayout) findViewById(R.id.parent);
        listView = (ListView) findViewById(R.id.listview);
        // The header is inflated without a parent and added before setData runs, so it is in place
        // when setData attaches the adapter.
        View view = View.inflate(RedDetailActivity.this, R.layout.red_detail_header_layout, null);
        is_save_tv = (TextView) view.findViewById(R.id.is_save_tv);
        wait_layout = (LinearLayout) view.findViewById(R.id.wait_layout);
        red_total_money_tv = (TextView) view.findViewById(R.id.red_total_money_tv);
        spendtime_tv = (TextView) view.findViewById(R.id.spendtime_tv);
        send_red_money_tv = (TextView) view.findViewById(R.id.send_red_money_tv);
        money_layout = (LinearLayout) view.findViewById(R.id.money_layout);
        imageView = (RoundedImageView) view.findViewById(R.id.user_iv);
        send_red_name_tv = (TextView) view.findViewById(R.id.send_red_name_tv);
        send_red_content_tv = (TextView) view.findViewById(R.id.send_red_content_tv);
        listView.addHeaderView(view);
        View footerView = View.inflate(RedDetailActivity.this, R.layout.red_detail_footer_layout, null);
        // The footer's text view is looked up before setData because setData may change its
        // visibility.
        check_my_red_record_tv = (TextView) footerView.findViewById(R.id.check_my_red_record_tv);
        setData();
        listView.addFooterView(footerView);
    }

    @Override
    protected void initListener() {
        check_my_red_record_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RedDetailActivity.this, ReceviedOrSendRedActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String content = editText.getText().toString();
                // Truncation happens only when both checks pass: Utils.String_length above 50 and
                // more than 25 chars. The text is then cut to its first 25 chars and the cursor
                // moved to the end. The setText call fires this watcher again, but 25 is not more
                // than 25, so the second pass stops.
                if ((Utils.String_length(content)) > 50) {
                    if (content.length() > 25) {
                        editText.setText(content.substring(0, 25));
                        editText.setSelection(editText.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        is_save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RedDetailActivity.this, MyRedPagerActivity.class);
                startActivity(intent);
            }
        });
        // Any touch on the list hides the emoji panel and the reply bar.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mFacePanelByEmojiManager != null) {
                    mFacePanelByEmojiManager.hideFacePanelView();
                }
                dynamic_pop_reply.setVisibility(View.GONE);
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles row taps.
                return false;
            }
        });
    }

    /**
     * Does nothing when the entity is null. It runs again after each successful refetch, so every
     * call rewrites all header fields and builds a fresh adapter from the entity's record list.
     */
    private void setData() {
        if (receiveRedEntity != null) {
            send_red_name_tv.setText(MessageFormat.format(getResources().getString(R.string.red_who_send), receiveRedEntity.nickName));
            if (TextUtils.isEmpty(receiveRedEntity.blessing)) {
                send_red_content_tv.setText(R.string.red_default_content);
            } else {
                send_red_content_tv.setText(receiveRedEntity.blessing);
            }
            send_red_money_tv.setText(receiveRedEntity.amount);
            imageView.SetUrl(APIConfiguration.getAvatarUrlNormal(receiveRedEntity.custId, 1));
            //判断是不是自己的
            if (receiveRedEntity.custId.equals(QYXApplication.getCustId())) {
                wait_layout.setVisibility(View.VISIBLE);
            } else {
                // Both branches show wait_layout; only a viewer who is not the sender also gets
                // the link to their own records.
                wait_layout.setVisibility(View.VISIBLE);
                check_my_red_record_tv.setVisibility(View.VISIBLE);
            }
            red_total_money_tv.setText(MessageFormat.format(getResources().getString(R.string.red_received_count), receiveRedEntity.opennumber, receiveRedEntity.number));
            // When the viewer picked a positive amount, the header money text is replaced by
            // pickAmount, and the money row and save button appear. Otherwise the packet total set
            // above stays.
            if (!TextUtils.isEmpty(receiveRedEntity.pickAmount)) {
                if (Double.valueOf(receiveRedEntity.pickAmount) > 0.0) {
                    send_red_money_tv.setText(receiveRedEntity.pickAmount);
                    money_layout.setVisibility(View.VISIBLE);
                    is_save_tv.setVisibility(View.VISIBLE);
                }
            }
            // Elapsed time is shown only once no packets are left and spendtime is positive.
            // Example: 3725 gives temp 125, h 1, d 2, s 5. A value of 90 takes the else branch and
            // gives d 1, s 30. A value of 45 gives d 0, s 45.
            if (receiveRedEntity.leftPacketsNum == 0 && receiveRedEntity.spendtime > 0) {
                int h = 0;
                int d = 0;
                int s = 0;
                int temp;
                temp = (int) (receiveRedEntity.spendtime % 3600);
                // The test is strictly greater, so exactly 3600 takes the else branch: d becomes
                // 60 and s 0, and it is shown in the minute format.
                if (receiveRedEntity.spendtime > 3600) {
                    h = (int) (receiveRedEntity.spendtime / 3600);
                    if (temp != 0) {
                        if (temp >= 60) {
                            d = temp / 60;
                            if (temp % 60 != 0) {
                                s = temp % 60;
                            }
                        } else {
                            s = temp;
                        }
                    }
                } else {
                    d = (int) (receiveRedEntity.spendtime / 60);
                    if (receiveRedEntity.spendtime % 60 != 0) {
                        s = (int) (receiveRedEntity.spendtime % 60);
                    }
                }
                // With no hours or minutes, the seconds format uses the raw spendtime, not s. For
                // example, 45 shows 45.
                if (h == 0 && d == 0) {
                    spendtime_tv.setText(MessageFormat.format(getResources().getString(R.string.spendtime_second), receiveRedEntity.spendtime));
                } else if (d > 0 && h == 0) {
                    spendtime_tv.setText(MessageFormat.format(getResources().getString(R.string.spendtime_minute), d, s));
                } else if (h > 0) {
                    spendtime_tv.setText(MessageFormat.format(getResources().getString(R.string.spendtime_hour), h, d, s));
                }
            } else if (receiveRedEntity.custId.equals(QYXApplication.getCustId())) {
                spendtime_tv.setText(MessageFormat.format(getResources().getString(R.string.open_amount), receiveRedEntity.openamount, receiveRedEntity.amount));
            }
            // The adapter's thank callback opens the reply input. A row offers that callback only
            // for the current user's own record with no thank words yet.
            mAdapter = new RedDetailAdapter(RedDetailActivity.this, receiveRedEntity.arrayList, new RedDetailAdapter.ITanksRed() {
                @Override
                public void onTanksRed() {
                    showFace();
                }
            });
            listView.setAdapter(mAdapter);
        }
    }

    //感谢红包
    private void thanksRed(String packetsid, String thankswords) {
        // On status 0 the packet is fetched again so the list shows the new thank words. Any other
        // status shows the server message, if there is one.
        RedHandler.returnTanksRed(packetsid, thankswords, new RedHandler.ITanksRedListener() {
            @Override
            public void onResult(int status, String msg) {
                if (status == 0) {
                    getRedDeatil();
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }

    /**
     * 初始化表情面板
     */
    private void initFacePanelView() {
        mFacePanelByEmojiManager = new FacePanelByEmojiManager(RedDetailActivity.this, dynamic_pop_reply, mResizeLayout);
        mFacePanelByEmojiManager.initListener();
        mFacePanelByEmojiManager.onSendTextListener(new PanelManagerInterface.ISendTextListener() {
            @Override
            public void onSendTextContent(String editContent) {
                // Blank or whitespace-only text is rejected. Text longer than 140 chars is also
                // rejected, and only text that passes both checks closes the input and is sent.
                if (!TextUtils.isEmpty(editContent.trim())) {
                    if (editContent.length() <= 140) {
                        Utils.hideSoftKeyboard(editText);
                        dynamic_pop_reply.setVisibility(View.GONE);
                        thanksRed(receiveRedEntity.packetsid, editContent);
                    } else {
                        QYXApplication.showToast(R.string.more_text_max);
                    }
                } else {
                    QYXApplication.showToast(R.string.reply_empty);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(RedDetailActivity.this);
        super.onDestroy();
    }

    /**
     * The reply bar is made visible even when the panel manager is null, but the panel and
     * keyboard open only once the manager exists.
     */
    private void showFace() {
        dynamic_pop_reply.setVisibility(View.VISIBLE);
        if (mFacePanelByEmojiManager != null) {
            mFacePanelByEmojiManager.showFacePanelView();
            Utils.showSoftKeyboard(editText);
        }
    }
    private void getRedDeatil(){
        // Only status 0 replaces the entity and redraws. Other statuses leave the current display
        // untouched.
        RedHandler.pickRed(receiveRedEntity.packetsid, new RedHandler.IPickRedListener() {
            @Override
            public void onPickRed(int status, String msg,ReceiveRedEntity mEntity) {
                if (status==0){
                    receiveRedEntity=mEntity;
                    setData();
                }
            }
        });
    }
}
