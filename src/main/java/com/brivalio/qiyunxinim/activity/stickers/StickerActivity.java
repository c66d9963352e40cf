/*
 * Shows the user's custom stickers in a grid and lets them add one sticker or delete several. The
 * grid is never filled straight from a reply. StickersHandle saves each fetched list to the
 * per-customer local store, and initData rebuilds the grid from that store. A title button toggles
 * manage mode (is_arran). In that mode items can be selected and a bottom bar with a delete button
 * appears. Outside it, a trailing placeholder item opens the photo picker. The picked photo goes
 * to CreateStickerActivity, and a successful return reloads the grid from the store.
 */
package com.brivalio.qiyunxinim.activity.stickers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @TODO 表情包
 */
public class StickerActivity extends BaseActivity {

    private GridView sticker_gd;

    private StickerAdapter mStickerAdapter;

    /**
     * initData reads this flag to decide whether to append the add placeholder, so it must be set
     * before initData runs.
     */
    private boolean is_arran = false;// 默认不是管理
    private LinearLayout bottom_layout;
    private View bottom_view;
    private TextView total_tv;
    private Button delete_btn;

    private ZProgressHUD zProgressHUD=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_sticker_layout);

        initView();

        initListener();

        backListener(null);

        // onCreate never calls initData itself, so the grid is filled only once this fetch reports
        // status 0.
        getCustomList();
    }

    @Override
    protected void initView() {
        zProgressHUD = new ZProgressHUD(this);

        ((TextView) findViewById(R.id.title_textview)).setText(R.string.my_added_face);
        sticker_gd = (GridView) findViewById(R.id.sticker_gd);
        ((TextView) findViewById(R.id.title_right_tv)).setText(R.string.arrangement);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        bottom_view = findViewById(R.id.bottom_view);
        total_tv = (TextView) findViewById(R.id.total_tv);
        delete_btn = (Button) findViewById(R.id.delete_btn);
    }

    @Override
    protected void initListener() {
        sticker_gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StickerEntity mCustomEntity = (StickerEntity) parent.getAdapter().getItem(position);
                if (mCustomEntity != null) {
                    // Manage mode has no placeholder, so every position is a real sticker whose
                    // selection is toggled and then counted.
                    if (is_arran) {
                        mStickerAdapter.setSelected(position);
                        getDeleteCount();
                    } else {
                        // Only the placeholder has an empty URL, so tapping a real sticker outside
                        // manage mode does nothing.
                        if (TextUtils.isEmpty(mCustomEntity.customeFaceUrl)) {
                            Intent getImage = new Intent(StickerActivity.this, PhotoActivity.class);
                            getImage.putExtra("max_select_count", 1);
                            // Request code 100 routes the picker result to onActivityResult, and
                            // the picker is limited to one image.
                            startActivityForResult(getImage, 100);
                        }
                    }
                }
            }
        });

        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggling rebuilds the list from the store with fresh entities, so selections
                // made in manage mode are dropped.
                is_arran = !is_arran;
                updateArranView();
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The string is empty when nothing is selected, and then no dialog is shown.
                String strs = mStickerAdapter.getSelecedSticker();
                if (!TextUtils.isEmpty(strs)) {
                    showDeleteDialog(strs);
                }
            }
        });
    }

    /**
     * @param deleteIds 删除的IDs
     *                  显示删除对话框
     */
    private void showDeleteDialog(final String deleteIds) {
        DialogUtility.showDialog(this,
                R.string.delete_seleced_custom_face,
                R.string.sure, R.string.cancel, true,
                new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        deleteCustomFace(deleteIds);
                    }
                }
        );
    }

    /**
     * @param favoriteids 多个 以,分隔
     *                    请求删除表情
     */
    private void deleteCustomFace(String favoriteids) {
        zProgressHUD.show();
        StickersHandle.deleteCustomFace(favoriteids, new StickersHandle.IDeleteCustomListener() {
            @Override
            public void onDeleteResult(int status, String msg) {
                // On success the broadcast tells receivers of ACTION_REFRESH_STICKER to reload.
                // The list is then refetched so the local store reflects the deletion before the
                // grid is rebuilt, and the progress indicator stays up until that refetch answers.
                if (status == 0) {
                    //删除成功，发广播
                    Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_STICKER);
                    QYXApplication.getAppContext().sendBroadcast(intent);

                    getCustomFaces();
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                    zProgressHUD.dismiss();
                }
            }
        });
    }

    /**
     * 删除之后更新列表
     */
    private void getCustomFaces() {
        StickersHandle.getCustomFaceList(new StickersHandle.IGetCustomFaceListener() {
            @Override
            public void onGetCustomFaceResult(int status, String msg, ArrayList<StickerEntity> arrayList) {
                // The indicator is dismissed whatever the status. Only on success does the screen
                // leave manage mode, and updateArranView then rebuilds the grid from the store
                // that was just saved. On failure the grid stays in manage mode with the old
                // items.
                zProgressHUD.dismiss();
                if (status == 0) {
                    is_arran = false;
                    updateArranView();
                }
            }
        });
    }

    /**
     * 切换管理状态
     */
    private void updateArranView() {

        // initData must run first. On the first toggle it creates mStickerAdapter, and it adds or
        // omits the placeholder to match the new mode.
        initData();

        mStickerAdapter.setManage(is_arran);
        if (is_arran) {
            bottom_view.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.VISIBLE);

            // Counts only real stickers, because manage mode omits the placeholder. With 3 saved
            // stickers the adapter holds 3 items here and 4 in normal mode.
            total_tv.setText(MessageFormat.format(getResources().getString(R.string.total_custom), mStickerAdapter.getCount()));

            // 管理状态
            ((TextView) findViewById(R.id.title_right_tv)).setText(R.string.cancel);
        } else {
            bottom_view.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            // Clears any count suffix left on the button from the last selection.
            delete_btn.setText(R.string.delete);
            ((TextView) findViewById(R.id.title_right_tv)).setText(R.string.arrangement);
        }
    }

    private void getDeleteCount() {
        // 获取有多少个选中
        int count = mStickerAdapter.getDeleteCount();
        // With two items selected, the button reads the delete string followed by "(2)".
        if (count == 0)
            delete_btn.setText(R.string.delete);
        else
            delete_btn.setText(getResources().getString(R.string.delete) + "(" + count + ")");
    }

    private void getCustomList() {
        StickersHandle.getCustomFaceList(new StickersHandle.IGetCustomFaceListener() {
            @Override
            public void onGetCustomFaceResult(int status, String msg, ArrayList<StickerEntity> arrayList) {
                if (status == 0) {
                    initData();
                }
            }
        });
    }

    /**
     * Rebuilds the whole grid from the JSON list saved under the current customer id. It creates
     * fresh entities, so every isSelected starts false.
     */
    private void initData() {

        ArrayList<StickerEntity> arrayList = new ArrayList<StickerEntity>();
        // 转化JSON
        String customJsonStr = QYXApplication.config.getCustomFaceJson(QYXApplication.getCustId());
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(customJsonStr)) {
            try {
                // Unparsable JSON leaves jsonArray null, which gives an empty grid apart from the
                // placeholder.
                jsonArray = new JSONArray(customJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jsonArray = new JSONArray();
        }

        if (jsonArray != null && jsonArray.length() > 0) {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                StickerEntity customEntity = new StickerEntity();
                customEntity.fileId = jsonObject.optString("fileid");
                customEntity.fileHash = jsonObject.optString("filehash");
                customEntity.favoriteid = jsonObject.optString("favoriteid");
                customEntity.customeFaceUrl = jsonObject.optString("customefaceurl");

                arrayList.add(customEntity);
            }
        }
        // The placeholder has an empty URL. The adapter draws it as the add icon, and the click
        // handler treats it as the add action.
        if (!is_arran) {
            StickerEntity customEntity = new StickerEntity();
            customEntity.customeFaceUrl = "";
            arrayList.add(customEntity);
        }
        if (mStickerAdapter == null) {
            mStickerAdapter = new StickerAdapter(StickerActivity.this, arrayList);
        } else
            mStickerAdapter.setData(arrayList);

        sticker_gd.setAdapter(mStickerAdapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picked photo path is sent to CreateStickerActivity under request code 101, whose
        // RESULT_OK reloads the grid below.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
            if (select_gl_arr.size() > 0) {
                for (int i = 0; i < select_gl_arr.size(); i++) {
                    PhotoItem mPhotoItem = select_gl_arr.get(i);
                    String path = mPhotoItem.getPath();
                    Intent intent = new Intent(StickerActivity.this, CreateStickerActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent,101);
                }
            }

        }
        else if(requestCode == 101 && resultCode == Activity.RESULT_OK){
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }

}
