/*
 * Lets the user pick one department of a company by walking its tree one level per screen. Each
 * instance loads the children of the departid it was started with through
 * CompanyHandle.getDepartByPidList and shows them in a DepartmentsAdapter in selectable mode.
 * Tapping a department with sub-departments starts a new instance of this same activity for that
 * department with request code 100, while tapping a leaf marks it selected. The confirm button
 * returns departId and departName with RESULT_OK. Each parent instance relays that result and
 * finishes, so the whole chain closes back to the first caller.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class OnlyCompanyDeparListActivity extends Activity {
	private ListView listView;
	/**
	 * Stays null until a non-empty list loads, so the confirm button does nothing before then.
	 */
	private DepartmentsAdapter mDepartmentsAdapter = null;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		initView();
		initListener();
		// Missing extras read as 0, and that 0 is passed to the query as it stands.
		int departid = getIntent().getIntExtra("departid", 0);
		int entid = getIntent().getIntExtra("entid", 0);
		getData(departid, entid);
	}

	private void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(R.string.choose_department);

		listView = (ListView) findViewById(R.id.listview);
		loading = findViewById(R.id.loading);

		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 确定
						if (mDepartmentsAdapter != null) {
							// While no leaf has been selected this is null, nothing is returned
							// and the screen stays open.
							DepartmentEntity mDepartmentEntity = mDepartmentsAdapter.getSelectedDepart();
							if(mDepartmentEntity != null){
								Intent i = new Intent();
								i.putExtra("departId", mDepartmentEntity.departid);
								i.putExtra("departName", mDepartmentEntity.departname);
								setResult(RESULT_OK, i);
								finish();
							}
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DepartmentEntity mDepartmentEntity = (DepartmentEntity) parent
						.getAdapter().getItem(position);
				if (mDepartmentEntity != null) {

					// 1.判断当前部门是否还有下一级地址，如果有跳转下一经，如果没有显示选中效果

					if (mDepartmentEntity.isleaf == 0) {
						Intent i = new Intent(OnlyCompanyDeparListActivity.this,
								OnlyCompanyDeparListActivity.class);
						i.putExtra("entid", mDepartmentEntity.entid);
						i.putExtra("departid", mDepartmentEntity.departid);
						// Request code 100 is what onActivityResult checks before relaying the
						// child's pick.
						startActivityForResult(i, 100);
					} else {
						mDepartmentsAdapter.updateSelectedDepart(mDepartmentEntity);
					}
				}
			}
		});
	}

	private void getData(int departId, int entId) {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.getDepartByPidList(departId, entId,
				new CompanyHandle.IGetDepartListResult() {
					@Override
					public void onGetDepartResult(int status,
							String defaultMsg, ArrayList<DepartmentEntity> list) {
						loading.setVisibility(View.GONE);
						//0 = 正确
						if (status == 0) {
							// An error status or an empty list leaves the list without an adapter,
							// so only the loading view disappears.
							if (list != null && list.size() > 0) {
								mDepartmentsAdapter = new DepartmentsAdapter(
										OnlyCompanyDeparListActivity.this, list, true);
								listView.setAdapter(mDepartmentsAdapter);
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// The child instance always attaches an Intent when it returns RESULT_OK, so data
				// is read without a null check. A child closed with back returns no RESULT_OK,
				// which leaves this level open for another choice.
				int departId = data.getIntExtra("departId", 0);
				String departName = data.getStringExtra("departName");
				Intent i = new Intent();
				i.putExtra("departId", departId);
				i.putExtra("departName", departName);
				OnlyCompanyDeparListActivity.this.setResult(RESULT_OK, i);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
