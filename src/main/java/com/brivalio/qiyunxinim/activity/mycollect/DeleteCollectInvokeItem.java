/*
 * Builds the address that deletes the collection with the given id and adds the caller's id and
 * token; collectid is added unencoded.
 */
package com.brivalio.qiyunxinim.activity.mycollect;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;

/**
 * Deletes one of my collections.
 */
public class DeleteCollectInvokeItem extends BaseHttpInvokeItem {
	public DeleteCollectInvokeItem(String collectid) {
		SetUrl(APIConfiguration.getBaseUrl() + "Collect/Collect/deleteCollect?collectid=" + collectid + "&"
				+ APIConfiguration.getCustIdAndToken());
	}
}
