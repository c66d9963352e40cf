/*
 * Pairs a chat message with whether it is currently playing or loading.
 */
package com.pelvalor.android.protocol;

/** 聊天列表的一行：消息及其播放/下载状态 */
public class QyxMsgView {
    public QyxMsg msg;
    public boolean is_playing;
    public boolean is_loading;
}
