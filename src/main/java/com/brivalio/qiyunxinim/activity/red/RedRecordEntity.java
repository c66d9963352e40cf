package com.brivalio.qiyunxinim.activity.red;

import java.io.Serializable;

/**
 * 一个红包的一条领取记录；随 ReceiveRedEntity 作为 intent extra 传递
 */
public class RedRecordEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String custId;
	public String nickName;
	public String recordMoney;//领取金额
	public String recordTime;//yyyy-MM-dd HH:mm:ss
	public String thankswords;
	public int isluck;//1是手气最佳
}
