/*
 * Entry screen for red packets. The title-bar action opens the records screen on the received tab.
 * The two buttons open the send screen with redType 1 or 2, the same codes ReceiveRedEntity.type
 * uses for random-amount and ordinary packets. When that screen comes back with RESULT_OK for
 * request 100, a success banner shows for one second.
 */
package com.brivalio.qiyunxinim.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

public class RedActivity extends BaseActivity{
	
	/**
	 * Success banner. Only onActivityResult makes it visible, and it is hidden again after one
	 * second.
	 */
	private LinearLayout forward_success_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_red_layout);
		initView();
		initListener();
		backListener(null);
	}
	@Override
	protected void initView() {
		forward_success_layout = findViewById(R.id.forward_success_layout);
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.red));
		((TextView)findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.red_my_red));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}
	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RedActivity.this,ReceviedOrSendRedActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.luck_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RedActivity.this,SendRedToGroupActivity.class);
				intent.putExtra("redType", 1);
				// Both send buttons use request code 100, which is what onActivityResult checks,
				// so they share the same success path.
				startActivityForResult(intent, 100);
			}
		});
		findViewById(R.id.ordinary_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RedActivity.this,SendRedToGroupActivity.class);
				intent.putExtra("redType", 2);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled send, leaves the banner unchanged.
		if (requestCode==100&&resultCode==RESULT_OK) {
			forward_success_layout.setVisibility(View.VISIBLE);
			 //延迟隐藏
	        new Handler().postDelayed(new Runnable(){   
	            public void run() {
	            	forward_success_layout.setVisibility(View.GONE);
				}   
	         }, 1000); 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}
}
