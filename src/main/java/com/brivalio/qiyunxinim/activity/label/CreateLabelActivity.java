/*
 * Creates a new friend label, or edits an existing one when a "labelId" extra other than -1 is
 * passed. Members arrive in the "labelMembers" extra and are shown in a grid through
 * LabelMemberAdapter. Contacts picked in ChooseContactsActivity are added to them, and the
 * adapter's delete mode removes them. Save joins the members' cust_ids and asks LabelHandle to
 * create or update the label; delete asks for confirmation first. Each request shows the loading
 * view, its callback hides it by posting message 1 to myHandler, and a successful request closes
 * the screen.
 */
package com.brivalio.qiyunxinim.activity.label;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.weight.view.MyGridView;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.contacts.ChooseContactsActivity;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/** 新建标签 */
public class CreateLabelActivity extends BaseActivity {
    private Button delete_label_btn;
    private EditText label_name_et;
    /**
     * This initial list is replaced in onCreate by the extra, which can be null; in that case
     * initData builds no adapter.
     */
    private ArrayList<FriendEntity> arrayList = new ArrayList<>();
    private MyGridView gridView;
    private LabelMemberAdapter labelMemberAdapter = null;
    private String label_name;
    /**
     * -1 means create mode; any other value is the id of the label being edited.
     */
    private int label_id = -1;
    private LabelHandle mLabelHandle = new LabelHandle();
    private View loading;
    /**
     * A Handler built this way is bound to the thread that created the activity. Posting message 1
     * therefore hides the loading view on that thread, whatever thread the callback runs on.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (loading != null)
                    loading.setVisibility(View.GONE);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_create_label_layout);
        // The extras must be read before initView, which picks create or edit mode from label_id
        // and fills the name field from label_name.
        arrayList = (ArrayList<FriendEntity>) getIntent().getSerializableExtra(
                "labelMembers");
        label_name = getIntent().getStringExtra("labelName");
        label_id = getIntent().getIntExtra("labelId", -1);
        initView();
        initListener();
        backListener(label_name_et);
        // initData needs gridView, which initView looks up.
        initData();
    }

    @Override
    protected void initView() {
        loading = findViewById(R.id.loading);
        delete_label_btn = (Button) findViewById(R.id.delete_label_btn);
        label_name_et = (EditText) findViewById(R.id.label_name_et);
        // Create mode only sets the create title. Edit mode also shows the current name with the
        // cursor at its end and reveals the delete button.
        if (label_id == -1) {
            ((TextView) findViewById(R.id.title_textview)).setText(getResources().
                    getString(R.string.create_label));
        } else {
            ((TextView) findViewById(R.id.title_textview)).setText(getResources().
                    getString(R.string.editor_label));
            label_name_et.setText(label_name);
            // In edit mode the "labelName" extra must be non-null, or this length call fails.
            label_name_et.setSelection(label_name.length());
            delete_label_btn.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.title_right_tv)).setText(getResources().
                getString(R.string.save));
        gridView = (MyGridView) findViewById(R.id.label_member_gv);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = label_name_et.getText().toString();
                String custIds = getMembersCustIds();
                // The tap is silently ignored unless there is a name and at least one member with
                // a non-empty cust_id.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(custIds)) {
                    if (label_id != -1) {
                        updateLables(label_id, name, custIds);
                    } else {
                        createLabel(name, custIds);
                    }

                }
            }
        });
        delete_label_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (label_id != -1) {
                    deleteLabelDailog(label_id);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                FriendEntity entity = (FriendEntity) parent.getAdapter().getItem(
                        position);

                // In delete mode, tapping an entry with a cust_id removes it from the list that
                // save reads. Tapping an entry without one leaves delete mode.
                if (labelMemberAdapter.isDeleteMode()) {
                    if (entity != null && !TextUtils.isEmpty(entity.cust_id)) {
                        arrayList.remove(entity);
                        labelMemberAdapter.notifyDataSetChanged();
                    } else {
                        labelMemberAdapter.setDeleteMode(false);
                    }
                } else {
                    boolean is_add = false;
                    boolean is_del = false;
                    // Outside delete mode only the last two positions act. For example, when
                    // getCount is 5, position 4 turns on delete mode, position 3 opens the contact
                    // picker, and positions 0 to 2 do nothing.
                    if (position == labelMemberAdapter.getCount() - 1) {
                        is_del = true;
                    } else if (position == labelMemberAdapter.getCount() - 2) {
                        is_add = true;
                    }
                    if (is_del) {
                        labelMemberAdapter.setDeleteMode(true);
                    }
                    if (is_add) {
                        Intent intent = new Intent();
                        intent.setClass(CreateLabelActivity.this,
                                ChooseContactsActivity.class);
                        // The current members go to the picker under "arraylist"; the picks come
                        // back in onActivityResult under request code 100.
                        intent.putExtra("arraylist", arrayList);
                        intent.putExtra("isAddLabel", true);
                        startActivityForResult(intent, 100);
                    }
                }
            }
        });
    }

    /**
     * When there is no member list the grid gets no adapter, and the grid click handler then
     * cannot query delete mode.
     */
    private void initData() {
        if (arrayList != null) {
            labelMemberAdapter = new LabelMemberAdapter(this, arrayList);
            gridView.setAdapter(labelMemberAdapter);
        }
    }

    /**
     * Joins the members' cust_ids with commas and skips empty ones. For example, ids "7", "" and
     * "9" give "7,9"; a null or empty list gives "".
     */
    private String getMembersCustIds() {
        String custIds = "";
        if (arrayList != null && arrayList.size() > 0) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.isEmpty(arrayList.get(i).cust_id)) {
                    continue;
                }
                // The first id is taken without a separator, so the result never starts with a
                // comma.
                if (TextUtils.isEmpty(custIds)) {
                    custIds = arrayList.get(i).cust_id;
                } else {
                    custIds += ("," + arrayList.get(i).cust_id);
                }
            }
        }
        return custIds;
    }

    private void createLabel(String tagName, String custIds) {
        loading.setVisibility(View.VISIBLE);
        mLabelHandle.createLabel(tagName, custIds, new LabelHandle.ILabelResultListener() {
            @Override
            public void onLabelResult(int status, String msg) {
                // The loading view is hidden whatever the status.
                myHandler.sendEmptyMessage(1);
                if (status == 0) {
                    // notify that a label was added
                    Intent intent = new Intent(BroadcastAction.LABEL_ADD_LABEL_ACTION);
                    // Create reports success by broadcast, while delete and update report it
                    // through setResult.
                    sendBroadcast(intent);
                    CreateLabelActivity.this.finish();
                    Utils.hideSoftKeyboard(label_name_et);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }

    /**
     * Only the positive button deletes; the negative button just closes the dialog.
     */
    private void deleteLabelDailog(final int label_id) {
        MyDialog.Builder alertDialog = new MyDialog.Builder(this);
        alertDialog.setTitle(R.string.dialog_title);
        alertDialog.setMessage(getResources().getString(
                R.string.delete_label_dialog));
        alertDialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteLables(label_id);
                    }
                });
        alertDialog.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.create().show();
    }

    private void deleteLables(int label_id) {
        loading.setVisibility(View.VISIBLE);
        mLabelHandle.deleteLabel(label_id, new LabelHandle.ILabelResultListener() {
            @Override
            public void onLabelResult(int status, String msg) {
                myHandler.sendEmptyMessage(1);
                if (status == 0) {
                    // -1 is Activity.RESULT_OK, which tells the caller the label changed.
                    setResult(-1);
                    CreateLabelActivity.this.finish();
                    Utils.hideSoftKeyboard(label_name_et);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }

    /**
     * Sends the complete current member list as custids, not only the added or removed members.
     */
    private void updateLables(int label_id, String labelName, String custids) {
        loading.setVisibility(View.VISIBLE);
        mLabelHandle.updateLabel(label_id, labelName, custids, new LabelHandle.ILabelResultListener() {
            @Override
            public void onLabelResult(int status, String msg) {
                myHandler.sendEmptyMessage(1);
                if (status == 0) {
                    CreateLabelActivity.this.setResult(-1);
                    CreateLabelActivity.this.finish();
                    Utils.hideSoftKeyboard(label_name_et);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing happens when the picker returns without a data intent.
        if (data != null) {
            // -1 is Activity.RESULT_OK, and 100 is the request code used when the grid opens the
            // picker.
            if (resultCode == -1 && requestCode == 100) {
                ArrayList<FriendEntity> arrayList2 = (ArrayList<FriendEntity>) data
                        .getSerializableExtra("labelMembers");
                // Picked contacts are inserted at the front, ahead of the existing members.
                arrayList.addAll(0, arrayList2);
                labelMemberAdapter.notifyDataSetChanged();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }
}
