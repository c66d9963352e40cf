/*
 * Lets the user type a keyword, runs a paged public-account search and shows the hits in a
 * pull-to-refresh list, opening a detail screen when a row is tapped. The keyboard search action,
 * pull-to-refresh and load-more all call searchPublicNum, which reads the shared page and keyWord
 * fields, so whichever caller set them last decides what is fetched. The result callback stops the
 * list's refresh and load indicators and posts message 0 to hide the loading view. It then either
 * replaces the adapter data on page 1 or appends to it. Load-more is turned off once a later page
 * comes back empty or fails.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class SearchPublicNumActivity extends BaseActivity implements
        RefreshListView.IRefreshListViewListener
{
    private EditText searchEt;
    private RefreshListView listView;
    private PublicNumberAdapter numberAdapter = null;
    private TextView no_data_tv;
    /**
     * 1-based page index sent with the search; reset to 1 by a new search or refresh and
     * incremented by onLoadMore.
     */
    private int page = 1;
    /**
     * Keyword captured when the search key was pressed; refresh and load-more reuse it instead of
     * re-reading the text box.
     */
    private String keyWord = "";
    private PublicNumHandle mPublicNumHandle = new PublicNumHandle();
    private View loading;
    /**
     * Message 0 hides the loading view; returning false lets the message continue on to the
     * Handler's own handleMessage.
     */
    public Handler myHandler = new Handler(new Handler.Callback()
    {
        @Override public boolean handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                if (loading != null)
                {
                    loading.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application's activity list; onDestroy removes it again,
        // so the two calls must stay paired.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search_publicnum_layout);

        initView();
        initListener();
        backListener(searchEt);
        Utils.showSoftKeyboard(searchEt);

    }

    @Override protected void initView()
    {
        searchEt = findViewById(R.id.searchEt);
        listView = findViewById(R.id.discover_listview);
        no_data_tv = findViewById(R.id.no_data_tv);
        loading = findViewById(R.id.loading);
    }

    @Override protected void initListener()
    {
        // Load-more starts enabled; the search callback disables it when a later page is empty or
        // fails and re-enables it whenever page 1 loads.
        listView.setPullLoadEnable(true);
        listView.setRefreshListViewListener(this);

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // A new search takes the current text and goes back to page 1, so the callback
                    // replaces the list rather than appending to it.
                    keyWord = searchEt.getText().toString();
                    page = 1;
                    searchPublicNum();
                    Utils.hideSoftKeyboard(searchEt);
                    flag = true;
                }
                return flag;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter item is cast to PublicNumEntity; rows with no entity are skipped,
                // and the detail screen receives only its custid under the "cust_id" key.
                PublicNumEntity numEntity = (PublicNumEntity) parent.getAdapter().getItem(position);
                if (numEntity != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("cust_id", numEntity.custid);
                    ActivityHandle.startActivity(SearchPublicNumActivity.this,
                            PublicNumberDetailActivity.class, bundle, -1);
                }

            }
        });
    }

    private void searchPublicNum()
    {
        mPublicNumHandle.searchPublicNums(page, keyWord, new PublicNumHandle.ISearchPublicNumListener()
        {
            @Override public void onSearchPublicNumResult(int status, String msg,
                                                          ArrayList<PublicNumEntity> arrayList)
            {
                // Sent before any branch, so the loading view is hidden on success and on failure;
                // onLoad likewise ends whichever pull gesture triggered the request.
                myHandler.sendEmptyMessage(0);
                onLoad();
                if (status == 0)
                {
                    // Page 1 replaces the list: the adapter is created on the first result and
                    // reused afterwards, and load-more is re-enabled in case an earlier search had
                    // used it up.
                    if (page == 1)
                    {
                        if (numberAdapter == null)
                        {
                            numberAdapter = new PublicNumberAdapter(SearchPublicNumActivity.this, arrayList);
                            listView.setAdapter(numberAdapter);
                        } else
                        {
                            numberAdapter.setData(arrayList);
                        }
                        listView.setPullLoadEnable(true);
                    } else
                    {
                        // On a later page, a null or empty result means there is nothing more, so
                        // load-more is switched off instead of appending.
                        if (arrayList != null && arrayList.size() > 0)
                        {
                            numberAdapter.addData(arrayList);
                        } else
                        {
                            listView.setPullLoadEnable(false);
                        }

                    }
                    no_data_tv.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    // The empty-state view is shown when a null list arrives on any page, or an
                    // empty list arrives on page 1. For example, page 3 returning [] keeps the
                    // list visible with load-more disabled.
                    if (arrayList == null || (arrayList.size() < 1 && page == 1))
                    {
                        no_data_tv.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else
                {
                    // On failure, the first page shows the empty-state view, while a failed later
                    // page only stops further load-more.
                    if (page == 1)
                    {
                        no_data_tv.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else
                    {
                        listView.setPullLoadEnable(false);
                    }
                }
            }
        });
    }

    private void onLoad()
    {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override public void onRefresh()
    {
        page = 1;
        searchPublicNum();
    }

    @Override public void onLoadMore()
    {
        // The page is advanced before the request, so after two load-mores from a fresh search the
        // request asks for pageIndex 3.
        page++;
        searchPublicNum();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }
}
