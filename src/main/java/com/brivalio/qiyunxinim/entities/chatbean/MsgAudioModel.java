/*
 * Audio message content: the constructor sets type code 4 and turns on the friend-relation check,
 * and second holds the clip length.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 语音消息
 */

public class MsgAudioModel extends BaseContentModel {

    private int second;/**音频时长*/

    public MsgAudioModel() {
        super();
        setType(4);
        setCheckFriendRelation(true);
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
