/*
 * No-argument callback fired when password entry is complete.
 */
package com.brivalio.qiyunxinim.callback;

public interface OnPasswordInputFinish {

	/**
	 * 输入完成
	 */
	public void inputFinish();
}
