package com.brivalio.qiyunxinim.activity.dynamic;

import java.util.ArrayList;

/**
 * One dynamic (post) as DynamicSerializer reads it: author, text, time, whether the current user
 * praised it (_praise 1), who praised it, its replies and its pictures.
 */
public class DynamicEntity {
    public String custid;
    public String nickname;
    public String dynamicid;
    public String content;
    public String createtime;
    public int _praise;
    public ArrayList<Praise> like_list = new ArrayList<Praise>();
    public ArrayList<Reply> reply_list = new ArrayList<Reply>();
    public ArrayList<FileMessage> files = new ArrayList<FileMessage>();
}
