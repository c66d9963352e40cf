/*
 * Reads a QR code from a picture chosen in the gallery picker and acts on its text. The pick
 * button opens PhotoActivity. onActivityResult takes the first returned photo's path, and decode()
 * loads the image and runs ZXing on its pixels. onScanned then either opens the matching screen
 * and finishes, or shows the text in scan_result_tv and stays open. When no text is decoded, a
 * toast is shown instead.
 */
package com.brivalio.qiyunxinim.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.OaWebViewActivity;
import com.brivalio.qiyunxinim.activity.movement.MovementDetailActivity;
import com.brivalio.qiyunxinim.activity.personl.QRCodeActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.qiyunxin.android.http.common.ImageUtil;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 扫一扫：从相册选一张二维码图片识别（没有相机取景）。用户名片打开其资料，活动码打开活动详情，网址用网页打开，
 * 其他文字显示在页面上
 */
public class CaptureActivity extends BaseActivity {
	/**
	 * Request code for the photo picker, matched in onActivityResult.
	 */
	private static final int PICK_IMAGE = 1;
	private TextView scan_result_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_capture_layout);
		initView();
		initListener();
		backListener(null);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.sweep);
		scan_result_tv = (TextView) findViewById(R.id.scan_result_tv);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.pick_image_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaptureActivity.this, PhotoActivity.class);
				// Asks the picker for a single photo, since only the first returned one is used.
				intent.putExtra("max_select_count", 1);
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, cancelled picks and results without data.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		// The picker's selection arrives as a serializable list under gl_arr; a missing or empty
		// list counts as a failed scan.
		ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
		String text = photos == null || photos.isEmpty() ? null : decode(photos.get(0).getPath());
		if (text == null) {
			QYXApplication.showToast(R.string.tabs_capture_failed);
		} else {
			onScanned(text);
		}
	}

	/** 图片里的二维码文字，读不出图片或找不到码时为 null */
	static String decode(String path) {
		try {
			Bitmap bitmap = ImageUtil.CompressImage(path, 1024, 1024);
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			// One ARGB int per pixel, width * height entries; a 1024x768 bitmap needs 786432.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// HybridBinarizer turns luminance into black and white, and MultiFormatReader tries
			// its supported formats. Not finding a code, or any other failure such as a null
			// bitmap, ends in the catch and returns null.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void onScanned(String text) {
		// Prefixes are checked in this order; the text after the user prefix is passed on as the
		// user id.
		if (text.startsWith(QRCodeActivity.USER_CODE)) {
			ActivityHandle.startUserDetailActivity(this, text.substring(QRCodeActivity.USER_CODE.length()));
		} else if (text.startsWith(QRCodeActivity.MOVEMENT_CODE)) {
			try {
				// If the text after the prefix is not an int, for example "abc", the whole text is
				// shown and the page stays open.
				int movementId = Integer.parseInt(text.substring(QRCodeActivity.MOVEMENT_CODE.length()));
				startActivity(new Intent(this, MovementDetailActivity.class).putExtra("movementId", movementId));
			} catch (NumberFormatException e) {
				showText(text);
				return;
			}
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(this, OaWebViewActivity.class).putExtra("url", text));
		} else {
			showText(text);
			return;
		}
		// Reached only after another screen has been started, so this page closes behind it.
		finish();
	}

	private void showText(String text) {
		scan_result_tv.setText(text);
		scan_result_tv.setVisibility(View.VISIBLE);
	}
}
