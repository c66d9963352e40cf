/*
 * Shows a loading screen that stays until a close broadcast arrives or the user presses back. It
 * joins QYXApplication's activity list in onCreate and leaves it in onDestroy.
 */
package com.brivalio.qiyunxinim.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

public class DialogLoadingActivity extends Activity {

	private CloseDialogLoadingBr mCloseDialogLoadingBr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_dialog_loading_layout);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

	}

	@Override
	protected void onResume() {
		// The null check registers the receiver only once, on the first resume, rather than on
		// every return to the foreground.
		if (mCloseDialogLoadingBr == null) {
			mCloseDialogLoadingBr = new CloseDialogLoadingBr();
			IntentFilter filter = new IntentFilter(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY);
			QYXApplication.registerAppReceiver(this, mCloseDialogLoadingBr, filter);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back just finishes this screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		if (mCloseDialogLoadingBr != null) {
			// Unregister only if onResume ever registered the receiver.
			unregisterReceiver(mCloseDialogLoadingBr);
		}
		super.onDestroy();
	}

	private class CloseDialogLoadingBr extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again before the screen closes.
			if (intent.getAction().equals(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY)) {
				finish();
			}
		}
	}
}
