package com.brivalio.qiyunxinim.activity.mycollect;

/**
 * One collected item: a chat message (moduleid 103, text or picture) or an event (113, targetid
 * is the event id).
 */
public class MyCollect {
	public String collectid = "";
	public int moduleid;
	public int targetid;
	public String fcustid = "";
	public String title = "";
	public String author = "";
	public String content = "";
	public String imgurl = "";
	public String createtime = "";
}
