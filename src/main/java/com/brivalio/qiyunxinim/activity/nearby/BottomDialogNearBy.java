/*
 * Shows a filter menu as a dialog along the bottom edge of the screen and passes the chosen row to
 * the caller as a code. The codes are 1 to 4 for the rows signle_woman_layout, signle_man_layout,
 * all_layout and clear_layout, in that order. The dialog is dismissed right after each callback.
 */
package com.brivalio.qiyunxinim.activity.nearby;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;

import com.brivalio.qiyunxinim.callback.IPopupWindowListener;
import com.sict.heshiuniversity.R;

public class BottomDialogNearBy {

	/**
	 * 展示底部dialog
	 */
	public static void showBottomDialog(Context mContext,
			final IPopupWindowListener iPopupWindowListener) {
		final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
		dialog.setContentView(R.layout.pop_dialog_more_nearby);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		// Tapping outside the dialog closes it without calling the listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The width is set to MATCH_PARENT once the dialog is showing, so it spans the window's
		// full width and its height follows its content.
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		RelativeLayout singleWoManLayout = (RelativeLayout) dialog
				.findViewById(R.id.signle_woman_layout);
		RelativeLayout singleManLayout = (RelativeLayout) dialog
				.findViewById(R.id.signle_man_layout);
		RelativeLayout allLayout = (RelativeLayout) dialog.findViewById(R.id.all_layout);
		RelativeLayout clearLayout = (RelativeLayout) dialog.findViewById(R.id.clear_layout);
		// With a null listener the rows get no click handlers, so only an outside tap or the back
		// key closes the dialog.
		if (iPopupWindowListener != null) {
			singleWoManLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					iPopupWindowListener.itemClick(1);
					dialog.dismiss();
				}
			});
			singleManLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					iPopupWindowListener.itemClick(2);
					dialog.dismiss();
				}
			});
			allLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iPopupWindowListener.itemClick(3);
					dialog.dismiss();
				}
			});
			clearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iPopupWindowListener.itemClick(4);
					dialog.dismiss();
				}
			});

		}
	}

}
