/*
 * No-argument click callback, the same shape as IOnBottomDialogListener.
 */
package com.brivalio.qiyunxinim.callback;

public interface OnBottomDialogListener {

	/**
	 * 点击事件
	 */
	void onClicked();

}
