/*
 * Puts the receiver, the amount and the encoded memo into the transfer URL. The pay password is
 * kept out of the URL and handed over in a separate request-parameter map.
 */
package com.brivalio.qiyunxinim.activity.transfer;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 从钱包转账给一个用户，要支付密码；服务器把转账消息发给双方
 */
public class TransferInvokItem extends BaseHttpInvokeItem {

	public TransferInvokItem(String custid, String amount, String memo, String paypassword) {
		SetUrl(APIConfiguration.getBaseUrl() + "Purse/Transfer/transfer?custid=" + custid + "&amount=" + amount + "&memo="
				+ StringUtils.encodeParams(memo) + "&"
				+ APIConfiguration.getCustIdAndToken());
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("paypassword", paypassword);
		SetRequestParams(mRequestParams);
	}
}
