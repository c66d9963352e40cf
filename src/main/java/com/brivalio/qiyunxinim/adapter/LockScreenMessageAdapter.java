/*
 * Adapter for new messages on the lock screen. addData puts each arriving message at index 0, and
 * each row shows the sender's remark name or sent name, a type label or the emoji-rendered text,
 * and the time.
 */
package com.brivalio.qiyunxinim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.utilities.QyxDateUtils;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.weight.edittext.Emoji;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * 锁屏界面的新消息列表：新到的排在最上面，每行发送人、内容摘要和时间
 */
public class LockScreenMessageAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<QyxMsg> list;
	private final Emoji mEmoji = new Emoji();

	public LockScreenMessageAdapter(Context context, ArrayList<QyxMsg> list) {
		this.context = context;
		this.list = list;
	}

	public void addData(QyxMsg msg) {
		// Inserting at 0 rather than appending is what keeps the newest message at the top.
		list.add(0, msg);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lock_screen_msg, parent, false);
		}
		QyxMsg msg = list.get(position);
		// The remark name is used when it is set; otherwise the name carried in the message is
		// shown.
		String name = QYXApplication.config.getFriendsRemarkName("" + msg.from_cust_id);
		((TextView) convertView.findViewById(R.id.lock_msg_name_tv)).setText(
				TextUtils.isEmpty(name) ? msg.from_cust_name : name);
		// A non-empty type label replaces the message text; msg.content is shown only when the
		// label is empty.
		String content = QYXApplication.GetMsgContentTypeName(msg.msg_content_type);
		((TextView) convertView.findViewById(R.id.lock_msg_content_tv)).setText(
				mEmoji.getSpannedRate(TextUtils.isEmpty(content) ? msg.content : content, context, 3));
		((TextView) convertView.findViewById(R.id.lock_msg_time_tv)).setText(
				QyxDateUtils.generateDateTimeString(new Date(msg.msg_time * 1000)));
		return convertView;
	}
}
