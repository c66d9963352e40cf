/*
 * Static helpers for Android code. They start activities with optional extras and show or hide the
 * soft keyboard. They check the active network and its generation. They hash with MD5 for cache
 * file names, read and copy whole files, count text width and convert full-width characters to
 * half-width.
 */
package com.qiyunxin.android.http.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 常用工具：界面跳转、软键盘、网络状态、MD5、文件读写、字符处理 */
public class Utils {

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(View view) {
		// The view is focused first, because the input method serves the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, info is null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/** 0 无网络，1 WIFI，2 2G，3 3G，4 4G 及以上 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every non-mobile connection, including Ethernet, is reported as 1, not only WIFI.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		// Subtypes not listed, such as UMTS or HSPA, fall through to 3.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return 2;
			// NR is 5G, so 4 means 4G or newer.
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
			case TelephonyManager.NETWORK_TYPE_NR:
				return 4;
			default:
				return 3;
		}
	}

	/** 32 位小写十六进制 MD5 */
	public static String md5(String text) {
		try {
			// Hashing the UTF-8 bytes keeps a name the same whatever the platform's default
			// charset is.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// "%02x" keeps each byte's leading zero (byte 0x0a gives "0a"), so the result
				// always has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static long getCurrentTimeMills() {
		return System.currentTimeMillis();
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		// The whole file is loaded into memory; a missing or unreadable file throws IOException.
		return Files.readAllBytes(file.toPath());
	}

	/** 复制文件，成功返回 true */
	public static boolean copyFile(String from, String to) {
		// An existing target file is truncated and overwritten.
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			StreamUtility.copy(in, out);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** 显示长度：中文等双字节字符算 2，其余算 1 */
	public static int String_length(String text) {
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			// Example: "ab中" counts 1 + 1 + 2 = 4.
			length += text.charAt(i) > 0xff ? 2 : 1;
		}
		return length;
	}

	/** 全角字符转半角 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000, the ideographic space, becomes an ordinary space.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uff01' && c[i] <= '\uff5e') {
				// Full-width forms U+FF01 to U+FF5E map to ASCII 0x21 to 0x7E by subtracting
				// 0xFEE0; for example, U+FF21 becomes 'A'.
				c[i] = (char) (c[i] - 0xfee0);
			}
		}
		return new String(c);
	}
}
