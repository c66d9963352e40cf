/*
 * A status and message pair; status starts at -1 until a reply sets it.
 */
package com.brivalio.qiyunxinim.entities;

public class HttpInvokeResult {
	/**status，1成功，0失败 */
	public int status=-1;
	/**提示信息*/
	public String msg;
}
