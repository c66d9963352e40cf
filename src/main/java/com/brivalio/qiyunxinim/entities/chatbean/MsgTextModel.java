/*
 * Plain text message content; the constructor only sets type code 1 and friend-relation checking.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**文本消息*/
public class MsgTextModel extends BaseContentModel{

    public MsgTextModel(){
        super();
        setType(1);
        setCheckFriendRelation(true);
    }
}
