/*
 * Shows a Dialog from parts_bottom_dialog pinned to the bottom of the screen, with an animated
 * window. Every visible row goes through bind, which dismisses the dialog and then calls the row's
 * listener if it has one. The cancel row is bound with no listener, so it only closes the dialog.
 */
package com.brivalio.qiyunxinim.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.sict.heshiuniversity.R;

/**
 * Bottom dialog with one or two choices and a cancel row.
 */
public class BottomDialog {

	/**
	 * item2 may be null (one choice only); item1Color -1 keeps the default text colour. A choice
	 * closes the dialog, then calls its listener.
	 */
	public static void showBottomDialog(Context context, String item1, String item2, String cancel,
			int item1Color, IOnBottomDialogListener listener1, IOnBottomDialogListener listener2) {
		final Dialog dialog = new Dialog(context, R.style.pop_dialog);
		dialog.setContentView(R.layout.parts_bottom_dialog);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		TextView item1Tv = (TextView) dialog.findViewById(R.id.bottom_item1_tv);
		TextView item2Tv = (TextView) dialog.findViewById(R.id.bottom_item2_tv);
		TextView cancelTv = (TextView) dialog.findViewById(R.id.bottom_cancel_tv);
		item1Tv.setText(item1);
		if (item1Color != -1) {
			item1Tv.setTextColor(item1Color);
		}
		bind(dialog, item1Tv, listener1);
		// With item2 null the second row is hidden and listener2 is never bound, so listener2 may
		// then be null too.
		if (item2 == null) {
			item2Tv.setVisibility(View.GONE);
		} else {
			item2Tv.setText(item2);
			bind(dialog, item2Tv, listener2);
		}
		cancelTv.setText(cancel);
		bind(dialog, cancelTv, null);
		dialog.show();
		// After show, the window is stretched to the full width and wrapped to the height of its
		// content.
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private static void bind(final Dialog dialog, View row, final IOnBottomDialogListener listener) {
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A null listener only dismisses, as on the cancel row.
				if (listener != null) {
					listener.onClicked();
				}
			}
		});
	}
}
