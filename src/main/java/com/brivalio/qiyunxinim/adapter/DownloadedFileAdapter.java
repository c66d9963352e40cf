/*
 * Reuses LocalMusicAdapter's rows and single selection for the downloaded file list, taking its
 * arguments in list-then-context order.
 */
package com.brivalio.qiyunxinim.adapter;

import android.content.Context;

import com.brivalio.qiyunxinim.entities.SendFile;

import java.util.ArrayList;

/**
 * 已下载文件列表：行同本地音乐列表
 */
public class DownloadedFileAdapter extends LocalMusicAdapter {

	public DownloadedFileAdapter(ArrayList<SendFile> list, Context context) {
		super(context, list);
	}

	public void setSelectFile(int position) {
		setSelectedItem(position);
	}
}
