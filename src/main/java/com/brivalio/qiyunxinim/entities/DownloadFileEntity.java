/*
 * Holds a download's total size and the number of bytes received so far.
 */
package com.brivalio.qiyunxinim.entities;

import java.io.Serializable;

public class DownloadFileEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 文件总大小 */
	public long total;
	/** 已下载大小 */
	public long download_total;
}
