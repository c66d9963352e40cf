/*
 * Row of group_member, whose key is the pair group_id and cust_id.
 */
package com.pelvalor.android.entity;

/** 群成员（本地群成员表的一行） */
public class GroupMemberEntity {
    public long group_id;
    public long cust_id;
    public String nick_name = "";
    /** "1" 群主，"0" 成员 */
    public String role = "0";
    public String group_member_json = "";
}
