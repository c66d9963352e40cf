/*
 * Carries the card's customer id, name and card kind; the constructor fixes content type 31 and
 * turns on the inherited friend-relation check flag, as the other chat beans do.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 名片消息
 */
public class MsgCradModel extends BaseContentModel {

    private String custId;
    private String custName;
    private int cradType;/**2 公众号名片*/

    public MsgCradModel() {
        super();
        setType(31);
        setCheckFriendRelation(true);
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public int getCradType() {
        return cradType;
    }

    public void setCradType(int cradType) {
        this.cradType = cradType;
    }
}
