/*
 * Collects a card number, a bank picked on a separate list screen and an account holder name, then
 * runs two server steps before handing off to code entry. Submitting checks the fields on the
 * device and asks the server to verify the card and name through BankCardHandle.checkBankCard. If
 * the server accepts them, it requests an SMS code for the signed-in user's phone. Only when that
 * succeeds does a confirmation dialog open GetPayPwdVercodeActivity with the card details and
 * close this screen. The bank choice goes to BankListActivity and back under request code 100, and
 * selectedBankCard carries the current choice both ways.
 */
package com.brivalio.qiyunxinim.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.login.LoginAndRegisterHandle;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.pwd.GetPayPwdVercodeActivity;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

public class AddBankCardActivity extends BaseActivity {
    //    银行卡
    private EditText bank_card_num_et;
    //    选择银行
    private TextView bank_card_name_et;
    //    姓名
    private EditText name_et;
    /**
     * Starts empty rather than null so it can go out as an extra before any bank has been picked;
     * only onActivityResult changes it.
     */
    private String selectedBankCard = "";

    /**
     * Shown only while the SMS code request runs; the card check itself runs without it.
     */
    private ZProgressHUD mProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application-wide activity list; onDestroy removes it again.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_bankcard_layout);
        initView();
        initListener();
        backListener(bank_card_num_et);
    }

    @Override
    protected void initView() {
        mProgressHUD = new ZProgressHUD(this);
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.add_bank_card);
        bank_card_num_et = (EditText) findViewById(R.id.bank_card_num_et);
        bank_card_name_et = (TextView) findViewById(R.id.bank_card_name_et);
        name_et = (EditText) findViewById(R.id.name_et);
    }

    @Override
    protected void initListener() {
        bank_card_name_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current choice so the list can mark it; the 100 here must match the
                // request code tested in onActivityResult.
                Intent mIntent = new Intent(AddBankCardActivity.this, BankListActivity.class);
                mIntent.putExtra("selectedBankCard", selectedBankCard);
                startActivityForResult(mIntent, 100);
            }
        });
//        提交
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bankCard = bank_card_num_et.getText().toString();
                String bankName = bank_card_name_et.getText().toString();
                String accountname = name_et.getText().toString();
                // An empty field ends the submit with no message or dialog.
                if (TextUtils.isEmpty(bankCard)) {
                    return;
                }
                if (TextUtils.isEmpty(bankName)) {
                    return;
                }
                if (TextUtils.isEmpty(accountname)) {
                    return;
                }
                // The length must be 16 to 19 characters inclusive: a 15- or 20-character entry
                // shows the error dialog, while 16 goes on to the server check. Only length is
                // tested here, not whether the characters are digits.
                if (bankCard.length() > 19 || bankCard.length() < 16) {
                    showCardErrorDailog();
                    return;
                }
                checkBankCard(bankCard, bankName, accountname);
            }
        });
    }

    private void checkBankCard(String bankcard, String bankName, String accountname) {
        BankCardHandle.checkBankCard(bankcard, accountname, new BankCardHandle.IBankCardListener() {
            @Override
            public void onBankCardResult(int status, String msg) {
                // Both 0 and 1000 count as acceptance. Any other status shows the server message
                // if it has one, so a -1 failure from BankCardHandle, which carries an empty
                // message, shows nothing at all.
                if (status == 0 || status == 1000) {
                    // The SMS code goes to the phone number stored for the signed-in user, not to
                    // anything typed on this form.
                    String phoneNum = QYXApplication.getUserMobilePhone();
                    getRegisterCaptcha(bankcard, bankName, accountname, phoneNum);
                } else if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    private void showCardErrorDailog() {
        // The click listener has no body, so the dialog only informs the user, who stays on the
        // form to correct the number.
        DialogUtility.showDialog(this, R.string.crad_error, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {

            }
        });
    }

    private void getRegisterCaptcha(final String bankCardNum, final String bankname, final String accountname, final String phoneNum) {
        // Shown before the request starts and dismissed first thing in the callback, whatever the
        // status.
        mProgressHUD.show();
        LoginAndRegisterHandle mLoginAndRegisterHandle = new LoginAndRegisterHandle();
        mLoginAndRegisterHandle.getRegisterCaptcha(phoneNum, 99796, new LoginAndRegisterHandle.IRegisterCaptchaResultListener() {
            @Override
            public void onRegisterCaptchaResult(int status, String msg, String vercode) {
                mProgressHUD.dismiss();
                if (status == 0) {
                    // Only status 0 leads to the dialog; the code returned in vercode is not
                    // passed along from here.
                    showDialog(bankCardNum, bankname, accountname);
                } else if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    private void showDialog(final String bankCard, final String bankName, final String accountname) {//发送短信验证码
        // Fills the placeholder in the send_vercode string resource with the user's phone number.
        String send_vercode = MessageFormat.format(getResources().getString(R.string.send_vercode), QYXApplication.getUserMobilePhone());
        DialogUtility.showSingleBtnDialog(this, send_vercode, R.string.sure, false, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                // Confirming opens the code-entry screen with the three form values plus type 2,
                // then finishes this activity so going back does not return to the filled form.
                Intent intent = new Intent(AddBankCardActivity.this, GetPayPwdVercodeActivity.class);
                intent.putExtra("bankCard", bankCard);
                intent.putExtra("bankName", bankName);
                intent.putExtra("accountname", accountname);
                intent.putExtra("type", 2);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancellations and missing data. selectedBankCard is
        // overwritten even when the returned name is empty, but the visible field keeps its old
        // text in that case.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            selectedBankCard = data.getStringExtra("bankCard");
            if (!TextUtils.isEmpty(selectedBankCard)) {
                bank_card_name_et.setText(selectedBankCard);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity registration from onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
