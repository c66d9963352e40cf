/*
 * Callback receiving an integer status after a group member removal.
 */
package com.brivalio.qiyunxinim.callback;

public interface IRemoveGroupMemberListener {

	public void onRemoveGroupMemberResult(int status);
}
