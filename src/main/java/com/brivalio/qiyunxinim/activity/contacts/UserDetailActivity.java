/*
 * Shows the profile of the user whose cust_id comes in the launching intent, with friend actions,
 * remark details and call shortcuts. onCreate binds views and click handlers, then getInfo asks
 * ContactsHandle for the user detail, and its listener hands the result to initUserData, which
 * fills the fields and picks the add-friend button or the send-message button plus bottom_layout.
 * Remark name, phone list and memo are stored in QYXApplication.config under cust_id and read
 * back, so stored remarks override the response. Every ContactsHandle callback posts message 0 to
 * myHandler, which hides the loading view and reveals the scroll view.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.movement.PersonalMovementActivity;
import com.brivalio.qiyunxinim.activity.remark.SetRemarkActivity;
import com.brivalio.qiyunxinim.activity.transfer.TransferActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.callback.OnCommonCallBack;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.contacts.ApplyAddFriendInvokItem;
import com.brivalio.qiyunxinim.invokeitems.contacts.DeleteFriendsInvokItem;
import com.brivalio.qiyunxinim.views.PictureShowActivity;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends BaseActivity {

    private Button send_msg_btn;
    private Button apply_add_friends_btn;
    private ImageView user_detail_sex_iv;

    private RoundImageView user_detail_avatar;
    private TextView user_detail_nick_name;
    private TextView user_detail_remark_describe;
    private TextView user_detail_name;
    private TextView user_detail_area;
    private TextView user_detail_age;
    private TextView user_detail_email;
    private TextView user_detail_app_name;
    private LinearLayout bottom_layout;
    private LinearLayout nick_name_layout;
    private LinearLayout remark_describe_layout;
    private LinearLayout phone_num_layout;
    private LinearLayout remark_phone_num_layout;
    private RelativeLayout set_notes_layout;
    private Button transfer_btn;

    /**
     * Id of the displayed user as given by the detail response. It stays empty until initUserData
     * sets it, and the report, delete and send-message handlers do nothing while it is empty.
     */
    private String to_cust_id = "";
    private View loading;
    private ScrollView scrollview;

    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private TalkMsgManager msgManager = new TalkMsgManager();

    /**
     * Id from the "cust_id" intent extra, used for the detail request, the avatar URLs, the config
     * keys and the transfer and movement screens. getStringExtra returns null when the extra is
     * absent, which replaces this empty default.
     */
    private String cust_id = "";
    /**
     * Name shown for the user: the remark name when one is set, otherwise the nickname. It is
     * passed to the chat, to the remark screen and into the delete confirmation text.
     */
    private String userName = "";
    /**
     * Created during field initialization, so it is bound to the looper of the thread that builds
     * the activity. Posting message 0 here moves the visibility change onto that thread.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message arg0) {
            if (arg0.what == 0) {
                // Only a GONE scroll view is switched to VISIBLE; one left INVISIBLE stays hidden.
                if (scrollview != null && scrollview.getVisibility() == View.GONE) {
                    scrollview.setVisibility(View.VISIBLE);
                }
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
            // Returning false lets Handler.handleMessage run as well after this callback.
            return false;
        }
    });
    /**
     * Last user object given to the detail listener, stored even when it is null after a failure.
     * The transfer button acts only while it is non-null.
     */
    private QYXUserEntity qyxUserEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_user_detail_layout);
        cust_id = getIntent().getStringExtra("cust_id");

        initView();
        initListener();
        backListener(null);

        getInfo(cust_id);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.me_detail));
        user_detail_name = (TextView) findViewById(R.id.user_detail_name);
        user_detail_nick_name = (TextView) findViewById(R.id.user_detail_nick_name);
        user_detail_remark_describe = (TextView) findViewById(R.id.user_detail_remark_describe);
        user_detail_area = (TextView) findViewById(R.id.user_detail_area);
        user_detail_age = (TextView) findViewById(R.id.user_detail_age);
        user_detail_email = (TextView) findViewById(R.id.user_detail_email);
        user_detail_app_name = (TextView) findViewById(R.id.user_detail_app_id);

        loading = findViewById(R.id.loading);
        send_msg_btn = (Button) findViewById(R.id.send_msg_btn);

        user_detail_sex_iv = (ImageView) findViewById(R.id.user_detail_sex_iv);
        apply_add_friends_btn = (Button) findViewById(R.id.apply_add_friends_btn);
        user_detail_avatar = (RoundImageView) findViewById(R.id.user_detail_avatar);

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        nick_name_layout = (LinearLayout) findViewById(R.id.nick_name_layout);
        remark_describe_layout = (LinearLayout) findViewById(R.id.remark_describe_layout);
        remark_phone_num_layout = (LinearLayout) findViewById(R.id.remark_phone_num_layout);
        phone_num_layout = (LinearLayout) findViewById(R.id.phone_num_layout);
        set_notes_layout = (RelativeLayout) findViewById(R.id.set_notes_layout);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        transfer_btn = (Button) findViewById(R.id.transfer_btn);
    }

    @Override
    protected void initListener() {
        // Clicks are ignored until a detail response has set to_cust_id.
        findViewById(R.id.report_friend_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(to_cust_id)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("to_cust_id", to_cust_id);
                    ActivityHandle.startActivity(UserDetailActivity.this, ReportContactsOrGroupActivity.class, bundle, -1);
                }
            }
        });
        // This entry is visible only when the user has neither a memo nor a remark phone. Request
        // code 100 makes onActivityResult reload the profile when the remark screen returns
        // RESULT_OK.
        set_notes_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("to_cust_id", to_cust_id);
                bundle.putString("userName", userName);
                ActivityHandle.startActivity(UserDetailActivity.this, SetRemarkActivity.class, bundle, 100);
            }
        });

        // Uses the same request code 100 as the other remark entry points, but with is_update set
        // to true.
        remark_describe_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("to_cust_id", to_cust_id);
                bundle.putBoolean("is_update", true);
                ActivityHandle.startActivity(UserDetailActivity.this, SetRemarkActivity.class, bundle, 100);
            }
        });

        remark_phone_num_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("to_cust_id", to_cust_id);
                bundle.putBoolean("is_update", true);
                ActivityHandle.startActivity(UserDetailActivity.this, SetRemarkActivity.class, bundle, 100);
            }
        });

        findViewById(R.id.delete_friend_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(to_cust_id)) {
                    deleteFriendsDailog();

                }
            }
        });

        // The full-size avatar URL is built from the intent's cust_id and passed both as "content"
        // and as a one-item "imgList".
        user_detail_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String big_path = APIConfiguration.getAvatarUrlBig(cust_id, 1);
                ArrayList<String> imgs = new ArrayList<String>();
                Intent show = new Intent(UserDetailActivity.this, PictureShowActivity.class);
                show.putExtra("content", big_path);
                imgs.add(big_path);
                show.putStringArrayListExtra("imgList", imgs);
                startActivity(show);
            }
        });

        // Long.valueOf throws NumberFormatException when to_cust_id is not numeric. After the chat
        // screen is started, this screen is closed.
        findViewById(R.id.send_msg_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(to_cust_id)) {
                    ActivityHandle.startChat(UserDetailActivity.this, Long.valueOf(to_cust_id), 1,
                            0, userName, 0, null);
                    finish();
                }
            }
        });

        // Sends whatever to_cust_id holds at the time of the click; there is no emptiness check
        // here.
        apply_add_friends_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                applyAddFriend();

            }
        });

        // Name and account come from the most recent detail result, and the id comes from the
        // intent's cust_id.
        transfer_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (qyxUserEntity != null) {
                    Intent mIntent = new Intent(UserDetailActivity.this, TransferActivity.class);
                    mIntent.putExtra("cust_id", cust_id);
                    mIntent.putExtra("cust_name", qyxUserEntity.nickname);
                    mIntent.putExtra("cust_account", qyxUserEntity.mobile);

                    startActivity(mIntent);
                }
            }
        });
        // 这个用户发布的活动
        findViewById(R.id.user_movement_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserDetailActivity.this, PersonalMovementActivity.class).putExtra("cust_id", cust_id));
            }
        });
    }

    /**
     * Shows the loading view, then lets the listener store the user, post message 0 whatever the
     * status, and render only when status is 0 and the user is non-null. On any other result, a
     * non-empty msg is shown as a toast. isCache is passed through so initUserData can tell cached
     * data from fresh data.
     */
    private void getInfo(String cust_id) {
        loading.setVisibility(View.VISIBLE);
        ContactsHandle.getUserDetail(cust_id, new ContactsHandle.IGetUserDetailListener() {
            @Override
            public void onGetUserDetailResult(int status, String msg, QYXUserEntity user, boolean isCache) {
                qyxUserEntity = user;
                myHandler.sendEmptyMessage(0);
                if (status == 0 && user != null) {
                    initUserData(user, isCache);
                } else if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    /**
     * Sends a friend request to to_cust_id with an empty second argument. Success and failure both
     * post message 0 to hide the loading view and show the returned text as a toast.
     */
    private void applyAddFriend() {
        loading.setVisibility(View.VISIBLE);
        ContactsHandle.applyAddFriend(to_cust_id, "", new OnCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                myHandler.sendEmptyMessage(0);
                ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult results = (ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult) result;
                QYXApplication.showToast(results.msg);
                if (results != null) {
                    if (results.status == 0) {
                    } else {
                    }
                }
            }

            @Override
            public void onFailed(String reason) {
                myHandler.sendEmptyMessage(0);
                QYXApplication.showToast(reason);
            }
        });
    }

    /**
     * On status 0, the friend row, the top-list entry of type 1 and the messages exchanged with
     * the current user are removed locally. DELETE_FRIEND_ACTION is then broadcast with the id,
     * and the screen closes. With any other status, only the loading view is hidden; nothing is
     * deleted and no toast appears.
     */
    private void deleteFriends() {
        loading.setVisibility(View.VISIBLE);
        ContactsHandle.deleteFriends(to_cust_id, new OnCommonCallBack() {

            @Override
            public void onSuccess(Object result) {
                myHandler.sendEmptyMessage(0);
                DeleteFriendsInvokItem.DeleteFriendsInvokItemResult results = (DeleteFriendsInvokItem.DeleteFriendsInvokItemResult) result;
                if (result != null) {
                    if (results.status == 0) {
                        QYXApplication.showToast(results.msg);
                        //删除数据库
                        FriendDB.deleteFriend(to_cust_id);
                        // Long.valueOf needs to_cust_id to be numeric; the click handler already
                        // guarantees that it is non-empty.
                        topListMsgManager.deleteByMsg(Long.valueOf(to_cust_id), 1);
                        msgManager.deleteMsgByFromCustIdAndToCustId(Long.valueOf(to_cust_id), Long.valueOf(QYXApplication.getCustId()));

                        // The local rows are removed before this broadcast is sent.
                        Intent intent = new Intent(BroadcastAction.DELETE_FRIEND_ACTION);
                        intent.putExtra("cust_id", to_cust_id);
                        UserDetailActivity.this.sendBroadcast(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailed(String reason) {
                QYXApplication.showToast(reason);
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Puts userName into the delete_friend text with MessageFormat, and runs deleteFriends from
     * the dialog's onClicked callback.
     */
    private void deleteFriendsDailog() {
        DialogUtility.showDialog(this,
                MessageFormat.format(getResources().getString(R.string.delete_friend), userName),
                R.string.yes, R.string.no, true, new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        deleteFriends();
                    }
                });
    }

    /**
     * 是好友的话需要的同步更新本地好友信息，例如：pinyin_name,nick_name等易变化字段信息
     *
     * @param qyxUserEntity
     */
    private void updateFriendInfo(QYXUserEntity qyxUserEntity) {
        FriendEntity friendEntity = FriendDB.getFriend(qyxUserEntity.custid);
        if (friendEntity != null) {
            boolean is_send = false;
            //更新之前对比名字是否一样
            if (!qyxUserEntity.nickname.equals(friendEntity.nick_name) || !qyxUserEntity.remarkname.equals(friendEntity.remarks_name)) {
                //更新pinyin_name,nick_name等字段...
                if (FriendDB.updateFriend(qyxUserEntity.custid, "pinyin_name", qyxUserEntity.pinyinname)) {
                    is_send = true;
                }
                if (FriendDB.updateFriend(qyxUserEntity.custid, "nick_name", qyxUserEntity.nickname)) {
                    is_send = true;
                }
                // The chat entry of type 1 is renamed to the remark name when there is one,
                // otherwise to the nickname. Any updated row counts as a change.
                if (!TextUtils.isEmpty(qyxUserEntity.remarkname)) {
                    if (topListMsgManager.updateTopMsgByField(Long.valueOf(qyxUserEntity.custid), 1, "chat_name", qyxUserEntity.remarkname) > 0) {
                        is_send = true;
                    }
                } else if (topListMsgManager.updateTopMsgByField(Long.valueOf(qyxUserEntity.custid), 1, "chat_name", qyxUserEntity.nickname) > 0) {
                    is_send = true;
                }



                if (is_send) {
                    Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
                    sendBroadcast(intent);
                }
            }
        }

    }

    /**
     * Inflates one phone row. The divider is shown only when is_show_view is true, and a tap opens
     * the call menu for the text on that row.
     */
    private View getPhoneNumView(final String phoneNums, boolean is_show_view) {
        View view = View.inflate(this, R.layout.item_remark_phone_layout, null);
        final TextView phoneNumTv = (TextView) view.findViewById(R.id.phone_num_tv);
        View line_view = view.findViewById(R.id.line_view);
        if (is_show_view) {
            line_view.setVisibility(View.VISIBLE);
        } else {
            line_view.setVisibility(View.GONE);
        }
        phoneNumTv.setText(phoneNums);
        phoneNumTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String Telphone = phoneNumTv.getText().toString();
                deleteDialog(Telphone);
            }
        });
        return view;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes from all three remark entry points, so saving any remark reloads
        // the detail with the intent's cust_id.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            getInfo(cust_id);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }

    /**
     * Builds a one-item menu holding the call_phone string. The click listener is attached after
     * the dialog is shown.
     */
    private void deleteDialog(final String phoneNum) {
        final String[] call_phone_text =
                new String[] { QYXApplication.getAppContext().getResources().getString(R.string.call_phone) };

        final MyDialog.Builder dlg = new MyDialog.Builder(this);

        ListView menus = new ListView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        menus.setLayoutParams(params);
        menus.setTag(call_phone_text);
        menus.setAdapter(new ArrayAdapter<String>(QYXApplication.getAppContext(), R.layout.custom_contenxt_menu_item,
                call_phone_text));

        dlg.setListView(menus);
        dlg.setMessage("");
        dlg.create().show();

        menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The number is taken exactly as split from the remark text, with no
                        // trimming. For example, "123, 456" gives a second row of " 456".
                        Uri uri = Uri.parse("tel:" + phoneNum);
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // ACTION_CALL dials at once with no confirmation screen. It needs the
                        // CALL_PHONE permission; without it the dialer opens with the number.
                        intent.setAction(Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED ? Intent.ACTION_DIAL : Intent.ACTION_CALL);
                        intent.setData(uri);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // The dialog is dismissed after any item tap, including positions that do nothing.
                dlg.getDialog().dismiss();
            }
        });
    }

    /**
     * 保存备注信息到本地
     *
     * @param remarkName
     * @param phoneNum
     * @param memo
     */
    private void setRemarkInfoToLoca(String remarkName, String phoneNum, String memo) {
        JSONObject json = new JSONObject();
        try {
            json.put("remark_name", remarkName);
            json.put("phone_num", phoneNum);
            json.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {
            String strangerFriendsJson = json.toString();
            QYXApplication.config.setStrangerFriendsJson(cust_id, strangerFriendsJson);
        }
        //本地保存备注名字
        QYXApplication.config.setFriendsRemarkName(cust_id, remarkName);

    }

    /**
     * 从本地中读取是否有保存的备注信息
     */
    private QYXUserEntity getRemarkInfoByLoca(QYXUserEntity qyxUserEntity) {
        String content = QYXApplication.config.getStrangerFriendsJson(cust_id);
        if (!TextUtils.isEmpty(content)) {
            JSONObject json = null;
            try {
                json = new JSONObject(content);
                if (json != null) {
                    if (json.has("remark_name")) {
                        qyxUserEntity.remarkname = json.optString("remark_name");
                    }
                    if (json.has("phone_num")) {
                        qyxUserEntity.remarkPhonenumber = json.optString("phone_num");
                    }
                    if (json.has("memo")) {
                        qyxUserEntity.remarkMemo = json.optString("memo");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return qyxUserEntity;
    }

    /**
     * 初始化个人信息数据
     *
     * @param user
     */
    private void initUserData(QYXUserEntity user, boolean isCache) {
        if (user.is_friend == 1) {
            setRemarkInfoToLoca(user.remarkname, user.remarkPhonenumber, user.remarkMemo);
        }
        //个人信息界面，如果有保存这个好友备注信息，要把本地保存备注信息显示在页面上
        user = getRemarkInfoByLoca(user);

        final String small = APIConfiguration.getAvatarUrlNormal(user.custid, 1);
        // Only fresh data syncs the local friend row and clears the cached bitmaps for both avatar
        // sizes before SetUrl loads the normal one.
        if (!isCache) {
            updateFriendInfo(user);
            final String big = APIConfiguration.getAvatarUrlBig(user.custid, 1);
            HttpStreamCache.getInstance().ClearCacheBitmap(small);
            HttpStreamCache.getInstance().ClearCacheBitmap(big);
        }
        user_detail_avatar.SetUrl(small);

        // With remark "Bo" and nickname "Al", the title shows "Bo" and the nickname row shows
        // "Al". With no remark, the title shows "Al" and the nickname row is hidden.
        if (!TextUtils.isEmpty(user.remarkname)) {
            userName = user.remarkname;
            user_detail_name.setText(user.remarkname);
            user_detail_nick_name.setText(user.nickname);
            nick_name_layout.setVisibility(View.VISIBLE);
        } else {
            userName = user.nickname;
            user_detail_name.setText(user.nickname);
            nick_name_layout.setVisibility(View.GONE);
        }
        user_detail_remark_describe.setText(user.remarkMemo);
        if (!TextUtils.isEmpty(user.remarkMemo)) {
            remark_describe_layout.setVisibility(View.VISIBLE);
        } else {
            remark_describe_layout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(user.remarkPhonenumber)) {
            remark_phone_num_layout.setVisibility(View.VISIBLE);
        } else {
            remark_phone_num_layout.setVisibility(View.GONE);
        }
        // Rows are cleared first so that a reload after a remark edit does not add a second set of
        // phone rows.
        phone_num_layout.removeAllViews();
        if (!TextUtils.isEmpty(user.remarkPhonenumber)) {
            // For "111,222,333", three rows are added, with dividers under the first two because i
            // differs from size - 1. String.split drops trailing empty pieces, so "111," gives one
            // row with no divider.
            if (user.remarkPhonenumber.indexOf(",") > -1) {
                String[] phoneNums = user.remarkPhonenumber.split(",");
                int size = phoneNums.length;
                for (int i = 0; i < size; i++) {
                    phone_num_layout.addView(getPhoneNumView(phoneNums[i], (i != size - 1)));
                }
            } else {
                phone_num_layout.addView(getPhoneNumView(user.remarkPhonenumber, false));
            }
        }

        // The "set notes" entry and remark_layout are never both visible: the entry shows only
        // when both memo and phone are empty.
        if (TextUtils.isEmpty(user.remarkMemo) && TextUtils.isEmpty(user.remarkPhonenumber)) {
            set_notes_layout.setVisibility(View.VISIBLE);
            findViewById(R.id.remark_layout).setVisibility(View.GONE);
        } else {
            set_notes_layout.setVisibility(View.GONE);
            findViewById(R.id.remark_layout).setVisibility(View.VISIBLE);
        }

        // Setting this enables the report, delete, chat and add-friend actions for the displayed
        // user.
        to_cust_id = user.custid;
        user_detail_area.setText(user.area);
        // A sex value of 1 shows the man icon; any other value shows the woman icon.
        if (user.sex == 1) {
            user_detail_sex_iv.setImageResource(R.drawable.icon_man);
        } else {
            user_detail_sex_iv.setImageResource(R.drawable.icon_woman);
        }
        user_detail_age.setText(user.age + "");
        user_detail_email.setText(user.email);
        user_detail_app_name.setText(user.idenum);

        // Only is_friend 0 shows the add-friend button. Any other value shows the send-message
        // button and bottom_layout, although remarks are saved only for the value 1.
        if (user.is_friend == 0) {
            apply_add_friends_btn.setVisibility(View.VISIBLE);
            send_msg_btn.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
        } else {
            apply_add_friends_btn.setVisibility(View.GONE);
            send_msg_btn.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.VISIBLE);
        }
    }

}
