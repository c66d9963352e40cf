/*
 * Forward screen: the user picks a target from either the recent chat list or the friend list, and
 * the title button sends the message passed as "forwardMsg" to it. Both lists write the same
 * target and targetName fields, so the last tap wins. pickedFriendId remembers which friend is
 * marked so that the mark can be cleared when another choice is made. Sending disables the button,
 * and only an upload failure enables it again.
 */
package com.brivalio.qiyunxinim.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.adapter.PickFriendsAdapter;
import com.brivalio.qiyunxinim.adapter.SelectedTalkListAdapter;
import com.brivalio.qiyunxinim.entities.SelectedFriendEntity;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.protocol.SessionModel;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 转发：从最近聊天或好友中选一个，把 "forwardMsg" 发过去，发出后 RESULT_OK 关闭
 */
public class PickTalkActivity extends BaseActivity {
	private BaseContentModel forwardMsg;
	private ListView talkListView, friendListView;
	private SelectedTalkListAdapter talkAdapter;
	private PickFriendsAdapter friendAdapter;
	private ArrayList<QyxTopMsg> talks;
	/**
	 * This stays null until the user taps a row, and the send button refuses to run while it is
	 * null.
	 */
	private SessionModel target;
	private String targetName;
	/**
	 * Id of the friend currently marked in friendAdapter, or null when the target came from the
	 * chat list.
	 */
	private String pickedFriendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_talk);
		QYXApplication.getInstance().addActivity(this);
		forwardMsg = getIntent().getParcelableExtra("forwardMsg");
		initView();
		initListener();
		backListener(null);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.pick_talk_title);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.send_file);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		talkListView = (ListView) findViewById(R.id.pick_talk_list);
		friendListView = (ListView) findViewById(R.id.pick_friend_list);
		talks = new TopListMsgManager().queryAll();
		talkAdapter = new SelectedTalkListAdapter(this);
		talkAdapter.setData(talks);
		talkListView.setAdapter(talkAdapter);
		ArrayList<SelectedFriendEntity> friends = new ArrayList<SelectedFriendEntity>();
		for (FriendEntity friend : FriendDB.getFriends()) {
			friends.add(new SelectedFriendEntity(friend));
		}
		friendAdapter = new PickFriendsAdapter(this, friends);
		friendListView.setAdapter(friendAdapter);
	}

	@Override
	protected void initListener() {
		talkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				talkAdapter.setSelectedItem(position);
				QyxTopMsg talk = talkAdapter.getSelectedItem();
				// Picking a chat clears any friend mark, so only one choice appears selected.
				unpickFriend();
				target = talk.sessionModel;
				targetName = talk.chat_name;
			}
		});
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendEntity friend = ((SelectedFriendEntity) friendAdapter.getItem(position)).friend;
				// unpickFriend runs before pickedFriendId is overwritten, so it unmarks the
				// previous friend rather than this one.
				unpickFriend();
				talkAdapter.setData(talks);
				pickedFriendId = friend.cust_id;
				friendAdapter.setSelectUser(friend.cust_id, 2);
				target = new SessionModel();
				// cust_id must be numeric, or Long.parseLong throws. Type 1 is the value
				// SendMsgHandle checks for a friend relation, and forward looks up a group
				// nickname only for type 2.
				target.setSessionId(Long.parseLong(friend.cust_id));
				target.setSessionType(1);
				targetName = TextUtils.isEmpty(friend.remarks_name) ? friend.nick_name : friend.remarks_name;
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (target == null) {
					QYXApplication.showToast(R.string.pick_talk_first);
					return;
				}
				// Disabling the button before sending keeps a second tap from sending the message
				// twice.
				v.setEnabled(false);
				forward(v);
			}
		});
	}

	private void unpickFriend() {
		if (pickedFriendId != null) {
			friendAdapter.setSelectUser(pickedFriendId, 1);
			pickedFriendId = null;
		}
	}

	/** 发送人名字同聊天页：群里用我的群昵称，没有则用户名 */
	private void forward(final View sendButton) {
		String fromName = QYXApplication.config.getUserName();
		if (target.getSessionType() == 2) {
			GroupMemberEntity me = new GroupMemberManager().getSingleParticipant("" + target.getSessionId(),
					QYXApplication.getCustId());
			if (me != null && !TextUtils.isEmpty(me.nick_name)) {
				fromName = me.nick_name;
			}
		}
		// Both names are written onto forwardMsg before the send, so SendMsgHandle receives them
		// with the message.
		forwardMsg.setToCustName(targetName);
		forwardMsg.setFromCustName(fromName);
		SendMsgHandle.sendMsg(forwardMsg, target, new SendMsgHandle.ISendMsgCallBack() {
			@Override
			public void onSendMsgResult(int sendMsgResult, QyxMsg qyxMsg) {
				// Every send result closes the page with RESULT_OK, including result 1, which is
				// reported when the friend check stops the send.
				setResult(RESULT_OK);
				finish();
			}
		}, new SendMsgHandle.IUploadAttachFaild() {
			@Override
			public void onUploadFailed(String msg_no) {
				QYXApplication.showToast(R.string.forward_failed);
				// Only this path enables the send button again, which lets the user retry.
				sendButton.setEnabled(true);
			}
		});
	}
}
