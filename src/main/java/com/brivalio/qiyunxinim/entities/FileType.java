/*
 * Maps a file name's extension to an int category. Both methods take the text after the last dot
 * and lowercase it with the default locale. getFileType checks that text against fixed extension
 * lists and falls back to FILE_UNKNOW. Names that yield no extension are handled separately: an
 * empty name returns FILE_NO_FILE.
 */
package com.brivalio.qiyunxinim.entities;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 文件类型,获取文件类型
 * 
 * 
 */
public class FileType {
	/** 类型文档 */
	public final static int FILE_DOC = 0;
	/** 类型PDF */
	public final static int FILE_PDF = 7;
	/** 类型TXT */
	public final static int FILE_TXT = 1;
	/** 类型HTML */
	public final static int FILE_HTML = 2;
	/** 类型MP3 */
	public final static int FILE_MP3 = 3;
	/** 类型zip */
	public final static int FILE_ZIP = 4;
	/** 类型PPT */
	public final static int FILE_PPT = 5;
	/** 类型图片 */
	public final static int FILE_IMAGE = 6;
	/** 无文件 */
	public final static int FILE_NO_FILE = 10;
	/** 类型未知 */
	public final static int FILE_UNKNOW = 9;
	/** 类型XLS */
	public final static int FILE_XLS = 8;
	/** 类型视频 */
	public final static int FILE_VIDEO = 11;
	/** 类型APK */
	public final static int FILE_APK = 12;
	
	/**
	 * 获取文件类型
	 * 
	 * @param file_name
	 *            文件完整名称包括后缀名 如"logo.png"
	 * @return 返回文件类型,如{@link #FILE_HTML}
	 */

	public static int getFileType(String file_name) {
		// Stays FILE_UNKNOW for unlisted extensions, and also when any exception is caught below,
		// such as a null name.
		int result = FILE_UNKNOW;
		try {
			// split drops trailing empty parts. So "a." gives ["a"] and the result is unknown, and
			// "" gives [""] and the result is FILE_NO_FILE. For "." the array is empty, so
			// indexing throws and is caught as unknown.
			String[] strings = file_name.split("\\.");
			String temp_end = strings[strings.length - 1];
			String end = temp_end.toLowerCase(Locale.getDefault());
			// Reached only for an empty name, since a non-empty name always leaves a non-empty
			// last part.
			if (TextUtils.isEmpty(end)) {
				result = FILE_NO_FILE;
			} else if (end.equals("ppt") || end.equals("pptx")) {
				result = FILE_PPT;
			} else if (end.equals("txt")) {
				result = FILE_TXT;
			} else if (end.equals("doc") || end.equals("docx")) {
				result = FILE_DOC;
			} else if (end.equals("html")) {
				result = FILE_HTML;
			} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp") || end.equals("wbmp") || end.equals("ico") || end.equals("jpe")) {
				result = FILE_IMAGE;
			} else if (end.equals("pdf")) {
				result = FILE_PDF;
			} else if (end.equals("zip") || end.equals("rar")) {
				result = FILE_ZIP;
			} else if (end.equals("xls") || end.equals("xlsx")) {
				result = FILE_XLS;
			} else if (end.equals("mp3") || end.equals("amr") || end.equals("m4a")) {
				result = FILE_MP3;
			} else if (end.equals("mp4") || end.equals("mov") || end.equals("mv")) {
				result = FILE_VIDEO;
			} else if (end.equals("apk")) {
				result = FILE_APK;
			}
		} catch (Exception e) {
		}
		return result;
	};

	/**
	 * 获取文件类型名称
	 * 
	 * @param file_name
	 *            文件名包括后缀名
	 * @return 不记住文件名,只记住后缀名,如"QYX.logo.png",则返回"png"
	 */
	public static String getFileTypeName(String file_name) {
		// There is no try here. A null name or "." throws instead of returning a value, and
		// "QYX.logo.PNG" returns "png".
		String[] strings = file_name.split("\\.");
		String temp_end = strings[strings.length - 1];
		String end = temp_end.toLowerCase(Locale.getDefault());
		return end;
	}

}
