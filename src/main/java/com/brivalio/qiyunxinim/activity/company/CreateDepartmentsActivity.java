/*
 * Creates a department under a parent inside an enterprise, or renames an existing one. Everything
 * comes from the DepartmentEntity extra. When departid is 0, save calls addDepartment with entid
 * and pid. A nonzero departid shows the edit title, prefills the current name and calls
 * updateDepartment. The parent's name is shown, and a success returns RESULT_OK so the opener can
 * reload.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

/**
 * 新建部门："departmentEntity" 给出 entid、上级 pid（0 为一级部门）和上级名称 pdepartname；
 * 带 departid 时修改该部门的名称。成功后以 RESULT_OK 关闭
 */
public class CreateDepartmentsActivity extends BaseActivity {
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private DepartmentEntity departmentEntity;
	private EditText department_name_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_create_department_layout);
		// This extra must be present, because initView reads its fields at once.
		departmentEntity = (DepartmentEntity) getIntent().getSerializableExtra("departmentEntity");
		initView();
		initListener();
		backListener(department_name_et);
	}

	@Override
	protected void initView() {
		boolean edit = departmentEntity.departid != 0;
		((TextView) findViewById(R.id.title_textview)).setText(edit ? R.string.edit_department : R.string.create_department);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.save);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.superior_department_tv)).setText(departmentEntity.pdepartname);
		department_name_et = (EditText) findViewById(R.id.department_name_et);
		loading = findViewById(R.id.loading);
		// The old name is prefilled only when editing, so a new department starts blank.
		if (edit && !TextUtils.isEmpty(departmentEntity.departname)) {
			department_name_et.setText(departmentEntity.departname);
			department_name_et.setSelection(departmentEntity.departname.length());
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = department_name_et.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					QYXApplication.showToast(R.string.input_department_name);
					return;
				}
				save(name);
			}
		});
	}

	private void save(String name) {
		loading.setVisibility(View.VISIBLE);
		// One listener serves both calls. On success the keyboard is hidden and the screen closes;
		// on failure a non-empty msg is shown and the form stays.
		CompanyHandle.ICompanyResultListener listener = new CompanyHandle.ICompanyResultListener() {
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if (status == 0) {
					Utils.hideSoftKeyboard(department_name_et);
					setResult(RESULT_OK);
					finish();
				} else if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
			}
		};
		if (departmentEntity.departid != 0) {
			// The edit keeps the existing pid, so the department stays under the same parent and
			// only its name changes.
			mCompanyHandle.updateDepartment(departmentEntity.departid, departmentEntity.entid, departmentEntity.pid, name, listener);
		} else {
			mCompanyHandle.addDepartment(departmentEntity.entid, departmentEntity.pid, name, listener);
		}
	}
}
