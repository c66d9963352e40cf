/*
 * File chat content with name and size, both as String; the constructor fixes content type 6 and
 * turns on the friend-relation check flag.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 文件消息
 */
public class MsgFileModel extends BaseContentModel {

    private String name;
    private String size;/**字节数*/

    public MsgFileModel() {
        super();
        setType(6);
        setCheckFriendRelation(true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
