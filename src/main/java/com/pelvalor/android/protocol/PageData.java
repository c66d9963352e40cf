/*
 * Result of TalkMsgManager.queryMsg; the list size minus time_msg_count is the number of stored
 * messages in the page.
 */
package com.pelvalor.android.protocol;

import java.util.ArrayList;

/** 一页聊天记录（由旧到新，含时间行），time_msg_count 为其中时间行的数目 */
public class PageData {
    public int time_msg_count;
    private final ArrayList<QyxMsgView> list = new ArrayList<QyxMsgView>();

    public ArrayList<QyxMsgView> getList() {
        return list;
    }
}
