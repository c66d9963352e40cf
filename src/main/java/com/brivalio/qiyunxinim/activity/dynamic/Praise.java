/*
 * Plain holder for one praise entry: the praising user's custid and nickname.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

public class Praise {
	public String custid;
	public String nickname;
}
