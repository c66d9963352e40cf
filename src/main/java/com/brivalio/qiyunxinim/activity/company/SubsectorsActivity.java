/*
 * Shows one department: its child departments in one list and its staff in another, both loaded
 * through CompanyHandle with this department's departid and entid. Tapping a child opens another
 * copy of this screen, so the screens stack one per level, with is_manager passed down. Managers
 * also get controls that open CreateDepartmentsActivity or AddEmployeeActivity, or delete the
 * department. Every child screen is started with request code 100 except the rename.
 * onActivityResult uses these codes to reload, to pass results up, or to close.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 一个部门："departmentEntity" 的下级部门与员工。"is_manager" 时可加下级部门、加员工、改员工、
 * 改部门名称和删除部门。有改动时以 RESULT_OK 返回，结果码 2 一直传回到部门列表。
 */
public class SubsectorsActivity extends BaseActivity {
	/**
	 * Request code for renaming this department. It is kept apart from 100 because a successful
	 * rename closes this screen instead of reloading it.
	 */
	private static final int EDIT_DEPARTMENT = 101;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private DepartmentEntity departmentEntity;
	private boolean is_manager;
	private ListView department_listview, employee_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_subsectors_layout);
		departmentEntity = (DepartmentEntity) getIntent().getSerializableExtra("departmentEntity");
		is_manager = getIntent().getBooleanExtra("is_manager", false);
		initView();
		initListener();
		backListener(null);
		getData();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(departmentEntity.departname);
		department_listview = (ListView) findViewById(R.id.department_listview);
		employee_listview = (ListView) findViewById(R.id.employee_listview);
		loading = findViewById(R.id.loading);
		// Non-managers never see the manager controls, so those listeners can be set without a
		// check.
		findViewById(R.id.manager_layout).setVisibility(is_manager ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initListener() {
		department_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items come from the adapter, and a null entry is skipped.
				DepartmentEntity child = (DepartmentEntity) parent.getAdapter().getItem(position);
				if (child != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("departmentEntity", child);
					bundle.putBoolean("is_manager", is_manager);
					ActivityHandle.startActivity(SubsectorsActivity.this, SubsectorsActivity.class, bundle, 100);
				}
			}
		});
		employee_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmployeeEntity employee = (EmployeeEntity) parent.getAdapter().getItem(position);
				if (employee == null) {
					return;
				}
				// Managers open the employee editor with the department bundle plus the employee.
				// Others see the person's profile.
				if (is_manager) {
					Bundle bundle = employeeBundle();
					bundle.putSerializable("employeeEntity", employee);
					ActivityHandle.startActivity(SubsectorsActivity.this, AddEmployeeActivity.class, bundle, 100);
				} else {
					ActivityHandle.startUserDetailActivity(SubsectorsActivity.this, employee.custid);
				}
			}
		});
		findViewById(R.id.add_sub_department_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new child gets this department as its parent: pid is this departid and
				// pdepartname is this name. departid is not assigned here, and
				// CreateDepartmentsActivity creates only when it is 0.
				DepartmentEntity child = new DepartmentEntity();
				child.entid = departmentEntity.entid;
				child.pid = departmentEntity.departid;
				child.pdepartname = departmentEntity.departname;
				Bundle bundle = new Bundle();
				bundle.putSerializable("departmentEntity", child);
				ActivityHandle.startActivity(SubsectorsActivity.this, CreateDepartmentsActivity.class, bundle, 100);
			}
		});
		findViewById(R.id.add_employee_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHandle.startActivity(SubsectorsActivity.this, AddEmployeeActivity.class, employeeBundle(), 100);
			}
		});
		findViewById(R.id.edit_department_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passing this department itself, with its departid, makes
				// CreateDepartmentsActivity edit it rather than create a new one.
				bundle.putSerializable("departmentEntity", departmentEntity);
				ActivityHandle.startActivity(SubsectorsActivity.this, CreateDepartmentsActivity.class, bundle, EDIT_DEPARTMENT);
			}
		});
		findViewById(R.id.delete_department_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion runs only after the user confirms in the dialog.
				DialogUtility.showDialog(SubsectorsActivity.this, R.string.delete_department_dialog, R.string.sure, R.string.cancel,
						true, new IOnBottomDialogListener() {
							@Override
							public void onClicked() {
								deleteDepartment();
							}
						});
			}
		});
	}

	/** AddEmployeeActivity 的 entid、departid 与部门名 */
	private Bundle employeeBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("entid", departmentEntity.entid);
		bundle.putInt("departid", departmentEntity.departid);
		bundle.putString("superior_department", departmentEntity.departname);
		return bundle;
	}

	private void getData() {
		loading.setVisibility(View.VISIBLE);
		// Both lists are requested at once. pid here is this departid, so the reply holds the
		// direct children.
		mCompanyHandle.getDepartByPidList(departmentEntity.departid, departmentEntity.entid, new CompanyHandle.IGetDepartListResult() {
			@Override
			public void onGetDepartResult(int status, String msg, ArrayList<DepartmentEntity> arrayList) {
				// The department list is replaced whatever the status. A failure passes a null
				// list.
				department_listview.setAdapter(new DepartmentsAdapter(SubsectorsActivity.this, arrayList, false));
			}
		});
		mCompanyHandle.getCustbyDepart(departmentEntity.departid, departmentEntity.entid, new CompanyHandle.IGetCustByDepartListener() {
			@Override
			public void onGetCustByDepartResult(int status, String msg, ArrayList<EmployeeEntity> list) {
				// Only the staff reply hides the spinner, so it may disappear before the
				// department list arrives.
				loading.setVisibility(View.GONE);
				employee_listview.setAdapter(new EmployeeAdapter(SubsectorsActivity.this, list, is_manager));
			}
		});
	}

	private void deleteDepartment() {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.deleteDepartment(departmentEntity.entid, departmentEntity.departid, new CompanyHandle.ICompanyResultListener() {
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				// Success returns RESULT_OK. A parent SubsectorsActivity started this screen with
				// code 100, so it reloads its lists.
				if (status == 0) {
					setResult(RESULT_OK);
					finish();
				} else if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// 上一级的人数与是否有下级也变了
			setResult(RESULT_OK);
			// Reloads both lists to show the child's change.
			getData();
		} else if (requestCode == 100 && resultCode == 2) {
			// Each level passes 2 on and finishes without reloading, so no screen in between
			// refreshes on the way.
			setResult(2);
			finish();
		} else if (requestCode == EDIT_DEPARTMENT && resultCode == RESULT_OK) {
			// 部门名称只在上一级的列表里重新取得
			setResult(RESULT_OK);
			finish();
		}
		// The superclass still gets every result, whichever branch ran.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
