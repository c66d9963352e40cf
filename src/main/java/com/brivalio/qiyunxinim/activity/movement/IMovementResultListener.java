/*
 * Callback that receives an integer result code and a message string.
 */
package com.brivalio.qiyunxinim.activity.movement;

public interface IMovementResultListener {
    void onResult(int resultCode, String msg);
}
