/*
 * Copies streams in 8 KB chunks and reads a whole stream into a UTF-8 string. Neither method
 * closes the streams; callers do that with try-with-resources.
 */
package com.qiyunxin.android.http.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 流读取工具 */
public class StreamUtility {
	/** 读完整个流，按 UTF-8 转成文本 */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	/** 把流剩下的内容全部写到 out */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}
}
