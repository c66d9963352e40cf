/*
 * Keeps process-wide state in statics so code without a Context can reach it. The static
 * preference helpers read through appContext, and both the user name and the database are keyed by
 * the stored cust_id. Switching users therefore means setCustId followed by initDB. The package
 * name, app name and two flags are plain fields set by the owner.
 */
package com.pelvalor.android.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvalor.android.database.QiYunXinDB;

/**
 * 应用基类：上下文、登录用户（account_config 中的 cust_id）、应用名与包名、本地数据库。
 * 子类在 super.onCreate() 之前就调用 getCustId/initDB，所以这些只依赖 appContext 与偏好设置。
 */
public class QiYunXinApplication extends Application {

	/**
	 * Must be assigned before any static preference helper runs, because they use it directly.
	 */
	public static Context appContext;

	private static QiYunXinApplication instance;

	private String appPackageName;
	private String appName;
	private boolean developModel;
	private boolean writeLogToSDCard;

	public QiYunXinApplication() {
		// Assigned when the framework constructs the Application, before onCreate, so getInstance
		// works from then on.
		instance = this;
	}

	public static QiYunXinApplication getInstance() {
		return instance;
	}

	private static SharedPreferences accountConfig() {
		return appContext.getSharedPreferences("account_config", MODE_PRIVATE);
	}

	public static String getCustId() {
		// Returns an empty string when no user id has been stored.
		return accountConfig().getString("cust_id", "");
	}

	public void setCustId(String cust_id) {
		// commit() writes to disk before returning, so the id survives an immediate process exit.
		accountConfig().edit().putString("cust_id", cust_id).commit();
	}

	/** 当前用户的昵称：登录时写入该用户配置（config_<custid>）的 userName */
	public static String getCustName() {
		return appContext.getSharedPreferences("config_" + getCustId(), MODE_PRIVATE).getString("userName", "");
	}

	/** 打开当前用户的数据库；登录后 setLoginInfo 再调用一次换成新用户的库 */
	public void initDB() {
		QiYunXinDB.open(appContext, getCustId());
	}

	public void setAppPackageName(String packageName) {
		appPackageName = packageName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppName(String name) {
		appName = name;
	}

	public String getAppName() {
		return appName;
	}

	public void setDevelopModel(boolean developModel) {
		this.developModel = developModel;
	}

	public void setWriteLogToSDCard(boolean writeLogToSDCard) {
		this.writeLogToSDCard = writeLogToSDCard;
	}
}
