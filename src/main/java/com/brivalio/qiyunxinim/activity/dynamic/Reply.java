/*
 * Serializable holder for one reply to a dynamic; every field is public and set directly by
 * ReplySerializer or ReplyDynamicsInvokeItem, and fileMessage starts as an empty FileMessage.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import java.io.Serializable;

public class Reply implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dynamicid;
	public String replyid;
	public String custid;
	public String nickname;
	public String content;
	public String d_content;
	public int pcustid;
	public int type;
	public String pnickname;
	public FileMessage fileMessage = new FileMessage();
	public String createtime;

}
