/*
 * Callback that receives a list of group members as GroupMemberEntity objects.
 */
package com.brivalio.qiyunxinim.callback;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

/**
 * @Description:获取群成员回调函数
 */
public interface IGetGroupMembersListener {
	public void getGroupMembers(ArrayList<GroupMemberEntity> members_list);
}
