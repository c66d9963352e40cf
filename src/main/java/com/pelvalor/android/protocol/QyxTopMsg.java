/*
 * Holds one session-list row as plain public fields: the session, the last message's text, JSON
 * and type, its sender and time, and per-session counts and flags.
 */
package com.pelvalor.android.protocol;

/** 会话列表的一行：每个会话一条，含最后一条消息和未读数 */
public class QyxTopMsg {
    public SessionModel sessionModel = new SessionModel();
    public String chat_name = "";
    public String content = "";
    public String content_json = "";
    public int msg_content_type;
    /** 秒 */
    public long msg_time;
    public long from_cust_id;
    public String from_cust_name = "";
    public int msg_count;
    public int is_at;
    public int is_editor;
}
