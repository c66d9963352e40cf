/*
 * Shows a prompt and six boxes while the digits actually go into a hidden 1x1 EditText. A
 * TextWatcher on that field draws one dot per digit and calls the finish listener when the sixth
 * digit arrives. Tapping the row of boxes refocuses the hidden field and opens the keyboard.
 * setOnFinishInput chooses the prompt and the listener, and getStrPassword reads the digits back.
 */
package com.brivalio.qiyunxinim.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.qiyunxinim.callback.OnPasswordInputFinish;
import com.sict.heshiuniversity.R;

/**
 * Input of the 6-digit pay password: a prompt over six boxes showing a dot per digit typed.
 */
public class PasswordView extends LinearLayout {
	private static final int LENGTH = 6;
	private final TextView prompt;
	private final EditText input;
	private final TextView[] boxes = new TextView[LENGTH];
	private OnPasswordInputFinish onFinish;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// All sizes come from an 8 dp unit: 16 dp padding, 40 dp square boxes and 2 dp margins on
		// each side of a box.
		int unit = (int) (getResources().getDisplayMetrics().density * 8);
		setPadding(unit * 2, unit * 2, unit * 2, unit * 2);
		prompt = new TextView(context);
		prompt.setTextSize(16);
		prompt.setTextColor(getResources().getColor(R.color.text_black));
		addView(prompt);
		LinearLayout row = new LinearLayout(context);
		row.setPadding(0, unit * 2, 0, 0);
		addView(row);
		for (int i = 0; i < LENGTH; i++) {
			boxes[i] = new TextView(context);
			boxes[i].setGravity(Gravity.CENTER);
			boxes[i].setTextSize(20);
			boxes[i].setBackgroundColor(getResources().getColor(R.color.line_gray));
			LayoutParams params = new LayoutParams(unit * 5, unit * 5);
			params.setMargins(unit / 4, 0, unit / 4, 0);
			row.addView(boxes[i], params);
		}
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// LengthFilter caps the text at 6 characters, so extra key presses are dropped and
		// s.length() never exceeds LENGTH.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		// Alpha 0 and a 1x1 size keep the field out of sight while it can still take focus and
		// keyboard input.
		input.setAlpha(0);
		addView(input, new LayoutParams(1, 1));
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < LENGTH; i++) {
					// Every box is rewritten on each change, so deletions clear boxes too; going
					// from 4 digits to 3, for example, empties the fourth box.
					boxes[i].setText(i < s.length() ? "●" : "");
				}
				// Fires every time the text reaches six digits, so deleting one and typing it
				// again calls the listener again. Nothing fires until setOnFinishInput has set
				// onFinish.
				if (s.length() == LENGTH && onFinish != null) {
					onFinish.inputFinish();
				}
			}
		});
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// requestFocus alone does not open the keyboard, so showSoftInput is called on the
				// focused field.
				input.requestFocus();
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(input, 0);
			}
		});
		// Focus is requested at construction so typed digits land in the hidden field; the
		// keyboard is not opened here.
		input.requestFocus();
	}

	/**
	 * inputOld: true asks for the current pay password, false for a new one. The listener runs
	 * when the sixth digit is typed.
	 */
	public void setOnFinishInput(boolean inputOld, OnPasswordInputFinish listener) {
		prompt.setText(inputOld ? R.string.pay_pwd_input : R.string.pay_pwd_set);
		onFinish = listener;
	}

	public String getStrPassword() {
		return input.getText().toString();
	}
}
