/*
 * A serializable user profile. Every String field starts as "" rather than null, and the int
 * fields start at 0. So is_friend reads as "not a friend" until it is set.
 */
package com.brivalio.qiyunxinim.entities;

import java.io.Serializable;

public class QYXUserEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String custid = "";
	public String nickname = "";
	public String remarkname = "";
	public String realname = "";
	public String pinyinname = "";
	public int sex;
	public int age;
	public String birthday = "";
	public String mobile = "";
	public String email = "";
	public String idenum = "";
	public String area = "";
	public String token = "";
	public int status;
	public String signature = "";
	/** 是否好友关系，0：不是；1：是 */
	public int is_friend;
	/** 朋友备注，当获取其他用户信息时返回 */
	public String remarkMemo = "";
	/** 朋友电话，当获取其他用户信息时返回 */
	public String remarkPhonenumber = "";

}
