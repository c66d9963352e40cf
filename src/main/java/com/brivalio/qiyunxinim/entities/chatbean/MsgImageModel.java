/*
 * Image message content with no extra fields; the constructor sets type code 2 and friend-relation
 * checking.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**图片消息*/
public class MsgImageModel extends BaseContentModel{

    public MsgImageModel(){
        super();
        setType(2);
        setCheckFriendRelation(true);
    }
}
