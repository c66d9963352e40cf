/*
 * Shows a full-width dialog anchored to the bottom of the screen, holding a PasswordView, and
 * reports the typed password once input finishes. The finish callback dismisses the dialog before
 * handing the password to the listener. Touching outside closes the dialog without any callback.
 */
package com.brivalio.qiyunxinim.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.brivalio.qiyunxinim.callback.OnPasswordInputFinish;
import com.brivalio.qiyunxinim.views.PasswordView;
import com.sict.heshiuniversity.R;

/**
 * Bottom dialog asking for the pay password; closes when six digits are typed.
 */
public class PayPwdDialog {

	public static void showBottomRedDialog(Activity activity, final IPayPwdInputFinishListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.pop_dialog);
		final PasswordView passwordView = new PasswordView(activity, null);
		passwordView.setBackgroundResource(R.color.white);
		passwordView.setOnFinishInput(true, new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// Closes the dialog first, then reads the password from the view and passes it on.
				dialog.dismiss();
				listener.onPayPwdInputFinish(passwordView.getStrPassword());
			}
		});
		dialog.setContentView(passwordView);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		// Asks for the soft keyboard to open together with the dialog.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Sized after show(), so the shown window gets full width and content height.
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public interface IPayPwdInputFinishListener {
		void onPayPwdInputFinish(String payPwd);
	}
}
