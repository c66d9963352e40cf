/*
 * Single no-argument callback invoked when a click happens.
 */
package com.brivalio.qiyunxinim.callback;

public interface IOnBottomDialogListener {

	/**
	 * 点击事件
	 */
	void onClicked();

}
