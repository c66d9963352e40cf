/*
 * Revoke-message content with type code 7 and the friend-relation check on; fromCustId holds the
 * sender id of the message to revoke and stays null until set.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 撤销消息
 */
public class MsgRevokeMsgModel extends BaseContentModel {

    private String fromCustId;/**要撤回的消息发件人id*/

    public MsgRevokeMsgModel() {
        super();
        setType(7);
        setCheckFriendRelation(true);
    }

    public String getFromCustId() {
        return fromCustId;
    }

    public void setFromCustId(String fromCustId) {
        this.fromCustId = fromCustId;
    }
}
