/*
 * Wraps a friend with a selection status for picking lists.
 */
package com.brivalio.qiyunxinim.entities;

import com.pelvalor.android.entity.FriendEntity;

public class SelectedFriendEntity {
	/**那个好友*/
	public FriendEntity friend;
	/**状态，可选 1 / 不可选 2 /已选 3*/
	public int selectedStatus;
	
	public SelectedFriendEntity(FriendEntity _friend){
		friend=_friend;
		// New wrappers start as 1, meaning selectable.
		selectedStatus= 1;
	}
}
