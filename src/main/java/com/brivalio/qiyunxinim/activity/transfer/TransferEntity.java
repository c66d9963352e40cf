/*
 * Plain holder for one bill's details, with every field kept as a string.
 */
package com.brivalio.qiyunxinim.activity.transfer;

/**
 * 一笔账（转账、红包、充值……）在我这边的详情：金额带正负号，leftamount 为之后的余额
 */
public class TransferEntity {
	public String amount;
	public String createtime;
	public String turnoverid;
	public String leftamount;
	public String memo;
}
