/*
 * System-notice content for red packets, with no fields beyond type code 33 and friend-relation
 * checking.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 【系统通知】红包
 */
public class MsgRedSystemModel extends BaseContentModel {

    public MsgRedSystemModel() {
        super();
        setType(33);
        setCheckFriendRelation(true);
    }
}
