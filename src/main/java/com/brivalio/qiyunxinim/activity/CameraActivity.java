package com.brivalio.qiyunxinim.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.qiyunxin.android.http.utils.StreamUtility;
import com.brivalio.qiyunxinim.entities.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes a picture with the system camera (kept in the media store) and saves it in the app's
 * picture folder once per ImageSize of the "size" extra (fitted into width x height, file name +
 * suffix); returns the largest as big_pic_filename. Without a camera (or its permission)
 * NoCameraPowerActivity opens instead.
 */
public class CameraActivity extends Activity {
	private static final int TAKE_PICTURE = 1;
	/** Below Android 10 the camera's file in the media store needs the storage permission too. */
	private static final String[] PERMISSIONS = Build.VERSION.SDK_INT < 29
			? new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }
			: new String[] { Manifest.permission.CAMERA };
	/** Where the camera writes the picture: a new entry of the media store. */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// recreated while the camera was open: its result is still to come
			photoUri = savedInstanceState.getParcelable("photo");
		} else if (granted()) {
			takePicture();
		} else {
			requestPermissions(PERMISSIONS, TAKE_PICTURE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo", photoUri);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (granted()) {
			takePicture();
		} else {
			noCamera();
		}
	}

	private boolean granted() {
		for (String permission : PERMISSIONS) {
			if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void takePicture() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri),
					TAKE_PICTURE);
		} catch (ActivityNotFoundException | SecurityException e) {
			noCamera();
		}
	}

	private void noCamera() {
		startActivity(new Intent(this, NoCameraPowerActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			if (photoUri != null) {
				getContentResolver().delete(photoUri, null, null);
			}
			finish();
			return;
		}
		@SuppressWarnings("unchecked")
		final ArrayList<ImageSize> sizes = (ArrayList<ImageSize>) getIntent().getSerializableExtra("size");
		final File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try (InputStream in = getContentResolver().openInputStream(photoUri);
						OutputStream out = new FileOutputStream(photo)) {
					StreamUtility.copy(in, out);
				} catch (IOException e) {
					return null;
				}
				return saveSizes(photo.getPath(), sizes);
			}

			@Override
			protected void onPostExecute(String bigPath) {
				if (bigPath != null) {
					setResult(RESULT_OK, new Intent().putExtra("big_pic_filename", bigPath));
				}
				finish();
			}
		}.execute();
	}

	/** Writes path + suffix per size (JPEG); returns the file of the largest size, null on failure. */
	private static String saveSizes(String path, ArrayList<ImageSize> sizes) {
		int maxEdge = 0;
		for (ImageSize size : sizes) {
			maxEdge = Math.max(maxEdge, Math.max(size.width, size.height));
		}
		Bitmap source = decodeSampled(path, maxEdge);
		if (source == null) {
			return null;
		}
		String bigPath = null;
		int bigArea = -1;
		for (ImageSize size : sizes) {
			float ratio = Math.min(1f, Math.min((float) size.width / source.getWidth(),
					(float) size.height / source.getHeight()));
			Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * ratio)),
					Math.max(1, Math.round(source.getHeight() * ratio)), true);
			String out = path + size.suffix;
			try (FileOutputStream stream = new FileOutputStream(out)) {
				scaled.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			} catch (IOException e) {
				return null;
			}
			if (size.width * size.height > bigArea) {
				bigArea = size.width * size.height;
				bigPath = out;
			}
		}
		return bigPath;
	}

	/** Decodes a picture file reduced by the largest power of two that keeps its longer edge at least maxEdge. */
	public static Bitmap decodeSampled(String path, int maxEdge) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxEdge) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Shows a grid cell's thumbnail (about 200 px), decoded off the main thread; a recycled cell keeps only its latest. */
	public static void showThumb(final ImageView image, final Object tag, final String path) {
		if (tag == image.getTag()) {
			return;
		}
		image.setTag(tag);
		image.setImageDrawable(null);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap thumb = decodeSampled(path, 200);
				image.post(new Runnable() {
					@Override
					public void run() {
						if (image.getTag() == tag) {
							image.setImageBitmap(thumb);
						}
					}
				});
			}
		});
	}
}
