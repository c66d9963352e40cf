/*
 * Returning true makes the parent hide the count, fix it at 1 and use type 2.
 */
package com.brivalio.qiyunxinim.activity.red;

/**
 * 单聊里发红包：一个普通红包，金额和祝福语；创建后把 content、packetsid 交回聊天
 */
public class SendRedToPersonalActivity extends SendRedToGroupActivity {

	@Override
	protected boolean isPersonal() {
		return true;
	}
}
