/*
 * Carries the id and hash of one file attached to a dynamic or reply.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import com.brivalio.qiyunxinim.entities.HttpInvokeResult;

/**
 * @SUMMARY 动态下的每个文件的消息
 */

public class FileMessage extends HttpInvokeResult {
    public String fileid;
    public String filehash;
}
