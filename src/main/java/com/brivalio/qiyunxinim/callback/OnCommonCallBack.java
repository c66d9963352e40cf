/*
 * Generic result callback: an untyped object on success, a message on failure.
 */
package com.brivalio.qiyunxinim.callback;

/**
 * 回调接口
 *
 */

public interface OnCommonCallBack {

    void onSuccess(Object result);

    void onFailed(String error);
}
