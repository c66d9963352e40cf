/*
 * Static helpers that build Intents and start screens. startChat packs a SessionModel and chat
 * extras into a Bundle for ChatActivity. startActivity starts any activity, optionally for a
 * result. startUserDetailActivity compares ids to choose between the user's own profile screen and
 * another user's detail screen.
 */
package com.brivalio.qiyunxinim.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.SessionModel;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.contacts.UserDetailActivity;
import com.brivalio.qiyunxinim.activity.personl.MeDetailActivity;

public class ActivityHandle {

	/**
	 * 启动聊天页面
	 * 
	 * @param mContext
	 * @param sessionId
	 * @param sessionType
	 * @param operationType
	 * @param stranger_name
	 * @param unread_msg_count
	 * @param forwardMsg
	 */
	public static void startChat(Context mContext, long sessionId, int sessionType, int operationType,
			String stranger_name, int unread_msg_count, BaseContentModel forwardMsg) {
		// A zero session id or a missing context makes this a silent no-op.
		if (sessionId == 0 || mContext == null) {
			return;
		}
		Bundle bb = new Bundle();
		SessionModel sessionModel = new SessionModel();
		sessionModel.setSessionId(sessionId);
		sessionModel.setSessionType(sessionType);
		sessionModel.setOperationType(operationType);
		bb.putParcelable("session", sessionModel);
		bb.putString("stranger_name", stranger_name);
		bb.putInt("unread_msg_count", unread_msg_count);
		bb.putParcelable("forwardMsg", forwardMsg);
		Intent intent = new Intent(mContext, ChatActivity.class);
		// If ChatActivity is already in the task, the activities above it are cleared and it is
		// brought forward.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bb);
		mContext.startActivity(intent);
	}

	/**
	 * 启动Activity
	 * 
	 * @param c
	 * @param bundle
	 *            携带的数据
	 * @param requestCode
	 */
	public static void startActivity(Activity a, Class<?> c, Bundle bundle, int requestCode) {
		if (c == null || a == null) {
			return;
		} else {
			Intent intent = new Intent(a, c);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			// A negative requestCode means no result is wanted; ChooseSendFileActivity, for
			// example, passes 110 and so gets onActivityResult.
			if (requestCode < 0) {
				a.startActivity(intent);
			} else {
				a.startActivityForResult(intent, requestCode);
			}
		}
	}

	/**
	 * 启动用户详情
	 */
	public static void startUserDetailActivity(Activity a, String cust_id) {
		Intent intent=null;
		// The user's own cust_id opens MeDetailActivity with no extras; any other id opens
		// UserDetailActivity carrying that id as a string.
		if (cust_id.equals(QYXApplication.getCustId())) {
			intent = new Intent(a, MeDetailActivity.class);
		} else {
			intent = new Intent(a, UserDetailActivity.class);
			intent.putExtra("cust_id", ""+cust_id);
		}
		a.startActivity(intent);
	}
}
