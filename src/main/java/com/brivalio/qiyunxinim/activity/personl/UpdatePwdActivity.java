/*
 * Changes the login password. A tap on the title bar's right-hand confirm area checks the old and
 * new fields locally, then sends the old, new and confirmation values in one UpdatePwdInvokItem
 * request. A reply with status 0 shows a success toast and closes the screen. Any other reply, or
 * no reply at all, shows a message and leaves the fields filled for another try. The activity
 * registers itself with the application on create and unregisters on destroy.
 */
package com.brivalio.qiyunxinim.activity.personl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.person.UpdatePwdInvokItem;
import com.sict.heshiuniversity.R;

/** 修改登录密码：原密码、新密码两次，经 UpdatePwdInvokItem 存到服务器 */
public class UpdatePwdActivity extends BaseActivity {
	private EditText old_pwd_edit, new_pwd_edit, confirm_pwd_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_pwd_layout);
		initView();
		initListener();
		backListener(old_pwd_edit);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.tabs_change_login_pwd);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.sure);
		old_pwd_edit = (EditText) findViewById(R.id.old_pwd_edit);
		new_pwd_edit = (EditText) findViewById(R.id.new_pwd_edit);
		confirm_pwd_edit = (EditText) findViewById(R.id.confirm_pwd_edit);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String old_pwd = old_pwd_edit.getText().toString();
				String new_pwd = new_pwd_edit.getText().toString();
				// Both the old and the new password must be non-empty before the length rule is
				// checked.
				if (TextUtils.isEmpty(old_pwd) || TextUtils.isEmpty(new_pwd)) {
					QYXApplication.showToast(R.string.pwd_not_null);
				} else if (new_pwd.length() < 6 || new_pwd.length() > 16) {
					QYXApplication.showToast(R.string.pwd_length);
				} else {
					updatePwd(old_pwd, new_pwd, confirm_pwd_edit.getText().toString());
				}
			}
		});
	}

	private void updatePwd(String old_pwd, String new_pwd, String confirm_pwd) {
		HttpRequestHandle.onBaseRequest(new UpdatePwdInvokItem(old_pwd, new_pwd, confirm_pwd), 0,
				new HttpRequestHandle.IRequestResultListener() {
					@Override
					public void onResult(Object item, boolean isCache, String msg) {
						UpdatePwdInvokItem.UpdatePwdInvokItemResult result = item == null ? null
								: ((UpdatePwdInvokItem) item).getOutput();
						// Success needs a parsed result whose status is 0; a null item means the
						// request itself got no usable reply.
						if (result != null && result.status == 0) {
							QYXApplication.showToast(R.string.tabs_pwd_updated);
							finish();
						} else {
							// Shows the server's msg when a result exists, otherwise the
							// transport's failure reason.
							QYXApplication.showToast(result != null ? result.msg : msg);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the application's activity list does not keep
		// this finished screen.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
