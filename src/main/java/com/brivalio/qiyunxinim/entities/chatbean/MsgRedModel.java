/*
 * Red-packet message content: the constructor sets type code 32 and the friend-relation check, and
 * packetsid is stored and returned unchanged by its getter and setter.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 红包
 */

public class MsgRedModel extends BaseContentModel {

    private String packetsid;

    public MsgRedModel() {
        super();
        setType(32);
        setCheckFriendRelation(true);
    }

    public String getPacketsid() {
        return packetsid;
    }

    public void setPacketsid(String packetsid) {
        this.packetsid = packetsid;
    }
}
