/*
 * Searches groups by keyword page by page and lists the results; tapping a result opens
 * GroupDetailActivity for that group. The IME search action stores the keyword and resets the page
 * to 1, and pull-to-refresh also resets it to 1. Load-more increments the page first. All three
 * then call searchGroup and share the keyWord and page fields. The searchGroup callback stops the
 * list indicators, replaces or appends the adapter data, and switches between the list and the
 * no-data text.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 *
 * <p>
 * Activity 搜索群以及群名称页
 */
public class SearchGroupsActivity extends Activity implements
RefreshListView.IRefreshListViewListener {
	private SearchGroupResultAdapter groupResultAdapter;
	private EditText searchEt;
	/** 缓冲动画 */
	private View loading;
	private RefreshListView mListView;
	private TextView no_data_tv;
	/**
	 * 1-based number of the page last requested; after a failed load-more it falls back to the
	 * last page that loaded.
	 */
	private int page = 1;
	/**
	 * Set only by the search action; refresh and load-more reuse it, so before any search they
	 * pass null.
	 */
	private String keyWord;
	private GroupMangerHandler mangerHandler = new GroupMangerHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_search_group_layout);
		initView();
		initListener();
	}
	private void initView() {
		mListView = (RefreshListView) findViewById(R.id.discover_listview);
		searchEt = (EditText) findViewById(R.id.searchEt);
		loading = findViewById(R.id.loading);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
	}
	private void initListener() {
		// Load-more starts enabled. An empty later page turns it off, and every first-page result
		// turns it back on.
		mListView.setPullLoadEnable(true);
		mListView.setRefreshListViewListener(this);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					keyWord = searchEt.getText().toString();
					// Every new keyword search starts again from the first page.
					page = 1;
					loading.setVisibility(View.VISIBLE);
					searchGroup();
					Utils.hideSoftKeyboard(searchEt);
					return true;
				}
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				GroupTalkEntity groupTalk = (GroupTalkEntity) adapterView.getAdapter().getItem(i);
				if(groupTalk !=null){
					Bundle bundle = new Bundle();
					// Only the group id is handed on, as a string under "to_id".
					bundle.putString("to_id", groupTalk.group_id+"");
					ActivityHandle.startActivity(SearchGroupsActivity.this, GroupDetailActivity.class, bundle, -1);
				}
			}
		});
	}
	private void searchGroup(){
		mangerHandler.searchGroupsByKeyWord(keyWord, page, new GroupMangerHandler.IGetMyGroupsListener() {
			@Override
			public void onGetMyGroupsResult(int status, String msg, ArrayList<GroupTalkEntity> groups) {
				// The indicators and the spinner are cleared before the status check, so they also
				// clear when the request fails.
				onLoad();
				loading.setVisibility(View.GONE);
				if(status == 0){
					// A first page replaces whatever was shown; when nothing matched, the no-data
					// text takes the list's place.
					if(page == 1){
						if(groups!= null && groups.size() >0){
							// The adapter is created on the first non-empty result and reused for
							// later searches.
							if(groupResultAdapter == null){
								groupResultAdapter = new SearchGroupResultAdapter(SearchGroupsActivity.this, groups);
							}else{
								groupResultAdapter.setData(groups);
							}
							mListView.setVisibility(View.VISIBLE);
							no_data_tv.setVisibility(View.GONE);
							mListView.setAdapter(groupResultAdapter);
						}else{
							mListView.setVisibility(View.GONE);
							no_data_tv.setVisibility(View.VISIBLE);
						}
						mListView.setPullLoadEnable(true);
					}else{
						// On a later page, an empty result means there are no more matches, so
						// load-more is switched off.
						if(groups!= null && groups.size() >0){
							groupResultAdapter.addData(groups);
						}else{
							mListView.setPullLoadEnable(false);
						}
					}
				}else if(page > 1){
					page--;
				}

			}
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		searchGroup();
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request; the callback undoes this if the request fails.
		page++;
		searchGroup();
	}



	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Stops both the pull-refresh and load-more indicators, whichever one is active.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
