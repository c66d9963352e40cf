/*
 * Row of friend_request; values skips _id so the table assigns it, and notice_id is unique.
 */
package com.pelvalor.android.entity;

/** 好友申请（本地申请表的一行） */
public class UserRequestEntity {
    public int _id;
    public long notice_id;
    public long from_cust_id;
    public String from_cust_name = "";
    public String content = "";
    /** "created" 待处理，其余如 "Accepted" 为已处理 */
    public String request_status = "created";
}
