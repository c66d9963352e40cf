/*
 * Shows the settings screen for one conversation with a single contact, whose id and display name
 * arrive as the "to_id" and "name" intent extras. onCreate reads the extras, then initView binds
 * views, initListener wires the clicks and initData reads the contact's FriendDB record to set up
 * the do-not-disturb toggle. The toggle state is held in is_remind and is written back to FriendDB
 * only when that record exists. Clearing history asks for confirmation, then deletes the local
 * messages and the conversation's top-list entry and sends two broadcasts so listeners can
 * refresh.
 */
package com.brivalio.qiyunxinim.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.contacts.ReportContactsOrGroupActivity;
import com.brivalio.qiyunxinim.activity.group.AddGroupMemberActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

public class TalkPersonalDetailActivity extends BaseActivity {

    private RoundImageView avatar;
    private ImageView add_friends;
    private String chatId;
    private ImageView remind_msg_iv;
    /**
     * Used only by delDBmsg to remove the stored messages of this conversation.
     */
    private TalkMsgManager takeMsgManager = new TalkMsgManager();
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private String name = "";
    /**
     * Stays null when chatId has no FriendDB record; then initData hides the do-not-disturb row
     * and setFriendMsgPush writes nothing.
     */
    private FriendEntity friendEntity = null;
    /**
     * Starts at 0 and is replaced from the friend record in initData; the toggle click flips it
     * between 0 and 1 before persisting.
     */
    private int is_remind = 0;//1代表免打扰


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_talk_person_detail_layout);
        // May be null if the extra is absent; the avatar and report handlers guard with isEmpty,
        // but delDBmsg parses it with Long.valueOf and needs a numeric id.
        chatId = getIntent().getStringExtra("to_id");
        name = getIntent().getStringExtra("name");
        initView();
        initListener();
        backListener(null);
        // Must run after initView, since it sets the image of remind_msg_iv.
        initData();
        avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 1));
        ((TextView) findViewById(R.id.name)).setText(name);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.talk_setting));
        avatar = (RoundImageView) findViewById(R.id.user_avatar);
        add_friends = (ImageView) findViewById(R.id.add_friends);
        remind_msg_iv = (ImageView) findViewById(R.id.remind_msg_iv);
    }

    @Override
    protected void initListener() {
        add_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("talkId", chatId);
                Utils.startActivity(TalkPersonalDetailActivity.this, AddGroupMemberActivity.class, bundle);
                // Closes this screen after starting the member picker, so going back from that
                // screen does not return here.
                finish();
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(chatId)) {
                    ActivityHandle.startUserDetailActivity(TalkPersonalDetailActivity.this, chatId);
                }
            }
        });

        findViewById(R.id.report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(chatId)) {
                    Intent intent = new Intent();
                    intent.putExtra("to_cust_id", chatId);
                    intent.putExtra("type", 1);
                    intent.setClass(TalkPersonalDetailActivity.this, ReportContactsOrGroupActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.clear_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearMsgDialog();
            }
        });


        remind_msg_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state and its image first, then persists the new value; e.g. 0 becomes
                // 1 and the toggle-on drawable is shown.
                if (is_remind == 0) {
                    is_remind = 1;
                    remind_msg_iv.setImageResource(R.drawable.img_button_toggle_on);
                } else {
                    is_remind = 0;
                    remind_msg_iv.setImageResource(R.drawable.img_button_toggle_off);
                }
                setFriendMsgPush();
            }
        });
    }

    private void initData() {
        friendEntity = FriendDB.getFriend(chatId);
        if (friendEntity != null) {
            is_remind = friendEntity.is_remind;
            if (is_remind == 1)
                remind_msg_iv.setImageResource(R.drawable.img_button_toggle_on);
            else
                remind_msg_iv.setImageResource(R.drawable.img_button_toggle_off);
        } else {
            findViewById(R.id.is_remind_layout).setVisibility(View.GONE);
        }
    }

    private void clearMsgDialog() {
        // MessageFormat fills the string resource's placeholder with the contact name; delDBmsg
        // runs only from the confirm callback.
        DialogUtility.showDialog(TalkPersonalDetailActivity.this, MessageFormat.format(getResources().getString(R.string.delete_messages_log_personal_in_talk), name), R.string.yes, R.string.no, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                delDBmsg();
            }
        });

    }

    public void delDBmsg() {
        // Deletes messages between the current user and chatId; Long.valueOf throws
        // NumberFormatException if either id is null or not a number, before anything is deleted.
        takeMsgManager.deleteMsgByFromCustIdAndToCustId(Long.valueOf(QYXApplication.getCustId()),
                Long.valueOf(chatId));

        // Removes this conversation's entry from the top list, then sets its "content" field to an
        // empty string, both for chatId with the same type argument 1.
        topListMsgManager.deleteByMsg(Long.valueOf(chatId), 1);
        topListMsgManager.updateTopMsgByField(Long.valueOf(chatId), 1, "content", "");

        Intent intent = new Intent();
        // Two separate broadcasts are sent: one for cleared messages and one, per the comment
        // below, for refreshing list data.
        intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);
        sendBroadcast(intent);

        //更新列表数据的广播
        Intent update_top = new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION);
        sendBroadcast(update_top);

        QYXApplication.showToast(getResources().getString(R.string.delete_completed));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate so the application no longer keeps this activity in
        // its list.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 这个设置只限于用户好友
     */
    private void setFriendMsgPush() {
        if (friendEntity != null) {
            // Stores the flag as the string "0" or "1".
            FriendDB.updateFriend(chatId, "is_remind", "" + is_remind);
        }
    }
}
