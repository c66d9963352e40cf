package com.brivalio.qiyunxinim.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

/**
 * Base of the app's screens: view and listener setup hooks, the title bar's back button and the
 * shared loading view. Screens add themselves to QYXApplication; they leave its list here.
 */
public abstract class BaseActivity extends Activity {

	/** The screen's loading view, looked up by the subclass. */
	protected View loading;

	protected abstract void initView();

	protected abstract void initListener();

	/**
	 * back_layout closes the screen, first hiding the keyboard of the given input (may be null).
	 */
	protected void backListener(final View input) {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (input != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
