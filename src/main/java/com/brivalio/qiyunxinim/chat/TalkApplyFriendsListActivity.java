/*
 * Lists a group's pending join requests, taken from its local chat history, and lets the user
 * accept or refuse each one. loadRequests keeps messages of content type 25 whose content_json has
 * no accept key, builds a RequestAcceptGroupEntity for each, and keeps the parsed JSON by msg_no.
 * answer sends the choice through GroupMangerHandler.acceptJoinGroup. On status 0, markAnswered
 * writes accept into that JSON and saves it back, so a later load skips the message.
 */
package com.brivalio.qiyunxinim.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.group.GroupMangerHandler;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.RequestAcceptGroupEntity;
import com.brivalio.qiyunxinim.utilities.QyxDateUtils;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.sict.heshiuniversity.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 群的入群申请：群聊记录里内容类型 25 的消息（content_json 带 noticeid），群主同意或拒绝；
 * 处理过的在该消息的 content_json 里记下 accept，不再列出
 */
public class TalkApplyFriendsListActivity extends BaseActivity {
	private final ArrayList<RequestAcceptGroupEntity> requests = new ArrayList<RequestAcceptGroupEntity>();
	/**
	 * Parsed content_json for each msg_no, kept so that markAnswered adds accept to the same
	 * object and writes every other key back unchanged.
	 */
	private final HashMap<String, JSONObject> contentJsons = new HashMap<String, JSONObject>();
	private final TalkMsgManager talkMsgManager = new TalkMsgManager();
	/**
	 * Read from the "group_id" extra; it is 0 when the extra is missing.
	 */
	private long groupId;
	private ListView listView;
	private ApplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_apply_friends_list);
		QYXApplication.getInstance().addActivity(this);
		groupId = getIntent().getLongExtra("group_id", 0);
		initView();
		initListener();
		backListener(null);
		// This runs after initView because it ends with adapter.notifyDataSetChanged, which needs
		// the adapter to exist.
		loadRequests();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.apply_join_group_title);
		listView = (ListView) findViewById(R.id.apply_list);
		listView.setEmptyView(findViewById(R.id.no_apply_tv));
		adapter = new ApplyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
	}

	/** 新的在前 */
	private void loadRequests() {
		for (QyxMsgView view : talkMsgManager.queryMsg(Integer.MAX_VALUE, 0, 0, 0, groupId).getList()) {
			QyxMsg msg = view.msg;
			if (msg.msg_content_type != 25) {
				continue;
			}
			try {
				JSONObject json = new JSONObject(msg.content_json);
				// A message whose JSON already has accept has been answered, whatever the value,
				// and is skipped.
				if (json.has("accept")) {
					continue;
				}
				RequestAcceptGroupEntity request = new RequestAcceptGroupEntity();
				request.notice_id = json.optInt("noticeid");
				request.from_cust_id = "" + msg.from_cust_id;
				request.from_cust_name = msg.from_cust_name;
				request.msg_time = QyxDateUtils.generateDateTimeString(new Date(msg.msg_time * 1000));
				request.content = content(msg.content, json.optJSONArray("content_param"));
				request.msg_no = msg.msg_no;
				// Inserting at 0 reverses the order the query returns them in.
				requests.add(0, request);
				contentJsons.put(msg.msg_no, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 内容里的 {0}、{1}… 换成 content_param 中的昵称 */
	private static String content(String content, JSONArray params) {
		if (params == null) {
			return content;
		}
		Object[] names = new Object[params.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = params.optJSONObject(i).optString("nickname");
		}
		// For example, content "{0} applied to join" with params [{"nickname":"X"}] gives "X
		// applied to join"; a missing nickname becomes an empty string.
		return MessageFormat.format(content, names);
	}

	private void answer(final RequestAcceptGroupEntity request, final int accept) {
		GroupMangerHandler.acceptJoinGroup(1, "" + request.notice_id, accept, "", "" + groupId, "",
				new GroupMangerHandler.IAcceptJoinGroupListener() {
					@Override
					public void onAcceptJoinGroupResult(int status, String msg) {
						// Only a successful reply removes the request and records the answer; on
						// failure the request stays listed for another try.
						if (status == 0) {
							markAnswered(request.msg_no, accept);
							requests.remove(request);
							adapter.notifyDataSetChanged();
						}
						// The server's message is shown when present. The generic failure text is
						// shown only when that message is empty and the status is not 0, so a
						// success with no message shows nothing.
						if (!TextUtils.isEmpty(msg)) {
							QYXApplication.showToast(msg);
						} else if (status != 0) {
							QYXApplication.showToast(R.string.apply_answer_failed);
						}
					}
				});
	}

	private void markAnswered(String msgNo, int accept) {
		JSONObject json = contentJsons.get(msgNo);
		try {
			// accept is 1 or 0, as passed by the buttons; either value makes loadRequests skip
			// this message next time.
			json.put("accept", accept);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		talkMsgManager.updateFieldMsgByMsgNo("content_json", json.toString(), msgNo);
	}

	private class ApplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return requests.size();
		}

		@Override
		public Object getItem(int position) {
			return requests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated without a holder, so each bind looks the views up again.
				convertView = LayoutInflater.from(TalkApplyFriendsListActivity.this)
						.inflate(R.layout.item_talk_apply_friend, parent, false);
			}
			final RequestAcceptGroupEntity request = requests.get(position);
			((RoundImageView) convertView.findViewById(R.id.apply_avatar_iv)).SetUrl(
					APIConfiguration.getAvatarUrlNormal(request.from_cust_id, 1));
			((TextView) convertView.findViewById(R.id.apply_name_tv)).setText(request.from_cust_name);
			((TextView) convertView.findViewById(R.id.apply_content_tv)).setText(request.content);
			((TextView) convertView.findViewById(R.id.apply_time_tv)).setText(request.msg_time);
			// Listeners are set on every bind, so a recycled row answers the request now at its
			// position, not the one it showed before.
			convertView.findViewById(R.id.apply_accept_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(request, 1);
				}
			});
			convertView.findViewById(R.id.apply_refuse_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(request, 0);
				}
			});
			return convertView;
		}
	}
}
