/*
 * Shows the report reasons as a single-choice list. The title button sends the trimmed
 * description, the target id, the reason-based spam type and the report type through
 * ContactsHandle.reportFriends. While the request runs, the loading view is shown and the button
 * is disabled. Both callbacks hide the loading view and enable the button again. Any server
 * message is toasted, and only status 0 closes the screen.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.callback.OnCommonCallBack;
import com.brivalio.qiyunxinim.invokeitems.contacts.ReportFriendsInvokItem;
import com.sict.heshiuniversity.R;

/**
 * Reports a user or a public number ("type" 1 or absent; "to_cust_id" is the user id or the
 * public number id) or a group (any other type; "to_cust_id" is the chat id): a reason, whose
 * position + 1 is the spam type, and an optional description.
 */
public class ReportContactsOrGroupActivity extends BaseActivity {
	private ListView reasonList;
	private EditText contentEt;
	private String toId;
	/**
	 * Defaults to 1 when the caller passes no "type".
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_report_layout);
		toId = getIntent().getStringExtra("to_cust_id");
		type = getIntent().getIntExtra("type", 1);
		initView();
		initListener();
		// Called after initView, which is where contentEt is found.
		backListener(contentEt);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.report);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.submit);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		loading = findViewById(R.id.loading);
		contentEt = (EditText) findViewById(R.id.report_content_et);
		reasonList = (ListView) findViewById(R.id.choose_list);
		// Single-choice mode is what lets getCheckedItemPosition report the tapped reason; without
		// a check it returns INVALID_POSITION.
		reasonList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		reasonList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.report_reasons)));
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int reason = reasonList.getCheckedItemPosition();
				// No reason checked yet: the user is asked to choose one and nothing is sent.
				if (reason == ListView.INVALID_POSITION) {
					QYXApplication.showToast(R.string.choose_report_reason);
				} else if (!TextUtils.isEmpty(toId)) {
					// Positions start at 0, so the first reason is sent as spam type 1 and the
					// third as 3.
					report(reason + 1);
				}
			}
		});
	}

	private void report(int spamType) {
		loading.setVisibility(View.VISIBLE);
		// Disabled until a callback runs, so repeated taps cannot send a second report while one
		// is pending.
		findViewById(R.id.title_right_layout).setEnabled(false);
		ContactsHandle.reportFriends(contentEt.getText().toString().trim(), toId, spamType, type, new OnCommonCallBack() {
			@Override
			public void onSuccess(Object result) {
				loading.setVisibility(View.GONE);
				findViewById(R.id.title_right_layout).setEnabled(true);
				// The result is cast to the invoke item's result type; a null result shows nothing
				// and keeps the screen open.
				ReportFriendsInvokItem.ReportFriendsInvokItemResult res = (ReportFriendsInvokItem.ReportFriendsInvokItemResult) result;
				if (res != null && !TextUtils.isEmpty(res.msg)) {
					QYXApplication.showToast(res.msg);
				}
				// A non-zero status keeps the screen and its input, so the user can submit again.
				if (res != null && res.status == 0) {
					Utils.hideSoftKeyboard(contentEt);
					finish();
				}
			}

			@Override
			public void onFailed(String error) {
				loading.setVisibility(View.GONE);
				findViewById(R.id.title_right_layout).setEnabled(true);
				// The error text is ignored; the user always sees the no-network message.
				QYXApplication.showToast(R.string.no_network);
			}
		});
	}
}
