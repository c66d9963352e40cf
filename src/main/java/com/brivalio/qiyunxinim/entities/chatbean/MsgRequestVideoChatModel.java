/*
 * Audio/video call request content, created with type code 34 and friend-relation checking. It
 * carries two plain ints, a call result type and a call duration, both 0 until set; the code puts
 * no range on either.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 请求音视频消息模型
 */

public class MsgRequestVideoChatModel extends BaseContentModel {

    private int videoChatResultType;/**视频通话结果类型*/
    private int durationTime;/**通话时长*/

    public MsgRequestVideoChatModel() {
        super();
        setType(34);
        setCheckFriendRelation(true);
    }

    public int getVideoChatResultType() {
        return videoChatResultType;
    }

    public void setVideoChatResultType(int videoChatResultType) {
        this.videoChatResultType = videoChatResultType;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }
}
