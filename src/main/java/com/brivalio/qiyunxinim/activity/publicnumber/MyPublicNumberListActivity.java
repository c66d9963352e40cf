/*
 * Shows the public numbers the user follows in a pull-to-refresh list, loaded page by page through
 * PublicNumHandle.getPublicList. onCreate, pull-down refresh and the refresh broadcast each call
 * getData, and the refresh paths first reset page to 1. Load-more increments page before calling
 * getData. The callback replaces the adapter data for page 1 and appends data for later pages.
 * Tapping a row opens a chat with that public number and closes this screen; the title's right
 * button opens the search screen.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**我关注的公众号列表
 */
public class MyPublicNumberListActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {

	private RefreshListView listView;
	private PublicNumberAdapter numberAdapter = null;
	private View loading;
	private TextView no_data_tv;
	/**
	 * 1-based index of the latest requested page, shared by onRefresh, onLoadMore and the
	 * broadcast receiver. It is rolled back when a load-more request fails.
	 */
	private int page = 1;
	private PublicNumHandle mPublicNumHandle = new PublicNumHandle();
    private MsgReceiver msgReceiver; // 接收刷新列表的广播后重新加载数据
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered with the application's activity list here and removed again in onDestroy.
		QYXApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_xlist_layout);
		initView();
		initListener();
		backListener(null);
		// Shown before the first request and hidden by myHandler message 0 when any reply arrives.
		loading.setVisibility(View.VISIBLE);
		getData();
	}
	
	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources()
				.getString(R.string.public_number));
		listView = (RefreshListView) findViewById(R.id.discover_listview);
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.search));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		loading = findViewById(R.id.loading);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
	}

	@Override
	protected void initListener() {
		// Load-more starts enabled. It is turned off when a later page comes back empty or fails,
		// and turned on again whenever page 1 loads successfully.
		listView.setPullLoadEnable(true);
		listView.setRefreshListViewListener(this);
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//查询公众号
				ActivityHandle.startActivity(MyPublicNumberListActivity.this, SearchPublicNumActivity.class, null, -1);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				PublicNumEntity publicNum = (PublicNumEntity) parent
						.getAdapter().getItem(position);
				if(publicNum != null) {
					// custid must hold a decimal number, since Long.valueOf throws
					// NumberFormatException otherwise. The activity finishes after starting the
					// chat, so back does not return to this list.
					ActivityHandle.startChat(MyPublicNumberListActivity.this, Long.valueOf(publicNum.custid), 1, 4, publicNum.publicNumName, 0, null);
					finish();
				}
			}
		});
	}
		
	
	/*
	 * 获取数据
	 */
	private void getData() {
		// Captures the page this request is for, because page can change through another refresh
		// or load-more before the asynchronous callback runs.
		final int requestPage = page;
		mPublicNumHandle.getPublicList(page, new PublicNumHandle.IGetPublicListListener() {
			
			@Override
			public void getPublicList(int status, String msg,ArrayList<PublicNumEntity> arrayList) {
				myHandler.sendEmptyMessage(0);
				onLoad();
				// A null list with status -1 is the failure path of PublicNumHandle. For a failed
				// load-more of page 3, page drops back to 2, so the next scroll asks for page 3
				// again. The page == requestPage check skips the rollback if a refresh has already
				// reset page.
				if(arrayList == null && status == -1){
					if (requestPage > 1 && page == requestPage) {
						page--;
					}
					return ;
				}
				if(status == 0) {
					// Page 1 replaces the content. An empty list shows the no-data text; otherwise
					// the adapter is created on first use and is given the new list on later
					// refreshes.
					if (requestPage == 1) {
						if (arrayList.size() < 1) {
							no_data_tv.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							if (numberAdapter == null) {
								numberAdapter = new PublicNumberAdapter(MyPublicNumberListActivity.this, arrayList);
								listView.setAdapter(numberAdapter);
							} else {
								numberAdapter.setData(arrayList);
							}
						}
						listView.setPullLoadEnable(true);
					} else {
						// A later page that comes back empty means there is nothing more to load,
						// so pull-to-load is disabled. Since pages hold 12 entries, a short page
						// alone does not stop it.
						if (arrayList != null && arrayList.size() > 0) {
							numberAdapter.addData(arrayList);
						} else {
							listView.setPullLoadEnable(false);
						}
					}
					// Hides the no-data text and shows the list in every case except an empty
					// first page.
					if (requestPage != 1 || arrayList.size() > 0) {
						no_data_tv.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					// A non-zero status from the server shows the no-data text on page 1. On later
					// pages it only stops load-more and keeps the rows already shown.
					if (requestPage == 1) {
						no_data_tv.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setPullLoadEnable(false);
					}
				}
			}
		});	
	}
	
    @Override
    protected void onResume() {
        // The receiver is created and registered only on the first onResume, so returning to the
        // screen does not add a second registration; onDestroy unregisters it.
        if (msgReceiver == null) {
            msgReceiver = new MsgReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BroadcastAction.REFRESH_PUBLIC_LIST_ACTION);
            QYXApplication.registerAppReceiver(this, msgReceiver, intentFilter);
        }
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // 注销广播
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
		QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
    
    private class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.REFRESH_PUBLIC_LIST_ACTION)) {
            	// A refresh broadcast reloads from the first page, so the current rows are
            	// replaced, not appended to.
            	page=1;
    			getData();
            }
        }
    }
    
	
	/**
	 * Ends both the pull-down and the load-more indicators, whichever of them is active.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request is sent; the callback in getData rolls it back if that
		// page fails.
		++page;
		getData();
	}
	
	/**
	 * Message 0 hides the loading view. Returning false lets the Handler go on to its own
	 * handleMessage, as Handler.Callback defines.
	 */
	public Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
}
