/*
 * Shows the management menu for one company, identified by the entid and entname extras it is
 * started with. Its rows open the department list in manager mode, open the company edit screen,
 * or ask for confirmation and then request the company's dissolution through CompanyHandle. On a
 * successful dissolution it broadcasts ACTION_REFRESH_ORG and closes. On failure it only shows the
 * returned message and stays open.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.sict.heshiuniversity.R;

public class ManagerCompanyActivity extends Activity {
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	/**
	 * Read once in onCreate, and 0 when the extra is absent. It is passed unchanged to every
	 * screen opened from here and to deleteCompany.
	 */
	private int entid;
	/**
	 * Null if the caller sent no entname. It is forwarded as it stands.
	 */
	private String entname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so these two calls must stay paired.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_manager_company_layout);
		entid = getIntent().getIntExtra("entid", 0);
		entname = getIntent().getStringExtra("entname");
		initView();
		initListener();
	}

	private void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(R.string.company_manager);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ManagerCompanyActivity.this.finish();
					}
				});
		findViewById(R.id.department_manager_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(ManagerCompanyActivity.this,
								DepartmentsListActivity.class);
						// The department list opens in manager mode, and the company name is sent
						// under the superior_department key rather than entname.
						i.putExtra("is_manager", true);
						i.putExtra("entid", entid);
						i.putExtra("superior_department", entname);
						ManagerCompanyActivity.this.startActivity(i);
					}
				});

		// 修改企业信息
		findViewById(R.id.editor_company_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(ManagerCompanyActivity.this,
								CreateCompanyActivity.class);
						i.putExtra("entid", entid);
						i.putExtra("entname", entname);
						ManagerCompanyActivity.this.startActivity(i);
					}
				});

		findViewById(R.id.delete_company_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteCompanyDialog();
					}
				});
	}

	/**
	 * 解散企业
	 */
	private void deleteCompanyDialog() {
		DialogUtility.showDialog(ManagerCompanyActivity.this, 
				R.string.delete_company_dialog, R.string.sure, R.string.cancel, 
				true, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						// Runs only after the user confirms the dialog. State 0 means the company
						// was dissolved. Any other state is a failure: its msg is toasted only
						// when non-empty, and this screen stays open.
						mCompanyHandle.deleteCompany(entid, new CompanyHandle.ICompanyResultListener() {
							@Override
							public void onResult(int state, String msg) {
								if(state == 0){//解散企业成功
									ManagerCompanyActivity.this.sendBroadcast(new Intent(
											BroadcastAction.ACTION_REFRESH_ORG));
									ManagerCompanyActivity.this.finish();
								}else{
									if(!TextUtils.isEmpty(msg)){
										QYXApplication.showToast(msg);
									}
								}
							}
						});
					}
				});
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
