/*
 * Request status strings for each button a user can press. "created" is lowercase while the others
 * are capitalised, and String.equals comparisons are case-sensitive.
 */
package com.brivalio.qiyunxinim.entities;

public class UserRequestStatu {
	/****
	 * 需要通知的用户点击“添加”按钮后的状态，{@link #CREATED}
	 */
	public static final String CREATED = "created";
	/****
	 * 需要通知的用户点击“忽略”按钮后的状态，{@link #IGNORED}
	 */
	public static final String IGNORED = "Ignored";
	/****
	 * 需要通知的用户点击“拒绝”按钮后的状态，{@link #REJECTED}
	 */
	public static final String REJECTED = "Rejected";
	/****
	 * 需要通知的用户点击“接受”按钮后的状态，{@link #ACCEPTED}
	 */
	public static final String ACCEPTED = "Accepted";
}
