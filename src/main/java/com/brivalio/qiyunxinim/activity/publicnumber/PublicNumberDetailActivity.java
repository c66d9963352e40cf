/*
 * Shows the details of one public account and lets the user follow or unfollow it, switch message
 * push on or off, report it, share it, clear its chat or open a chat with it. onCreate reads a
 * publicnoid and a cust_id from the intent and fetches details through PublicNumHandle, looking
 * them up by cust_id only when publicnoid is empty. The detail callback fills publicNumberId,
 * cust_id, isfollow, push and publicNumName, which the click listeners and popup menu read later,
 * so most actions rely on that fetch having succeeded. Every request shows the loading view, and
 * its callback hides it again by sending message 0 to myHandler.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.contacts.ReportContactsOrGroupActivity;
import com.brivalio.qiyunxinim.callback.IPopupWindowListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.chat.PickTalkActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.PopupEntity;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCradModel;
import com.brivalio.qiyunxinim.views.MyPopupWindow;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 公众号详情界面
 *
 */

public class PublicNumberDetailActivity extends BaseActivity {

    private RoundImageView publicNumberAvatarIv;
    private TextView publicNumberNameTv, publicNumberIntro, publicNumberAccountTv;
    private ImageView publicNumberReceiveMsgBtn;
    private RelativeLayout publicNumberViewMsgLayout, recv_msg_layout;
    private View loading, recv_view;
    private Button report_btn, enter_btn;
    private ScrollView scroll_view;
    private String publicNumName;
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private TalkMsgManager msgManager = new TalkMsgManager();
    /**
     * Either id may arrive empty from the intent; both are overwritten from the detail response.
     */
    private String publicNumberId = "", cust_id = "";
    /**
     * isfollow is 1 when the user follows the account and 0 otherwise; push is 1 when messages are
     * received. Both come from the server, and push is also flipped locally before a push request
     * is sent.
     */
    private int isfollow = 0, push = 0;
    private MyPopupWindow popupWindow = null;
    private PublicNumHandle mPublicNumHandle = new PublicNumHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_publicnum_detail_layout);
        publicNumberId = this.getIntent().getStringExtra("publicnoid");
        cust_id = this.getIntent().getStringExtra("cust_id");
        initView();
        initListener();
        backListener(null);
        // Without a publicnoid the account is looked up by cust_id instead; the response then
        // supplies the publicnoid that follow, report and push requests need.
        if (TextUtils.isEmpty(publicNumberId)) {
            getPublicNumDetailInfo(cust_id, true);
        } else {
            getPublicNumDetailInfo(publicNumberId, false);
        }
        // The popup is built last, but the menu button only opens it on a user tap, after onCreate
        // has finished.
        initPop();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.public_number));
        ((ImageView) findViewById(R.id.title_right_iv)).setImageResource(R.drawable.icon_more);
        publicNumberAvatarIv = (RoundImageView) findViewById(R.id.publicNumberAvatarIv);
        publicNumberNameTv = (TextView) findViewById(R.id.publicNumberNameTv);
        publicNumberIntro = (TextView) findViewById(R.id.publicNumberIntro);
        publicNumberAccountTv = (TextView) findViewById(R.id.publicNumberAccountTv);
        publicNumberReceiveMsgBtn = (ImageView) findViewById(R.id.publicNumberReceiveMsgBtn);
        publicNumberViewMsgLayout = (RelativeLayout) findViewById(R.id.publicNumberViewMsgLayout);
        recv_msg_layout = (RelativeLayout) findViewById(R.id.recv_msg_layout);
        report_btn = (Button) findViewById(R.id.report_btn);
        enter_btn = (Button) findViewById(R.id.enter_btn);
        loading = findViewById(R.id.loading);
        recv_view = findViewById(R.id.recv_view);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
    }

    @Override
    protected void initListener() {
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(publicNumberId) && TextUtils.isEmpty(cust_id)) {

                } else {
                    // A followed account opens its chat; otherwise a follow request is sent with
                    // type isfollow, which is 0 here and therefore means follow.
                    if (isfollow == 1) {
                        sendMsg();
                    } else {
                        followPublicNum(isfollow, publicNumberId);
                    }
                }
            }
        });
        report_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putString("to_cust_id", publicNumberId);
                ActivityHandle.startActivity(PublicNumberDetailActivity.this, ReportContactsOrGroupActivity.class, bundle, -1);
            }
        });
        publicNumberReceiveMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(publicNumberId)) {

                } else {
                    // push is flipped before the request so it carries the new value;
                    // setPublicNumMsgPush flips it back if the server rejects the change.
                    if (push == 0) {
                        push = 1;
                    } else {
                        push = 0;
                    }
                    setPublicNumMsgPush(publicNumberId);
                }
            }
        });
        publicNumberViewMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(publicNumberId)) {

                } else if (isfollow == 1) {
                    sendMsg();
                }
            }
        });
        findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button is only visible once the details show a followed account, so by
                // then popupWindow has been built.
                popupWindow.show(v);
            }
        });
    }

    /**
     * 弹出菜单数据
     *
     * @return
     */
    private ArrayList<PopupEntity> getPopData() {
        // The third argument numbers the entries 1 to 4, the same numbers the popup's itemClick
        // branches test for.
        ArrayList<PopupEntity> arrayList = new ArrayList<PopupEntity>();
        PopupEntity hf_entity = new PopupEntity(R.drawable.icon_share_publicnum, R.string.public_share, 1);
        PopupEntity hb_entity = new PopupEntity(R.drawable.icon_popu_delete, R.string.public_clear_msg, 2);
        PopupEntity cl_entity = new PopupEntity(R.drawable.icon_report_publicnum, R.string.report, 3);
        PopupEntity sc_entity = new PopupEntity(R.drawable.icon_cancel_follow_publicnum, R.string.public_cancel_follow, 4);
        arrayList.add(hf_entity);
        arrayList.add(hb_entity);
        arrayList.add(cl_entity);
        arrayList.add(sc_entity);
        return arrayList;
    }

    private void initPop() {
        popupWindow = new MyPopupWindow(PublicNumberDetailActivity.this, getPopData(), new IPopupWindowListener() {

            @Override
            public void itemClick(int position) {
                // Any position other than 1, 2 or 3 falls through to the unfollow branch.
                if (position == 1) {//分享
                    shareToFriend();
                } else if (position == 2) {//清空聊天记录
                    // Clearing the history removes the account's top-list entry and its
                    // single-chat messages with the current user; cust_id must hold a decimal
                    // number here.
                    topListMsgManager.deleteByMsg(Long.valueOf(cust_id), 1);
                    msgManager.deleteSingleChatMsg(Long.valueOf(cust_id), Long.valueOf(QYXApplication.getCustId()));
                    QYXApplication.showToast(R.string.delete_success);
                } else if (position == 3) {//举报
                    Intent busyIntent = new Intent(PublicNumberDetailActivity.this, ReportContactsOrGroupActivity.class);
                    busyIntent.putExtra("to_cust_id", publicNumberId);
                    busyIntent.putExtra("type", 1);
                    startActivity(busyIntent);
                } else {//取消关注
                    if (TextUtils.isEmpty(publicNumberId)) {

                    } else {
                        // Type 1 asks followPublicNum to cancel the follow.
                        followPublicNum(1, publicNumberId);
                    }
                }
            }
        });
    }

    /**
     * Message 0 hides the loading view. The handler is bound to the looper of the thread that
     * creates the activity, so network callbacks use it to change the view there. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    public Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    /**
     * 获取公众号详情
     *
     * @param _publicnoid
     */
    private void getPublicNumDetailInfo(String _publicnoid, boolean isGetByCustId) {
        loading.setVisibility(View.VISIBLE);
        mPublicNumHandle.getPublicNumDetail(_publicnoid, isGetByCustId, new PublicNumHandle.IGetPublicNumListener() {
            @Override
            public void onGetPublicNumResult(int status, String msg, PublicNumEntity publicNumEntity) {
                // The loading view is hidden whatever the status; on a non-zero status none of the
                // fields or views below are updated.
                myHandler.sendEmptyMessage(0);
                if (status == 0) {
                    scroll_view.setVisibility(View.VISIBLE);
                    // These fields feed the later actions; cust_id is what the chat, share and
                    // clear-history steps use.
                    push = publicNumEntity.push;
                    isfollow = publicNumEntity.isfollow;
                    cust_id = publicNumEntity.custid;
                    publicNumberId = publicNumEntity.publicnoid;
                    publicNumName = publicNumEntity.publicNumName;
                    cust_id = publicNumEntity.custid;
                    ((TextView) findViewById(R.id.title_textview)).setText(publicNumEntity.publicNumName);
                    publicNumberNameTv.setText(publicNumEntity.publicNumName);
                    publicNumberIntro.setText(publicNumEntity.fundesc);
                    publicNumberAccountTv.setText(publicNumEntity.accmbody);
                    publicNumberAvatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(publicNumEntity.custid, 1));
                    // The switch icon mirrors push: 1 shows it on, any other value shows it off.
                    if (push == 1) {
                        publicNumberReceiveMsgBtn.setImageResource(R.drawable.img_button_toggle_on);
                    } else {
                        publicNumberReceiveMsgBtn.setImageResource(R.drawable.img_button_toggle_off);
                    }
                    // For an account the user does not follow, the button offers to follow it, and
                    // the report button, push row and menu button are hidden; a followed account
                    // gets the opposite.
                    if (publicNumEntity.isfollow == 0) {
                        enter_btn.setText(getResources().getString(R.string.public_follow));
                        report_btn.setVisibility(View.GONE);
                        recv_msg_layout.setVisibility(View.GONE);
                        recv_view.setVisibility(View.GONE);
                        findViewById(R.id.title_right_iv_layout).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
                        enter_btn.setText(getResources().getString(R.string.public_account_enter));
                        report_btn.setVisibility(View.VISIBLE);
                        recv_msg_layout.setVisibility(View.VISIBLE);
                        recv_view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 添加或删除关注公众号
     *
     * @param type     0关注 1取消
     * @param pubId
     */
    private void followPublicNum(final int type, final String pubId) {
        // type 0 follows and 1 unfollows; pubId is the publicnoid.
        loading.setVisibility(View.VISIBLE);
        mPublicNumHandle.followPublicNum(type, pubId, new PublicNumHandle.ISetPublicNumMsgPushListener() {
            @Override
            public void onSetPublicNumMsgPushResult(int status, String msg) {
                myHandler.sendEmptyMessage(0);
                if (status == 0) {
                    // After a follow succeeds, the details are fetched again so the followed
                    // layout appears, and a broadcast asks public-account lists to refresh.
                    if (type == 0) {
                        getPublicNumDetailInfo(pubId, false);
                        Intent intent = new Intent(BroadcastAction.REFRESH_PUBLIC_LIST_ACTION);
                        sendBroadcast(intent);
                    } else {
                        // After an unfollow succeeds, the local conversation and its messages are
                        // deleted, lists are asked to refresh, and the screen closes.
                        topListMsgManager.deleteByMsg(Long.valueOf(cust_id), 1);
                        msgManager.deleteSingleChatMsg(Long.valueOf(cust_id), Long.valueOf(QYXApplication.getCustId()));
                        Intent intent = new Intent(BroadcastAction.REFRESH_PUBLIC_LIST_ACTION);
                        sendBroadcast(intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 设置是否接收公众号的消息
     *
     * @param custId
     */
    private void setPublicNumMsgPush(final String custId) {
        loading.setVisibility(View.VISIBLE);
        // The caller has already flipped push. On success the icon follows the new value; on
        // failure push is flipped back and the server message is shown. For example, push 0 is
        // tapped to 1 and 1 is sent; if the server refuses, push returns to 0 and the icon stays
        // off.
        mPublicNumHandle.setPublicNumMsgPush(custId, push, new PublicNumHandle.ISetPublicNumMsgPushListener() {
            @Override
            public void onSetPublicNumMsgPushResult(int status, String msg) {
                myHandler.sendEmptyMessage(0);
                if (status == 0) {
                    if (push == 1) {
                        publicNumberReceiveMsgBtn.setImageResource(R.drawable.img_button_toggle_on);
                    } else {
                        publicNumberReceiveMsgBtn.setImageResource(R.drawable.img_button_toggle_off);
                    }
                } else {
                    push = push == 1 ? 0 : 1;
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    private void sendMsg() {
        // The chat is opened with the account's cust_id and name, and this screen closes so going
        // back skips it.
        ActivityHandle.startChat(PublicNumberDetailActivity.this, Long.valueOf(cust_id), 1, 4, publicNumName, 0, null);
        finish();
    }

    /**
     * 分享到好友
     */
    private void shareToFriend() {
        // Packs the account name and cust_id into a card and hands it to PickTalkActivity under
        // the key forwardMsg, so the user can pick a conversation to send it to.
        MsgCradModel msgCradModel = new MsgCradModel();
        msgCradModel.setCradType(2);
        msgCradModel.setCustName(publicNumName);
        msgCradModel.setCustId(cust_id);
        Bundle bundle = new Bundle();
        bundle.putParcelable("forwardMsg", msgCradModel);
        Utils.startActivity(this, PickTalkActivity.class, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate, so the application's list of activities
        // drops this one.
        QYXApplication.getInstance().removeActivity(this);
    }
}
