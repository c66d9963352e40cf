/*
 * Crowdfund chat content holding the amount as text and the fund id; the constructor fixes content
 * type 28 and turns on the inherited friend-relation check flag.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 众筹消息
 */
public class MsgCrowdFundsModel extends BaseContentModel {

    private String amount;
    private String fundId;/**筹款id*/

    public MsgCrowdFundsModel() {
        super();
        setType(28);
        setCheckFriendRelation(true);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFundId() {
        return fundId;
    }

    public void setFundId(String fundId) {
        this.fundId = fundId;
    }
}
