/*
 * Subclasses supply the parts that depend on content type: the outgoing JSON, the content model,
 * whether a type is kept, and the attachment download. receiveMsg calls them in a fixed order and
 * returns the built message whether or not anything was stored.
 */
package com.pelvalor.android.message;

import android.text.TextUtils;

import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.entity.UserRequestEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * push 服务的消息转换：发送时由子类给出内容 JSON；收到时把聊天服务器的一条消息变成 QyxMsg，
 * 按子类的规则入库（会话消息进聊天记录，系统消息里的好友申请进申请表）并下载附件
 */
public abstract class MessageUtils {

	private final TalkMsgManager talkMsgManager = new TalkMsgManager();

	protected abstract JSONObject sendMsgContentJson(QyxMsg mQyxMsg);

	protected abstract BaseContentModel getContentModel(int msg_content_type, JSONObject contentJson);

	protected abstract BaseContentModel gsonToContentModel(int msg_content_type, JSONObject contentJson);

	protected abstract boolean isSaveToSystemInfo(int messageContentType);

	protected abstract boolean isSaveToTalkMsgInfo(int msgContentType);

	protected abstract void downloadMsgEnclosure(QyxMsg qyxMsg);

	public String getSendContentJson(QyxMsg msg) {
		return sendMsgContentJson(msg).toString();
	}

	public QyxMsg receiveMsg(JSONObject json) {
		QyxMsg msg = new QyxMsg();
		// The opt getters give "" or 0 for missing keys, so a partial message still parses.
		msg.msg_no = json.optString("msg_no");
		msg.msg_type = json.optString("msg_type");
		msg.msg_content_type = json.optInt("msg_content_type");
		msg.from_cust_id = json.optLong("from_cust_id");
		msg.from_cust_name = json.optString("from_cust_name");
		msg.to_cust_id = json.optLong("to_cust_id");
		msg.content = json.optString("content");
		msg.content_json = json.optString("content_json");
		msg.msg_time = json.optLong("send_time");
		msg.send_status = "y";
		msg.sessionModel.setSessionType(json.optInt("session_type"));
		msg.sessionModel.setSessionId(json.optLong("session_id"));
		JSONObject contentJson = null;
		try {
			// An empty or malformed content_json leaves contentJson null after the stack trace is
			// printed, and the subclass then receives null.
			contentJson = new JSONObject(msg.content_json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.baseContentModel = getContentModel(msg.msg_content_type, contentJson);
		// The Gson-based fallback runs only when the first lookup gives nothing and the JSON
		// parsed.
		if (msg.baseContentModel == null && contentJson != null) {
			msg.baseContentModel = gsonToContentModel(msg.msg_content_type, contentJson);
		}
		// A session_id of 0 marks a system message: only content type 8 with parsed JSON is saved,
		// and only as a friend request whose notice id comes from the noticeid key.
		if (msg.sessionModel.getSessionId() == 0) {
			if (msg.msg_content_type == 8 && contentJson != null && isSaveToSystemInfo(msg.msg_content_type)) {
				UserRequestEntity request = new UserRequestEntity();
				request.notice_id = contentJson.optLong("noticeid");
				request.from_cust_id = msg.from_cust_id;
				request.from_cust_name = msg.from_cust_name;
				request.content = msg.content;
				new FriendsRequestManager().updateRequest(request);
			}
		} else if (!TextUtils.isEmpty(msg.msg_no) && isSaveToTalkMsgInfo(msg.msg_content_type)) {
			// The insert runs first so msg carries its row _id when the download starts; messages
			// without a msg_no are not stored.
			talkMsgManager.insertMsg(msg);
			downloadMsgEnclosure(msg);
		}
		return msg;
	}
}
