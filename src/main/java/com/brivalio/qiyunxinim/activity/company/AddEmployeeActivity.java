/*
 * Screen for adding an employee to an enterprise department, or for editing or deleting an
 * existing one. onCreate reads the enterprise and department ids. When an EmployeeEntity extra is
 * present, it switches to edit mode by storing its custid, filling the fields and locking the
 * phone number. From then on custid decides the behaviour: Save updates when it is set and adds
 * otherwise, and Delete acts only when it is set. Each request shows the loading view until its
 * listener fires. Status 0 closes the screen with RESULT_OK, and any other status shows the server
 * message.
 */
package com.brivalio.qiyunxinim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.contacts.ChooseContactsActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.sict.heshiuniversity.R;

public class AddEmployeeActivity extends Activity {
    private EditText name_et;
    private EditText phone_number_et;
    private EditText position_et;
    private TextView department_tv;
    private CompanyHandle mCompanyHandle = new CompanyHandle();
    /**
     * Both stay 0 unless the launching intent has an entid extra. They are sent with every add,
     * update and delete request.
     */
    private int entid, departid;

private View loading;
    private Button delete_employee_btn;

    /**
     * Set only in edit mode. While it is empty, Save adds a new employee and Delete does nothing.
     */
    private String custid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_employee_layout);
        initView();
        initListener();

        // departid is read only when entid is present, so an intent carrying departid alone leaves
        // both at 0.
        if (getIntent() != null && getIntent().hasExtra("entid")) {
            entid = getIntent().getIntExtra("entid", 0);
            departid = getIntent().getIntExtra("departid", 0);
            String superior_department = getIntent().getStringExtra("superior_department");
            if (!TextUtils.isEmpty(superior_department)) {
                department_tv.setText(superior_department);
            }
        }

        if (getIntent() != null && getIntent().hasExtra("employeeEntity")) {
            // Edit mode replaces the add title set in initView, so initView must run before this
            // block.
            EmployeeEntity employeeEntity = (EmployeeEntity) getIntent().getSerializableExtra(
                    "employeeEntity");
            if (employeeEntity != null) {
                custid=employeeEntity.custid;
                ((TextView) findViewById(R.id.title_textview))
                        .setText(R.string.edit_employee);
                position_et.setText(employeeEntity.position);
                phone_number_et.setText(employeeEntity.mobile);
                name_et.setText(employeeEntity.nickname);
             delete_employee_btn.setVisibility(View.VISIBLE);
                // The phone field is locked because the update request sends no mobile number, so
                // any change would not be saved.
                phone_number_et.setEnabled(false);
            }
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_textview))
                .setText(R.string.add_employee);
        department_tv = (TextView) findViewById(R.id.department_tv);
        position_et = (EditText) findViewById(R.id.position_et);
        phone_number_et = (EditText) findViewById(R.id.phone_number_et);
        name_et = (EditText) findViewById(R.id.name_et);
        // Shows the right-hand title slot and labels it Save; its click handler in initListener
        // submits the form.
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_right_tv))
                .setText(R.string.save);
        loading = findViewById(R.id.loading);
        delete_employee_btn= (Button) findViewById(R.id.delete_employee_btn);
    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        findViewById(R.id.title_right_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        final String name = name_et.getText().toString();
                        String phone = phone_number_et.getText().toString();
                        final String position = position_et.getText().toString();
                        // Name and phone are both required, even when editing with the disabled
                        // but prefilled phone field. If either is empty, the click does nothing
                        // and shows no message.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
                            if (!TextUtils.isEmpty(custid)) {
                                updateEmployee(name, position);
                            }else{
                                addEmployee(phone, name, position);
                            }
                        }
                    }
                });
        findViewById(R.id.choose_contacts_iv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Bundle bundle = new Bundle();
                        // Opens the contact picker with request code 100; its result is handled in
                        // onActivityResult.
                        bundle.putBoolean("isChooseCrad", true);
                        ActivityHandle.startActivity(AddEmployeeActivity.this,
                                ChooseContactsActivity.class, bundle, 100);
                    }
                });

        this.delete_employee_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(custid)) {
                    deleteEmployee(custid);
                }
            }
        });
    }

    private void addEmployee(String mobile, String nickname, String position) {
        loading.setVisibility(View.VISIBLE);
        mCompanyHandle.addEmployee(departid, entid,
                mobile, nickname, position,
                new CompanyHandle.ICompanyResultListener() {
                    @Override
                    public void onResult(int status, String msg) {
                        loading.setVisibility(View.GONE);
                        // Status 0 counts as success. Any other status keeps the screen open and
                        // shows the message only when it is non-empty.
                        if (status == 0) {
                            setResult(RESULT_OK);
                            Utils.hideSoftKeyboard(name_et);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                QYXApplication.showToast(msg);
                            }
                        }
                    }
                });
    }

    private void updateEmployee(String nickname, String position) {
        loading.setVisibility(View.VISIBLE);
        // position comes before nickname here, the reverse of the order addEmployee passes them
        // in.
        mCompanyHandle.updateEmployee(custid,departid, entid,
                position, nickname,
                new CompanyHandle.ICompanyResultListener() {
                    @Override
                    public void onResult(int status, String msg) {
                        loading.setVisibility(View.GONE);
                        if (status == 0) {
                            setResult(RESULT_OK);
                            Utils.hideSoftKeyboard(name_et);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                QYXApplication.showToast(msg);
                            }
                        }
                    }
                });
    }
    private void deleteEmployee(String custids){
        loading.setVisibility(View.VISIBLE);
        // Sends the custid stored in edit mode. On success the screen closes with RESULT_OK
        // without hiding the keyboard.
        mCompanyHandle.deleteEmployee(entid,departid,custids, new CompanyHandle.ICompanyResultListener() {
                    @Override
                    public void onResult(int status, String msg) {
                        loading.setVisibility(View.GONE);
                        if (status == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                QYXApplication.showToast(msg);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact picker's result with code 100 is handled. A cancelled pick leaves the
        // fields as they were.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            FriendEntity friendEntity = data == null ? null
                    : (FriendEntity) data.getSerializableExtra("selectedUser");
            if (friendEntity != null && !TextUtils.isEmpty(friendEntity.nick_name)) {
                name_et.setText(friendEntity.nick_name);
            }
            // If the picked contact is the signed-in user, the phone comes from the app's stored
            // mobile rather than the contact entry. Any other contact supplies its own mobile
            // field.
            if (friendEntity != null && friendEntity.cust_id != null
                    && friendEntity.cust_id.equals(QYXApplication.getCustId())) {
                phone_number_et.setText(QYXApplication.getUserMobilePhone());
            } else if (friendEntity != null) {
                phone_number_et.setText(friendEntity.mobile);
            }
            // Focus then moves to the phone field with the keyboard open.
            Utils.showSoftKeyboard(phone_number_et);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, which would also finish the activity.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removes the screen from the application-wide activity list that onCreate added it to.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
