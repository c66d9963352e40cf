/*
 * GIF chat content; the constructor fixes content type 16 and turns on the friend-relation check
 * flag. Nothing here enforces that only one of gifName or the fileId and fileHash pair is set.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.BaseContentModel;

/**
 * 动画表情消息：内置表情用 gifName，自定义表情用 fileId/fileHash
 */
public class MsgGifModel extends BaseContentModel {

    private String gifName;
    private String fileId;
    private String fileHash;

    public MsgGifModel() {
        super();
        setType(16);
        setCheckFriendRelation(true);
    }

    public String getGifName() {
        return gifName;
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }
}
