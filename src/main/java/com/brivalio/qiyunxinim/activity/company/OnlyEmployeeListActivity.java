/*
 * Shows the employees of one department so the user can pick a single one, then returns that
 * employee to the caller. The department arrives as a serialized DepartmentEntity extra. Its
 * departid and entid are used to fetch the employees through CompanyHandle.getCustbyDepart.
 * Tapping a row marks that employee in the EmployeeAdapter. The confirm button returns the
 * adapter's selected employee under the mEmployeeEntity key with RESULT_OK.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class OnlyEmployeeListActivity extends BaseActivity {
	private ListView employee_listview;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private EmployeeAdapter mEmployeeAdapter = null;
	/**
	 * Must be supplied by the departmentEntity extra, because getCustByDepart reads its fields
	 * without a null check.
	 */
	private DepartmentEntity departmentEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance().addActivity(this);
		departmentEntity = (DepartmentEntity) getIntent().getSerializableExtra("departmentEntity");
		initView();
		initListener();
		backListener(null);
		// Called after initView because the callback hides the loading view found there and fills
		// employee_listview.
		getCustByDepart();
	}

	@Override
	protected void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(R.string.approval_of_people);
		employee_listview = (ListView) findViewById(R.id.listview);
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		employee_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmployeeEntity mEmployeeEntity = (EmployeeEntity) parent.getAdapter().getItem(position);
				if(mEmployeeEntity != null){
					// The selection is passed to the adapter by custid, not by row position.
					mEmployeeAdapter.setSelected(mEmployeeEntity.custid);
				}
			}
		});
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mEmployeeAdapter != null){
					// With no employee selected, confirm does nothing and the screen stays open.
					EmployeeEntity mEmployeeEntity = mEmployeeAdapter.getSelectedUser();
					if(mEmployeeEntity != null){
						Intent i = new Intent();
						i.putExtra("mEmployeeEntity", mEmployeeEntity);
						setResult(RESULT_OK, i);
						finish();
					}
				}
			}
		});
	}

	private void getCustByDepart() {
		mCompanyHandle.getCustbyDepart(departmentEntity.departid,
						departmentEntity.entid, new CompanyHandle.IGetCustByDepartListener() {
							@Override
							public void onGetCustByDepartResult(int status,
									String defaultMsg,
									ArrayList<EmployeeEntity> list) {
								loading.setVisibility(View.GONE);
								// Every employee's is_selected is reset to 0 before display, so
								// none starts out selected whatever value arrived. A null or empty
								// list leaves the list without an adapter, which keeps the confirm
								// button inactive.
								if(list != null && list.size() > 0){
									int size = list.size();
									for(int i=0;i<size;i++){
										list.get(i).is_selected = 0;
									}
									mEmployeeAdapter = new EmployeeAdapter(
											OnlyEmployeeListActivity.this, list, false);
									employee_listview.setAdapter(mEmployeeAdapter);
								}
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
