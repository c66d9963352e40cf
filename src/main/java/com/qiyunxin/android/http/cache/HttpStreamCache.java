/*
 * Maps each URL to a file named by the URL's MD5 under the external storage root, the package name
 * and a cache folder. A URL counts as cached only when its file exists and is non-empty. Download
 * fills a missing entry with a blocking fetch. Save writes text through a temporary file that is
 * renamed into place.
 */
package com.qiyunxin.android.http.cache;

import com.qiyunxin.android.http.QiYunXinHttpApplication;
import com.qiyunxin.android.http.common.SystemUtil;
import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** 按地址存在磁盘上的下载缓存：图片、文件和文本应答，文件名是地址的 MD5 */
public class HttpStreamCache {
	private static final HttpStreamCache instance = new HttpStreamCache();

	public static HttpStreamCache getInstance() {
		return instance;
	}

	/** 地址对应的缓存文件（不一定存在） */
	public File GetFile(String url) {
		// The folder is created on every call, so callers never prepare it.
		File dir = new File(SystemUtil.GetExternalStorageDir() + QiYunXinHttpApplication.getInstance().getPackageName() + File.separator + "cache");
		dir.mkdirs();
		return new File(dir, Utils.md5(url));
	}

	public boolean CheckIsExists(String url) {
		File file = GetFile(url);
		// A zero-length file is treated as absent, so an empty result is fetched again by
		// Download.
		return file.exists() && file.length() > 0;
	}

	/** 已缓存文件的路径，没有缓存时返回 "" */
	public String GetFilePath(String url) {
		return CheckIsExists(url) ? GetFile(url).getAbsolutePath() : "";
	}

	/** 删掉地址对应的缓存图片，下次显示时重新下载 */
	public void ClearCacheBitmap(String url) {
		GetFile(url).delete();
	}

	/** 阻塞：没有缓存时下载，返回缓存文件路径，失败返回 "" */
	public String Download(String url) {
		if (!CheckIsExists(url)) {
			FileUtils.download(url, GetFile(url), null);
		}
		return GetFilePath(url);
	}

	/** 把文本写进缓存文件，成功返回 true */
	public boolean Save(File file, String text) {
		File tmp = new File(file.getPath() + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return false;
		}
		// Readers see the file only after the rename; if the rename fails, false is returned.
		return tmp.renameTo(file);
	}
}
