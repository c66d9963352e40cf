/*
 * Row of the friend table, filled and read through QiYunXinDB's name-matched mapping; cust_id is a
 * String because the table's key column is TEXT.
 */
package com.pelvalor.android.entity;

import java.io.Serializable;

/** 好友（本地好友表的一行） */
public class FriendEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String cust_id = "";
    public String nick_name = "";
    public String remarks_name = "";
    public String real_name = "";
    public String pinyin_name = "";
    public int sex;
    public int age;
    public String birthday = "";
    public String mobile = "";
    public String email = "";
    public String idenum = "";
    /** 1 消息免打扰 */
    public int is_remind;
}
