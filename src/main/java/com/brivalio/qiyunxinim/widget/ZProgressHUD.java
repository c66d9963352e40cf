package com.brivalio.qiyunxinim.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

/**
 * Progress dialog: a spinner with an optional message, shown while a request runs.
 */
public class ZProgressHUD extends Dialog {
	public ZProgressHUD(Context context) {
		super(context, R.style.pop_dialog);
		setContentView(R.layout.parts_progress_hud);
		setCanceledOnTouchOutside(false);
	}

	/** A HUD for the given screen. */
	public static ZProgressHUD getInstance(Context context) {
		return new ZProgressHUD(context);
	}

	public void setMessage(int resId) {
		TextView message = (TextView) findViewById(R.id.hud_message_tv);
		message.setText(resId);
		message.setVisibility(View.VISIBLE);
	}
}
