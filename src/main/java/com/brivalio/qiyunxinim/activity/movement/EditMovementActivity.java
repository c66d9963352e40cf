/*
 * Edits one text value of an activity form and hands it back to the caller. The intent's
 * update_type picks the screen title and, for person count and cost, a phone keypad, while oldStr
 * prefills the field. Tapping save checks a cost entry, then returns the text in the result extra
 * with RESULT_OK and closes. The back button closes without a result. For cost, charge_tv is shown
 * while the field is empty.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

/** 
 * @ClassName: EditMovementActivity 
 * @Description: TODO(编辑组织活动) 
 */
public class EditMovementActivity extends BaseActivity
{
	private EditText editt_movement_et;
	private TextView titleTv;
	private TextView charge_tv;

	// update_type:1，标题;2，人数;6，详细地址;4，费用;5，活动介绍
	private short update_type;
	private String oldStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_edit_movement_layout);
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		titleTv = (TextView) findViewById(R.id.title_textview);
		charge_tv = (TextView) findViewById(R.id.charge_tv);
		// Defaults to -1 when the extra is absent; that value matches no branch below, so the
		// layout's own title stays.
		update_type = getIntent().getShortExtra("update_type", (short) -1);
		oldStr = getIntent().getStringExtra("oldStr");
		editt_movement_et = (EditText) findViewById(R.id.editt_movement_et);
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.save));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		// The prefill happens before initListener attaches the text watcher, so it does not toggle
		// charge_tv, and that view starts as the layout defines it.
		if (!TextUtils.isEmpty(oldStr)) {
			editt_movement_et.setText(oldStr);
			editt_movement_et.setSelection(oldStr.length());
		}

		if (update_type == 1) {
			titleTv.setText(getResources().getString(R.string.movement_publish_title));
		} else if (update_type == 2) {
			titleTv.setText(getResources().getString(R.string.movement_publish_num));
			editt_movement_et.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (update_type == 6) {
			titleTv.setText(getResources().getString(R.string.movement_specific_address));
		} else if (update_type == 4) {
			titleTv.setText(getResources().getString(R.string.movement_publish_cost));
			editt_movement_et.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (update_type == 5) {
			titleTv.setText(getResources().getString(R.string.movement_publish_introduce));
		}
		// The cursor moves to the end whether or not oldStr was set, and then the keyboard opens
		// for the field.
		editt_movement_et.setSelection(editt_movement_et.getText().toString().length());
		Utils.showSoftKeyboard(editt_movement_et);
	}

	@Override
	protected void initListener() {
		// 返回
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(editt_movement_et);
				finish();
			}
		});

		// 提交值
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String result = editt_movement_et.getText().toString();
				if (update_type == 4) {
					// A cost is rejected if it starts or ends with a dot or contains any of + - *
					// /; for example, .5 and 5. both show movement_error_cost.
					if (result.startsWith(".") || result.endsWith(".") || result.indexOf("+") > -1 || result.indexOf("-") > -1 || result.indexOf("*") > -1 || result.indexOf("/") > -1) {
						QYXApplication.showToast(R.string.movement_error_cost);
						return;
					}
				}
				// 费用最多只能有一个小数点
				if (update_type == 4 && result.indexOf(".") > -1) {
					// split takes a regex, so the dot is escaped; 1.25 splits into two parts and
					// passes, while 1.2.3 or 1..2 split into three and are rejected.
					String[] str = result.split("\\.");
					if (str.length >= 3) {
						QYXApplication.showToast(R.string.movement_error_cost);
						return;
					}
				}
				// Non-empty text is returned as typed; a cost is not converted to a number here.
				if (!TextUtils.isEmpty(result)) {
					Intent intent = new Intent();
					intent.putExtra("result", result);
					setResult(RESULT_OK, intent);
					Utils.hideSoftKeyboard(editt_movement_et);
					finish();
				} else {
					// An empty cost is returned as 0; for any other type, an empty field leaves
					// the screen open with no message.
					if (update_type == 4) {// 无费用
						Intent intent = new Intent();
						intent.putExtra("result", "0");
						setResult(RESULT_OK, intent);
						Utils.hideSoftKeyboard(editt_movement_et);
						finish();
						return;
					}
				}
			}
		});

		// 监听输入的变化
		editt_movement_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// charge_tv is visible only while the cost field is empty, and only for type 4.
				if (update_type == 4) {
					String cost = s.toString();
					if (TextUtils.isEmpty(cost)) {
						charge_tv.setVisibility(View.VISIBLE);
					} else {
						charge_tv.setVisibility(View.GONE);

					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
