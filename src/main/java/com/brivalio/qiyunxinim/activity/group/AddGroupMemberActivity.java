/*
 * Lets the user pick friends, either to add them to an existing group or to start a new chat, and
 * shows each picked friend as an avatar in a horizontal row. A group_id extra selects add mode;
 * without it the screen creates a chat, and a talkId extra names a friend who is locked in the
 * list and joined to the new group. refresh() loads friends on a worker thread, and myHandler
 * builds the adapter on the main thread. The search filter and item clicks then share
 * selectedFriendEntities, while selectedMembers and the avatar row are kept in step. The confirm
 * button leads to a one-to-one chat, a normal group, the amount screen or a member-add request,
 * and startTalk either opens the chat or hands it back to the caller when a message is being
 * forwarded.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.view.MyListView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.funds.UpdateJoinGroupAmountActivity;
import com.brivalio.qiyunxinim.activity.red.RedHandler;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.configuration.BRIVALIOConfiguration;
import com.brivalio.qiyunxinim.entities.SelectedFriendEntity;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRedModel;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;
import java.util.Locale;

public class AddGroupMemberActivity extends BaseActivity {


    /**
     * Sends the create and add-member requests; its callbacks report a status, where 0 means
     * success, and a reason used as toast text.
     */
    private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
    /**
     * Used only in refresh(), on the worker thread, to mark friends who are already in group_id.
     */
    private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
    private MyListView pinnedListView;
    private ChooseGroupMemberAdapter chooseGroupMemberAdapter = null;
    /**
     * Friends picked so far, in the order they were picked; index i matches the i-th avatar view
     * in selectedUserLayout, which removeSelectedFriend relies on.
     */
    private ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>();
    /**
     * Every friend, filled once by refresh(); the search adapter wraps these same objects, so a
     * toggle made while filtering is kept when the filter is cleared.
     */
    private ArrayList<SelectedFriendEntity> selectedFriendEntities = new ArrayList<>();
    private String group_id;
    /**
     * True when no group_id extra was given, which means the confirm button creates a chat instead
     * of adding members.
     */
    private boolean isCreateGroup = false;
    private EditText search_et;
    private View loading;
    private TextView rightTextView;
    private TextView choose_group_tv;
    private BaseContentModel forwardMsg;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer instance keeps its reference.
     */
    public static AddGroupMemberActivity mAddGroupMemberActivity;
    private String cust_id = "";
    private FriendEntity friend;
    /**
     * 1 by default; 2 comes from the funds-group choice in ChooseCreateGroupTypeActivity and sends
     * the confirm button to the amount screen.
     */
    private int create_group_type = 1;
    /**
     * Message 1 builds the adapter on the main thread once refresh() has built the list on the
     * worker thread and handed it to selectedFriendEntities; message 0 hides the loading view after a
     * create or add request.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(AddGroupMemberActivity.this, selectedFriendEntities);
                pinnedListView.setAdapter(chooseGroupMemberAdapter);
            } else if (msg.what == 0) {
                loading.setVisibility(View.GONE);
            }
            return false;
        }
    });
    private RedHandler mRedHandler = new RedHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddGroupMemberActivity = this;
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_delete_group_member_layout);
        // Mode is chosen only by whether group_id is present, not by its value, so an empty
        // group_id extra still gives add mode.
        if (getIntent() != null) {
            if (getIntent().hasExtra("group_id")) {
                group_id = getIntent().getStringExtra("group_id");
                isCreateGroup = false;
            } else {
                isCreateGroup = true;
            }
            if (getIntent().hasExtra("talkId")) {
                cust_id = getIntent().getStringExtra("talkId");
                // friend stays null when the id is not in FriendDB; createGroup then adds the raw
                // id without a nickname.
                friend = FriendDB.getFriend(cust_id);
            }
            if (getIntent().hasExtra("group_type")) {
                create_group_type = getIntent().getIntExtra("group_type", 1);
            }
            Bundle bu = getIntent().getExtras();
            if (bu != null) {
                if (bu.getParcelable("forwardMsg") != null) {
                    forwardMsg = bu.getParcelable("forwardMsg");
                }
            }
        }
        initView();
        backListener(search_et);
        initListener();
        // refresh() runs last because its main-thread callback uses pinnedListView and the
        // handler, which initView has set up by then.
        refresh();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.add_group_member));
        rightTextView = (TextView) findViewById(R.id.title_right_tv);
        rightTextView.setText(getResources().getString(R.string.sure));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.selected_users_scroll);
        selectedUserLayout = (LinearLayout) findViewById(R.id.selected_users);
        pinnedListView = (MyListView) findViewById(R.id.pinnedListView);
        choose_group_tv = (TextView) findViewById(R.id.choose_group_tv);
        search_et = (EditText) findViewById(R.id.search_et);
        loading = (View) findViewById(R.id.loading);
        // In add mode, picking an existing group to forward into makes no sense, so that entry and
        // its divider are hidden.
        if (!TextUtils.isEmpty(group_id)) {
            choose_group_tv.setVisibility(View.GONE);
            findViewById(R.id.choose_group_view).setVisibility(View.GONE);
        }
        if (create_group_type == 2) {
            rightTextView.setText(R.string.next);
        }


    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectedMembers && selectedMembers.size() > 0) {
                    // Disabled to stop repeat requests; each path re-enables it on failure or, for
                    // the amount screen, right away.
                    findViewById(R.id.title_right_layout).setEnabled(false);
                    if (isCreateGroup) {
                        // One pick in plain create mode opens a one-to-one chat (type 1) instead
                        // of a group. When the screen came from a chat, a group is always made,
                        // because talkId's friend is added too.
                        if (selectedMembers.size() == 1 && TextUtils.isEmpty(cust_id)) {
                            startTalk(selectedMembers.get(0).friend.cust_id, selectedMembers.get(0).friend.nick_name, 1);
                        } else {
                            if (create_group_type == 2) {
                                createAmountGroup();
                            } else {
                                createGroup();
                            }
                        }

                    } else {
                        groupAddPerson();
                    }


                } else {
                    QYXApplication.showToast(getResources().getString(R.string.list_is_empty));
                }


            }
        });
        pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectedFriendEntity selected = (SelectedFriendEntity) parent.getAdapter().getItem(position);


                // Status 3 marks an existing member or the originating friend, and such a row
                // cannot be toggled. Other rows flip between 1 and 2, and 2 counts as picked.
                if (selected.selectedStatus != 3) {

                    // The match is made by cust_id in the full list, so the toggle lands on the
                    // shared entity even when the clicked row comes from a filtered adapter.
                    for (int i = 0; i < selectedFriendEntities.size(); i++) {
                        if (selectedFriendEntities.get(i).friend.cust_id.equals(selected.friend.cust_id)) {
                            if (selectedFriendEntities.get(i).selectedStatus == 1) {
                                selectedFriendEntities.get(i).selectedStatus = 2;
                            } else {
                                selectedFriendEntities.get(i).selectedStatus = 1;
                            }
                            break;
                        }


                    }


                    chooseGroupMemberAdapter.notifyDataSetChanged();
                    // The new state is read back from the adapter after the flip, and it decides
                    // whether the friend joins or leaves selectedMembers and the avatar row.
                    if (chooseGroupMemberAdapter.isSelected(selected.friend.cust_id) == 2) {
                        selectedMembers.add(selected);
                        addSelectedFriend(selected.friend);
                    } else {
                        // Must run before selectedMembers.remove, because the view index is found
                        // by position in selectedMembers.
                        removeSelectedFriend(selected.friend.cust_id);
                        selectedMembers.remove(selected);

                    }
                    if (selectedMembers.size() < 1) {
                        rightTextView.setText(getResources().getString(R.string.sure));
                    } else {
                        // For example, three picks give the label "sure(3)" built from the sure
                        // string resource.
                        rightTextView.setText(getResources().getString(R.string.sure) + "(" + selectedMembers.size() + ")");
                    }


                }


            }
        });

        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and rebuilds the adapter each time.
                searchTextInUsers(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        choose_group_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bu = new Bundle();
                bu.putParcelable("forwardMsg", forwardMsg);
                // Request code 100 is matched in onActivityResult, which opens the group the user
                // picks.
                Utils.startActivityForResult(AddGroupMemberActivity.this, MyGroupsActivity.class, bu, 100);
            }
        });


    }

    private void searchTextInUsers(CharSequence s) {
        // An empty query restores the full list and adapter, even after a search that matched
        // nothing hid the list.
        if (null != s && s.length() > 0) {
            if (!TextUtils.isEmpty(s)) {
                ArrayList<SelectedFriendEntity> tempMembers = new ArrayList<>();
                for (SelectedFriendEntity mFriendEntity : selectedFriendEntities) {
                    String charIndex = mFriendEntity.friend.nick_name;
                    if (!TextUtils.isEmpty(mFriendEntity.friend.remarks_name))
                        charIndex = mFriendEntity.friend.remarks_name;
                    // The nickname and the remark name, or the nickname when no remark is set,
                    // are compared without regard to case.
                    if (mFriendEntity.friend.nick_name.toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))
                            || charIndex.toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))) {
                        tempMembers.add(mFriendEntity);
                    }
                }

                // A query that matches nothing hides the list instead of showing an empty adapter;
                // searching before refresh() has finished matches nothing.
                if (tempMembers.size() > 0) {
                    chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(this, tempMembers);
                    pinnedListView.setAdapter(chooseGroupMemberAdapter);
                    pinnedListView.setVisibility(View.VISIBLE);
                } else {
                    pinnedListView.setVisibility(View.GONE);
                }


            }
        } else {
            pinnedListView.setVisibility(View.VISIBLE);
            chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(this, selectedFriendEntities);
            pinnedListView.setAdapter(chooseGroupMemberAdapter);
        }
    }


    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout selectedUserLayout;

    private void removeSelectedFriend(String cust_id) {
        // pos counts the entries walked, so on a match it is that entry's index and the avatar at
        // the same index is removed.
        int pos = -1;
        for (SelectedFriendEntity friend : selectedMembers) {
            ++pos;
            if (friend.friend.cust_id.equals(cust_id)) {
                break;
            }
        }

        if (pos > -1) {
            if (selectedUserLayout != null)
                selectedUserLayout.removeViewAt(pos);
            scrollToEnd();
        }
    }

    private void addSelectedFriend(FriendEntity friend) {

        MaskImageView image = new MaskImageView(this);

        // Each avatar is 35 dp square. setMargins takes raw pixels, so the 5 px side gaps do not
        // scale with density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                QyxWeightDensityUtils.dp2px(this, 35.0f), QyxWeightDensityUtils
                .dp2px(this, 35.0f));
        lp.setMargins(5, 0, 5, 0);

        image.setLayoutParams(lp);
        image.SetUrl(APIConfiguration.getAvatarUrlNormal(friend.cust_id, 1));
        selectedUserLayout.addView(image);
        scrollToEnd();

    }

    private ArrayList<FriendEntity> friends;

    /**
     * 滚动到最后一个头像
     */
    public void scrollToEnd() {
        // The 100 ms delay lets the row lay out a just-added avatar before scrolling fully right
        // to show it.
        mHorizontalScrollView.postDelayed(new Runnable() {
            public void run() {
                mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    private void refresh() {
        BRIVALIOConfiguration.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                friends = FriendDB.getFriends();
                // The list is built in a local so the shared selectedFriendEntities is only
                // changed on the main thread.
                final ArrayList<SelectedFriendEntity> loaded = new ArrayList<>();
                int size = friends.size();
                for (int i = 0; i < size; i++) {
                    SelectedFriendEntity selectedFriendEntity = new SelectedFriendEntity(friends.get(i));
                    // In add mode, friends already in the group are locked with status 3. In
                    // create mode only the originating chat friend is. Long.valueOf throws on an
                    // id that is not numeric.
                    if (!TextUtils.isEmpty(group_id)) {
                        if (mGroupMemberManager.queryExists(Long.valueOf(group_id), Long.valueOf(friends.get(i).cust_id))) {
                            selectedFriendEntity.selectedStatus = 3;
                        }
                    } else {
                        if (null != friend) {
                            if (friend.cust_id.equals(friends.get(i).cust_id)) {
                                selectedFriendEntity.selectedStatus = 3;
                            }
                        }
                    }
                    loaded.add(selectedFriendEntity);

                }
                // Hands off to myHandler so the list and adapter are set on the main thread.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedFriendEntities.addAll(loaded);
                        myHandler.sendEmptyMessage(1);
                    }
                });
            }
        });


    }

    private void groupAddPerson() {
        String receive_cust_id = "";
        // Joins the ids with commas and no trailing comma; ids 11, 22 and 33 give "11,22,33".
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (i == selectedMembers.size() - 1) {
                receive_cust_id += selectedMembers.get(i).friend.cust_id;
            } else {
                receive_cust_id += selectedMembers.get(i).friend.cust_id + ",";
            }
        }


        loading.setVisibility(View.VISIBLE);
        // create_group_type is passed along, so a funds-type screen opened with a group_id adds
        // members through the same call.
        mGroupMangerHandler.addGroupMembers(create_group_type,group_id, receive_cust_id, new GroupMangerHandler.IGroupResultListener() {
            @Override
            public void onGroupResult(int status, String reason) {
                // Sent through myHandler because the callback thread is not shown to be the main
                // thread.
                myHandler.sendEmptyMessage(0);
                if (status == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(reason))
                        QYXApplication.showToast(reason);

                }
                findViewById(R.id.title_right_layout).setEnabled(true);
            }
        });
    }


    /**
     * 创建群组
     */
    private void createGroup() {
        String receive_cust_id = "";
        // Works on a copy, so putting the originating friend first does not add an avatar-less
        // entry to the field.
        ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<>(this.selectedMembers);


        // In create mode from a chat, the originating friend is put first, so the group name
        // starts with that friend when it is known.
        if (!TextUtils.isEmpty(cust_id)) {
            if (null != friend) {
                SelectedFriendEntity entity = new SelectedFriendEntity(friend);
                entity.selectedStatus = 2;
                selectedMembers.add(0, entity);
            } else {
                // With no FriendDB entry there is no nickname, so only the id is put ahead. For
                // example, talkId 7 with picks 11 and 22 gives ids "7,11,22".
                receive_cust_id = cust_id + ",";
            }
        }

        String groupName = "";
        // The name uses at most the first three nicknames, while every id is sent. The friend A
        // plus picks B, C and D give the name "A,B,C" and four ids.
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (i < 3) {
                if (TextUtils.isEmpty(groupName)) {
                    groupName = selectedMembers.get(i).friend.nick_name;
                } else {
                    groupName += "," + selectedMembers.get(i).friend.nick_name;
                }
            }

            if (i == selectedMembers.size() - 1) {
                receive_cust_id += selectedMembers.get(i).friend.cust_id;
            } else {
                receive_cust_id += selectedMembers.get(i).friend.cust_id + ",";
            }
        }

        loading.setVisibility(View.VISIBLE);
        final String chatName = groupName;
        mGroupMangerHandler.createGroup(groupName, receive_cust_id, "",
                new GroupMangerHandler.IGroupManagerResultListener() {
                    @Override
                    public void onGroupManagerResult(int status, String reason, String chatId) {
                        myHandler.sendEmptyMessage(0);
                        // The reason is shown as a toast even when the create succeeds.
                        if (!TextUtils.isEmpty(reason))
                            QYXApplication.showToast(reason);
                        if (status == 0) {
                            if (null != forwardMsg) {
                                // 32: 红包消息
                                if (forwardMsg.getType() == 32) {
                                    sendRed(chatId, chatName);
                                } else {
                                    startTalk(chatId, chatName, 2);
                                }
                            } else {
                                startTalk(chatId, chatName, 2);
                            }
                        } else {
                            // The button is re-enabled only on failure; on success the screen is
                            // finished by startTalk, or by sendRed when that send succeeds.
                            findViewById(R.id.title_right_layout).setEnabled(true);
                        }


                    }
                });
    }

    /**
     * 创建资金群：跳转到入群金额设置页面
     */
    private void createAmountGroup() {
        String receive_cust_id = "";


        // Unlike createGroup, the originating talkId friend is not added here; only the picked
        // members' ids are passed on.
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (i == selectedMembers.size() - 1) {
                receive_cust_id += selectedMembers.get(i).friend.cust_id;
            } else {
                receive_cust_id += selectedMembers.get(i).friend.cust_id + ",";
            }
        }
        Intent intent = new Intent(this, UpdateJoinGroupAmountActivity.class);
        intent.putExtra("cust_ids", receive_cust_id);
        intent.putExtra("chat_name", getResources().getString(R.string.funds_group));
        startActivity(intent);
        // Re-enabled at once because this screen stays open behind the amount screen.
        findViewById(R.id.title_right_layout).setEnabled(true);
    }


    private void sendRed(String chatid, String chatName) {
        loading.setVisibility(View.VISIBLE);
        String red_packet_id = "";
        // Called only when forwardMsg has type 32, so the cast relies on such messages being
        // MsgRedModel.
        MsgRedModel msgRedModel = (MsgRedModel) forwardMsg;
        if (null != msgRedModel)
            red_packet_id = msgRedModel.getPacketsid();
        // Sends the forwarded packet into the new group chat (type 2); only on success does
        // startTalk open the chat and finish.
        mRedHandler.sendRed(red_packet_id, chatid, 2, new RedHandler.ISendRedResult() {
            @Override
            public void onSendResult(int status, String reason) {
                loading.setVisibility(View.GONE);
                if (status == 0) {
                    startTalk(chatid, chatName, 2);
                } else {
                    if (!TextUtils.isEmpty(reason))
                        QYXApplication.showToast(reason);
                }
            }
        });
    }

    /**
     * chatType 1 is a one-to-one chat with a friend id and 2 a group chat; chat_id must parse as a
     * long.
     */
    private void startTalk(String chat_id, String chat_name, int chatType) {
        Bundle bu = new Bundle();
        SessionModel sessionModel = new SessionModel();

        sessionModel.setSessionId(Long.valueOf(chat_id));
        sessionModel.setSessionType(chatType);

        bu.putParcelable("session", sessionModel);

        bu.putString("stranger_name", chat_name);
        Intent intent = new Intent();
        intent.putExtras(bu);
        // When forwarding, the session goes back to the caller as the result instead of opening
        // ChatActivity; in both cases this screen finishes.
        if (null != forwardMsg) {
            setResult(RESULT_OK, intent);
        } else {
            intent.setClass(this, ChatActivity.class);
            // CLEAR_TOP reuses a ChatActivity already in the back stack and drops any activities
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            QYXApplication.IS_REFRESH_TOP_MSG = true;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            SessionModel sessionModel = data.getParcelableExtra("session");
            String stranger_name = data.getStringExtra("stranger_name");
            // The picked group's session id is turned into a string only because startTalk parses
            // it back into a long.
            startTalk(sessionModel.getSessionId() + "", stranger_name, 2);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*
    * 销毁
    * */
    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        if (mAddGroupMemberActivity == this) {
            mAddGroupMemberActivity = null;
        }
        super.onDestroy();
    }
}
