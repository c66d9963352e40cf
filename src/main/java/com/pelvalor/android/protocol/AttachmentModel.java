/*
 * Plain holder for a message attachment's server file id, hash and local path; subclasses survive
 * storage because BaseContentModel records their class name.
 */
package com.pelvalor.android.protocol;

/** 消息附件：服务器文件 id/hash 与本地路径（应用的附件类继承它） */
public class AttachmentModel {

    private String fileId;
    private String fileHash;
    /**
     * Also kept in talk_msg.file_path, and that column overrides this value when a message is read
     * back.
     */
    private String fileLocalPath;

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

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }
}
