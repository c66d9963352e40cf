/*
 * A serializable pair of an image address and the web address that goes with it.
 */
package com.brivalio.qiyunxinim.entities;

import java.io.Serializable;

public class RotateImageViewEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**网页地址*/
	public String web_url;
	/**图片地址*/
	public String pic_url;
	

}
