/*
 * Draws a QR code for either the user or an event, chosen by the movement_id extra. initView
 * builds the text and sets the title and tip; for the user it also sets the avatar and name. It
 * then passes the text to encode, which turns the zxing bit matrix into a black-and-white bitmap.
 */
package com.brivalio.qiyunxinim.activity.personl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sict.heshiuniversity.R;

/**
 * 二维码：没有 movement_id 时是我的名片（扫到后打开我的资料），有则是该活动的二维码；文字格式见 USER_CODE、MOVEMENT_CODE，
 * 由 zxing.CaptureActivity 识别
 */
public class QRCodeActivity extends BaseActivity {
	public static final String USER_CODE = "qiyunxin://user/";
	public static final String MOVEMENT_CODE = "qiyunxin://movement/";
	/**
	 * Width and height in pixels of both the matrix and the bitmap.
	 */
	private static final int SIZE = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_qr_code_layout);
		initView();
		initListener();
		backListener(null);
	}

	@Override
	protected void initView() {
		// 0, which is also the value when the extra is missing, means the user's own card.
		int movementId = getIntent().getIntExtra("movement_id", 0);
		TextView title = (TextView) findViewById(R.id.title_textview);
		TextView tip = (TextView) findViewById(R.id.qr_tip_tv);
		String text;
		if (movementId != 0) {
			title.setText(R.string.tabs_movement_qr_code);
			tip.setText(R.string.tabs_movement_qr_tip);
			findViewById(R.id.qr_user_layout).setVisibility(View.GONE);
			text = MOVEMENT_CODE + movementId;
		} else {
			title.setText(R.string.tabs_my_qr_code);
			tip.setText(R.string.tabs_my_qr_tip);
			((RoundImageView) findViewById(R.id.qr_avatar_iv))
					.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1));
			((TextView) findViewById(R.id.qr_name_tv)).setText(QYXApplication.config.getUserName());
			// The user code puts the caller's custid after the user prefix.
			text = USER_CODE + QYXApplication.getCustId();
		}
		((ImageView) findViewById(R.id.qr_code_iv)).setImageBitmap(encode(text));
	}

	@Override
	protected void initListener() {
	}

	/** 黑白的二维码图片，编码失败时为 null */
	static Bitmap encode(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// Pixels are stored row by row, so x=3, y=2 lands at index 2*480+3 = 963; set
					// modules are black and the rest white.
					pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			// The caller then gets null, and setImageBitmap(null) leaves the view empty.
			return null;
		}
	}
}
