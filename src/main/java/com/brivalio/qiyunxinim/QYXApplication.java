/*
 * Serves as the Application for both the main process and the ":push" process. In both, onCreate
 * sets up the map SDK, the toast, the shared context, the package name, the database and the HTTP
 * layer; only in the main process does it also build the per-user config, load emoji data,
 * register MsgReceiver and start the chat service. Account data (token, auth, cust_id, phone,
 * first-launch and logout flags) lives in the "account_config" preferences behind static accessors
 * that read appContext, so they work only after onCreate. setLoginInfo stores the credentials,
 * rebuilds config and the database, and re-registers the message callback when the push service is
 * bound. A list of open activities lets all of them be finished together.
 */
package com.brivalio.qiyunxinim;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.qiyunxin.android.http.QiYunXinHttpApplication;
import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.activity.QiYunXinApplication;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.QiYunxinWeightApplication;
import com.pelvalor.android.weight.utils.baidumap.BaiduLoacationUtil;
import com.pelvalor.android.weight.view.MyToast;
import com.brivalio.qiyunxinim.activity.PushServiceConn;
import com.brivalio.qiyunxinim.callback.OnGetAllClassmate;
import com.brivalio.qiyunxinim.configuration.BRIVALIOConfiguration;
import com.brivalio.qiyunxinim.invokeitems.friends.GetFriends;
import com.brivalio.qiyunxinim.invokeitems.login.RegOrCancelDeviceNoInvokeItem;
import com.brivalio.qiyunxinim.panel.emoji.QyxEmoji;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * @描述：前司云信app类
 */
public class QYXApplication extends QiYunXinApplication {

	/**
	 * Returns the context saved in onCreate; the static accessors below read the same field, so
	 * none of them may run before onCreate.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Set back to true on every sendMessage call, whether or not the message actually reaches the
	 * service.
	 */
	public static boolean IS_REFRESH_TOP_MSG = true;

	public static boolean IS_GET_ALL_FRIENDS = true;

	public static final String appName = "QiYunXin";
	// 当前用户的配置
	public static BRIVALIOConfiguration config;

	/**
	 * Set to this in onCreate; getInstance builds its own instance only when called before that.
	 */
	private static QYXApplication mApplication = null;
	public static int notification_sum = 0;

	// 判断当前网络是否已连接
	public static boolean is_have_network = false;

	// 百度定位变量
	private BaiduLoacationUtil mBaiduLoacationUtil;


	/**
	 * @描述：通过push服务发送消息，服务未连接时先去连接并返回0
	 */
	public int sendMessage(BaseContentModel message, SessionModel sessionModel,
			SendMsgCallBack sendMsgCallBack) {
		// The result comes straight from the push service. When the service is not bound yet, this
		// starts a connection and returns 0 without passing the message on, so a caller that gets
		// 0 must send again later. A RemoteException from the service also ends in 0.
		try {
			IS_REFRESH_TOP_MSG = true;
			if (PushServiceConn.getInstance(appContext).pushService == null) {
				PushServiceConn.getInstance(appContext).connPushService();
			} else {
				return PushServiceConn.getInstance(appContext).pushService.sendMessage(message,
						sessionModel, sendMsgCallBack);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public void onCreate() {

		SDKInitializer.initialize(this);

		// 初始化提示框
		toast = MyToast.makeText(getBaseContext(), "", 1500);
		// Bottom placement with offset 100 is only the starting setting; both showToast methods
		// switch the toast to top placement with offset 220.
		toast.setGravity(Gravity.BOTTOM, 0, 100);

		// mApplication and appContext are set before anything reads them, including the
		// BroadcastAction constants that load later in this method.
		mApplication = this;
		// 将上下文传给外面,用于各种sqlite的上下文
		appContext = getApplicationContext();
		// Null when no running process matches this pid; the check below then takes the
		// main-process branch.
		String app_name = getCurProcessName(appContext);
		// The package name must be stored before BroadcastAction is first loaded at the filter
		// setup below, because its constants read the name once during class initialization.
		setAppPackageName(getPackageName());
		setAppName(app_name);
		initDB();

		// 初始化服务端接口
		setDevelopModel(true);
		setWriteLogToSDCard(true);

		QiYunXinHttpApplication.getInstance().initData(getPackageName(),
				this);

		// A process name containing ":push", such as "<package>:push", marks the separate push
		// process. There only the HTTP layer, the database and the parent onCreate run: no user
		// config, no receiver, no chat service.
		if (app_name != null && app_name.indexOf(":push") > -1) {
			super.onCreate();// 只初始化http框架与数据库
		} else {

			// config is built for whatever cust_id is stored now; setLoginInfo replaces it with
			// one for the user who logs in.
			String cust_id = getCustId();
			config = new BRIVALIOConfiguration(cust_id);
			QyxEmoji emoji = new QyxEmoji();
			// Emoji texts and resource ids are handed to the widget module before super.onCreate
			// runs.
			QiYunxinWeightApplication.getInstance().initData(this,
					emoji._texts, emoji._resourceId);
			super.onCreate();

			// 系统广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			// 监听网络／data变化
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// 自定义广播
			intentFilter.addAction(BroadcastAction.RESTART_APP_ACTION);
			// The null check keeps this instance from registering the receiver twice.
			// registerAppReceiver limits RESTART_APP_ACTION to senders inside the app, while the
			// system actions still arrive.
			if (msgReceiver == null) {
				msgReceiver = new MsgReceiver();
				registerAppReceiver(this, msgReceiver, intentFilter);// 注册广播
			}

			// 连接push服务
			PushServiceConn.getInstance(appContext).startChatService();
		}
	}

	// 判断是否第一次启动app
	public static boolean getFirstTime() {
		// Defaults to true, so a fresh install reports a first launch until setFirstTime stores
		// false.
		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);

		return setting.getBoolean("firsttime", true);
	}

	// 第一次启动app 后就设置为false
	public static void setFirstTime() {

		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("firsttime", false);
		editor.commit();
	}

	/*
	 * 获取消息的类型名称
	 */
	public static String GetMsgContentTypeName(int content_type) {
		// Maps a message content type to a localized label; type 1, or any unlisted value such as
		// 99, returns an empty string.
		switch (content_type) {
		case 2: // 图片消息
			return appContext.getResources().getString(
					R.string.last_image_message);
		case 3: // 动态图消息
			return appContext.getResources().getString(
					R.string.last_gif_message);
		case 4: // 语音消息
			return appContext.getResources().getString(
					R.string.last_record_message);
		case 5: // 音乐消息
			return appContext.getResources().getString(
					R.string.last_audio_message);
		case 6: // 文件消息
			return appContext.getResources().getString(
					R.string.last_file_message);
		case 16: // 系统自定义动图表情
			return appContext.getResources().getString(
					R.string.last_gif_exp_message);
		case 17: // 位置消息
			return appContext.getResources().getString(
					R.string.last_location_message);
		case 56: // 新闻消息
			return appContext.getResources().getString(
					R.string.last_news_message);
		case 49: // 任务消息
			return appContext.getResources().getString(R.string.last_task);
		case 47: // 报销消息
			return appContext.getResources().getString(
					R.string.last_reimbursement);
		case 50: // 通知消息
			return appContext.getResources().getString(R.string.last_notice);
		case 48: // 审批消息
			return appContext.getResources().getString(R.string.last_approval);

		case 28: // 众筹消息
			return appContext.getResources().getString(R.string.last_crowdfund);
		case 29: // 转账消息
			return appContext.getResources().getString(R.string.last_transfer);
		case 31: // 名片消息
			return appContext.getResources().getString(R.string.last_crad);
		case 32: // 红包消息
			return appContext.getResources().getString(R.string.last_red);
		case 34: // 视频聊天
			return appContext.getResources().getString(
					R.string.last_video_chat);
		default:
			return "";
		}
	}

	public static boolean getIsLogoutConfig() {
		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);

		// Defaults to true, so with nothing stored the user counts as logged out.
		return setting.getBoolean("is_logout", true);
	}

	public static void setIsLogoutConfig(boolean is_logout) {
		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("is_logout", is_logout);
		editor.commit();
	}

	// 获取登录用的auth
	public static String getAccessAuth() {
		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);
		// Empty string when no auth has been stored.
		return setting.getString("login_auth", "");
	}

	// 设置登录用的auth
	public void setAccessAuth(String login_auth) {
		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("login_auth", login_auth);
		editor.commit();
	}

	// 设置自己的cust_id，添加到设置文件中缓存下
	public void setLoginInfo(String cust_id, String token, String login_auth) {
		// Order matters with a null token: setAccessToken puts null, which removes the "token"
		// key, and the guarded put below is skipped, so getAccessToken afterwards returns "". A
		// non-null token is simply written a second time in the batch below.
		setCustId(cust_id);
		setAccessToken(token);

		setAccessAuth(login_auth);

		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		if (token != null) {
			editor.putString("token", token);
		}
		editor.putString("cust_id", cust_id);
		editor.commit();

		// 重新实例化配置 类
		config = new BRIVALIOConfiguration(cust_id);

		// 初始化数据库
		initDB();

		// 登录的时候去校验下
		try {
			// Runs after the commit, so the getters read back the values just stored. If the
			// service is not bound yet, no callback is registered here.
			if (PushServiceConn.getInstance(appContext).pushService != null) {
				PushServiceConn.getInstance(appContext).pushService
						.regRecvMsgCallback(getCustId(), getAccessToken(),
								getAccessAuth());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty string before any token is stored or after a null token removed the key.
	 */
	public static String getAccessToken() {
		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);
		return setting.getString("token", "");
	}

	private void setAccessToken(String accessToken) {
		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("token", accessToken);
		editor.commit();
	}

	/*
	 * 获取当前进程名称
	 */
	public String getCurProcessName(Context context) {

		// Finds this process by matching its pid against the running app processes and returns
		// that entry's name, or null when none matches.
		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;

			}

		}
		return null;

	}

	// 获取用户手机号
	public static String getUserMobilePhone() {
		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);
		return setting.getString("mobile_phone", "");
	}

	public static void setUserMobilePhone(String mobile_phone) {
		SharedPreferences setting = appContext.getSharedPreferences(
				"account_config", MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("mobile_phone", mobile_phone);
		editor.commit();
	}

	// 获取所有的同学
	public static void getAllClassmate(
			final OnGetAllClassmate onGetAllClassmate) {
		// Resetting the update id to 0 before reading it back makes every call request the full
		// friend list, not only the changes since the last update.
		config.setFriendLastUpdateId(0L);
		GetFriends item = new GetFriends(config.getFriendLastUpdateId());
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean is_from_cache, String cache_file_path) {

						GetFriends.getAllFriendResult result = ((GetFriends) item)
								.getOutput();
						// The callback runs only for a non-null result with status 0; a nonzero
						// status, a null output or OnFail leave onGetAllClassmate uncalled.
						if (result != null && result.status == 0) {
							// 获取数据，并给好友添加备注名称 防止断网的时候 不能显示备注,这里采取后台异步去保存
							saveFriendsRemarkName(result.friends);
							// Called right after the save tasks are started, so the remark names
							// may not be stored yet when the listener runs.
							onGetAllClassmate.onSucceeful(result);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {

					}

					@Override
					public void OnFail(boolean is_from_cache, String reason) {

					}
				});
	}

	/**
	 * Writes one friend's remark name through config off the main thread. config is read when the
	 * task runs, so if setLoginInfo replaced config in between, the new config receives the write.
	 */
	private static class SaveFreindsRemarkNameAsyncTask extends
			AsyncTask<Void, Void, Void> {
		String remark_name = "";
		String cust_id = "";

		public SaveFreindsRemarkNameAsyncTask(String _cust_id,
				String _remark_name) {
			remark_name = _remark_name;
			cust_id = _cust_id;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			config.setFriendsRemarkName(cust_id, remark_name);

			return null;
		}
	}

	/**
	 * A null or empty list returns at once; otherwise each friend gets its own task. For example,
	 * 30 friends make 30 tasks, which AsyncTask.execute runs one after another on its default
	 * serial executor.
	 */
	private static void saveFriendsRemarkName(ArrayList<FriendEntity> array) {
		if (array == null || array.size() < 1)
			return;
		int array_size = array.size();

		for (int i = 0; i < array_size; i++) {
			new SaveFreindsRemarkNameAsyncTask(array.get(i).cust_id,
					array.get(i).remarks_name).execute();
		}
	}

	// 注册设备号
	public void regDeviceNo() {
		// The thread only enqueues the request and the queue performs it; all three callbacks are
		// empty, so the outcome is reported nowhere.
		new Thread(new Runnable() {
			public void run() {

				RegOrCancelDeviceNoInvokeItem item = new RegOrCancelDeviceNoInvokeItem(
						false);
				HttpRequestAsyncTaskQueue.getInstance().AddTask(
						new HttpTextAsyncTask(item).SetRequestType(0),
						new OnHttpRequestTextListener() {

							@Override
							public void OnSuccess(HttpInvokeItem item,
									boolean is_from_cache,
									String cache_file_path) {

							}

							@Override
							public void OnProgress(long total_bytes,
									long downloaded_bytes) {

							}

							@Override
							public void OnFail(boolean is_from_cache,
									String reason) {

							}
						});

			}
		}).start();

	}

	/**
	 * Returns the instance set in onCreate; called before that, it constructs one with new,
	 * outside the framework's own creation of the Application.
	 */
	public static QYXApplication getInstance() {
		if (mApplication == null) {
			mApplication = new QYXApplication();
		}
		return mApplication;
	}

	/**
	 * Registers a receiver for the app's own broadcasts. Other apps cannot send to it: from Android
	 * 13 on it is not exported, and before that a sender needs the app's signature permission.
	 * System broadcasts still arrive.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// TIRAMISU is API 33, the first level that accepts the RECEIVER_NOT_EXPORTED flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// The permission name is built from the package; with the null scheduler, onReceive
			// runs on the main thread.
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.APP_BROADCAST", null);
		}
	}

	// 获取百度地图定位工具
	public BaiduLoacationUtil GetBaiduLoacationUtil() {
		// Created on the first call and cached on this instance.
		if (mBaiduLoacationUtil == null) {
			mBaiduLoacationUtil = BaiduLoacationUtil
					.getInstance(getAppContext());
		}

		return mBaiduLoacationUtil;
	}

	// 提示框
	public static MyToast toast;

	// 显示提示信息
	public static void showToast(String content) {
		// 得到自定义的view,和里面的组件
		View view = LayoutInflater.from(appContext).inflate(
				R.layout.toast_layout, new LinearLayout(getAppContext()), false);
		// A new view is inflated on each call and set on the single static toast created in
		// onCreate, so each call shows its own content through that one toast.
		TextView toast_content = (TextView) view
				.findViewById(R.id.toast_content);
		// 设置内容
		toast_content.setText(content);
		toast.setGravity(Gravity.TOP, 0, 220);
		// 判断toast是否为空
		if (toast != null) {
			// 设置toast显示自定义view
			toast.setView(view);
			toast.show();// 显示
		}
	}

	// 显示提示信息
	public static void showToast(int contentID) {
		// 得到自定义的view,和里面的组件
		View view = LayoutInflater.from(appContext).inflate(
				R.layout.toast_layout, new LinearLayout(getAppContext()), false);
		// Same as the String version, except that setText resolves contentID as a string resource.
		TextView toast_content = (TextView) view
				.findViewById(R.id.toast_content);
		// 设置内容
		toast_content.setText(contentID);
		toast.setGravity(Gravity.TOP, 0, 220);
		// 判断toast是否为空
		if (toast != null) {
			// 设置toast显示自定义view
			toast.setView(view);
			toast.show();// 显示
		}
	}

	public enum PAGE {
		PAGE_NULL, PAGE_TALK, PAGE_TALK_DETAIL, PAGE_LOCKE_SCREEN;
	}

	/**
	 * @描述：事件生命周期的接收者
	 */
	private MsgReceiver msgReceiver;

	// 定义自己的broadReceiver
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// ACTION_TIME_TICK arrives about once a minute, so startChatService is called that
			// often while the main process runs, and again on every screen-on.
			if (action.equals(Intent.ACTION_TIME_TICK)
					|| action.equals(Intent.ACTION_SCREEN_ON)) {
				PushServiceConn.getInstance(appContext).startChatService();

			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				// Refreshed on every connectivity change; until the first such broadcast the flag
				// keeps its initial false.
				is_have_network = Utils.isNetworkConnected(getAppContext());

			} else if (action
					.equals(BroadcastAction.RESTART_APP_ACTION)) {

				// 重新连接push服务
				PushServiceConn mPushServiceConn = new PushServiceConn(
						getApplicationContext());
				// A fresh PushServiceConn is built here, not the one returned by getInstance,
				// which sendMessage and setLoginInfo use.
				mPushServiceConn.connPushService();

			}

		}

	}

	/**
	 * 关闭所有的activity
	 */
	public ArrayList<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Compares by reference, so adding an activity already in the list does nothing.
	 */
	public void addActivity(Activity mActivity) {

		int list_size = activityList.size();
		for (int i = 0; i < list_size; i++) {
			if (activityList.get(i) == mActivity) {
				return;
			}
		}

		activityList.add(mActivity);
	}

	/**
	 * Removes the first entry that is the same object; an activity not in the list is ignored.
	 */
	public void removeActivity(Activity mActivity) {

		int list_size = activityList.size();
		for (int i = 0; i < list_size; i++) {
			if (activityList.get(i) == mActivity) {
				activityList.remove(i);
				return;
			}
		}

	}

	/**
	 * Finishes each non-null activity, then empties the list in one step. finish() only requests
	 * closing, so activities may still be alive when this returns.
	 */
	public void ClearAllActivity() {
		int list_size = activityList.size();
		for (int i = 0; i < list_size; i++) {
			if (null != activityList.get(i)) {
				activityList.get(i).finish();
			}
		}
		activityList.clear();
	}

}
