/*
 * Shows the user's reply history one page at a time and lets them delete one entry or clear all of
 * it. onCreate looks up the views, wires the listeners and requests page 1, and each tap on the
 * footer requests the next page through DynamicHandle. The page counter, the replys list and the
 * adapter are shared by every callback. After a page-1 load, replys and the adapter hold the same
 * list object, so appending to one updates the other. Deletion goes through a confirmation dialog,
 * where the id "0" stands for clearing everything.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.weight.view.MyListView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class DynamicHistoryActivity extends BaseActivity {

    private MyListView listview;
    private LinearLayout add_more_layout;


    /**
     * Number of the page last requested. It starts at 1, is raised before each footer load and is
     * lowered again if that load fails, so it never drops below 1.
     */
    private int page = 1;
    private DynamicHistoryAdapter dynamicHistoryAdapter = null;
    /**
     * Entries currently shown. After a page-1 load this is the same list object the adapter holds,
     * and it is set to null after a full clear.
     */
    private ArrayList<Reply> replys = new ArrayList<Reply>();

    private DynamicHandle mDynamicHandle = new DynamicHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_list_has_footer_layout);
        QYXApplication.getInstance().addActivity(this);
        // initView has to run before initListener and getDynamicHistory, because both use the
        // list, footer and loading views it looks up.
        initView();
        initListener();
        backListener(null);
        getDynamicHistory();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.main_msg));
        ((TextView)findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.clear));
        listview = (MyListView) findViewById(R.id.listview);
        add_more_layout = (LinearLayout) findViewById(R.id.add_more_layout);
        loading = findViewById(R.id.loading);
    }


    @Override
    protected void initListener() {

        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is offered only when something is listed, and replys is null after a
                // full clear, which is why the null check is needed.
                if(replys!=null && replys.size()>0){
                    // "0" is the id that deleteMsgDialog and deleteReply both treat as clear-all.
                    deleteMsgDialog("0");
                }
            }
        });

        add_more_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before the request so the callback treats the result as an append; the
                // callback rolls it back if the request fails.
                page += 1;
                getDynamicHistory();
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Reply reply = (Reply) parent.getAdapter().getItem(position);
                if (reply != null) {
                    deleteMsgDialog(reply.replyid);
                }
                // Returning true consumes the long press, so the item click that opens the detail
                // screen does not also fire.
                return true;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Reply reply = (Reply) parent.getAdapter().getItem(position);
                if (reply != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("dynamic_id", reply.dynamicid);
                    ActivityHandle.startActivity(DynamicHistoryActivity.this, DynamicDetailActivity.class, bundle, -1);
                }
            }
        });
    }

    private void deleteMsgDialog(final String reply_id) {
        MyDialog.Builder alertDialog = new MyDialog.Builder(DynamicHistoryActivity.this);
        alertDialog.setTitle(R.string.dialog_title);
        String content = "";
        // The id only chooses the dialog wording here; the yes button passes the same id on to
        // deleteReply.
        if(reply_id.equals("0")){
            content = getResources().getString(R.string.clear_all_dynamic_history);
        }else{
            content = getResources().getString(R.string.clear_one_dynamic_history);
        }
        alertDialog.setMessage(content);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteReply(reply_id);
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }



    /**
     * Requests the current page and merges the result into the list. For example, a footer tap on
     * page 1 sets page to 2. If that request fails, page returns to 1, so the next tap asks for
     * page 2 again. An empty page 2 hides the footer.
     */
    private void getDynamicHistory(){
        loading.setVisibility(View.VISIBLE);
        mDynamicHandle.getDynamicHistoryReplys(page, new DynamicHandle.IGetDynamicHistoryReply() {
            @Override
            public void onGetDynamicHistoryReplyResult(int status, String msg, ArrayList<Reply> _replys, boolean isCache) {
                loading.setVisibility(View.GONE);
                if(status == 0){
                    if (page == 1) {
                        // Only a first page that is not flagged as cached resets the stored unread
                        // count to 0.
                        if(!isCache){
                            QYXApplication.config.setDynamicUnreadMsgCount(0);
                        }
                        if(dynamicHistoryAdapter == null){
                            dynamicHistoryAdapter = new DynamicHistoryAdapter(DynamicHistoryActivity.this, _replys);
                            listview.setAdapter(dynamicHistoryAdapter);
                        }else{
                            dynamicHistoryAdapter.setData(_replys);
                        }
                        // From here on, replys and the adapter share one list, and the append
                        // branch relies on that.
                        replys = _replys;
                    } else {
                        if (_replys != null) {
                            // An empty later page marks the end of the history, so the load-more
                            // footer is removed.
                            if (_replys.size() < 1) {
                                add_more_layout.setVisibility(View.GONE);
                            } else {
                                // the adapter shares this list, so only a refresh is needed
                                replys.addAll(_replys);
                                if (dynamicHistoryAdapter == null) {
                                    dynamicHistoryAdapter = new DynamicHistoryAdapter(DynamicHistoryActivity.this, replys);
                                    listview.setAdapter(dynamicHistoryAdapter);
                                } else {
                                    dynamicHistoryAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    if(page == 1 && replys!=null && replys.size() > 0){
                        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
                    }
                }else{
                    if (!TextUtils.isEmpty(msg))
                        QYXApplication.showToast(msg);
                    // Undoes the increment from the footer tap; a failed page 1 leaves page at 1.
                    if (page > 1) {
                        page -= 1;
                    }
                }
            }
        });
    }

    private void deleteReply(final String reply_id) {
        loading.setVisibility(View.VISIBLE);
        mDynamicHandle.deleteDynamicReplyHistory(reply_id, new DynamicHandle.IDeleteDynamicReplyHistoryListener() {
            @Override
            public void onDeleteDynamicReplyHisResult(int status, String msg) {
                loading.setVisibility(View.GONE);
                // The server message is shown whether or not the delete succeeded.
                if (!TextUtils.isEmpty(msg))
                    QYXApplication.showToast(msg);
                if (status == 0) {
                    if(!reply_id.equals("0")){
                        int size = replys.size();
                        // Only the first entry with a matching id is removed. Notifying and
                        // returning inside the loop stops the index from running past the
                        // shortened list.
                        for(int i = 0;i<size;i++){
                            if(replys.get(i).replyid.equals(reply_id)){
                                replys.remove(i);
                                dynamicHistoryAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }else{
                        // Clearing everything drops the list, detaches the adapter and hides the
                        // footer, which leaves an empty screen.
                        replys = null;
                        listview.setAdapter(null);
                        add_more_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }
}
