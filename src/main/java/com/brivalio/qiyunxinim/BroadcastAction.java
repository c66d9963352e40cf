/*
 * Holds the intent action strings the app uses for its own broadcasts. Each is the app's package
 * name followed by a fixed suffix, so the names differ per installed package. The values are
 * computed once, when the class is first loaded, by calling QYXApplication.getInstance().
 * QYXApplication.onCreate sets that instance and the package name before it first reads
 * RESTART_APP_ACTION, so nothing may touch this class earlier. Most fields use
 * getAppPackageName(), the name onCreate stores through setAppPackageName(getPackageName()); some
 * call Android's getPackageName() directly. IntentFilter matches actions by the exact string, so
 * every suffix has to stay distinct.
 */
package com.brivalio.qiyunxinim;

/**
 * 所有的广播动作
 * 
 * 
 */
public class BroadcastAction {

	/**
	 * Senders and receivers should both use this constant and not a literal, because its value
	 * depends on the package: for a package named a.b it is "a.b.talk.recv.msg.ACTION".
	 */
	public static final String ACTION_PUSH_MSG_RECIVE = QYXApplication
			.getInstance().getAppPackageName() + ".talk.recv.msg.ACTION";

	/**
	 * Differs from ACTION_PUSH_MSG_RECIVE only in the ".send.msg.status" part of the suffix.
	 * Because action matching is exact, a receiver registered for one of them gets none of the
	 * other's intents.
	 */
	public static final String ACTION_MSG_SEND_STAUTS = QYXApplication
			.getInstance().getAppPackageName() + ".talk.send.msg.status.ACTION";

	// 同意好友请求的动作
	public static final String ACTION_AGREE_REQUEST = QYXApplication
			.getInstance().getAppPackageName()
			+ ".contacts.agree.request.ACTION";

	/**
	 * Shares the ".contacts" prefix with ACTION_AGREE_REQUEST and SHOW_NEW_FRIENDS_ACTION. A
	 * filter on the prefix alone would match none of them, since actions are compared whole.
	 */
	public static final String ACTION_FRIENDS_REQUEST = QYXApplication
			.getInstance().getAppPackageName()
			+ ".contacts.request.add.friend.ACTION";

	// 接收支付宝支付结果的广播动作
	public static final String PAY_ASSISTANT_ACTION = QYXApplication
			.getInstance().getAppPackageName() + ".alipay.result.PAY_ASSISTANT_ACTION";

	// 下载文件状态变化时，接收该事件
	public static final String UPDATE_DOWNLAOD_FILE_STAUS = QYXApplication
			.getInstance().getAppPackageName()
			+ QYXApplication.getInstance().getAppPackageName()
			+ ".message.update.download.file.status";

	// 清除消息记录时执行的广播
	public static final String CLEAR_MSG_ACTION = QYXApplication.getInstance()
			.getAppPackageName() + ".activity.clear.msg";

	/**
	 * 消息接受广播
	 */
	public static final String ACTION_MSG_RECIVE = QYXApplication
			.getInstance().getAppPackageName() + ".message.recive";

	/**
	 * 清空未读消息数量的action
	 */
	public static final String ACTION_CLEAR_MSG_COUNT = QYXApplication
			.getInstance().getAppPackageName() + ".activity.clear.msg.count";

	/**
	 * 刷新单位、朋友页面的广播；
	 */
	public static final String ACTION_REFRESH_FRIEND = QYXApplication
			.getInstance().getAppPackageName() + ".refresh.friend.action";

	/**
	 * 重启app的广播
	 */
	public static final String RESTART_APP_ACTION = QYXApplication
			.getInstance().getAppPackageName() + ".RESTART_APP_ACTION";

	/**
	 * 刷新好友的备注名称或者貌像
	 */
	public static final String ACTION_REFRESH_FRIEND_NAME = QYXApplication
			.getInstance().getPackageName()
			+ ".activity.contacts.ACTION_REFRESH_FRIEND_NAME";

	/**
	 * 消息里的@广播
	 */
	public static final String ACTION_MESSAGE_AT = QYXApplication.getInstance()
			.getAppPackageName() + ".talk.ACTION_MESSAGE_AT";

	/**
	 * ".activity.clear.talk_msg" is its own action, separate from CLEAR_MSG_ACTION
	 * (".activity.clear.msg") and ACTION_CLEAR_MSG_COUNT (".activity.clear.msg.count"). An
	 * IntentFilter never matches one of them by the prefix of another, so each needs its own
	 * addAction.
	 */
	public static final String CLEAR_TALK_MSG_ACTION = QYXApplication
			.getInstance().getAppPackageName()
			+ ".activity.clear.talk_msg";

	/**
	 * 复杂的广播
	 */
	public static final String MSG_ACTION = QYXApplication.getInstance()
			.getAppPackageName() + ".msg.action";

	// 删除好友
	public static final String DELETE_FRIEND_ACTION = QYXApplication
			.getInstance().getAppPackageName()
			+ ".class.delete.friend.action";

	/**
	 * 显示新的朋友
	 */
	public static final String SHOW_NEW_FRIENDS_ACTION = QYXApplication
			.getInstance().getAppPackageName()
			+ ".contacts.SHOW_NEW_FRIENDS_ACTION";

	// 身份令牌过期的广播
	public static final String ACTION_AUTH_EXPIRES = QYXApplication
			.getInstance().getAppPackageName() + ".talk.ACTION_AUTH_EXPIRES";

	// 服务端的链接状态的广播
	public static final String ACTION_CONN_STAUTS = QYXApplication
			.getInstance().getAppPackageName() + "talk.ACTION_CONN_STAUTS";

	// 推送过来广播
	public static final String TAKEING_MSG_TOP_MSG = QYXApplication
			.getInstance().getAppPackageName() + "talk.TAKEING_MSG_TOP_MSG";

	// 判断是否更新聊天详情
	public static final String GET_TALKDETAIL_ACTION = QYXApplication
			.getInstance().getAppPackageName() + ".talk.GET_TALKDETAIL_ACTION";

	// 刷新动态/朋友圈未读消息数
	public static final String DISCOVER_UNREAD_COUNT_ACTION = QYXApplication
			.getInstance().getPackageName()
			+ ".dynamic.DISCOVER_UNREAD_COUNT_ACTION";

	// 发消息的时候添加标签
	public static final String LABEL_ADD_LABEL_ACTION = QYXApplication
			.getInstance().getPackageName()
			+ ".label.LABEL_ADD_LABEL_ACTION";

	// 刷新动态默认页面的action
	public static final String ACTION_REFRESH_MOVEMENT = QYXApplication
			.getInstance().getPackageName()
			+ ".movemenet.REFRESH_MOVEMENT_ACTION";

	// 刷新头像的action
	public static final String ACTION_REFRESH_AVATAR = QYXApplication
			.getInstance().getPackageName()
			+ ".activity.talk.ACTION_REFRESH_AVATAR";

	// 关闭DialogLoadingActivity的action
	public static final String ACTION_CLOSE_DIALOG_LOADING_ACTIVITY = QYXApplication
			.getInstance().getPackageName()
			+ ".talk.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY";

	// 收到“撤回消息”通知的action
	public static final String ACTION_WITHDRAW_MSG = QYXApplication
			.getInstance().getPackageName() + ".talk.ACTION_WITHDRAW_MSG";

	/**
	 * 
	 * 刷新公众号列表的action
	 */
	public static final String REFRESH_PUBLIC_LIST_ACTION = QYXApplication
			.getInstance().getPackageName()
			+ ".publicnum.REFRESH_PUBLIC_LIST_ACTION";

	/**
	 * 
	 * 添加银行卡的广播;
	 */
	public static final String ACTION_REFRESH_BANK_CARD = QYXApplication
			.getInstance().getAppPackageName() + "bankcard.ACTION_REFRESH_BANK_CARD";

	/**
	 * 刷新贴图
	 */
	public static final String ACTION_REFRESH_STICKER = QYXApplication
			.getInstance().getAppPackageName() + "sticker.ACTION_REFRESH_STICKER";
	
	
	/**
	 * 刷新组织
	 */
	public static final String ACTION_REFRESH_ORG = QYXApplication
			.getInstance().getAppPackageName() + ".company.ACTION_REFRESH_ORG";
	
	/**
	 * 拒绝视频聊天
	 */
	public static final String ACTION_REFUSE_VIDEO_CHAT= QYXApplication
			.getInstance().getPackageName() + ".video.ACTION_REFUSE_VIDEO_CHAT";
	
	/**
	 *   取消呼叫视频聊天
	 */
	public static final String ACTION_CANCEL_CALL_VIDEO_CHAT= QYXApplication
			.getInstance().getPackageName() + ".video.ACTION_CANCEL_CALL_VIDEO_CHAT";
	
	/**
	 *   添加离线视频聊天
	 */
	public static final String ACTION_CANCEL_ADD_OFF_LINE_VIDEO_CHAT= QYXApplication
			.getInstance().getPackageName() + ".video.ACTION_CANCEL_ADD_OFF_LINE_VIDEO_CHAT";
	
	/**
	 *   移除离线视频聊天
	 */
	public static final String ACTION_CANCEL_REMOVE_OFF_LINE_VIDEO_CHAT= QYXApplication
			.getInstance().getPackageName() + ".video.ACTION_CANCEL_REMOVE_OFF_LINE_VIDEO_CHAT";
	
}
