/*
 * System-notice content about a fundraiser, created with type code 60 and the friend-relation
 * check on; fundId names the fundraiser and stays null until set.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 【系统通知】筹款
 */
public class MsgCrowdFundsSystemModel extends BaseContentModel {

    private String fundId;/**筹款id*/


    public MsgCrowdFundsSystemModel() {
        super();
        setType(60);
        setCheckFriendRelation(true);
    }

    public String getFundId() {
        return fundId;
    }

    public void setFundId(String fundId) {
        this.fundId = fundId;
    }
}
