/*
 * Collects a verification code and submits it either to reset the payment password (type 1) or to
 * add a bank card (any other type), using extras set by the launching screen. On creation a
 * 60-second countdown starts and keeps the resend button disabled. Tapping resend requests a new
 * code for the user's stored mobile number and restarts the countdown on success. Each submission
 * shows a progress HUD, calls the matching handle, toasts any server message, and finishes only on
 * status 0. A successful card add also broadcasts a refresh action. The countdown is cancelled in
 * onDestroy.
 */
package com.brivalio.qiyunxinim.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.login.LoginAndRegisterHandle;
import com.brivalio.qiyunxinim.activity.personl.UpdatePersonInfoCommonHandle;
import com.brivalio.qiyunxinim.bankcard.BankCardHandle;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

public class GetPayPwdVercodeActivity extends BaseActivity {


    private EditText verification_code_edit;
    private ZProgressHUD mZProgressHUD;
    private Button get_verification_code_btn;
    private String new_pay_pwd;
    /**
     * Read once in onCreate and never changed. Only the value 1 selects the password reset; every
     * other value takes the bank-card path.
     */
    private int type;//1修改支付密码 2 添加银行卡
    private String bankName;
    private String accountname;
    private String bankCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_vercode_layout);
        // The default is 1, so starting this screen without a "type" extra selects the password
        // reset branch.
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            new_pay_pwd = getIntent().getStringExtra("new_pay_pwd");
        } else {
            bankCard = getIntent().getStringExtra("bankCard");
            bankName = getIntent().getStringExtra("bankName");
            accountname = getIntent().getStringExtra("accountname");
        }
        initView();
        initListener();
        // initTimer must come after initView, because it disables get_verification_code_btn, which
        // stays null until initView assigns it.
        backListener(verification_code_edit);
        initTimer();
    }

    /**
     * Built by the field initializer before onCreate runs, but it only touches the button inside
     * its callbacks, which fire after start(). The total is 60000 ms with a tick every 1000 ms.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds, e.g. 58700 ms shows as "(58)" after the
            // send_code text.
            get_verification_code_btn.setText(getResources().getString(R.string.send_code) + "(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Only the end of the countdown re-enables the button and restores its normal
            // background, so a new code cannot be requested for 60 seconds.
            get_verification_code_btn.setEnabled(true);
            get_verification_code_btn.setBackgroundResource(R.drawable.button_bg_normal);
            get_verification_code_btn.setText(getResources().getString(R.string.send_code));
        }

    };

    /**
     * Runs in onCreate and again after each successful resend. It starts the countdown and greys
     * out the button until onFinish.
     */
    private void initTimer() {
        if (timer != null) {
            timer.start();
        }
        get_verification_code_btn.setEnabled(false);
        get_verification_code_btn.setBackgroundResource(R.drawable.botton_shape_bg_gray);
    }

    @Override
    protected void initView() {
        mZProgressHUD = new ZProgressHUD(this);
        TextView title_textview = (TextView) findViewById(R.id.title_textview);
        title_textview.setText(R.string.four_verification_code);
        verification_code_edit = (EditText) findViewById(R.id.verification_code_edit);
        get_verification_code_btn = (Button) findViewById(R.id.get_verification_code_btn);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verCode = verification_code_edit.getText().toString();
                if (type == 1) {
                    // An empty code or a missing password is ignored without any message, and
                    // nothing is sent.
                    if (!TextUtils.isEmpty(verCode) && !TextUtils.isEmpty(new_pay_pwd)) {
                        resetPayPwd(verCode);
                    }
                } else {
                    // This branch has no emptiness check, so the typed code is passed on as-is,
                    // even if it is empty.
                    addBankCard(bankCard, bankName, accountname, verCode);
                }
            }
        });
        get_verification_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = QYXApplication.getUserMobilePhone();
                // On failure the button stays enabled, because initTimer runs only on status 0, so
                // the user can try again at once.
                getRegisterCaptcha(mobile);
            }
        });
    }

    private void getRegisterCaptcha(final String phoneNum) {
        LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
        // Status 0 restarts the countdown. Any other status only shows the server message, and
        // only when it is non-empty.
        loginAndRegisterHandle.getRegisterCaptcha(
                phoneNum,
                99796,
                new LoginAndRegisterHandle.IRegisterCaptchaResultListener() {
                    @Override
                    public void onRegisterCaptchaResult(int status, String msg, String vercode) {
                        if (status == 0) {
                            initTimer();
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                QYXApplication.showToast(msg);
                            }
                        }
                    }
                }
        );
    }

    private void resetPayPwd(String verCode) {
        // Shown before the asynchronous call and dismissed in the callback whatever the status, so
        // the HUD never outlives the reply.
        mZProgressHUD.show();
        UpdatePersonInfoCommonHandle.resetPayPwd(new_pay_pwd, verCode, new UpdatePersonInfoCommonHandle.ISetPayPwdResultListener() {
            @Override
            public void onPayPwdResult(int status, String msg) {
                mZProgressHUD.dismiss();
                if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
                // On failure the screen stays open, so the user can correct the code and submit
                // again.
                if (status == 0) {
                    finish();
                }
            }
        });
    }

    private void addBankCard(String bankCardNum, String bankname, String accountname, String vercode) {
        mZProgressHUD.show();
        BankCardHandle.addBankCard(bankCardNum, bankname, accountname, vercode, new BankCardHandle.IBankCardListener() {
            @Override
            public void onBankCardResult(int status, String msg) {
                mZProgressHUD.dismiss();
                if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
                if (status == 0) {
                    // The broadcast is sent before finishing, so any receiver for this action can
                    // reload its bank card list.
                    sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_BANK_CARD));
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops later onTick and onFinish calls from updating the button of a
        // destroyed screen.
        QYXApplication.getInstance().removeActivity(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
