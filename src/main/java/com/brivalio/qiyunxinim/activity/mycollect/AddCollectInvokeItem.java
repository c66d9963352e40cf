/*
 * Builds the GET address that adds one collection, with the module, source customer, title,
 * author, content, page address, image and target id, plus the caller's id and token. Title,
 * author, content and url are encoded here, while imgurl, fcustid and the two ints are added as
 * given.
 */
package com.brivalio.qiyunxinim.activity.mycollect;

import com.qiyunxin.android.http.utils.StringUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * Collects a message or an event; imgurl comes already encoded from the callers.
 */
public class AddCollectInvokeItem extends BaseHttpInvokeItem {
	public AddCollectInvokeItem(int moduleid, String fcustid, String title, String author, String content,
			String url, String imgurl, int targetid) {
		SetUrl(APIConfiguration.getBaseUrl() + "Collect/Collect/addCollect?moduleid=" + moduleid + "&fcustid=" + fcustid
				+ "&title=" + StringUtils.encodeParams(title) + "&author=" + StringUtils.encodeParams(author)
				+ "&content=" + StringUtils.encodeParams(content) + "&url=" + StringUtils.encodeParams(url)
				+ "&imgurl=" + imgurl + "&targetid=" + targetid + "&" + APIConfiguration.getCustIdAndToken());
	}
}
