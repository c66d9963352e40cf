/*
 * Lets the user tick members of the group whose id comes in the "group_id" extra and remove them
 * in one request. Members are read from the local database on a background task, the current user
 * is left out, and the result becomes selectedFriendEntities, shown through
 * ChooseGroupMemberAdapter. Tapping a row toggles its status and keeps selectedMembers, the avatar
 * strip and the title count in step; child i of the strip always belongs to selectedMembers entry
 * i. The title button builds a comma-separated id list and a name preview for a confirmation
 * dialog, and a successful removal finishes with RESULT_OK. A server member fetch triggers a
 * second database load through myHandler when it answers.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.os.AsyncTask;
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
import android.widget.ListView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.callback.IGetGroupMembersListener;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.callback.IRemoveGroupMemberListener;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.SelectedFriendEntity;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DeleteGroupMemberActivity extends BaseActivity {

    private LinearLayout selectedUserLayout;
    private HorizontalScrollView mHorizontalScrollView;
    private EditText search_et;
    private TextView rightTextView;
    private ListView pinnedListView;

    private String group_id;

    /**
     * Reads the group's members from the local database in queryMember.
     */
    private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
    private GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
    private ChooseGroupMemberAdapter chooseGroupMemberAdapter = null;

    /**
     * Members the user has ticked, in tap order; the avatar strip adds and removes children in the
     * same order, so positions match.
     */
    private ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>();
    /**
     * Full, unfiltered member list; search results are built from it and hold the same entry
     * objects, so a toggle in a filtered view also changes this list.
     */
    private ArrayList<SelectedFriendEntity> selectedFriendEntities = new ArrayList<SelectedFriendEntity>();

    /**
     * Created on the main thread with the activity, so the reload for message 1 runs on the UI
     * thread even when the server callback does not.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                initData();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_delete_group_member_layout);

        group_id = getIntent().getStringExtra("group_id");

        initView();
        initListener();
        backListener(search_et);
        // Shows what the database already holds; getGroupMembers then asks the server and reloads
        // once it answers.
        initData();
        getGroupMembers();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources()
                .getString(R.string.delete_group_member));
        rightTextView = ((TextView) findViewById(R.id.title_right_tv));
        rightTextView.setText(getResources().getString(R.string.delete));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.selected_users_scroll);
        selectedUserLayout = (LinearLayout) findViewById(R.id.selected_users);
        pinnedListView = (ListView) findViewById(R.id.pinnedListView);
        search_et = (EditText) findViewById(R.id.search_et);
        findViewById(R.id.choose_group_tv).setVisibility(View.GONE);
        findViewById(R.id.choose_group_view).setVisibility(View.GONE);
        loading = findViewById(R.id.loading);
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
                // With nothing ticked the button does nothing.
                if (selectedMembers.size() > 0) {
                    // Example with five ticked members: custIds gets all five ids joined by
                    // commas, custNames only the first three names, and the count 5 goes to the
                    // dialog.
                    String custIds = "";
                    String custNames = "";
                    int size = selectedMembers.size();
                    for (int i = 0; i < size; i++) {
                        if (TextUtils.isEmpty(custIds)) {
                            custIds = selectedMembers.get(i).friend.cust_id;
                        } else {
                            custIds += "," + selectedMembers.get(i).friend.cust_id;
                        }
                        // Only the first three names are shown in the confirmation dialog
                        if (i <= 2) {
                            // Each name is the remark name when non-empty, otherwise the nickname,
                            // joined by commas like the ids.
                            if (TextUtils.isEmpty(custNames)) {
                                if (!TextUtils.isEmpty(selectedMembers.get(i).friend.remarks_name)) {
                                    custNames = selectedMembers.get(i).friend.remarks_name;
                                } else {
                                    custNames = selectedMembers.get(i).friend.nick_name;
                                }
                            } else {
                                if (!TextUtils.isEmpty(selectedMembers.get(i).friend.remarks_name)) {
                                    custNames = custNames + "," + selectedMembers.get(i).friend.remarks_name;
                                } else {
                                    custNames = custNames + "," + selectedMembers.get(i).friend.nick_name;
                                }
                            }
                        }
                    }

                    deleteGroupMembersDailog(custIds, custNames, selectedMembers.size());
                }
            }
        });

        pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Taken from the adapter currently set, which may be a filtered list; its entries
                // are the same objects as in selectedFriendEntities.
                SelectedFriendEntity selected = (SelectedFriendEntity) adapterView.getAdapter().getItem(i);

                // Status 1 becomes 2; any other value, including 2, becomes 1.
                if (selected.selectedStatus == 1) {
                    selected.selectedStatus = 2;
                } else {
                    selected.selectedStatus = 1;
                }

                chooseGroupMemberAdapter.notifyDataSetChanged();
                // isSelected finds this entry by cust_id in the adapter's list, so it returns the
                // status just set.
                if (chooseGroupMemberAdapter.isSelected(selected.friend.cust_id) == 2) {
                    selectedMembers.add(selected);
                    addSelectedFriend(selected.friend);
                } else {
                    // Must run before the entry leaves selectedMembers, because the strip index is
                    // found from its position there.
                    removeSelectedFriend(selected.friend.cust_id);
                    selectedMembers.remove(selected);
                }

                // The title button shows the plain delete label, or the label followed by the
                // count in parentheses once anything is ticked.
                if (selectedMembers.size() < 1) {
                    rightTextView.setText(getResources().getString(R.string.delete));
                } else {
                    rightTextView.setText(getResources().getString(R.string.delete) + "(" + selectedMembers.size() + ")");
                }
            }
        });

        search_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                searchTextInUsers(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * An empty query restores the full list with a new adapter; otherwise members whose nickname
     * contains the query, compared case-insensitively in the default locale, are shown. Remark
     * names are not searched, and a query with no matches hides the list. Ticks survive each new
     * adapter because the entries are shared objects.
     */
    private void searchTextInUsers(CharSequence st) {
        if (st == null || st.length() <= 0) {
            pinnedListView.setVisibility(View.VISIBLE);
            chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(this,
                    selectedFriendEntities);
            pinnedListView.setAdapter(chooseGroupMemberAdapter);
            return;
        } else {
            if (!TextUtils.isEmpty(st)) {

                ArrayList<SelectedFriendEntity> tempMembers = new ArrayList<SelectedFriendEntity>();
                for (SelectedFriendEntity mFriendEntity : selectedFriendEntities) {
                    String charIndex = mFriendEntity.friend.nick_name;
                    if (mFriendEntity.friend.nick_name.toLowerCase(
                            Locale.getDefault()).contains(
                            st.toString().toLowerCase(Locale.getDefault()))
                            || charIndex.contains(st.toString().toLowerCase(
                            Locale.getDefault()))) {
                        tempMembers.add(mFriendEntity);
                    }
                }

                if (tempMembers.size() > 0) {
                    pinnedListView.setVisibility(View.VISIBLE);
                    chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(this, tempMembers);
                    pinnedListView.setAdapter(chooseGroupMemberAdapter);
                } else {
                    pinnedListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each call starts its own task, and each finished task replaces the list, so the database and
     * server triggered loads can both land.
     */
    private void initData() {
        loading.setVisibility(View.VISIBLE);
        new GetGroupMemebersAsy().execute();
    }

    private class GetGroupMemebersAsy extends AsyncTask<Void, Void, Void> {

        /**
         * Filled only in doInBackground and read in onPostExecute, which runs after it.
         */
        private ArrayList<SelectedFriendEntity> loaded = new ArrayList<SelectedFriendEntity>();

        @Override
        protected Void doInBackground(Void... voids) {
            // A fresh list is built on a background thread, and only onPostExecute swaps it in
            // and hands it to a new adapter.
            ArrayList<GroupMemberEntity> arrayList = queryMember();
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                // Skip the current user
                if (arrayList.get(i).cust_id != Long.valueOf(QYXApplication.getCustId())) {
                    FriendEntity friend = new FriendEntity();
                    // Ids are kept as strings because the adapter and selection code compare
                    // cust_id with equals. Only cust_id and nick_name are copied.
                    friend.cust_id = "" + arrayList.get(i).cust_id;
                    friend.nick_name = arrayList.get(i).nick_name;
                    SelectedFriendEntity friendEntity = new SelectedFriendEntity(friend);
                    loaded.add(friendEntity);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Members already selected keep their entry objects, so selection state stays in
            // step with selectedMembers and the avatar strip.
            for (int i = 0; i < loaded.size(); i++) {
                for (SelectedFriendEntity member : selectedMembers) {
                    if (member.friend.cust_id.equals(loaded.get(i).friend.cust_id)) {
                        loaded.set(i, member);
                        break;
                    }
                }
            }
            // The old list and adapter are dropped; an active search query is not applied again to
            // the new list.
            selectedFriendEntities = loaded;
            chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(DeleteGroupMemberActivity.this, selectedFriendEntities);
            pinnedListView.setAdapter(chooseGroupMemberAdapter);
            loading.setVisibility(View.GONE);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * group_id must parse as a long. When the local table has no rows for the group, a
     * group-detail request is started and the empty list is still returned, so this load shows
     * nothing.
     */
    private ArrayList<GroupMemberEntity> queryMember() {
        ArrayList<GroupMemberEntity> arrayList = new ArrayList<GroupMemberEntity>();
        arrayList = mGroupMemberManager.queryAll(Long.valueOf(group_id));
        if (arrayList.size() == 0) {
            groupMangerHandler.getGroupDetail(group_id, null);
        }
        return arrayList;
    }

    /**
     * Finds the index of the member with this cust_id in selectedMembers, which is the index of
     * its avatar in the strip.
     */
    private void removeSelectedFriend(String cust_id) {
        int pos = -1;
        for (SelectedFriendEntity friend : selectedMembers) {
            ++pos;
            if (friend.friend.cust_id.equals(cust_id)) {
                break;
            }
        }

        if (pos > -1) {
            if (selectedUserLayout != null) {
                selectedUserLayout.removeViewAt(pos);
            }
            scrollToEnd();
        }
    }

    /**
     * Adds a 35dp square avatar at the end of the strip; setMargins takes pixels, so the side gaps
     * are 5px, not 5dp.
     */
    private void addSelectedFriend(FriendEntity friend) {

        MaskImageView image = new MaskImageView(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(QyxWeightDensityUtils.dp2px(this, 35),
                QyxWeightDensityUtils.dp2px(this, 35));
        lp.setMargins(5, 0, 5, 0);
        image.setLayoutParams(lp);
        image.SetUrl(APIConfiguration.getAvatarUrlNormal(friend.cust_id, 1));
        selectedUserLayout.addView(image);

        scrollToEnd();
    }

    /**
     * Delayed 100ms so the scroll runs after the strip has been laid out again with the added or
     * removed avatar.
     */
    public void scrollToEnd() {
        mHorizontalScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Four or more members use the longer message with both the name preview and the total, since
     * the preview holds only three names; example: six members give three names and 6. Fewer use
     * the message with names only.
     */
    private void deleteGroupMembersDailog(final String custids, String userNames, int count) {
        String content = "";
        if (count >= 4) {
            content = MessageFormat.format(
                    getResources().getString(R.string.delete_group_members_more), userNames, count);
        } else {
            content = MessageFormat.format(
                    getResources().getString(R.string.delete_group_members), userNames);
        }

        DialogUtility.showDialog(this, content, R.string.yes, R.string.no, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                deleteGroupMembers(custids);
            }
        });
    }

    /**
     * Only resultCode 0 closes the screen with RESULT_OK; any other code leaves it open with the
     * selection unchanged and no message from this method.
     */
    private void deleteGroupMembers(String cust_ids) {
        GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
        groupMangerHandler.removeGroupMember(group_id, cust_ids, new IRemoveGroupMemberListener() {

            @Override
            public void onRemoveGroupMemberResult(int resultCode) {
                if (resultCode == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * The callback ignores the list it receives and only posts message 1, so the screen always
     * shows members as reloaded from the database.
     */
    private void getGroupMembers() {
        groupMangerHandler.getGroupMembers(group_id, QYXApplication.getCustId(), new IGetGroupMembersListener() {

            @Override
            public void getGroupMembers(ArrayList<GroupMemberEntity> GroupMemberEntitys) {
                myHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

}
