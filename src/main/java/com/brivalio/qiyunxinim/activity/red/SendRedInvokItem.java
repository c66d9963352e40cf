/*
 * Puts the packet id, the target chat id and the chat type into the sendPackets URL's query
 * string, then appends the user's id-and-token parameters from APIConfiguration.
 */
package com.brivalio.qiyunxinim.activity.red;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * 把已创建的红包发到群（chattype 2）或好友（chattype 1），由服务器发出红包消息
 */
public class SendRedInvokItem extends BaseHttpInvokeItem {

	public SendRedInvokItem(String packetsid, String chatid, int chattype) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/RedPackets/sendPackets?packetsid=" + packetsid + "&chatid=" + chatid
				+ "&chattype=" + chattype + "&" + APIConfiguration.getCustIdAndToken());
	}
}
