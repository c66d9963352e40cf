/*
 * Short codes naming which personal-info field is being edited; updateNothing (-1) means that none
 * has been chosen yet.
 */
package com.brivalio.qiyunxinim.entities;

public class PersonInfoConstant {
	/** 未设置 */
	public static final short updateNothing = -1;
	/** 修改昵称 */
	public static final short updateName = 1;
	/** 修改邮件 */
	public static final short updateEmail = 2;
	/** 修改性别 */
	public static final short updateSex = 3;
	/** 修改地区 */
	public static final short updateArea = 4;
	/** 修改签名 */
	public static final short updateSignature = 5;
	/** 修改年龄 */
	public static final short updateAge = 6;	
}
