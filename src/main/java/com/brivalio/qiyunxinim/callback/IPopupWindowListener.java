/*
 * Callback receiving the position of the clicked popup window item.
 */
package com.brivalio.qiyunxinim.callback;

public interface IPopupWindowListener {

	public void itemClick(int position);
}
