/*
 * Screen listing all of the user's tags with their member counts. The list is loaded through
 * LabelHandle on creation, after CreateLabelActivity returns RESULT_OK for request 101, and
 * whenever the add-tag broadcast arrives. Tapping a tag opens it for editing, a long press offers
 * deletion, and the title-bar button opens contact selection. The loading view is shown before
 * each request and hidden by sending message 1 to myHandler when the callback fires.
 */
package com.brivalio.qiyunxinim.activity.label;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.contacts.ChooseContactsActivity;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class LabelListActivity extends BaseActivity {

	/**
	 * The adapter is given this same list reference, so removing an entry and calling
	 * notifyDataSetChanged updates the screen.
	 */
	private ArrayList<LabelEntity> arrayList = new ArrayList<LabelEntity>();
	private ListView listView;
	private myBroadcastReceiver broadcastReceiver;
	private LabelHandle mLabelHandle = new LabelHandle();
	private LabelListAdapter labelListAdapter;
	private View loading;

	/**
	 * Only message 1 is handled, and it hides the loading view. Returning false lets the Handler
	 * run its own handleMessage as well.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			if (arg0.what == 1) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				return false;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		initView();
		initListener();
		backListener(null);
		getLables();
	}

	@Override
	protected void initView() {
		loading = findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.all_label));
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.add));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LabelListActivity.this, ChooseContactsActivity.class);
				intent.putExtra("isAddLabel", true);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				LabelEntity labelEntity = (LabelEntity) arg0.getAdapter().getItem(arg2);
				if (labelEntity != null) {
					Intent intent = new Intent(LabelListActivity.this, CreateLabelActivity.class);
					// The members, name and id are all passed so the edit screen opens with the
					// tag's current values. Request code 101 is what onActivityResult checks
					// before reloading.
					intent.putExtra("labelMembers", labelEntity.arrayList);
					intent.putExtra("labelName", labelEntity.labelName);
					intent.putExtra("labelId", labelEntity.labelId);
					startActivityForResult(intent, 101);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				LabelEntity labelEntity = (LabelEntity) arg0.getAdapter().getItem(arg2);
				if (labelEntity != null) {
					deleteLabelDailog(labelEntity.labelId);
				}
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
	}

	private void getLables() {
		loading.setVisibility(View.VISIBLE);
		mLabelHandle.getMyLabels(new LabelHandle.IGetMyLabelsListener() {

			@Override
			public void onGetMyLabelsResult(int status, String msg, ArrayList<LabelEntity> _arrayList) {
				// Sent before any branch, so the loading view is hidden on success and failure
				// alike.
				myHandler.sendEmptyMessage(1);
				if (status == 0 && _arrayList != null && _arrayList.size() > 0) {
					// The old list is emptied and then replaced by the new one. A fresh adapter is
					// built because the field now points to a different list object.
					arrayList.clear();
					arrayList = _arrayList;
					labelListAdapter = new LabelListAdapter(LabelListActivity.this, arrayList);
					listView.setAdapter(labelListAdapter);
				} else {
					// On an error or an empty reply the shown list is emptied, so deleting the
					// last tag or a failed load leaves an empty screen.
					if (arrayList != null) {
						arrayList.clear();
					}
					if (labelListAdapter != null) {
						labelListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void deleteLabelDailog(final int label_id) {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(R.string.delete_label_dialog));
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteLables(label_id);
			}
		});
		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	private void deleteLables(final int label_id) {
		loading.setVisibility(View.VISIBLE);
		mLabelHandle.deleteLabel(label_id, new LabelHandle.ILabelResultListener() {

			@Override
			public void onLabelResult(int status, String msg) {
				myHandler.sendEmptyMessage(1);
				if (status == 0) {
					// The loop stops at the first match, which also keeps the fixed size bound
					// from running past the shortened list.
					int size = arrayList.size();
					for (int i = 0; i < size; i++) {
						if (arrayList.get(i).labelId == label_id) {
							arrayList.remove(i);
							break;
						}
					}
					labelListAdapter.notifyDataSetChanged();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the edit screen reports success for the request started by an item
		// click.
		if (resultCode == RESULT_OK && requestCode == 101) {
			getLables();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// The receiver is registered only once, on the first resume, and is kept for later
		// resumes.
		if (broadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastAction.LABEL_ADD_LABEL_ACTION);
			broadcastReceiver = new myBroadcastReceiver();
			QYXApplication.registerAppReceiver(this, broadcastReceiver, intentFilter);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}

	private class myBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Every add-tag broadcast triggers a full reload rather than inserting the new tag
			// locally.
			if (arg1.getAction().equals(BroadcastAction.LABEL_ADD_LABEL_ACTION)) {
				getLables();
			}
		}
	}
}
