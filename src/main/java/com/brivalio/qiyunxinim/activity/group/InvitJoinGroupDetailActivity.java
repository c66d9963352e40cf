/*
 * Shows an invitation to join a group chat. For a group of org_type_id 3 it also shows the entry
 * fee read from the group's JSON info, and lets the invited user pay it with a pay password to
 * join. onCreate starts two independent async requests: a balance query and a group-detail fetch.
 * The group detail reaches the UI through myHandler, which also stores payAmount. The pay button
 * then compares myBalance with payAmount and chooses one of three dialogs: top up, set a password,
 * or enter the password. A successful join opens the group chat and closes this screen.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.SessionModel;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.wallet.ChargeActivity;
import com.brivalio.qiyunxinim.activity.wallet.WalletHandle;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.chat.ChatActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.invokeitems.GetGroupMessageDetail;
import com.brivalio.qiyunxinim.pwd.SetPayPwdActivity;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.PayPwdDialog;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筹款群邀请进群详情
 */
public class InvitJoinGroupDetailActivity extends BaseActivity {

	private RoundImageView group_avatar;
	private TextView group_size_tv;
	/**
	 * Group id from the intent. It is used for the avatar URL, the detail and join requests, and
	 * as the chat session id, so it must parse as a long.
	 */
	private String chatid = "";
	private String contributid;
	private String invitecustid;
	/**
	 * Set only for org_type_id 3 groups that have an "amount" key. Otherwise it stays 0, so any
	 * non-negative balance passes the check in the click handler.
	 */
	private double payAmount;
	private TextView join_group_amount_tv,invite_join_group;
	private Button df_btn;
	/**
	 * Written by the getBalance callback and refreshed after returning from the charge screen; the
	 * click handler compares it with payAmount.
	 */
	private double myBalance;
	/**
	 * Copied from the balance reply; the click handler treats only the value 1 as meaning a pay
	 * password exists.
	 */
	private int hasPassword = 0;
	private LinearLayout content_layout;
	private TextView invite_sent_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_invit_join_group_layout);
		chatid = getIntent().getStringExtra("chatid");
		if(getIntent().hasExtra("contributid")){
			contributid = getIntent().getStringExtra("contributid");
		}
		if(getIntent().hasExtra("invitecustid")){
			invitecustid = getIntent().getStringExtra("invitecustid");
		}
		// initView must run before getData and the listener setup, because both use the views it
		// looks up, including loading.
		initView();
		initListener();
		backListener(null);
		// Both requests are sent at once and neither waits for the other. A button tap reads
		// whatever values have arrived so far.
		getBalance();
		getData();
	}

	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.invit_group);
		group_avatar = (RoundImageView) findViewById(R.id.group_avatar);
		group_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(chatid, 2));
		group_size_tv = (TextView) findViewById(R.id.group_size_tv);
		loading = findViewById(R.id.loading);
		join_group_amount_tv = (TextView) findViewById(R.id.join_group_amount_tv);
		invite_join_group = (TextView) findViewById(R.id.invite_join_group);
		join_group_amount_tv = (TextView) findViewById(R.id.join_group_amount_tv);
		invite_sent_tv = (TextView) findViewById(R.id.invite_sent_tv);
		df_btn = (Button) findViewById(R.id.df_btn);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
	}

	protected void initListener() {

		df_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Balance is checked before the password, so a user without enough funds sees the
				// top-up prompt even when no password is set.
				if(myBalance<payAmount){
					showInsufficientBalanceDialog();
				}else{
					if(hasPassword==1){
						showPayPwdDialog();
					}else{
						showSetPwdDialog();
					}
				}
			}
		});
	}

	private void showSetPwdDialog() {
		DialogUtility.showDialog(InvitJoinGroupDetailActivity.this, R.string.not_set_pay_pwd, R.string.sure, R.string.cancel, 
				true, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						Intent intent = new Intent(InvitJoinGroupDetailActivity.this,SetPayPwdActivity.class);
						startActivity(intent);
						// Closes this screen after opening the password setup, so the user has to
						// come back through the invitation again.
						finish();
					}
				});	
		
	}
	
	private void getData() {
		loading.setVisibility(View.VISIBLE);
		GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
		groupMangerHandler.getGroupDetail(chatid, new GroupMangerHandler.IGetGroupDetailListener() {
			
			@Override
			public void onGetGroupDetailResult(GetGroupMessageDetail.GetGroupMessageDetailResult result) {
				loading.setVisibility(View.GONE);
				if(result!=null){
					// Status 0 passes the group entity to the handler as what 1. Status 1400 sends
					// what 2, which shows the group-deleted dialog. Any other status, or a null
					// result, only hides the spinner.
					if(result.status == 0){
						Message message = myHandler.obtainMessage();
						message.obj = result.groupTalk;
						message.what = 1;
						myHandler.sendMessage(message);
						
					}else if(result.status == 1400){
						myHandler.sendEmptyMessage(2);
					}
				}
			}
		});
	}
	
	private void updateGroupInfoDialog(){
		DialogUtility.showSingleBtnDialog(InvitJoinGroupDetailActivity.this, R.string.group_is_deleted, R.string.i_got, 
				true, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						finish();
					}
				});
	}
	
	private void showInsufficientBalanceDialog() {
		loading.setVisibility(View.GONE);
		DialogUtility.showDialog(InvitJoinGroupDetailActivity.this, R.string.insufficient_balance, R.string.sure, R.string.cancel, 
				true, new IOnBottomDialogListener() {
					
					@Override
					public void onClicked() {
						Intent intent = new Intent(InvitJoinGroupDetailActivity.this,ChargeActivity.class);
						// Request code 100 is matched in onActivityResult so that the balance is
						// fetched again after a successful top-up.
						startActivityForResult(intent,100);
					}
				});
		
	}

	 /**
	  * Handler created on the UI thread; it applies the fetched group detail to the views and
	  * shows the group-deleted dialog. Returning false lets Handler's own handleMessage run
	  * afterwards.
	  */
	 private Handler myHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what ==0&&loading!=null){
					loading.setVisibility(View.GONE);
				}
				if(msg.what ==1){
					GroupTalkEntity groupTalk = (GroupTalkEntity) msg.obj;
					if(groupTalk != null){
						// The fee is read only for org_type_id 3 groups. Its "amount" string is
						// parsed as a double, for example "20" gives 20.0.
						if(groupTalk.org_type_id == 3&&
								!TextUtils.isEmpty(groupTalk.group_info_json)){
							JSONObject json;
							try {
								json = new JSONObject(groupTalk.group_info_json);
								if(json!=null&&json.has("amount")){
									String amount = json.optString("amount");
									payAmount  = Double.valueOf(amount);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						content_layout.setVisibility(View.VISIBLE);
						// MessageFormat formats the count with the default locale's number format,
						// for example 1200 becomes "1,200".
						group_size_tv.setText(MessageFormat.format(getResources().getString(R.string.group_talk_memeber), groupTalk.has_count));
						// If the current user created the group, the fee text, invite text and pay
						// button are hidden and only the sent notice is shown.
						if(groupTalk.creator_cust_id.equals(QYXApplication.getCustId())){
							join_group_amount_tv.setVisibility(View.GONE);
							invite_join_group.setVisibility(View.GONE);
							invite_sent_tv.setVisibility(View.VISIBLE);
							df_btn.setVisibility(View.GONE);
						}else{
							join_group_amount_tv.setVisibility(View.VISIBLE);
							invite_join_group.setVisibility(View.VISIBLE);
							invite_sent_tv.setVisibility(View.GONE);
							df_btn.setVisibility(View.VISIBLE);
						}
						invite_join_group.setText(MessageFormat.format(getResources().getString(R.string.invite_join_group),groupTalk.creator_cust_name));
						// payAmount is formatted by MessageFormat the same way, so 20.0 prints as
						// "20" and 12.5 as "12.5".
						join_group_amount_tv.setText(MessageFormat.format(getResources().getString(R.string.join_group_amount),payAmount));
						
						// Opaque orange; red 255, green 102, blue 0.
						int color = Color.argb(255, 255, 102, 0);
				        ForegroundColorSpan normalSpan = new ForegroundColorSpan(color);
				        SpannableStringBuilder builder = new SpannableStringBuilder(join_group_amount_tv.getText().toString());
				        // Colours the text from index 6 up to 3 characters before the end. The
				        // formatted text must therefore be at least 9 characters long, or setSpan
				        // throws. For example, a 12-character text colours characters 6 to 8.
				        builder.setSpan(normalSpan, 6, join_group_amount_tv.getText().toString().length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				        join_group_amount_tv.setText(builder);
				        //如果已经加入该群就将df_btn设置为不可见
				        if(groupTalk.join_status==1&&!groupTalk.creator_cust_id.equals(QYXApplication.getCustId())){
					        df_btn.setVisibility(View.GONE);
					        invite_sent_tv.setText(R.string.invited_group);
					        invite_sent_tv.setVisibility(View.VISIBLE);
				        }
					}
					
				}else if(msg.what ==2){
					updateGroupInfoDialog();
				}
				return false;
			}
	    	
	    });
	 
	 
	 private void accpetJoinGroup(String passwrod) {
		 // The two numeric arguments are passed as fixed values. contributid and invitecustid are
		 // whatever the intent supplied, or null.
		 GroupMangerHandler.acceptJoinGroup(2, contributid, 1, passwrod, chatid, invitecustid, new GroupMangerHandler.IAcceptJoinGroupListener() {
			
			@Override
			public void onAcceptJoinGroupResult(int status, String msg) {
				// Status 2605 reopens the top-up prompt and 2610 reports a wrong password. Any
				// other failure shows the server message, or nothing if it is empty. The spinner
				// is left as it is on success because the screen finishes.
				if(status == 0){
					//加入成功后跳转到群会话聊天界面
					startChat();
				}else if(status == 2605){
					showInsufficientBalanceDialog();
				}else if(status == 2610){
					loading.setVisibility(View.GONE);
					QYXApplication.showToast(R.string.pay_pwd_error);
				}else if(!TextUtils.isEmpty(msg)){
					loading.setVisibility(View.GONE);
					QYXApplication.showToast(msg);
				}
			}
		});
		
	}
	 
	  private void startChat() {
		  Intent intent = new Intent(this,ChatActivity.class);
			// CLEAR_TOP reuses an existing ChatActivity on the back stack instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bu = new Bundle();
			SessionModel sessionModel = new SessionModel();
			sessionModel.setSessionId(Long.valueOf(chatid));
			// Session type 2 with operation type 3, the same org_type_id value used above for
			// fee-charging groups.
			sessionModel.setSessionType(2);
			sessionModel.setOperationType(3);
			bu.putParcelable("session", sessionModel);
			intent.putExtras(bu);
			startActivity(intent);
			finish();
		}

	private void showPayPwdDialog() {
		PayPwdDialog.showBottomRedDialog(this, new PayPwdDialog.IPayPwdInputFinishListener() {
			
			@Override
			public void onPayPwdInputFinish(String payPwd) {
				// An empty entry is ignored without feedback; the dialog result is otherwise sent
				// straight to the join request.
				if(!TextUtils.isEmpty(payPwd)){
					accpetJoinGroup(payPwd);
				}
			}

		});
		
	}
	 
	 private void getBalance() {
		 WalletHandle.getBalance(new WalletHandle.IGetBalanceResultListener() {

				public void onGetBalanceResult(String balance, int status,int _haspaypassword) {
					// Only status 0 updates anything. On failure the previous balance and password
					// flag remain, initially 0 and 0.
					if(status==0){
						if(!TextUtils.isEmpty(balance)){
							myBalance = Double.valueOf(balance);
						}
						hasPassword = _haspaypassword;
					}
				}
			});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only after a successful return from the charge screen opened with request code
		// 100.
		if(requestCode ==100&&resultCode == RESULT_OK){
			getBalance();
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
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
