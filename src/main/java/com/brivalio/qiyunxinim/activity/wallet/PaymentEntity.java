/*
 * One balance-change record from the payments list request, shown as one statement row.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import java.io.Serializable;

/**
 * 交易记录实体
 */
public class PaymentEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String amount;
	public String createtime;
	public String tradeno;
	public String leftamount;
	public String subject;
}
