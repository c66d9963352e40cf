/*
 * Group message detail request callback: query JSON plus parsed result on success, error text on
 * failure.
 */
package com.brivalio.qiyunxinim.callback;

import com.brivalio.qiyunxinim.invokeitems.GetGroupMessageDetail;

public interface OnGetGroupTalk {

	/**
	 * 请求成功时
	 * 
	 * @param groups_detail_result
	 */
	public void onSucceeful(String query_json,
			GetGroupMessageDetail.GetGroupMessageDetailResult groups_detail_result);

	/**
	 * 请求失败时
	 */
	public void onFailed(String error_msg);

}
