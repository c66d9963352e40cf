/*
 * Refused-call message content, created with type code 35 and the friend-relation check on;
 * refuseVideoChatMsgNo records the number of the refused call message and stays null until set.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 拒绝通话消息
 */

public class MsgRefuseVideoChatModel extends BaseContentModel {

    private String refuseVideoChatMsgNo;/**拒绝通话消息no*/

    public MsgRefuseVideoChatModel() {
        super();
        setType(35);
        setCheckFriendRelation(true);
    }

    public String getRefuseVideoChatMsgNo() {
        return refuseVideoChatMsgNo;
    }

    public void setRefuseVideoChatMsgNo(String refuseVideoChatMsgNo) {
        this.refuseVideoChatMsgNo = refuseVideoChatMsgNo;
    }
}
