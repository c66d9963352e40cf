/*
 * Creates an enterprise, or renames one when the caller passes entid and entname. entid from the
 * intent decides both the title and whether addCompany creates or updates. The name field is
 * prefilled from entname. Saving goes through CompanyHandle.addCompany, and only a success closes
 * the screen.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

/**
 * 创建企业；带 "entid"、"entname" 时修改该企业的名称。成功后发 ACTION_REFRESH_ORG 并以 RESULT_OK 关闭
 */
public class CreateCompanyActivity extends BaseActivity {
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private EditText company_name_et;
	private int entid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_create_company_layout);
		// Defaults to 0, which means create. A nonzero id switches both the screen and the request
		// to editing.
		entid = getIntent().getIntExtra("entid", 0);
		initView();
		initListener();
		backListener(company_name_et);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(entid == 0 ? R.string.create_company : R.string.edit_company);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.save);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		company_name_et = (EditText) findViewById(R.id.company_name_et);
		loading = findViewById(R.id.loading);
		String entname = getIntent().getStringExtra("entname");
		if (!TextUtils.isEmpty(entname)) {
			company_name_et.setText(entname);
			// Puts the cursor after the existing name.
			company_name_et.setSelection(entname.length());
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, so a name of only spaces is refused like an empty one.
				String name = company_name_et.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					QYXApplication.showToast(R.string.input_company_name);
					return;
				}
				save(name);
			}
		});
	}

	private void save(String name) {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.addCompany(entid, name, new CompanyHandle.ICompanyResultListener() {
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if (status == 0) {
					// Sent before finishing, so receivers of ACTION_REFRESH_ORG learn of the
					// change.
					sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_ORG));
					Utils.hideSoftKeyboard(company_name_et);
					setResult(RESULT_OK);
					finish();
				} else if (!TextUtils.isEmpty(msg)) {
					// A failure with a non-empty message shows it, and the form stays for another
					// try. A network failure arrives as status -1 with the fail reason and is
					// shown the same way.
					QYXApplication.showToast(msg);
				}
			}
		});
	}
}
