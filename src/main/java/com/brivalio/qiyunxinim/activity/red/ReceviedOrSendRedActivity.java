/*
 * Lists the current user's received or sent red packets for one year, with totals in a list
 * header. Start-up first fetches the available years; if that list is non-empty, the last year is
 * selected and the first page loads. The shared fields type, selectedYear and page define every
 * records request. A tab switch, a year choice or a pull-to-refresh resets page to 1 before
 * calling getData, while load-more increments it. Page 1 replaces the adapter; a later page is
 * appended, or, if it comes back empty, further loading is turned off.
 */
package com.brivalio.qiyunxinim.activity.red;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

public class ReceviedOrSendRedActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {
	private RedAdapter adapter;
	private RefreshListView red_listview;

	private RoundedImageView avatar_iv;
	private TextView money_tv;
	private TextView type_tv;
	private TextView red_count_tv;
	private TextView year_tv;
	private LinearLayout year_layout;
	
	private RelativeLayout red_type_received_layout;
	private TextView red_type_received_tv;
	private View red_type_received_view;
	private RelativeLayout red_type_send_layout;
	private TextView red_type_send_tv;
	private View red_type_send_view;

	/**
	 * The "type" extra from the launching intent sets this, defaulting to 1. It is also handed to
	 * each new RedAdapter.
	 */
	private int type = 1; //1:收到的红包，2：发出的红包
	/**
	 * One-based page for the next request. getData reads it, and a failed later page steps it back
	 * by one.
	 */
	private int page = 1;
	/**
	 * Stays empty until the years request succeeds. At start-up no records request is made before
	 * then.
	 */
	private String selectedYear = "";
	/**
	 * Replaced by the server's list on success. The year dialog builds its adapter from whatever
	 * list this field holds when the dialog opens; before the years reply that is this empty list.
	 */
	private ArrayList<String> years = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_red_record_layout);
		type = getIntent().getIntExtra("type", 1);
		initView();
		initListener();
		backListener(null);
		getRedYear();
		// false here, so only the tab highlight and the header label change. Records wait until
		// getRedYear has picked a year.
		updateSelectedType(false);
	}

	@Override
	protected void initView() {
		red_type_received_layout = findViewById(R.id.red_type_received_layout);
		red_type_send_layout = findViewById(R.id.red_type_send_layout);
		red_type_received_view = findViewById(R.id.red_type_received_view);
		red_type_send_view = findViewById(R.id.red_type_send_view);
		red_type_received_tv = findViewById(R.id.red_type_received_tv);
		red_type_send_tv = findViewById(R.id.red_type_send_tv);
		red_listview = findViewById(R.id.discover_listview);
		loading = findViewById(R.id.loading);
		
		View view = View.inflate(this, R.layout.red_list_header_layout, null);
		money_tv = view.findViewById(R.id.money_tv);
		red_count_tv = view.findViewById(R.id.red_count_tv);
		type_tv = view.findViewById(R.id.red_type);
		year_tv = view.findViewById(R.id.year_tv);
		avatar_iv = view.findViewById(R.id.avatar_iv);
		year_layout = view.findViewById(R.id.year_layout);
		// Placeholder adapter with an empty list. getData swaps in a new adapter on every first
		// page.
		adapter = new RedAdapter(this, new ArrayList<>(),type);
		red_listview.setAdapter(adapter);
		red_listview.addHeaderView(view);
		
		// The header always shows the current user's own avatar, whichever tab is active.
		avatar_iv.SetUrl(APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(), 1));
	}

	@Override
	protected void initListener() {
		red_listview.setPullLoadEnable(true);
		red_listview.setRefreshListViewListener(this);
		year_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateYearDailog();
			}
		});
		
		red_type_send_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type = 2;
				updateSelectedType(true);
			}
		});
		
		red_type_received_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type = 1;
				updateSelectedType(true);
			}
		});
	}
	
	/**
	 * Recolors the two tabs and sets the header label for the current type. With is_check true it
	 * also restarts from page 1 and reloads, even when the tapped tab was already selected.
	 */
	private void updateSelectedType(boolean is_check) {
		if (type==1) {
			red_type_received_view.setVisibility(View.VISIBLE);
			red_type_received_tv.setTextColor(getResources().getColor(R.color.red_text_color));
			
			red_type_send_tv.setTextColor(getResources().getColor(R.color.the_color_white));
			red_type_send_view.setVisibility(View.GONE);
		} else {
			red_type_received_view.setVisibility(View.GONE);
			red_type_received_tv.setTextColor(getResources().getColor(R.color.the_color_white));
			
			red_type_send_tv.setTextColor(getResources().getColor(R.color.red_text_color));
			red_type_send_view.setVisibility(View.VISIBLE);
		}
		
		if (type==1) {
			type_tv.setText(getResources().getString(R.string.red_total_received));
		} else {
			type_tv.setText(getResources().getString(R.string.red_total_send));
		}
		
		if (is_check) {
			page = 1;
			getData();
		}
	}
	
	/**
	 * Takes the last year in the server's list as the default. For example, a three-element list
	 * selects index 2 and then loads page 1 for it.
	 */
	private void getRedYear(){
		GetRedOpenYearInvokItem item = new GetRedOpenYearInvokItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean pFromCache, String pCacheFilePath) {
				GetRedOpenYearInvokItem.GetRedOpenYearInvokItemResult result = ((GetRedOpenYearInvokItem) item).getOutput();
				// A non-zero status or an empty year list leaves no year selected and loads no
				// records.
				if (result.status==0) {
					years = result.years;
					if (!years.isEmpty()) {
						year_tv.setText(MessageFormat.format(getResources().getString(R.string.red_year),years.get(years.size()-1)));
						selectedYear = years.get(years.size()-1);
						getData();
					}
				}
			}

			@Override
			public void OnProgress(long pTotalBytes, long pTransferredBytes) {
			}

			@Override
			public void OnFail(boolean pFromCache, String pFailReason) {
				QYXApplication.showToast( pFailReason);
			}
		});
	}

	private void getData(){
		// The request takes type, selectedYear and page as they are at this moment. Changing the
		// tab or year while a request is in flight starts a second request with the new values.
		GetSendOrReceivedRecordInvokItem item = new GetSendOrReceivedRecordInvokItem(type,selectedYear,page);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean pFromCache, String pCacheFilePath) {
				// Stops both the refresh and load-more indicators before any parsing, so they end
				// even when the result cannot be used.
				onLoad();
				GetSendOrReceivedRecordInvokItem.GetSendOrReceivedRecordInvokItemResult result = ((GetSendOrReceivedRecordInvokItem) item).getOutput();
				if (result!=null) {
					if (result.status==0) {
						// The header totals are overwritten by every successful page, not only the
						// first.
						money_tv.setText(result.myPacketsTotalAmount);
						red_count_tv.setText(""+result.myPacketsNum);
						
						// The first page replaces the adapter and turns load-more back on, undoing
						// an earlier empty page that turned it off.
						if (page==1) {
							adapter = new RedAdapter(ReceviedOrSendRedActivity.this,result.arrayList, type);
							red_listview.setAdapter(adapter);
							red_listview.setPullLoadEnable(true);
						} else {
							// An empty later page appends nothing and turns off load-more. page
							// keeps the number that came back empty.
							if (result.arrayList==null||result.arrayList.size()<=0) {
								red_listview.setPullLoadEnable(false);
							} else {
								adapter.addData(result.arrayList);
							}
						}
					}
				}
			}

			@Override
			public void OnProgress(long pTotalBytes, long pTransferredBytes) {
			}

			@Override
			public void OnFail(boolean pFromCache, String pFailReason) {
				onLoad();
				// Undoes the increment from onLoadMore, so the next load-more asks for the same
				// page again. Page 1 is never decremented.
				if (page > 1) {
					page--;
				}
				QYXApplication.showToast( pFailReason);
			}
		});
	}

	/**
	 * Opens a dialog listing the fetched years. Tapping one sets selectedYear, reloads from page 1
	 * and closes the dialog.
	 */
	private void updateYearDailog() {
		final MyDialog.Builder dlg = new MyDialog.Builder(this);
		ListView menus = new ListView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menus.setDivider(new ColorDrawable(getResources().getColor(R.color.layout_division_view)));
		menus.setDividerHeight(1);
		menus.setLayoutParams(params);
		menus.setTag(years);
		menus.setAdapter(new ArrayAdapter<String>(ReceviedOrSendRedActivity.this, R.layout.custom_contenxt_menu_item, years));
		dlg.setListView(menus);
		dlg.setMessage("");
		dlg.create().show();
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int menuIndex, long id) {
				// menuIndex indexes years, the same list the dialog's adapter displays.
				year_tv.setText(MessageFormat.format(getResources().getString(R.string.red_year),years.get(menuIndex)));
				// reload the records for the chosen year
				selectedYear = years.get(menuIndex);
				page = 1;
				getData();
				dlg.getDialog().dismiss();
			}
		});
		// Back dismisses the dialog without changing the year.
		dlg.getDialog().setCancelable(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}
	/**
	 * Called on both success and failure, so neither pull indicator stays visible after a request.
	 */
	private void onLoad() {
		red_listview.stopRefresh();
		red_listview.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		page++;
		getData();
	}
}
