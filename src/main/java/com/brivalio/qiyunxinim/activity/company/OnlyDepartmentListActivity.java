/*
 * Lists the departments returned for parent id 0 of one company. When one is tapped, it opens
 * ChooseEmployeeActivity for that department so the user can pick people. The isRadio flag from
 * the caller is passed through to that screen unchanged. When the employee screen returns
 * RESULT_OK with an arraylist of EmployeeEntity, this screen copies that list into its own result
 * and finishes, so the caller receives the chosen employees directly.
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

public class OnlyDepartmentListActivity extends BaseActivity {
	private int entid;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private DepartmentsAdapter mDepartmentsAdapter = null;
	private ListView listview;
	/**
	 * Read from the isRadio extra and false when absent. This class only forwards it.
	 */
	private boolean isRadio = false;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance().addActivity(this);
		entid = getIntent().getIntExtra("entid", 0);
		isRadio = getIntent().getBooleanExtra("isRadio", false);
		initView();
		initListener();
		// Runs after initView so that loading and listview are already found when the callback
		// fires.
		getData();
	}

	@Override
	protected void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(R.string.department);
		loading = findViewById(R.id.loading);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DepartmentEntity departmentEntity = (DepartmentEntity) parent
						.getAdapter().getItem(position);
				if (departmentEntity != null) {
					Intent i = new Intent(OnlyDepartmentListActivity.this,
							ChooseEmployeeActivity.class);
					i.putExtra("departmentEntity", departmentEntity);
					i.putExtra("isRadio", isRadio);
					startActivityForResult(i, 100);
				}
			}
		});
	}

	private void getData() {
		loading.setVisibility(View.VISIBLE);
		// Parent id 0 is passed with the company id. The adapter is built in every callback,
		// whatever the status, with selection mode off.
		mCompanyHandle.getDepartByPidList(0, entid,
				new CompanyHandle.IGetDepartListResult() {
					@Override
					public void onGetDepartResult(int status,
							String defaultMsg, ArrayList<DepartmentEntity> list) {
						loading.setVisibility(View.GONE);
						mDepartmentsAdapter = new DepartmentsAdapter(
								OnlyDepartmentListActivity.this,
								list, false);
						listview.setAdapter(mDepartmentsAdapter);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// A cancelled pick, or a result with no Intent, leaves this screen open.
			if (resultCode == RESULT_OK && data != null) {
				// The list is forwarded under the same arraylist key, so the caller reads it
				// exactly as ChooseEmployeeActivity wrote it.
				ArrayList<EmployeeEntity> arraylist = (ArrayList<EmployeeEntity>) data
						.getSerializableExtra("arraylist");
				Intent i = new Intent();
				i.putExtra("arraylist", arraylist);
				setResult(RESULT_OK, i);
				finish();
			}
		}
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
