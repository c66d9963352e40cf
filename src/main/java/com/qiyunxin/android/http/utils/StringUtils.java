/*
 * Encodes text for URLs: encodeParams handles a single query value, and encodeUrl handles a whole
 * address while leaving '%', '/', '?', '&' and ':' unchanged.
 */
package com.qiyunxin.android.http.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 字符串工具：参数与地址编码 */
public class StringUtils {
	/** URL 参数值编码（UTF-8），null 当作空串 */
	public static String encodeParams(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 只把地址里不合法的字符（空白、非 ASCII 等）按 UTF-8 转成 %XX，其余原样保留，与系统的 HttpURLConnection 一致 */
	public static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			// For example, "a b" becomes "a%20b", and a two-byte UTF-8 character becomes two %XX
			// pairs; '%' is kept, so an already encoded url is not encoded twice.
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append('%').append(String.format("%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
