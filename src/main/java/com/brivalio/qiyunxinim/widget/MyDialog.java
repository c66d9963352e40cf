/*
 * A fluent builder for a dialog: the setters only record a title, a message, an extra content view
 * and up to two button texts with listeners. create() then puts the parts_my_dialog layout into a
 * pop_dialog-styled Dialog and fills it. Text views and buttons are made visible only when given a
 * value, so anything left unset keeps the visibility the layout gives it. A button with a listener
 * hands the click to that listener, which must dismiss the dialog itself if it should close.
 * getDialog returns null until create() has run.
 */
package com.brivalio.qiyunxinim.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

/**
 * The app's dialog: title, message, an optional list and up to two buttons, built with Builder.
 */
public class MyDialog {

	public static class Builder {
		private final Context context;
		/**
		 * All start null. Title and message are skipped when null or empty; a button is skipped
		 * only when its text is null.
		 */
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		/**
		 * Added to dialog_content in create(). A view that already has a parent cannot be added
		 * again, so each content view belongs to one create() call.
		 */
		private View content;
		/**
		 * Assigned by create(); showText and showButton look their views up in it, so they work
		 * only after that assignment.
		 */
		private Dialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int titleRes) {
			// Resource overloads resolve the string right away through the context and delegate to
			// the String setter.
			return setTitle(context.getString(titleRes));
		}

		/** An empty message is not shown. */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setListView(ListView listView) {
			return setContentView(listView);
		}

		/** A view shown under the message (the list, an input, pickers). */
		Builder setContentView(View view) {
			content = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textRes), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textRes), listener);
		}

		/** Builds the dialog (kept for getDialog); the buttons call their listener, which closes it. */
		public Dialog create() {
			dialog = new Dialog(context, R.style.pop_dialog);
			// The layout must be set before showText and showButton call findViewById on the
			// dialog.
			dialog.setContentView(R.layout.parts_my_dialog);
			showText(R.id.dialog_title_tv, title);
			showText(R.id.dialog_message_tv, message);
			// The content view goes into the dialog_content container under the message.
			if (content != null) {
				((ViewGroup) dialog.findViewById(R.id.dialog_content)).addView(content);
			}
			showButton(R.id.dialog_positive_btn, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			showButton(R.id.dialog_negative_btn, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		public Dialog getDialog() {
			return dialog;
		}

		private void showText(int id, String text) {
			if (!TextUtils.isEmpty(text)) {
				TextView view = (TextView) dialog.findViewById(id);
				view.setText(text);
				view.setVisibility(View.VISIBLE);
			}
		}

		private void showButton(int id, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			// A null text leaves the button as the layout defines it, with no click handler; an
			// empty string still shows an empty button.
			if (text != null) {
				Button button = (Button) dialog.findViewById(id);
				button.setText(text);
				button.setVisibility(View.VISIBLE);
				// which is captured per button, so one shared listener can tell a positive click
				// from a negative one.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(dialog, which);
						} else {
							// Without a listener, a click simply closes the dialog.
							dialog.dismiss();
						}
					}
				});
			}
		}
	}
}
