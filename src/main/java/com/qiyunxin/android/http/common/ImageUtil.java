/*
 * Loads an image file scaled down to fit a box. A power-of-two sample size first cuts decoding
 * memory, then an exact scaled copy makes the image fit. The quality overload re-encodes that
 * result as JPEG.
 */
package com.qiyunxin.android.http.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** 图片压缩：按比例缩到给定宽高以内 */
public class ImageUtil {
	/** 保持宽高比缩到 maxWidth x maxHeight 以内（不放大） */
	public static Bitmap CompressImage(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example, 4000x3000 into 1000x1000: halves 2000 and 1500 are both at least 1000, so
		// sample becomes 2; quarters 1000 and 750 fail, so decoding yields about 2000x1500.
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Continuing the example: min(1000/2000, 1000/1500) = 0.5 gives 1000x750; images already
		// inside the box get 1 and are returned as decoded.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale >= 1f) {
			return bitmap;
		}
		// Math.max(1, …) keeps very thin images at least one pixel on each side.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** 缩到宽高以内后再按 JPEG 质量 quality 压一次 */
	public static Bitmap CompressImage(String path, int quality, int maxWidth, int maxHeight) {
		Bitmap bitmap = CompressImage(path, maxWidth, maxHeight);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] bytes = out.toByteArray();
		// Decoding the compressed bytes returns a bitmap that carries the JPEG quality loss.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** 等比例缩放，同 CompressImage(path, quality, maxWidth, maxHeight) */
	public static Bitmap CompressImageSameRadioScale(String path, int quality, int maxWidth, int maxHeight) {
		return CompressImage(path, quality, maxWidth, maxHeight);
	}
}
