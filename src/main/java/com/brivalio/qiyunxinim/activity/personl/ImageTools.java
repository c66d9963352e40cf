/*
 * Static bitmap helpers. The two save methods write a bitmap as PNG only when external storage is
 * mounted; they delete the file if writing throws and close the stream in every case.
 * convertToBitmap decodes an image file in two passes: first only its size, then the pixels with a
 * sample size chosen so the image roughly fits the requested width and height.
 */
package com.brivalio.qiyunxinim.activity.personl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public final class ImageTools {
	/**
	 * save image to SDCard opened
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
			String photoName) {
		// When storage is not mounted, nothing is written and the caller is not told.
		if (checkSDCardAvailable()) {
			File photoFile = new File(path, photoName);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// PNG is lossless, so the quality value 100 has no effect; the stream is
					// flushed only when compression reports success.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				// A failure while opening or writing removes the possibly partial file.
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					// Any exception from closing, including when the stream was never opened, is
					// only printed.
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Same as the method above, but the full file path comes as a single string.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String str) {
		if (checkSDCardAvailable()) {
			File photoFile = new File(str);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * check the SD card
	 */
	public static boolean checkSDCardAvailable() {
		// True only for MEDIA_MOUNTED; a read-only mount counts as unavailable.
		return android.os.Environment.getExternalStorageState().equals(  
				android.os.Environment.MEDIA_MOUNTED) ; 
	}

	public static final Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		WeakReference<Bitmap> weak;
		try {
			BitmapFactory.decodeFile(path, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			float scaleWidth = 0.f, scaleHeight = 0.f;
			// Scaling is computed only when the image exceeds either bound; otherwise scale stays
			// 0, which the decoder treats as no downsampling. Example: a 4000x3000 image with
			// w=h=1000 gives 4.0 and 3.0, so the maximum 4 is used and the result is 1000x750.
			if (width > w || height > h) {
				scaleWidth = ((float) width) / w;
				scaleHeight = ((float) height) / h;
			}
			opts.inJustDecodeBounds = false;
			float scale = Math.max(scaleWidth, scaleHeight);
			// The cast truncates, so 2.5 becomes 2, and the result can still exceed the bounds;
			// the decoder may also round the value down to a power of two.
			opts.inSampleSize = (int) scale;
			Bitmap decoded = BitmapFactory.decodeFile(path, opts);
			weak = new WeakReference<Bitmap>(decoded);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                    decoded.getHeight(), null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
