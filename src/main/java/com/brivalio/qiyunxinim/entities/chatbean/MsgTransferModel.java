/*
 * Transfer chat content holding amount, turnoverid and memo as String; the constructor fixes
 * content type 29 and turns on the inherited friend-relation check flag.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 转账消息
 */
public class MsgTransferModel extends BaseContentModel {

    private String amount;
    private String turnoverid;
    private String memo;

    public MsgTransferModel() {
        super();
        setType(29);
        setCheckFriendRelation(true);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTurnoverid() {
        return turnoverid;
    }

    public void setTurnoverid(String turnoverid) {
        this.turnoverid = turnoverid;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
