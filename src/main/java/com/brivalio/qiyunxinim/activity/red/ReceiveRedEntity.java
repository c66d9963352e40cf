/*
 * Serializable value object for one red packet and its opening records. It is passed between
 * screens as an intent extra and filled from the pick-packets reply.
 */
package com.brivalio.qiyunxinim.activity.red;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceiveRedEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String custId;
	public String nickName;
	public String pickAmount;//抢得金额</br>
	public int isOpened;//0没有，1有</br>
	public String blessing;//祝福语</br>
	public String amount;//总金额</br>
	public String packetsid;//红包id</br>
	public int number;//总包数</br>
	public int opennumber;//已领取包数</br>
	public long spendtime;
	public int type;//1拼手气，2普通包</br>
	public String createtime;//创建时间</br>
	public int expired;//0没有过期，1过期</br>
	public String openamount;//已领取总金额</br>
	public int leftPacketsNum;//剩余红包数量</br>
	public long chatid;//不为0是群组</br>
	public long tcustId;//不为0是单聊</br>
	
	/**
	 * Initialized empty, so callers can add to it or iterate over it without a null check.
	 */
	public ArrayList<RedRecordEntity> arrayList = new ArrayList<>();//领取红包的记录列表</br>
}
