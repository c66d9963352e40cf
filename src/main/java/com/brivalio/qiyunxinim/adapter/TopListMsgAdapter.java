package com.brivalio.qiyunxinim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyunxin.android.http.adapter.QiYunXinAdapter;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.weight.edittext.Emoji;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.chat.manage.ChatItemDataManager;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.utilities.QyxDateUtils;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class TopListMsgAdapter extends QiYunXinAdapter {
	private LayoutInflater mInflater;
	ArrayList<QyxTopMsg> circleMsgs;
	private GroupTalkDbManager groupTalkDbManager = null;
	private Emoji mEmoji;

	private Context context;

	public TopListMsgAdapter(Context context, ArrayList<QyxTopMsg> circleMsgs) {
		mInflater = LayoutInflater.from(context);
		this.circleMsgs = circleMsgs;
		this.context = context;
		mEmoji = new Emoji();
		groupTalkDbManager = new GroupTalkDbManager();
	}

	@Override
	public int getCount() {
		return circleMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return circleMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<QyxTopMsg> data) {
		this.circleMsgs = data;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QyxTopMsg circleMsg = circleMsgs.get(position);

		// 0 = reminders muted (show a summary), 1 = show the unread count
		int new_msg_notice = 1;
		String from_icon = "";
		String from_name = "";

        // session type 1 is a single chat, 2 is a group chat
        if (circleMsg.sessionModel.getSessionType() == 1) {
            from_icon = APIConfiguration.getAvatarUrlNormal(
                    circleMsg.sessionModel.getSessionId() + "", 1);
            FriendEntity friendEntity = FriendDB.getFriend(circleMsg.sessionModel.getSessionId() + "");
            if (friendEntity != null) {
                if (friendEntity.is_remind == 1) {
                    new_msg_notice = 0;
                } else {
                    new_msg_notice = 1;
                }
                if (!TextUtils.isEmpty(friendEntity.nick_name)) {
                    from_name = friendEntity.nick_name;
                }
            } else {
                new_msg_notice = 1;
            }
            if (!TextUtils.isEmpty(QYXApplication.config.getFriendsRemarkName(circleMsg.sessionModel.getSessionId() + ""))) {
                from_name = QYXApplication.config.getFriendsRemarkName(circleMsg.sessionModel.getSessionId() + "");
            }
            if (TextUtils.isEmpty(from_name)){
                from_name = circleMsg.chat_name;
            }
        } else if (circleMsg.sessionModel.getSessionType() == 2) {
            from_icon = APIConfiguration.getAvatarUrlNormal(
                    circleMsg.sessionModel.getSessionId() + "", 2);
            from_name = circleMsg.chat_name;
            GroupTalkEntity groupTalkEntity = groupTalkDbManager.queryGroupByGroupId(circleMsg
                    .sessionModel.getSessionId());
            if (groupTalkEntity != null && groupTalkEntity.is_remind == 1) {
                new_msg_notice = 0;
            } else {
                new_msg_notice = 1;
            }
        }
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.layout_chat_msg_list_item,
					parent, false);

			holder.img = (RoundImageView) convertView
					.findViewById(com.h5.R.id.image);
			holder.time = (TextView) convertView.findViewById(com.h5.R.id.time);
			holder.info = (TextView) convertView
					.findViewById(R.id.last_message);
			holder.msg_count = (TextView) convertView
					.findViewById(R.id.unread_count);
			holder.at_me_tv = (TextView) convertView
					.findViewById(R.id.at_me_tv);

			holder.new_msg_count = (TextView) convertView
					.findViewById(R.id.new_msg_count);

			holder.msg_item_username = (TextView) convertView
					.findViewById(com.h5.R.id.title);
			holder.is_editor = (ImageView) convertView
					.findViewById(R.id.is_edited);
			holder.new_msg_iv = (ImageView) convertView
					.findViewById(R.id.new_msg_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.img.SetUrl(from_icon);
		holder.is_editor.setVisibility(View.GONE);
		holder.msg_item_username.setText(from_name);
		if (circleMsg.msg_time != 0) {
			long msg_time = circleMsg.msg_time * 1000;
			holder.time.setText(QyxDateUtils
					.generateDateTimeString(new Date(msg_time)));
		}

        if (new_msg_notice == 0) {
            holder.msg_count.setVisibility(View.GONE);
            if (circleMsg.msg_count > 0) {
                holder.new_msg_iv.setVisibility(View.VISIBLE);
                holder.new_msg_count.setVisibility(View.VISIBLE);

                holder.new_msg_count.setText(MessageFormat.format(context.getResources()
                                .getString(R.string.new_msg_count),
                        circleMsg.msg_count));
            } else {
                holder.new_msg_count.setVisibility(View.GONE);
                holder.new_msg_iv.setVisibility(View.GONE);
            }

        } else {
            holder.new_msg_count.setVisibility(View.GONE);
            holder.new_msg_iv.setVisibility(View.GONE);

            holder.msg_count.setText("" + circleMsg.msg_count);

            if (circleMsg.msg_count > 0) {
                holder.msg_count.setVisibility(View.VISIBLE);
            } else {
                holder.msg_count.setVisibility(View.GONE);
            }
        }

		if (circleMsg.is_editor == 1) {
			holder.is_editor.setVisibility(View.VISIBLE);
		} else {
			holder.is_editor.setVisibility(View.GONE);
		}

        if (circleMsg.sessionModel.getOperationType() == 4){
            holder.msg_item_username.setTextColor(context.getResources().getColor(
                    R.color.the_color_blue_dark));
        } else {
            holder.msg_item_username.setTextColor(context.getResources().getColor(
                    R.color.the_color_black));
        }

		if (circleMsg.is_at == 1) {
			holder.at_me_tv.setVisibility(View.VISIBLE);
		} else {
			holder.at_me_tv.setVisibility(View.GONE);
		}

		String tempContent = QYXApplication.GetMsgContentTypeName(circleMsg
				.msg_content_type);
		if (!TextUtils.isEmpty(tempContent)) {
			circleMsg.content = tempContent;
		}

        if (circleMsg.sessionModel.getSessionType() == 2 &&
                circleMsg.from_cust_id != Long.valueOf(QYXApplication.getCustId())) {

            String from_cust_name = QYXApplication.config.getFriendsRemarkName(circleMsg.from_cust_id + "");
            if (TextUtils.isEmpty(from_cust_name)) {
                from_cust_name = circleMsg.from_cust_name;
            }

            if (TextUtils.isEmpty(from_cust_name)){
                holder.info.setText(mEmoji.getSpannedRate(circleMsg.content,QYXApplication.getAppContext() , 3));
            } else {
                holder.info.setText(mEmoji.getSpannedRate(from_cust_name + ":" + circleMsg.content,QYXApplication.getAppContext() , 3));
            }
		} else {
			holder.info.setText(mEmoji.getSpannedRate(circleMsg.content, QYXApplication.getAppContext(), 3));
		}

        if (!TextUtils.isEmpty(circleMsg.content_json)&&circleMsg.content_json.indexOf("content_param")>-1){
        	ChatItemDataManager.setSystemTv(holder.info,circleMsg.content_json,circleMsg.content);
        }

		return convertView;
	}

	public final class ViewHolder {
		private RoundImageView img;
		private TextView time;
		private TextView info;
		private TextView msg_count;
		private ImageView is_editor;
		private TextView at_me_tv;
		private TextView msg_item_username;
		private TextView new_msg_count;
		private ImageView new_msg_iv;
	}
}
