/*
 * Treats rows whose is_file is 0 as folders, so LocalMusicAdapter shows the folder icon and hides
 * their size and check box.
 */
package com.brivalio.qiyunxinim.adapter;

import android.content.Context;

import com.brivalio.qiyunxinim.entities.SendFile;

import java.util.ArrayList;

/**
 * 文件夹浏览列表：is_file 为 0 的行是文件夹，只有文件可勾选
 */
public class FolderAdapter extends LocalMusicAdapter {

	public FolderAdapter(ArrayList<SendFile> list, Context context) {
		super(context, list);
	}

	@Override
	protected boolean isFolder(SendFile file) {
		return file.is_file == 0;
	}
}
