/*
 * Lists the groups the current user belongs to and opens the chosen group. When the screen was
 * started with a message to forward, it returns the chosen group to the caller instead. getData
 * loads the list asynchronously and feeds it into MyGroupsadapter. myHandler toggles the spinner
 * and the empty-state text. A tap fires a group-detail request, then either forwards a red packet
 * (message type 32) before continuing or goes straight to startTalk, which always finishes this
 * activity.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.SessionModel;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.red.RedHandler;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRedModel;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 我的群聊
 * 
 */
public class MyGroupsActivity extends BaseActivity {

	private ListView my_groups_list;
	private GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
	private MyGroupsadapter adapter;
	/**
	 * Non-null only when the intent carried a "forwardMsg" parcelable. It switches both the item
	 * click path and what startTalk does with the chosen group.
	 */
	private BaseContentModel forwardMsg;
	public ArrayList<GroupTalkEntity> groups;
	private RedHandler mRedHandler = new RedHandler();
	private TextView no_group_tv;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		Bundle bu = getIntent().getExtras();
		if (bu != null && bu.getParcelable("forwardMsg") != null) {
			forwardMsg = bu.getParcelable("forwardMsg");
		}
		initView();
		initListener();
		backListener(null);
		// The spinner is shown before the request and hidden by handler message 0 once the reply
		// arrives, whatever its outcome.
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	protected void initView() {
		((TextView) findViewById(R.id.title_textview))
				.setText(getResources().getString(R.string.my_groups));
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources()
				.getString(R.string.create_group));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		my_groups_list = (ListView) findViewById(R.id.listview);
		no_group_tv = (TextView) findViewById(R.id.no_data_tv);
		no_group_tv.setText(R.string.not_join_any_group);
		loading = findViewById(R.id.loading);
	}

	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyGroupsActivity.this,
								ChooseCreateGroupTypeActivity.class);
						startActivity(intent);
					}
				});
		my_groups_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupTalkEntity gt = (GroupTalkEntity) parent.getAdapter()
						.getItem(position);
				if (gt != null) {
					// Starts a detail fetch with no listener, so its result is not used by this
					// screen; navigation continues immediately.
					getGroupDetailInfo(gt.group_id + "");
					// 32: red packet message being forwarded
					if (forwardMsg != null
							&& forwardMsg.getType() == 32) {
						sendRed(gt.group_id + "", gt.group_name, gt.org_type_id);
					} else {
						startTalk(gt.group_id + "", gt.group_name,
								gt.org_type_id);
					}
				}
			}
		});
	}

	private void sendRed(final String chatid, final String chat_name, final int operationType) {
		loading.setVisibility(View.VISIBLE);
		String red_packet_id = "";
		// Only reached for type 32 messages, where forwardMsg is cast to the red-packet model. If
		// the cast yields null, an empty packet id is sent.
		MsgRedModel msgRedModel = (MsgRedModel) forwardMsg;
		if (msgRedModel != null) {
			red_packet_id = msgRedModel.getPacketsid();
		}
		mRedHandler.sendRed(red_packet_id, chatid, 2,
				new RedHandler.ISendRedResult() {

					@Override
					public void onSendResult(int status, String reason) {
						loading.setVisibility(View.GONE);
						if (status == 0) {
							// Only a successful send leads on to the chat. A failure with an empty
							// reason just hides the spinner and keeps the list open.
							startTalk(chatid, chat_name, operationType);
						} else if (!TextUtils.isEmpty(reason)) {
							QYXApplication.showToast(reason);
						}
					}
				});
	}

	private void startTalk(String chatId, String chat_name, int operationType) {
		Bundle bu = new Bundle();
		SessionModel sessionModel = new SessionModel();
		// Group ids are built as numeric strings in the click handler, so parsing them as a long
		// here succeeds.
		sessionModel.setSessionId(Long.valueOf(chatId));
		sessionModel.setSessionType(2);
		sessionModel.setOperationType(operationType);
		bu.putParcelable("session", sessionModel);
		bu.putString("stranger_name", chat_name);
		Intent intent = new Intent();
		intent.putExtras(bu);
		// In forward mode the session bundle goes back to the caller as the result. Otherwise
		// ChatActivity is opened directly and the top-message refresh flag is raised.
		if (forwardMsg != null) {
			setResult(RESULT_OK, intent);
		} else {
			intent.setClass(MyGroupsActivity.this, ChatActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			QYXApplication.IS_REFRESH_TOP_MSG = true;
		}
		finish();
	}

	/**
	 * Message 0 hides the spinner and message 1 swaps the list for the empty-state text. Both can
	 * be sent for one reply, in that order.
	 */
	public Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				// loading end
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				if (no_group_tv != null) {
					no_group_tv.setVisibility(View.VISIBLE);
				}
				if (my_groups_list != null) {
					my_groups_list.setVisibility(View.GONE);
				}
			}
			return false;
		}

	});

	private void getData() {
		groupMangerHandler.getMyGroups(new GroupMangerHandler.IGetMyGroupsListener() {

			@Override
			public void onGetMyGroupsResult(int status, String msg,
					ArrayList<GroupTalkEntity> groups) {
				myHandler.sendEmptyMessage(0);
				// A successful reply with an empty list still installs the adapter, so getCount
				// returns 0 while message 1 shows the empty text.
				if (status == 0 && groups != null) {
					if (groups.size() < 1) {
						myHandler.sendEmptyMessage(1);
					}
					// The first reply creates and attaches the adapter. Later replies replace its
					// list through setData rather than creating a new adapter.
					if (adapter == null) {
						adapter = new MyGroupsadapter(MyGroupsActivity.this,
								groups);
						my_groups_list.setAdapter(adapter);
					} else {
						adapter.setData(groups);
					}
				} else {
					my_groups_list.setVisibility(View.GONE);
					no_group_tv.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 获取详细的群聊资料
	 * 
	 * @param chatId
	 */
	private void getGroupDetailInfo(String chatId) {
		groupMangerHandler.getGroupDetail(chatId, null);
	}

	class MyGroupsadapter extends BaseAdapter {
		LayoutInflater inflater;
		private ArrayList<GroupTalkEntity> groups;

		/**
		 * Keeps the caller's list itself, not a copy, so later calls to addData append to that
		 * same list.
		 */
		public MyGroupsadapter(Context mContext, ArrayList<GroupTalkEntity> _groups) {
			inflater = LayoutInflater.from(mContext); 
			groups =_groups;
		}
		
		/**
		 * Appends to the current list and redraws; a null current list would throw here.
		 */
		public void addData(ArrayList<GroupTalkEntity> _groups) {
			groups.addAll(_groups);
			notifyDataSetChanged();
		}
		public void setData(ArrayList<GroupTalkEntity> _groups) {
			// Replaces the list reference wholesale before notifying the ListView to redraw.
			groups = _groups;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return groups == null ? 0 : groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups == null ? 0 : groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return groups == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the view-holder pattern: new rows are inflated once and their child views
			// cached in the tag, while recycled rows reuse the cached holder.
			final GroupTalkEntity gt = groups.get(position);
			MyGroupsViewHolder holder;
			if (convertView == null) {
				holder = new MyGroupsViewHolder();
				convertView = inflater.inflate(R.layout.my_groups_list_item,
						parent, false);
				holder.iv = (RoundImageView) convertView
						.findViewById(R.id.my_groups_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.my_groups_name);
				holder.funds_group_tv =(TextView) convertView
						.findViewById(R.id.funds_group_tv);
				convertView.setTag(holder);
			} else {
				holder = (MyGroupsViewHolder) convertView.getTag();
			}

			holder.name.setText(gt.group_name);
			// The fee-group marker is shown only for org_type_id 3. Visibility is set in both
			// branches because recycled rows keep their previous state.
			if(gt.org_type_id==3){
				holder.funds_group_tv.setVisibility(View.VISIBLE);
			}else{
				holder.funds_group_tv.setVisibility(View.GONE);
			}
			holder.iv.SetUrl(APIConfiguration.getAvatarUrlNormal(gt.group_id
					+ "", 2));
			return convertView;
		}

		class MyGroupsViewHolder {
			private RoundImageView iv;
			private TextView name;
			private TextView funds_group_tv;
		}
	}
}
