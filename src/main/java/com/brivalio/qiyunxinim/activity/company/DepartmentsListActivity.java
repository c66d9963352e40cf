/*
 * Lists the top-level departments of the enterprise whose entid comes from the launching Intent.
 * onCreate registers the screen with the application, sets up the title bar, shows the add button
 * only for managers, then loads the departments with parent id 0 through CompanyHandle. When that
 * callback returns, a fresh non-choosing DepartmentsAdapter is installed. The add button and each
 * row start another screen with request code 100. A RESULT_OK reply reloads the list, and result
 * code 2 finishes this screen as well, so a deeper screen can close several levels at once.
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
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 *部门列表 
 * */
public class DepartmentsListActivity  extends Activity{
	
	private CompanyHandle mCompanyHandle=new CompanyHandle();
	
	
	private int entid;//企业id
	private String superior_department;//上级部门
	private ListView listview;
	private DepartmentsAdapter mDepartmentsAdapter=null;
	private View loading;
	private boolean is_manager=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance().addActivity(this);
		
		// Defaults to 0 when the extra is missing.
		entid=getIntent().getIntExtra("entid", 0);
		superior_department=getIntent().getStringExtra("superior_department");
		is_manager=getIntent().getBooleanExtra("is_manager", false);
		
		initView();
		initListener();
		
		getData();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.department_manager);
		loading=findViewById(R.id.loading);
		listview=(ListView) findViewById(R.id.listview);
		
		if(is_manager){
			((TextView) findViewById(R.id.title_right_tv)).setText(R.string.add);
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		}
		
		
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new department is pre-filled as top level (pid 0) in this enterprise, with
				// the superior name from the Intent, and passed under the 'departmentEntity' key.
				DepartmentEntity mDepartmentEntity=new DepartmentEntity();
				mDepartmentEntity.entid=entid;
				mDepartmentEntity.pid=0;//0代表是主部门
				mDepartmentEntity.pdepartname=superior_department;
				
				Bundle bundle=new Bundle();
				bundle.putSerializable("departmentEntity", mDepartmentEntity);
				ActivityHandle.startActivity(DepartmentsListActivity.this, CreateDepartmentsActivity.class, bundle, 100);
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				DepartmentEntity departmentEntity=(DepartmentEntity) parent.getAdapter().getItem(position);
				// getItem returns null only when the adapter's list is null.
				if(departmentEntity!=null){
					Bundle bundle=new Bundle();
					bundle.putSerializable("departmentEntity", departmentEntity);
					bundle.putBoolean("is_manager", is_manager);
					// Request code 100 routes the sub-screen's result back to onActivityResult.
					ActivityHandle.startActivity(DepartmentsListActivity.this, SubsectorsActivity.class, bundle, 100);
				}
			}
		});
		
	}
	
	private void getData() {
		// The loading view stays visible until the callback hides it.
		loading.setVisibility(View.VISIBLE);
		//0代表主部门列表
		mCompanyHandle.getDepartByPidList(0,entid, new CompanyHandle.IGetDepartListResult() {
			
			@Override
			public void onGetDepartResult(int status, String msg,
					ArrayList<DepartmentEntity> arrayList) {
				// status and msg are not checked; each load builds a new adapter from the returned
				// list, so a refresh replaces all previous rows, and a null list shows as empty.
				loading.setVisibility(View.GONE);
				mDepartmentsAdapter=new DepartmentsAdapter(DepartmentsListActivity.this, arrayList,false);
				listview.setAdapter(mDepartmentsAdapter);
			}
		});
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==100&&resultCode==RESULT_OK){
			getData();//刷新数据
		}else if(requestCode==100&&resultCode==2){//返回多层
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		// Matches the addActivity call in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
