/*
 * Single-method callback through which a FileMessage is handed to the implementer.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

/**
 * @SUMMARY 文件上传回调
 */

public interface IUploadFileListener {
    void OnUploadFile(FileMessage fileMessage);
}
