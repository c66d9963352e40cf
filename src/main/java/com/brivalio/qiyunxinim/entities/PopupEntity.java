/*
 * A serializable popup item that pairs an image resource id and a text resource id with a type
 * code used when the item is clicked.
 */
package com.brivalio.qiyunxinim.entities;

import java.io.Serializable;

/**
 * 点击条目 弹出的PopupWindow
 *
 */
public class PopupEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Note the argument order: image id first, then text id, then type.
	 */
	public PopupEntity(int _resourcesIvId,int _resourcesTvId,int _type) {
		resourcesIvId=_resourcesIvId;
		resourcesTvId=_resourcesTvId;
		type=_type;
	}
	
	
	/** 显示文字的资源'R.id' */
	public int resourcesTvId;
	
	/** 显示图片的资源'R.id' */
	public int resourcesIvId;
	
	/** 点击条目时候所用 */
	public int type;
	

}
