/*
 * A serializable notice record holding the notice id, the sender's id and name, the send time, the
 * content, the message type and the message number.
 */
package com.brivalio.qiyunxinim.entities;

import java.io.Serializable;

public class RequestAcceptGroupEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 通知id */
	public int notice_id;
	/** 消息发送人id */
	public String from_cust_id;
	/** 消息发送昵称 */
	public String from_cust_name;
	/** 消息发送时间 */
	public String msg_time;
	/** 消息内容 */
	public String content;
	/** 消息类型 */
	public int msg_type;
	/** 消息编号 */
	public String msg_no;
}
