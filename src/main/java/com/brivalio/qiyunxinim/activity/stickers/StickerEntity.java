/*
 * Holds one custom sticker: file id and hash, display URL, favorite id, and a selection flag for
 * manage mode.
 */
package com.brivalio.qiyunxinim.activity.stickers;

import java.io.Serializable;

/**
 * @TODO 表情包
 */
public class StickerEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public String fileId;
	public String fileHash;
	
	// 这是管理的时候才会使用，正常的时候默认false
	public boolean isSelected=false;

	public String customeFaceUrl;
	
	public String favoriteid;
	
}
