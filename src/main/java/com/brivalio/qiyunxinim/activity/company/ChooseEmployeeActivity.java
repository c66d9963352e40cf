/*
 * Lets the user tick employees of one department and returns them to the caller. onCreate reads
 * the department and the single-choice flag, wires the views, then loads the department's staff
 * through CompanyHandle. The loaded list is both the adapter's data and the list the click
 * handlers index, so positions line up. Selection is kept in each employee's is_selected flag,
 * which the confirm button scans.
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

/**
 * 从 "departmentEntity" 部门里选员工；"isRadio" 时只能选一个。确定后以 RESULT_OK 和 "arraylist" 返回所选员工
 */
public class ChooseEmployeeActivity extends BaseActivity {
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private DepartmentEntity departmentEntity;
	private boolean isRadio;
	private ListView listview;
	private EmployeeAdapter mEmployeeAdapter;
	/**
	 * Starts empty so the clicks and the confirm scan work before the reply arrives. The server
	 * list replaces it when one comes.
	 */
	private ArrayList<EmployeeEntity> employees = new ArrayList<EmployeeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		departmentEntity = (DepartmentEntity) getIntent().getSerializableExtra("departmentEntity");
		isRadio = getIntent().getBooleanExtra("isRadio", false);
		initView();
		initListener();
		backListener(null);
		getData();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(departmentEntity.departname);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.listview);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmployeeEntity employee = employees.get(position);
				if (isRadio) {
					// In single-choice mode the choice is handed to the adapter by custid instead
					// of toggling the flag here.
					mEmployeeAdapter.setSelected(employee.custid);
				} else {
					employee.is_selected = employee.is_selected == 1 ? 0 : 1;
					mEmployeeAdapter.notifyDataSetChanged();
				}
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<EmployeeEntity> arraylist = new ArrayList<EmployeeEntity>();
				for (EmployeeEntity employee : employees) {
					if (employee.is_selected == 1) {
						arraylist.add(employee);
					}
				}
				// With nothing ticked, the tap does nothing and the screen stays open.
				if (arraylist.size() > 0) {
					setResult(RESULT_OK, new Intent().putExtra("arraylist", arraylist));
					finish();
				}
			}
		});
	}

	private void getData() {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.getCustbyDepart(departmentEntity.departid, departmentEntity.entid, new CompanyHandle.IGetCustByDepartListener() {
			@Override
			public void onGetCustByDepartResult(int status, String msg, ArrayList<EmployeeEntity> list) {
				loading.setVisibility(View.GONE);
				// A failed call passes a null list, and the current list is kept.
				if (list != null) {
					employees = list;
				}
				// Clears any flags the entities already carry, so every employee starts unticked.
				for (EmployeeEntity employee : employees) {
					employee.is_selected = 0;
				}
				mEmployeeAdapter = new EmployeeAdapter(ChooseEmployeeActivity.this, employees, false);
				listview.setAdapter(mEmployeeAdapter);
			}
		});
	}
}
