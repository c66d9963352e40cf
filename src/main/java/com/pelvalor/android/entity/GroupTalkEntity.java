/*
 * Row of group_talk; each field maps to the column of the same name, and the last three are left
 * out when server data updates an existing row.
 */
package com.pelvalor.android.entity;

import java.io.Serializable;

/** 群（本地群表的一行） */
public class GroupTalkEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key of group_talk and the key that GroupTalkDbManager updates and deletes by.
     */
    public long group_id;
    public String group_name = "";
    public int has_count;
    public int max_count;
    public int is_admin;
    /** 1 已加入 */
    public int join_status;
    /** 3 众筹群 */
    public int org_type_id;
    public int is_top;
    public String introduce = "";
    public String my_name_in_group = "";
    public String creator_cust_id = "";
    public String creator_cust_name = "";
    public long created_date;
    /** 服务器返回的整段群详情 */
    public String group_info_json = "";
    /** 以下只在本地：1 免打扰 */
    public int is_remind;
    public int is_show_member_name;
    /** 待审核的入群申请数 */
    public int request_count;
}
