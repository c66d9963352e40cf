/*
 * Callback for a friends request: the GetFriends result on success, no details on failure.
 */
package com.brivalio.qiyunxinim.callback;

import com.brivalio.qiyunxinim.invokeitems.friends.GetFriends;

public interface OnGetAllClassmate {

	/**
	 * 请求成功时
	 * 
	 * @param groups_detail_result
	 */
	public void onSucceeful(
			GetFriends.getAllFriendResult groups_detail_result);

	/**
	 * 请求失败时
	 */
	public void onFail();

}
