/*
 * Location chat content with latitude and longitude as String, with no range checks; the
 * constructor fixes content type 17 and turns on the friend-relation check flag.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 位置消息，content 为地址
 */
public class MsgLocationModel extends BaseContentModel {

    private String latitude;
    private String longitude;

    public MsgLocationModel() {
        super();
        setType(17);
        setCheckFriendRelation(true);
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
