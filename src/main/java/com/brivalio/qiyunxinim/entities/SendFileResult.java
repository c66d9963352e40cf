/*
 * Holds an upload reply through setters; fileId and fileHash also have getters so the caller can
 * read them back afterwards.
 */
package com.brivalio.qiyunxinim.entities;

/** 上传附件（Chat/Chat/sendFile）的结果 */
public class SendFileResult {

    private int status;
    private String msg;
    /**
     * Size is kept as a String, not a number.
     */
    private String fileSize;
    private String fileName;
    private String fileId;
    private String fileHash;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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
