/*
 * Plain holder for one red-packet record row: packet counts and flags are ints, while money, ids
 * and times stay strings.
 */
package com.brivalio.qiyunxinim.activity.red;

/**
 * 红包记录里的一行（收到的或发出的红包）
 */
public class RedEntity {
	public int id;
	public int number;//总包数
	public int opennumber;//已领取包数
	public int isluck;//1手气最佳
	public int type;//1拼手气，2普通包
	public String amount;
	public String packetsid;
	public String custid;
	public String fnickname;//发红包的人
	public String createtime;
	public String fcustid;
}
