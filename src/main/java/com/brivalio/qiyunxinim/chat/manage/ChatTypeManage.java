/*
 * Turns one chat message into an integer row type for the chat list. The constants declared below
 * take each value from 0 to 39 exactly once. The message's content type is checked first for the
 * negative markers of time, unread and verification rows. Otherwise the sender id is compared with
 * the logged-in customer id from QYXApplication to choose between the sending table and the
 * receiving table. A null message and any content type that neither table lists both end as
 * TALK_SYSTEM, so every input yields one of these constants.
 */
package com.brivalio.qiyunxinim.chat.manage;

import com.pelvalor.android.protocol.QyxMsg;
import com.brivalio.qiyunxinim.QYXApplication;

/**
 * desc:聊天消息条目类型
 */
public class ChatTypeManage {
    //系统通知/空消息（头部占位）
    public static final int TALK_SYSTEM = 0;
    //系统消息/时间显示
    public static final int TALK_TIME = 11;
    //系统消息/未读消息
    public static final int TALK_UNREAD_MSG = 14;
    //系统消息/红包系统消息
    public static final int TALK_RED_SYSTEM = 19;
    //系统消息/验证消息
    public static final int TALK_VERIF_MSG = 29;
    //系统消息/众筹系统消息
    public static final int TALK_CROWD_FUND_SYSTEM_INFO = 34;
    //系统消息/转账系统消息
    public static final int TALK_FUNDS_SYSTEM_INFO = 38;
    //接收的消息/好友名片
    public static final int TALK_RECEIVED_CRAD = 15;
    //接收的消息/系统红包
    public static final int TALK_RECEIVED_RED = 17;
    //接收的消息/语音
    public static final int TALK_RECEIVED_AUDIO = 3;
    //接收的消息/文件
    public static final int TALK_RECEIVED_FILE = 12;
    //接收的消息/Gif表情
    public static final int TALK_RECEIVED_GIF = 5;
    //接收的消息/图片
    public static final int TALK_RECEIVED_IMAGE = 2;
    //接收的消息/位置
    public static final int TALK_RECEIVED_LOCATION = 4;
    //接收的消息/纯文本
    public static final int TALK_RECEIVED_TEXT = 1;
    //接收的消息/视频通话
    public static final int TALK_RECEIVED_VIDEO_CHAT = 20;
    //接收的消息/审批申请
    public static final int TALK_RECEIVED_OA = 22;
    //接收的消息/审批通知
    public static final int TALK_RECEIVED_OA_NOTICE = 24;
    //接收的消息/任务
    public static final int TALK_RECEIVED_TASK = 26;
    //接收的消息/新闻
    public static final int TALK_RECEIVED_NEWS = 28;
    //接收的消息/转账
    public static final int TALK_RECEIVED_TRANSFER = 30;
    //接收的消息/收款
    public static final int TALK_RECEIVED_RECEIVE_FUNDS = 39;
    //接收的消息/众筹
    public static final int TALK_RECEIVED_CROWNFUND = 32;
    //接收的消息/邀请加入群组
    public static final int TALK_RECEIVED_INVIT_JOIN_GROUP = 35;
    //发送的消息/语音
    public static final int TALK_SEND_AUDIO = 8;
    //发送的消息/文件
    public static final int TALK_SEND_FILE = 13;
    //发送的消息/Gif表情
    public static final int TALK_SEND_GIF = 10;
    //发送的消息/图片
    public static final int TALK_SEND_IMAGE = 7;
    //发送的消息/位置
    public static final int TALK_SEND_LOCATION = 9;
    //发送的消息/纯文本
    public static final int TALK_SEND_TEXT = 6;
    //发送的消息/视频通话
    public static final int TALK_SEND_VIDEO_CHAT = 21;
    //发送的消息/名片
    public static final int TALK_SEND_CRAD = 16;
    //发送的消息/系统红包
    public static final int TALK_SEND_RED = 18;
    //发送的消息/收款
    public static final int TALK_SEND_RECEIVE_FUNDS = 37;
    //发送的消息/审批申请
    public static final int TALK_SEND_OA = 23;
    //发送的消息/审批通知
    public static final int TALK_SEND_OA_NOTICE = 25;
    //发送的消息/任务
    public static final int TALK_SEND_TASK = 27;
    //发送的消息/转账
    public static final int TALK_SEND_TRANSFER = 31;
    //发送的消息/众筹
    public static final int TALK_SEND_CROWNFUND = 33;
    //发送的消息/邀请加入群组
    public static final int TALK_SEND_INVIT_JOIN_GROUP = 36;
    /**
     * Needs no instance state; its only shared input is the current customer id read from
     * QYXApplication, so the same message can map to a send row or a receive row depending on who
     * is logged in.
     */
    public static int getItemViewType(QyxMsg message) {
        if (message == null) {
            return TALK_SYSTEM;  //头部占位条目
        }
        // Both branches of the conditional give msg_content_type itself; a content type of 0
        // matches no case below and falls through to TALK_SYSTEM.
        int msg_type = message.msg_content_type == 0 ? 0 : message.msg_content_type;
        // The three negative content types are tested before the sender, so time, unread and
        // verification rows come out the same whichever side sent them.
        if (msg_type == -1) { //系统时间显示
            return ChatTypeManage.TALK_TIME;
        } else if (msg_type == -2) { //系统消息/未读消息
            return ChatTypeManage.TALK_UNREAD_MSG;
        } else if (msg_type == -3) { //系统消息/验证消息
            return TALK_VERIF_MSG;
        } else if (("" + message.from_cust_id).equals(QYXApplication.getCustId())) { //发送消息
            // Example: content type 29 from the current user gives TALK_SEND_TRANSFER (31), while
            // the same type from anyone else gives TALK_RECEIVED_TRANSFER (30). Content types 33,
            // 56, 60, 10001 and 10003 return the same constant in both tables, so type 56 yields
            // TALK_RECEIVED_NEWS here as well.
            switch (msg_type) {
                case 2://发送图片
                    return ChatTypeManage.TALK_SEND_IMAGE;
                case 4://发送语音
                    return ChatTypeManage.TALK_SEND_AUDIO;
                case 17://发送定位
                    return ChatTypeManage.TALK_SEND_LOCATION;
                // Content types 1, 10 and 22 all share the plain text row, and the receiving table
                // groups them the same way.
                case 1:
                case 10:
                case 22: //发送文本
                    return ChatTypeManage.TALK_SEND_TEXT;
                case 16://发送表情
                    return ChatTypeManage.TALK_SEND_GIF;
                case 31: //发送名片
                    return ChatTypeManage.TALK_SEND_CRAD;
                case 32: //发送系统红包
                    return ChatTypeManage.TALK_SEND_RED;
                case 33: //红包系统消息
                    return ChatTypeManage.TALK_RED_SYSTEM;
                case 34: //视频通话
                    return ChatTypeManage.TALK_SEND_VIDEO_CHAT;
                case 6:
                    return ChatTypeManage.TALK_SEND_FILE;
                case 29: //本人发送的转账
                    return ChatTypeManage.TALK_SEND_TRANSFER;
                case 28:
                    return ChatTypeManage.TALK_SEND_CROWNFUND;
                case 56: //新闻
                    return ChatTypeManage.TALK_RECEIVED_NEWS;
                case 60:
                    return ChatTypeManage.TALK_CROWD_FUND_SYSTEM_INFO;
                case 49:
                    return ChatTypeManage.TALK_SEND_TASK;
                case 47:
                case 48:
                    return ChatTypeManage.TALK_SEND_OA;

                case 50://审批通知
                    return ChatTypeManage.TALK_SEND_OA_NOTICE;
                case 23://邀请加入群组消息
                    return ChatTypeManage.TALK_SEND_INVIT_JOIN_GROUP;
                // The funds types use values above 10000: 10002 gets a row that depends on
                // direction, while 10001 and 10003 share the single funds system row.
                case 10002://收款消息

                    return TALK_SEND_RECEIVE_FUNDS;
                case 10001:
                case 10003://转账系统消息
                    return ChatTypeManage.TALK_FUNDS_SYSTEM_INFO;

            }
        } else { //接收消息
            // Like the sending table, this switch has no default, so any type it does not list
            // leaves the switch and reaches the final return.
            switch (msg_type) {
                case 2://接收图片
                    return ChatTypeManage.TALK_RECEIVED_IMAGE;
                case 4://接收语音
                    return ChatTypeManage.TALK_RECEIVED_AUDIO;
                case 17://接收定位
                    return ChatTypeManage.TALK_RECEIVED_LOCATION;
                case 1:
                case 10:
                case 22: //接收文本
                    return ChatTypeManage.TALK_RECEIVED_TEXT;
                case 16://接收表情
                    return ChatTypeManage.TALK_RECEIVED_GIF;
                case 31://接收名片
                    return ChatTypeManage.TALK_RECEIVED_CRAD;
                case 32://接收系统红包
                    return ChatTypeManage.TALK_RECEIVED_RED;
                case 33: //红包系统消息
                    return ChatTypeManage.TALK_RED_SYSTEM;
                case 34: //视频通话
                    return ChatTypeManage.TALK_RECEIVED_VIDEO_CHAT;
                case 6:
                    return ChatTypeManage.TALK_RECEIVED_FILE;
                case 28:
                    return ChatTypeManage.TALK_RECEIVED_CROWNFUND;
                case 56: //新闻
                    return ChatTypeManage.TALK_RECEIVED_NEWS;
                case 60:
                    return ChatTypeManage.TALK_CROWD_FUND_SYSTEM_INFO;
                case 49:
                    return ChatTypeManage.TALK_RECEIVED_TASK;
                case 50://审批通知
                    return ChatTypeManage.TALK_RECEIVED_OA_NOTICE;
                case 47:
                case 48:
                    return ChatTypeManage.TALK_RECEIVED_OA;
                case 29://别人发过来的转账
                    return ChatTypeManage.TALK_RECEIVED_TRANSFER;
                case 23://邀请加入群组信息
                    return TALK_RECEIVED_INVIT_JOIN_GROUP;
                case 10002://收款消息

                    return TALK_RECEIVED_RECEIVE_FUNDS;
                case 10001:
                case 10003://转账系统消息
                    return ChatTypeManage.TALK_FUNDS_SYSTEM_INFO;

            }
        }
        // Example: content type 3, or a negative type other than -1 to -3 such as -4, matches
        // nothing and yields TALK_SYSTEM (0), the same value as a null message.
        return ChatTypeManage.TALK_SYSTEM;//头部占位条
    }
}
