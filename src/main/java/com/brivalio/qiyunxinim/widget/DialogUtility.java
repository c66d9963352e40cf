/*
 * Static helpers that build MyDialog through its Builder. The String form of showDialog does the
 * work; the resource-message and single-button forms forward to it, resolving the text or passing
 * cancelRes 0. showEditDialog uses an EditText as content and hands its text to a listener on
 * confirm. Every negative button uses the shared DISMISS listener, which only closes the dialog.
 */
package com.brivalio.qiyunxinim.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.sict.heshiuniversity.R;

/**
 * Ready-made MyDialogs: confirm, single button and text input.
 */
public class DialogUtility {

	public static void showDialog(Context context, int msgRes, int okRes, int cancelRes,
			boolean cancelable, IOnBottomDialogListener listener) {
		// The message resource is resolved here, so only the String overload builds the dialog.
		showDialog(context, context.getString(msgRes), okRes, cancelRes, cancelable, listener);
	}

	/** The listener runs on okRes; cancelRes 0 leaves out the cancel button. */
	public static void showDialog(Context context, String msg, int okRes, int cancelRes,
			boolean cancelable, final IOnBottomDialogListener listener) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton(okRes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed before the listener runs. The listener must not be null,
				// since it is called without a check.
				listener.onClicked();
			}
		});
		// 0 means no cancel button; the single-button forms always pass 0.
		if (cancelRes != 0) {
			builder.setNegativeButton(cancelRes, DISMISS);
		}
		Dialog dialog = builder.create();
		// With false, the back key cannot close the dialog, so one of its buttons must be used.
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void showSingleBtnDialog(Context context, int msgRes, int btnRes, boolean cancelable,
			IOnBottomDialogListener listener) {
		showDialog(context, context.getString(msgRes), btnRes, 0, cancelable, listener);
	}

	public static void showSingleBtnDialog(Context context, String msg, int btnRes, boolean cancelable,
			IOnBottomDialogListener listener) {
		showDialog(context, msg, btnRes, 0, cancelable, listener);
	}

	/** Asks for a text; the listener gets it on confirm. */
	public static void showEditDialog(Context context, boolean cancelable, final IEditDialogListener listener) {
		final EditText edit = new EditText(context);
		edit.setHint(R.string.dialog_edit_hint);
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setContentView(edit);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The text is read at click time, just after dismiss; it may be empty, and the
				// listener receives it unchecked.
				listener.onClick(edit.getText().toString());
			}
		});
		builder.setNegativeButton(R.string.cancel, DISMISS);
		Dialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * One shared listener serves every cancel button; it keeps no state, so sharing it across
	 * dialogs is harmless.
	 */
	private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	public interface IEditDialogListener {
		void onClick(String editContent);
	}
}
