/*
 * Plain record of one contribution, filled from the detail reply and shown by the record list.
 */
package com.brivalio.qiyunxinim.crowdfund;

/**
 * 众筹的一笔资助
 */
public class CFRecordEntity {
	public int id;
	public int fundid;
	public int ismax;//1 资助最多
	public String custid;
	public String amount;
	public String createtime;
	public String nickname;
}
