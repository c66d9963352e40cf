/*
 * Shows the user's bound bank card and lets them add or remove it. On create it asks
 * BankCardHandle.myBankCard for the card, then either draws one card row and hides the add button,
 * or shows the add button when no card comes back. A long press on the row asks for confirmation,
 * then a pay password, then calls BankCardHandle.deleteBankCard and reloads the card on success. A
 * receiver registered in onResume reloads the card whenever ACTION_REFRESH_BANK_CARD is broadcast,
 * so a card added elsewhere appears here without reopening the screen.
 */
package com.brivalio.qiyunxinim.bankcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.PayPwdDialog;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

public class MyBankCardActivity extends BaseActivity {

    /**
     * Holds at most one card row; it is cleared before each successful reload, so repeated
     * refreshes don't stack rows.
     */
    private LinearLayout bank_card_layout; // 银行卡布局
    /**
     * Created lazily in onResume and kept for the activity's life, so it is registered once;
     * onDestroy unregisters it only if it was created.
     */
    private MyBroadCast myBroadCast; // 广播处理
    /**
     * Shared by the load and delete requests; each shows it before the request and dismisses it
     * first thing in its callback.
     */
    private ZProgressHUD mZProgressHUD; // 菊花加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this); // 将此acitivty添加到list集合中管理
        setContentView(R.layout.activity_my_bankcard_layout);
        initView();
        initListener();
        backListener(null); // 监听点击事件
        // Runs after initView because the callback uses the progress dialog and bank_card_layout
        // that initView sets.
        myBankCard(); // 请求银行卡网络
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initView() {
        mZProgressHUD = new ZProgressHUD(this);
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.my_bank_card);  // 标题
        ((ImageView) findViewById(R.id.title_right_iv)).setImageResource(R.drawable.ic_add);  // 添加按钮
        // Visible until the load result reports a bound card; myBankCard toggles it from then on.
        findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
        bank_card_layout = (LinearLayout) findViewById(R.id.bank_card_layout);
    }

    /**
     * 初始化控件监听
     */
    @Override
    protected void initListener() {
        /** 添加银行卡 **/
        findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyBankCardActivity.this, AddBankCardActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 请求网络-我的银行卡
     */
    private void myBankCard() {
        mZProgressHUD.show();
        BankCardHandle.myBankCard(new BankCardHandle.IMyBankCardListener() {
            @Override
            public void onMyBankCardResult(int status, String msg, String bankname, String bankcard, String accountname) {
                mZProgressHUD.dismiss();
                // Only status 0 changes the screen; any other status leaves the current row and
                // button as they were and only shows the server message if there is one.
                if (status == 0) {
                    bank_card_layout.removeAllViews();
                    // Only one card is shown, and hiding the add button stops a second card being
                    // added from this screen.
                    if (!TextUtils.isEmpty(bankname) && !TextUtils.isEmpty(bankcard)) { // 已绑定银行卡
                        findViewById(R.id.title_right_iv_layout).setVisibility(View.GONE);
                        bank_card_layout.addView(getView(bankcard, bankname, accountname));
                    } else {
                        // Covers an empty result, for example after a delete, so the add button
                        // comes back.
                        findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }

    /**
     * 银行卡view
     *
     * @param bankcard
     * @param bankname
     * @return
     */
    private View getView(String bankcard, String bankname, String accountname) {
        // Inflated without a parent, so the caller must add it to bank_card_layout itself.
        View view = View.inflate(this, R.layout.item_bank_card_layout, null);
        TextView bank_card_type_name = (TextView) view.findViewById(R.id.bank_card_type_name);
        TextView bank_card_name = (TextView) view.findViewById(R.id.bank_card_name);
        TextView bank_account_name = (TextView) view.findViewById(R.id.bank_account_name);
        bank_card_type_name.setText(bankname);
        bank_account_name.setText(accountname);
        if (!TextUtils.isEmpty(bankcard)) {
            // Masks the number with a fixed prefix and shows only its last three characters; for
            // "6222021234" the row reads "**** **** **** 234".
            bank_card_name.setText("**** **** **** " + bankcard.substring(bankcard.length() - 3, bankcard.length()));

        }
        // 长按删除银行卡
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The full, unmasked number is carried through the confirm and password dialogs to
                // the delete request.
                showDialog(bankcard);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return view;
    }

    /**
     * 弹出删除提示框
     */
    private void showDialog(final String bankcard) {
        // Only the confirm callback leads on to the password prompt.
        DialogUtility.showDialog(this, R.string.delete_bank_card, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                showPayPwdDialog(bankcard);
            }
        });
    }

    /**
     * 删除银行卡
     *
     * @param bankcard
     */
    private void deleteBankCard(String bankcard, String paypassword) {
        mZProgressHUD.show();
        BankCardHandle.deleteBankCard(bankcard, paypassword, new BankCardHandle.IBankCardListener() {
            @Override
            public void onBankCardResult(int status, String msg) {
                mZProgressHUD.dismiss();
                // The server message is shown for success and failure alike.
                if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
                // On success the card is fetched again, which clears the row and brings back the
                // add button when none remains.
                if (status == 0) {
                    myBankCard();
                }
            }
        });
    }

    /**
     * 显示输入支付密码框
     *
     * @param bankcard
     */
    private void showPayPwdDialog(final String bankcard) {
        // Deletion starts only once password input finishes; the password goes straight to
        // deleteBankCard with the card number captured here.
        PayPwdDialog.showBottomRedDialog(this, new PayPwdDialog.IPayPwdInputFinishListener() {
            @Override
            public void onPayPwdInputFinish(String payPwd) {
                deleteBankCard(bankcard, payPwd);
            }
        });
    }

    /**
     * 广播处理
     */
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the refresh action is in the filter; each delivery reloads the card from the
            // server.
            if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_BANK_CARD)) { // 添加银行卡成功广播
                myBankCard();
            }
        }
    }

    @Override
    protected void onResume() {
        // The null check keeps repeated resumes from registering a second receiver.
        if (myBroadCast == null) {
            myBroadCast = new MyBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastAction.ACTION_REFRESH_BANK_CARD);
            QYXApplication.registerAppReceiver(this, myBroadCast, filter);
        }
        super.onResume();
    }

    /** 返回按钮点击事件 **/
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this); // 将此activity销毁移除list集合
        // Guards against an activity destroyed before onResume ran, when no receiver exists.
        if (myBroadCast != null) {
            unregisterReceiver(myBroadCast);
        }
        super.onDestroy();
    }
}
