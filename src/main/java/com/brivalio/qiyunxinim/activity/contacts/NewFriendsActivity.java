/*
 * Shows friend requests stored in the local request database and lets the user accept a pending
 * one through ContactsHandle.acceptFriend, or delete one through a long-press dialog. On accept,
 * the new friend is saved to FriendDB, the request row is marked Accepted, the list is reloaded
 * from the database and a broadcast announces the acceptance. requestEntity hands the tapped
 * request from a row's accept button to addToFriend, and myHandler hides the loading view when a
 * reply arrives. Each resume clears the notification count, cancels notification 2 and reloads the
 * list.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyunxin.android.http.adapter.QiYunXinAdapter;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.UserRequestEntity;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class NewFriendsActivity extends BaseActivity {
    private ListView new_friends_list;
    private FriendListAdapter adapter;
    /**
     * A single database helper serves every query, update and delete of requests on this screen.
     */
    private FriendsRequestManager mFriendsRequestManager = new FriendsRequestManager();
    /**
     * Replaced by each accept tap with that row's request before addToFriend runs.
     */
    private UserRequestEntity requestEntity = new UserRequestEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new-friend flag is reset to 0 as soon as the screen opens, before any list is
        // loaded.
        QYXApplication.config.setIsNewFriend(0);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list_layout);
        initView();
        initListener();
        backListener(null);
        // renderRequest needs new_friends_list, so it must follow initView.
        renderRequest();
    }

    @Override
    protected void initView() {
        loading = findViewById(R.id.loading);
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.new_friend));
        new_friends_list = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {
        new_friends_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Returning true consumes the long-press, so no ordinary click follows it.
                final UserRequestEntity user = (UserRequestEntity) arg0.getAdapter().getItem(position);
                deleteDialog(user);
                return true;
            }
        });
    }

    public void renderRequest() {
        try {
            // Any exception from the query or from building the adapter becomes a no-new-friends
            // toast and leaves adapter unchanged, which is null on the first call; onResume checks
            // for that null.
            ArrayList<UserRequestEntity> requests = mFriendsRequestManager.queryAll();
            adapter = new FriendListAdapter(this, requests);
            new_friends_list.setAdapter(adapter);
        } catch (Exception e) {
            QYXApplication.showToast(getResources().getString(R.string.no_new_friends));
        }
    }

    /**
     * Binds request rows; setData replaces _requset as a whole and never edits it in place.
     */
    class FriendListAdapter extends QiYunXinAdapter {
        LayoutInflater inflater;
        ArrayList<UserRequestEntity> _requset;
        Activity _activity;

        public FriendListAdapter(Activity activity, ArrayList<UserRequestEntity> requset) {
            inflater = LayoutInflater.from(activity);
            _requset = requset;
            _activity = activity;

        }

        public void setData(ArrayList<UserRequestEntity> requset) {
            _requset = requset;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return _requset.size();
        }

        @Override
        public UserRequestEntity getItem(int position) {
            return _requset.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null; otherwise
            // its ViewHolder is taken back from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.new_friends_list_item, parent, false);
                holder.userName = (TextView) convertView.findViewById(R.id.request_name);
                holder.userIcon = (RoundImageView) convertView.findViewById(R.id.request_avatar);
                holder.addFriend = (Button) convertView.findViewById(R.id.add_friend);
                holder.added = (TextView) convertView.findViewById(R.id.added);
                holder.content = (TextView) convertView.findViewById(R.id.request_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserRequestEntity requset = _requset.get(position);
            // Every text, visibility and listener is set on each bind, because a recycled row
            // still carries the previous request's state.
            holder.addFriend.setText(getResources().getString(R.string.accept_friend_apply));
            // Only a request whose status is exactly "created" shows the accept button; any other
            // status, including "Accepted" written by addToFriend, shows the added label instead.
            if (requset.request_status.equals("created")) {
                holder.added.setVisibility(View.GONE);
                holder.addFriend.setVisibility(View.VISIBLE);
            } else {
                holder.added.setVisibility(View.VISIBLE);
                holder.addFriend.setVisibility(View.GONE);
            }

            holder.userName.setText(requset.from_cust_name);
            holder.content.setText(requset.content);
            // The avatar URL is built from from_cust_id converted to text by appending an empty
            // string.
            holder.userIcon.SetUrl(APIConfiguration.getAvatarUrlNormal(requset.from_cust_id + "", 1));
            holder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens that sender's profile whatever the request's state.
                    ActivityHandle.startUserDetailActivity(NewFriendsActivity.this, requset.from_cust_id + "");
                }
            });

            holder.addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback only gets the new FriendEntity, so the tapped request is kept
                    // here and addToFriend takes its own copy for the reply.
                    requestEntity = requset;
                    addToFriend(requset.notice_id);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView userName;
            RoundImageView userIcon;
            Button addFriend;
            TextView added;
            TextView content;
            TextView friend_school_tv;
        }
    }

    /**
     * Created during field initialization, so it runs on the looper of the thread that builds the
     * activity. Message 0 hides the loading view, with a null check in case none was found.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void addToFriend(long notice_id) {
        // The loading view is shown here and is hidden only when the reply arrives through
        // myHandler.
        loading.setVisibility(View.VISIBLE);
        // Reading the field into a local before the request starts ties this reply to the row
        // tapped now; a second tap while waiting changes requestEntity but not this reply.
        final UserRequestEntity accepted = requestEntity;
        ContactsHandle.acceptFriend("" + notice_id, new ContactsHandle.IAcceptFriendListener() {

            @Override
            public void onAcceptFriendResult(int status, String msg, FriendEntity friendEntity) {
                // Loading is hidden first, on success and on failure alike.
                myHandler.sendEmptyMessage(0);
                // Status 0 is success; any other status, including the local -1 from
                // ContactsHandle, goes to the failure toast.
                if (status == 0) {
                    // The friend is stored only when it has a non-empty cust_id, so an accept that
                    // returns no usable friend still marks the request.
                    if ((friendEntity != null) && (friendEntity.cust_id != null) && !(friendEntity.cust_id).equals("")) {
                        FriendDB.updateFriend(friendEntity);
                    }
                    try {
                        if (accepted != null) {
                            accepted.request_status = "Accepted";
                            // The request is written back before the reload, so the refreshed list
                            // shows this row with the added label rather than the accept button.
                            mFriendsRequestManager.updateRequest(accepted);
                        }
                        // Sets the application-wide IS_GET_ALL_FRIENDS flag after a successful
                        // accept.
                        QYXApplication.IS_GET_ALL_FRIENDS = true;
                        adapter.setData(mFriendsRequestManager.queryAll());

                        //通知已接受好友申请
                        Intent intent = new Intent(BroadcastAction.ACTION_AGREE_REQUEST);
                        sendBroadcast(intent);
                        QYXApplication.showToast(R.string.add_friend_succeed);
                    } catch (ParseException e) {
                    }

                } else {
                    // The server message is shown when present; an empty or null message falls
                    // back to the generic failure string.
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    } else {
                        QYXApplication.showToast(R.string.add_friend_failed);
                    }
                }
            }
        });
    }

    private void deleteDialog(final UserRequestEntity user) {
        // The dialog menu holds one entry, so position 0 is the delete action and any other
        // position only closes the dialog.
        String[] delete_text = new String[]{QYXApplication.getAppContext().getResources().getString(R.string.delete_msg)};
        final MyDialog.Builder dlg = new MyDialog.Builder(this);
        ListView menus = new ListView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menus.setLayoutParams(params);
        menus.setTag(delete_text);
        menus.setAdapter(new ArrayAdapter<String>(QYXApplication.getAppContext(),
                R.layout.custom_contenxt_menu_item, delete_text));
        dlg.setListView(menus);
        dlg.setMessage("");

        // Titled with the sender's name, or with a generic title when that name is empty or null.
        if (!TextUtils.isEmpty(user.from_cust_name)) {
            dlg.setTitle(user.from_cust_name);
        } else {
            dlg.setTitle(R.string.action_dialog_title);
        }
        dlg.create().show();
        // The click listener is attached after show(), and the dialog is dismissed after any item
        // tap.
        menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                switch (position) {
                    case 0:
                        // Deletion uses the local row _id, not notice_id.
                        deleteRequset(user._id);
                        break;
                    default:
                        break;
                }
                dlg.getDialog().dismiss();
            }
        });
    }

    private void deleteRequset(int _id) {
        // On success the whole list is rebuilt by renderRequest with a fresh adapter; on failure
        // the list is left as it was.
        if (mFriendsRequestManager.deleteRequest(_id)) {
            renderRequest();
        } else {
            QYXApplication.showToast(getResources().getString(R.string.delete_msg_failed));
        }
    }

    @Override
    protected void onResume() {
        // Each time the screen returns, the application-wide notification counter goes back to 0
        // and notification id 2 is cancelled.
        QYXApplication.notification_sum = 0;
        NotificationManager manager = (NotificationManager) QYXApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(2);
        // Queried again on every resume so changes made elsewhere are shown, when the adapter
        // exists.
        if (adapter != null) {
            adapter.setData(mFriendsRequestManager.queryAll());
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application's activity list, matching addActivity in onCreate.
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }
}
