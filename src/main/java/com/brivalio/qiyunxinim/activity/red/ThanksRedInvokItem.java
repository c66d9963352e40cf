/*
 * Builds the thanksPackets URL from the packet id and the thank-you words. Only the words pass
 * through StringUtils.encodeParams, and the user's id and token are appended after them.
 */
package com.brivalio.qiyunxinim.activity.red;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * 给领到的红包写感谢的话
 */
public class ThanksRedInvokItem extends BaseHttpInvokeItem {

	public ThanksRedInvokItem(String packetsid, String thankswords) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/RedPackets/thanksPackets?packetsid=" + packetsid + "&thankswords="
				+ StringUtils.encodeParams(thankswords) + "&" + APIConfiguration.getCustIdAndToken());
	}
}
