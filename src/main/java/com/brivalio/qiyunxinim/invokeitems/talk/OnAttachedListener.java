/*
 * Callback that receives a file-send result and a flag saying whether sending succeeded.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import com.brivalio.qiyunxinim.entities.SendFileResult;

public interface OnAttachedListener {
    public void onAttached(SendFileResult result, boolean isSucceed);
}
