/*
 * Holds negative integer codes for list entries that are not ordinary chat messages.
 */
package com.brivalio.qiyunxinim.chat;

/**
 * 特殊消息类型常量
 */
public class MsgOtherType {

    //-1 :时间 -2：新消息提示 -3 ：验证消息

    public final static int msgTime = -1;
    public final static int msgPromptNewMsg = -2;
    public final static int msgVerifMsg = -3;


}
