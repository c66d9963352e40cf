package com.brivalio.qiyunxinim.callback;

/**
 * 
 * @Description:fragment的回调到mainactivity
 */
public interface FragmentCallBack {

	/**
	 * Lets a fragment ask the hosting activity to update the reminder on one bottom tab.
	 */
	public void updateTabMsg(TABTYPE type, REMINDTYPE remindType, int id);

	/**
	 * 底下导航栏类型
	 */
	public enum TABTYPE {
		TAB_TALK_MSG, // 消息列表页面
		TAB_CONTACTS, // 联系人页面
		TAB_APP, // 应用页面
		TAB_ME// 我页面
	}

	/**
	 * 类型
	 */
	public enum REMINDTYPE {
		TAB_REMIND_NEW_MSG, // 新消息
		TAB_REMIND_NEW_DISCOVER; // 新发现
	}
}
