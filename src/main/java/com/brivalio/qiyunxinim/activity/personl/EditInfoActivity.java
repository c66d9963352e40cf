/*
 * Edits one profile field, chosen by the "update_type" extra: 1 nickname, 2 email, 5 signature, 6
 * age. The title, hint, input filters and initial text are set from the extras. On save, the text
 * is checked and then sent through UpdatePersonInfoCommonHandle.udpatePersonInfo. A reply with
 * status 0 returns the new value in the "result" extra with RESULT_OK and closes the screen. The
 * loading view is shown while the request runs and is hidden again through a handler message in
 * both the success and failure callbacks.
 */
package com.brivalio.qiyunxinim.activity.personl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.callback.OnCommonCallBack;
import com.brivalio.qiyunxinim.invokeitems.person.UpdateInfoInvokItem;
import com.sict.heshiuniversity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInfoActivity extends BaseActivity
{
	private TextView titleTextView;
	private EditText edit_info_edittext;
	private View loading;
	/**
	 * Stays -1 when the caller passes no type; then no title or hint is set, and saving changed
	 * text does nothing.
	 */
	private short update_type = -1;
	/**
	 * Replaced by getStringExtra, which yields null when the extra is absent; isEmpty and equals
	 * both handle that.
	 */
	private String oldStr = "";

	/**
	 * Created with the no-argument constructor while the activity is being built, so handleMessage
	 * runs on that thread's looper, whatever thread sends the message.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 0 is the only code used; it hides the loading view after a request finishes.
			if (msg.what == 0)
			{
				if (loading != null)
					loading.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed in onDestroy; the two calls must stay
		// paired.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_edit_info_layout);
		initView();
		initListener();
	}

	@Override
	protected void initView()
	{
		loading = findViewById(R.id.loading);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		edit_info_edittext = (EditText) findViewById(R.id.edit_info_edittext);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.save);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		// Read as a short; the caller must store the value with that type, or the default -1 is
		// used.
		update_type = getIntent().getShortExtra("update_type", (short) -1);
		oldStr = getIntent().getStringExtra("oldStr");
		if (update_type == 1) {
            edit_info_edittext.setHint(getResources().getString(R.string.input_name));
            titleTextView.setText(getResources().getString(R.string.name));
		} else if (update_type == 2) {
            edit_info_edittext.setHint(getResources().getString(R.string.input_email));
            titleTextView.setText(getResources().getString(R.string.email));
		} else if (update_type == 5) {
            edit_info_edittext.setHint(getResources().getString(R.string.input_signature));
            titleTextView.setText(getResources().getString(R.string.signature));
            // The signature is capped at 30 characters while typing; the age below gets a numeric
            // keyboard and at most 3 digits.
            edit_info_edittext.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
		} else if (update_type == 6) {
            edit_info_edittext.setHint(getResources().getString(R.string.input_age));
            edit_info_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
            titleTextView.setText(getResources().getString(R.string.age));
            edit_info_edittext.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
		}
		// The old value is prefilled with the cursor at its end, so the user can append or delete
		// straight away.
		if (!TextUtils.isEmpty(oldStr))
		{
			edit_info_edittext.setText(oldStr);
			edit_info_edittext.setSelection(oldStr.length());
		}
		Utils.showSoftKeyboard(edit_info_edittext);
	}
	

	@Override
	protected void initListener()
	{
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Utils.hideSoftKeyboard(EditInfoActivity.this.edit_info_edittext);
						finish();
					}

				});
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String content = edit_info_edittext.getText().toString();
						// Empty text is refused. Unchanged text closes the screen without a
						// request. Only changed text reaches the type-specific checks.
						if (TextUtils.isEmpty(content))
						{
                            QYXApplication.showToast(getResources().getString(R.string.input_text_not_null));
                        }
                        else
                            if (content.equals(oldStr))
                            {
                                Utils.hideSoftKeyboard(edit_info_edittext);
                                finish();
                            }
                            else
                                if (update_type == 2) // 邮箱
                                {
                                    // An email is sent only after it passes VerificationEmail's
                                    // pattern.
                                    if (!VerificationEmail(content))
                                    {
                                        QYXApplication.showToast(getResources().getString(R.string.email_error));
                                    }
                                    else
                                    {
                                        updateInfo("email", content);
                                    }

                                }
                                else
                                    if (update_type == 5) // 签名
                                    {
                                        updateInfo("signature", content);
                                    }
                                    else
                                        if (update_type == 6) // 年龄
                                        {
                                            updateInfo("age", content);
                                        }
                                        else
                                            if (update_type == 1) // 昵称
                                            {
                                                // The nickname limit is checked only on save, not by
                                                // an input filter. Example: an 11-character name
                                                // shows the length toast, and nothing is sent.
                                                if (content.length() > 10) {
                                                    QYXApplication.showToast(getResources().getString(R.string.name_length));
                                                } else {
                                                    updateInfo("nickname", content);
                                                }
                                            }

					}

				});
		
	}

	private void updateInfo(final String key, final String value)
	{
		// Made visible before the request; each callback posts message 0 to hide it again.
		loading.setVisibility(View.VISIBLE);
		UpdatePersonInfoCommonHandle.udpatePersonInfo(key, value,
				new OnCommonCallBack()
				{

					@Override
					public void onSuccess(Object result)
					{
						myHandler.sendEmptyMessage(0);
						UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
						// Only status 0 closes the screen; any other status leaves it open. A
						// non-empty msg is shown in either case.
						if (results != null && results.status == 0)
						{
							Intent data = new Intent();
							data.putExtra("result", value);
							// Only the nickname and signature are cached in the app config; email
							// and age are only handed back to the caller.
							if (update_type == 1)
							{
								QYXApplication.config.setUserName(value);
							}
							else
								if (update_type == 5)
								{
									QYXApplication.config.setUserSignature(value);
								}
							// -1 is the value of Activity.RESULT_OK; the caller reads the new text
							// from the "result" extra.
							setResult(-1, data);
                            Utils.hideSoftKeyboard(edit_info_edittext);
							finish();
						}
						if (results != null && !TextUtils.isEmpty(results.msg))
						{
							QYXApplication.showToast(results.msg);
						}
					}

					@Override
					public void onFailed(String reason)
					{
						myHandler.sendEmptyMessage(0);
						QYXApplication.showToast(reason);
					}
				});
	}

	private boolean VerificationEmail(String email)
	{
		Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	@Override
	public void onBackPressed() // 返回键时
	{
		// The keyboard is hidden before the screen closes, as on the other exit paths.
		Utils.hideSoftKeyboard(edit_info_edittext);
		finish();
		super.onBackPressed();
	};

	@Override
	protected void onDestroy()
	{
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
