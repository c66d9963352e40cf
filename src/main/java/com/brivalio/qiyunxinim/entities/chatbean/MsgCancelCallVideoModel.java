/*
 * Cancel-call message content, created with type code 37 and the friend-relation check on;
 * cancelCallVideoMsgNo holds the number of the call message being cancelled and stays null until
 * set.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 取消通话消息
 */

public class MsgCancelCallVideoModel extends BaseContentModel {

    private String cancelCallVideoMsgNo;/**取消通话消息no*/

    public MsgCancelCallVideoModel() {
        super();
        setType(37);
        setCheckFriendRelation(true);
    }

    public String getCancelCallVideoMsgNo() {
        return cancelCallVideoMsgNo;
    }

    public void setCancelCallVideoMsgNo(String cancelCallVideoMsgNo) {
        this.cancelCallVideoMsgNo = cancelCallVideoMsgNo;
    }
}
