/*
 * Builds folders under an app-named directory on external storage (album, download, files), names
 * attachment files by MD5 or by time, and compares and compresses files. It also performs blocking
 * HTTP downloads. Folders are created on each lookup. The static download writes to a .tmp file
 * and renames it only after the whole body has arrived; HttpStreamCache relies on this for its
 * cache files.
 */
package com.qiyunxin.android.http.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qiyunxin.android.http.common.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** 应用在外部存储上的文件夹（相册、附件、下载）与阻塞式下载 */
public class FileUtils {
	/** 扩展名与 MIME 类型对照 */
	public static final String[][] MIME_MapTable = {
			{".3gp", "video/3gpp"}, {".amr", "audio/amr"}, {".apk", "application/vnd.android.package-archive"},
			{".avi", "video/x-msvideo"}, {".bmp", "image/bmp"}, {".doc", "application/msword"},
			{".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
			{".gif", "image/gif"}, {".htm", "text/html"}, {".html", "text/html"}, {".jpeg", "image/jpeg"},
			{".jpg", "image/jpeg"}, {".m4a", "audio/mp4"}, {".mp3", "audio/mpeg"}, {".mp4", "video/mp4"},
			{".pdf", "application/pdf"}, {".png", "image/png"}, {".ppt", "application/vnd.ms-powerpoint"},
			{".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
			{".rar", "application/x-rar-compressed"}, {".txt", "text/plain"}, {".wav", "audio/x-wav"},
			{".xls", "application/vnd.ms-excel"},
			{".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
			{".xml", "text/xml"}, {".zip", "application/zip"}};

	/**
	 * Folder name directly under the storage root; the no-argument constructor supplies a fixed
	 * default.
	 */
	private final String appDir;

	public FileUtils() {
		this("QiYunXin");
	}

	public FileUtils(String appDir) {
		this.appDir = appDir;
	}

	/**
	 * Creates the folder if needed and returns its absolute path, such as <root>/<appDir>/files.
	 */
	private String Dir(String name) {
		File dir = new File(SystemUtil.GetExternalStorageDir() + appDir + File.separator + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 相册（压缩后的图片）目录 */
	public String getAlbumDir() {
		return Dir("album");
	}

	/** 下载目录，相对外部存储根目录，以 "/" 开头和结尾 */
	public String getFileDownloadPath() {
		// The folder is created on disk, but the returned path is relative to the storage root,
		// for example "/<appDir>/download/".
		Dir("download");
		return "/" + appDir + "/download/";
	}

	/** 按哈希或地址得到的附件文件 */
	public File getFile(String key, String ext) {
		// The same key always maps to the same file name, so downloading one url again reuses its
		// file.
		return new File(Dir("files"), Utils.md5(key) + "." + ext);
	}

	/** 以当前毫秒数命名的新附件文件 */
	public File getFileByTime(String ext) {
		// Two calls in the same millisecond with the same ext return the same file.
		return new File(Dir("files"), System.currentTimeMillis() + "." + ext);
	}

	public byte[] getBytesFromFile(File file) {
		try {
			return Utils.getBytesFromFile(file);
		} catch (IOException e) {
			return null;
		}
	}

	/** 两个文件内容相同 */
	public boolean compareFileIden(File a, File b) {
		// Different lengths settle the answer without reading either file.
		if (a.length() != b.length()) {
			return false;
		}
		byte[] bytesA = getBytesFromFile(a);
		// If the first read fails, the result is false; if only the second fails, Arrays.equals
		// against null is also false.
		return bytesA != null && Arrays.equals(bytesA, getBytesFromFile(b));
	}

	/** 压缩图片并保存到 path，返回压缩后的字节，失败返回 null */
	public byte[] compressPicAndSaveReturnBytes(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The image is compressed once in memory, so the same bytes are both written to path and
		// returned.
		bitmap.compress(format, quality, bytes);
		try (OutputStream out = new FileOutputStream(path)) {
			bytes.writeTo(out);
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public String downloadFile(String url, String ext, String fileName, IDownloadProgress progress) {
		return downloadFile1(url, ext, fileName, progress);
	}

	/**
	 * 阻塞下载 url：给了文件名就存进下载目录，否则存为 getFile(url, ext)。返回本地路径，失败返回 ""。
	 */
	public String downloadFile1(String url, String ext, String fileName, IDownloadProgress progress) {
		// TextUtils.isEmpty treats null and an empty name alike; both pick the MD5-named
		// attachment file.
		File file = TextUtils.isEmpty(fileName) ? getFile(url, ext) : new File(Dir("download"), fileName);
		return download(url, file, progress) ? file.getAbsolutePath() : "";
	}

	/** 下载到临时文件，完整后再改名为 file */
	public static boolean download(String url, File file, IDownloadProgress progress) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(StringUtils.encodeUrl(url)).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			// A non-200 reply returns false before any file is created.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The length is -1 when the server sends none, and progress then reports a total of
			// -1.
			long total = con.getContentLengthLong();
			long done = 0;
			try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				// read returns -1 at end of stream, which ends the loop; progress is reported
				// after every chunk on the calling thread.
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					done += n;
					if (progress != null) {
						progress.onProgress(total, done);
					}
				}
			}
			// The complete body becomes visible under its real name only here; a failed rename
			// returns false.
			return tmp.renameTo(file);
		} catch (IOException e) {
			// The partial .tmp file is removed so a broken transfer leaves nothing behind.
			tmp.delete();
			return false;
		}
	}
}
