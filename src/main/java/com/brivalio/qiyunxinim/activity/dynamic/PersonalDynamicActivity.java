/*
 * Shows one user's timeline of dynamics with paged loading, inline replies and deletion. On the
 * signed-in user's own page it also lets the user change the cover picture. Network work goes
 * through DynamicHandle and HTTP upload tasks, whose callbacks mostly post integer-coded messages
 * to the handler field: 1 removes a row, 3 uploads the cover, 5 shows a fetched page and 6 hides
 * the loading view. Fields carry state between steps: page is the next page to fetch,
 * replyDynamicId and replySourceCustId hold the reply target chosen in the adapter until the text
 * is sent, and picPath holds the picked image until the upload runs.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.qiyunxin.android.http.common.ImageUtil;
import com.qiyunxin.android.http.listener.OnUploadFileListener;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpUploadFileAsyncTask;
import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.qiyunxin.android.http.view.ResizeLayout;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.CameraActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.ImageSize;
import com.brivalio.qiyunxinim.panel.FacePanelByEmojiManager;
import com.brivalio.qiyunxinim.panel.PanelManagerInterface;
import com.brivalio.qiyunxinim.widget.BottomDialog;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDynamicActivity extends BaseActivity implements View.OnClickListener, RefreshListView.IRefreshListViewListener {

    private RefreshListView mListView;
    private DynamicAdapter adapter;
    private EditText editText;
    /**
     * Reply target recorded by the adapter's reply callback and read by replyDynamic when the text
     * is sent; a positive source id means the reply answers a particular commenter.
     */
    private int replyDynamicId, replySourceCustId;
    private View dynamic_pop_reply;
    private DynamicHandle mDynamicHandle = new DynamicHandle();
    /**
     * Holds the last fetched page; getDynamic replaces it and message 5 hands it to the adapter.
     */
    private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
    /**
     * One-based number of the next page to request; reset to 1 by refresh and after publishing,
     * and incremented only when a non-empty page arrives.
     */
    private int page = 1;

    private TextView nick_tv;
    private RoundImageView photo_iv;
    private MaskImageView bg_dynamic_iv;
    protected FileUtils fileUtils = new FileUtils("QiYunXin");
    private LinearLayout linearLayout1;

    /**
     * Request codes passed to ActivityHandle.startActivity and matched again in onActivityResult:
     * gallery pick, camera, and publishing.
     */
    private static final int PIC = 0;
    private static final int PAIS = 1;
    private static final int SEND_DYNAMIC = 2;

    private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
    private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
    /**
     * Local path of the image chosen for the cover, set just before message 3 triggers
     * alterAlbumBg.
     */
    private String picPath;

    private String cust_id;
    private View loading;

    private FacePanelByEmojiManager mFacePanelByEmojiManager;    //表情键盘管理类
    private ResizeLayout mResizeLayout;
    /**
     * Set when the current reply targets a commenter (source id > 0); cleared, together with the
     * hint, after that reply is sent.
     */
    private boolean is_restore;

    private String personalName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_dynamic);
        QYXApplication.getInstance().addActivity(this);

        // The loading indicator stays visible until a list response or a reply result sends
        // message 6.
        loading = findViewById(R.id.dynamic_loading);
        loading.setVisibility(View.VISIBLE);
        // cust_id must be present, because initView, getDynamic and onClick all call equals on it.
        cust_id = getIntent().getStringExtra("cust_id");
        personalName = getIntent().getStringExtra("cust_name");

        // Order matters: initView creates dynamic_pop_reply and mResizeLayout, which the face
        // panel needs, and initListener uses the panel and the header views made before it.
        initView();
        initFacePanelView();                                      //初始化表情键盘
        initListener();
        initData();
        getDynamic();
    }

    private void initFacePanelView() {                          //初始化表情键盘
        mFacePanelByEmojiManager = new FacePanelByEmojiManager(this, dynamic_pop_reply, mResizeLayout);
        mFacePanelByEmojiManager.initListener();
        mFacePanelByEmojiManager.onSendTextListener(new PanelManagerInterface.ISendTextListener() {
            @Override
            public void onSendTextContent(String editContent) {                                     //获取要发送的文本内容
                // Blank or whitespace-only text only shows a toast; length() counts UTF-16 units,
                // so 140 passes and 141 is refused.
                if (!TextUtils.isEmpty(editContent.trim())) {
                    if (editContent.length() <= 140) {
                        Utils.hideSoftKeyboard(editText);
                        dynamic_pop_reply.setVisibility(View.GONE);
                        // Both branches send the same reply; the restore branch also clears the
                        // flag and the commenter hint.
                        if (is_restore) {
                            replyDynamic(editContent);
                            is_restore = false;
                            editText.setHint("");
                        } else {
                            replyDynamic(editContent);
                        }
                    } else {
                        QYXApplication.showToast(R.string.more_text_max);
                    }
                } else {
                    QYXApplication.showToast(R.string.reply_empty);
                }
            }
        });
    }

    protected void initView() {
        findViewById(R.id.title_right_layout).setOnClickListener(this);
        if (TextUtils.isEmpty(personalName)) {
            ((TextView) findViewById(R.id.title_textview))
                    .setText(R.string.friend_circle);
        } else {
            ((TextView) findViewById(R.id.title_textview)).setText(personalName);
        }
        ((TextView) findViewById(R.id.title_right_tv)).setText(R.string.main_msg);
        mListView = (RefreshListView) findViewById(R.id.listview_dynamic);
        mListView.setScrollingCacheEnabled(false);
        mListView.setFastScrollEnabled(false);
        editText = (EditText) findViewById(R.id.editText);
        dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
        mResizeLayout = (ResizeLayout) findViewById(R.id.parent);

        // The header holds the avatar, nickname and cover; it is added here, before initData calls
        // setAdapter, which older ListView versions require.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_friend_dynamic_head, null);
        mListView.addHeaderView(view);
        nick_tv = (TextView) view.findViewById(R.id.nick_tv);
        photo_iv = (RoundImageView) view.findViewById(R.id.dynamic_photo_btn);
        bg_dynamic_iv = (MaskImageView) view.findViewById(R.id.bg_dynamic_iv);
        linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
        // Own page: show the saved cover if one exists (hiding the placeholder layout) and offer
        // the history button. Other users get their cover later from getDynamic and cannot change
        // it.
        if (cust_id.equals(QYXApplication.getCustId())) {
            if (!TextUtils.isEmpty(QYXApplication.config.getDynamicBg())) {
                linearLayout1.setVisibility(View.GONE);
                bg_dynamic_iv.SetUrl(QYXApplication.config.getDynamicBg());
            }
            findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
            nick_tv.setText(QYXApplication.config.getUserName());
        } else {
            findViewById(R.id.title_right_layout).setVisibility(View.GONE);
            findViewById(R.id.update_dynamic_bg_tv).setVisibility(View.GONE);
        }

        photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1));
    }

    protected void initListener() {
        mListView.setPullLoadEnable(true);
        mListView.setRefreshListViewListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        photo_iv.setOnClickListener(this);
        bg_dynamic_iv.setOnClickListener(this);
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Rows scrolled outside the first-to-last visible range drop their reply child
                // views, so scrapped rows do not keep them.
                if (view.getTag() instanceof DynamicAdapterViewHolder.DynamicBaseViewHolder) {
                    DynamicAdapterViewHolder.DynamicBaseViewHolder holder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) view.getTag();
                    if (holder != null) {
                        if (holder.position < mListView.getFirstVisiblePosition()
                                || holder.position > mListView
                                .getLastVisiblePosition()) {
                            holder.mReplyLLayout.removeAllViews();
                        }
                    }
                }
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mFacePanelByEmojiManager != null) {
                    mFacePanelByEmojiManager.hideFacePanelView();      //隐藏表情键盘
                }
                dynamic_pop_reply.setVisibility(View.GONE);
                return false;
            }
        });
    }

    public void initData() {
        adapter = new DynamicAdapter(editText, this, dynamics, new DynamicAdapter.IDynamicReplyListener() {
            @Override
            public void onDynamicReply(int dynamicId, int source_cust_id, int position) {
                replyDynamicId = dynamicId;
                replySourceCustId = source_cust_id;

                if (source_cust_id > 0) {
                    is_restore = true;
                }
                dynamic_pop_reply.setVisibility(View.VISIBLE);
                if (mFacePanelByEmojiManager != null) {
                    mFacePanelByEmojiManager.showFacePanelView();                             //显示表情键盘
                    Utils.showSoftKeyboard(editText);
                }
                mListView.setSelection(mListView.getHeaderViewsCount() + position);
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * dynamicid is stored as a string and parsed here. On status 0 the row index travels in arg1
     * of message 1, so the removal runs on the handler.
     */
    public void delDynamic(int dynamicPosition) {
        mDynamicHandle.deleteDynamic(Integer.parseInt(adapter
                .getItem(dynamicPosition).dynamicid), new DynamicHandle.IDynamicResult() {
            @Override
            public void onDynamicResult(int status, String msg) {
                if (status == 0) {
                    handler.obtainMessage(1, dynamicPosition, 0).sendToTarget();
                }
            }
        });
    }

    private void hideSoftKeyboard() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Created with no Looper argument while the activity is constructed, so it runs on the main
     * thread; network callbacks use it for adapter changes.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.removeItem(msg.arg1);
                    break;
                case 3:
                    alterAlbumBg();
                    break;
                // Reads the dynamics field, not msg.obj. Page 1 replaces the list and scrolls to
                // the top, while later pages append. Example: refresh sets page to 1, the response
                // replaces the data and page becomes 2; the next load-more fetches page 2 and
                // leaves page at 3.
                case 5:
                    if (page == 1) {
                        if (adapter != null) {
                            adapter.setData(dynamics);
                        } else {
                            initData();
                        }
                        mListView.setSelection(0);
                        page++;
                    } else {
                        adapter.addData(dynamics);
                        page++;
                    }
                    break;
                case 6:
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Sends the text to the stored target. On success it clears the box and adds a Reply, built
     * from the server's ids and the local user's nickname, to the item replyDynamicId.
     */
    private void replyDynamic(String content) {
        loading.setVisibility(View.VISIBLE);
        mDynamicHandle.replyDynamic(replySourceCustId, replyDynamicId, content,
                new DynamicHandle.IReplyDynamicResultListener() {

                    @Override
                    public void onReplyDynamicReslut(final int status,
                                                     String msg, Reply mReply) {
                        // Ignored once the activity is finishing, so the views of a closing screen
                        // are not touched.
                        if (!isFinishing()) {
                            handler.sendEmptyMessage(6);
                            if (status == 0) {
                                editText.setText("");
                                Utils.hideSoftKeyboard(editText);
                                Reply r = new Reply();
                                r.replyid = mReply.replyid;
                                r.nickname = QYXApplication.config.getUserName();
                                r.content = mReply.content;
                                r.custid = mReply.custid;
                                r.pcustid = mReply.pcustid;
                                r.pnickname = mReply.pnickname;
                                adapter.updateReply(r, replyDynamicId);
                            }
                        }
                    }
                });
    }

    /**
     * Uploads picPath as the cover under the form field uploadedFile, first swapping an http path
     * for its HttpStreamCache local file. On success, the returned bgfileid and bgfilehash form
     * the download URL that is saved in config and shown. Failures are ignored, and the
     * placeholder layout is hidden at once, before the upload ends.
     */
    public void alterAlbumBg() {                              // 更改相册封面
        String url = APIConfiguration.getBaseUrl()
                + "Dynamic/Dynamic/setBackground?"
                + APIConfiguration.getCustIdAndToken();
        if (picPath.startsWith("http")) {
            picPath = HttpStreamCache.getInstance().GetFilePath(picPath);
        }
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpUploadFileAsyncTask("1", picPath, url, "uploadedFile") {
                }, new OnUploadFileListener() {

                    @Override
                    public void OnSuccess(String key, String response) {
                        FileMessage fileMessage = new FileMessage();
                        try {
                            JSONObject json = new JSONObject(response);
                            fileMessage.status = json.optInt("status");
                            JSONObject dataJson = json.optJSONObject("data");
                            if (dataJson != null) {
                                JSONObject dynamicSetting = dataJson
                                        .optJSONObject("dynamicsetting");
                                if (dynamicSetting != null) {
                                    fileMessage.filehash = dynamicSetting
                                            .optString("bgfilehash");
                                    fileMessage.fileid = dynamicSetting
                                            .optString("bgfileid");
                                }
                                QYXApplication.config.setDynamicBg(APIConfiguration
                                        .getFileDownloadPath(fileMessage.fileid,
                                                fileMessage.filehash));
                                bg_dynamic_iv.SetUrl(APIConfiguration
                                        .getFileDownloadPath(fileMessage.fileid,
                                                fileMessage.filehash));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnFail(String key, String reason) {
                    }
                });
        linearLayout1.setVisibility(View.GONE);
    }

    /**
     * Requests the current page for cust_id, and each response stops the refresh and load-more
     * indicators and hides loading. A non-empty page goes to message 5. An empty or null list
     * beyond page 1 turns pull-to-load off, while an empty first page leaves it on. Any nonzero
     * status turns it off as well.
     */
    public void getDynamic() {
        mDynamicHandle.getDynamicPersonalList(page, cust_id,
                new DynamicHandle.IGetDynamicPersonalListResultListener() {

                    @Override
                    public void onGetDynamicPersonalResult(int status,
                                                           String msg, ArrayList<DynamicEntity> ResultDynamics,
                                                           String dynamicBgFileId, String dynamicBgFileHash) {
                        if (!isFinishing()) {
                            onLoad();
                            handler.sendEmptyMessage(6);
                            if (status == 0) {
                                if (ResultDynamics != null) {
                                    if (ResultDynamics.size() > 0) {
                                        dynamics = ResultDynamics;
                                        Message message = handler.obtainMessage();
                                        message.what = 5;
                                        message.obj = ResultDynamics;
                                        handler.sendMessage(message);
                                    } else {
                                        if (page != 1) {
                                            mListView.setPullLoadEnable(false);
                                        }
                                    }
                                } else {
                                    if (page != 1) {
                                        mListView.setPullLoadEnable(false);
                                    }
                                }
                                // Another user's cover comes from this response; the own cover
                                // came from config in initView.
                                if (!cust_id.equals(QYXApplication.getCustId())) {
                                    bg_dynamic_iv
                                            .SetUrl(APIConfiguration.getFileDownloadPath(
                                                    dynamicBgFileId,
                                                    dynamicBgFileHash));
                                }
                            } else {
                                mListView.setPullLoadEnable(false);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the page owner can change the cover.
            case R.id.bg_dynamic_iv:
                if (cust_id.equals(QYXApplication.getCustId())) {
                    showBgDialog();
                }
                break;
            case R.id.back_layout:
                // The keyboard is hidden first and finish is delayed 300 ms, so the input method
                // closes before the screen goes.
                hideSoftKeyboard();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        PersonalDynamicActivity.this.finish();
                    }
                }, 300);
                break;
            case R.id.title_right_layout:
                ActivityHandle.startActivity(this, DynamicHistoryActivity.class, null, -1);
                break;
            // Applies the same checks as the emoji panel's send callback: the text must be
            // non-blank and at most 140 characters.
            case R.id.send_btn:
                String reply = editText.getText().toString();
                if (!TextUtils.isEmpty(reply.trim())) {
                    if (reply.length() <= 140) {
                        Utils.hideSoftKeyboard(editText);
                        dynamic_pop_reply.setVisibility(View.GONE);
                        if (is_restore) {
                            replyDynamic(reply);
                            is_restore = false;
                            editText.setHint("");
                        } else {
                            replyDynamic(reply);
                        }
                    } else {
                        QYXApplication.showToast(R.string.more_text_max);
                    }
                } else {
                    QYXApplication.showToast(R.string.reply_empty);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first option opens the camera asking for a 720x720 image (request PAIS); the second
     * opens the gallery limited to one pick (request PIC).
     */
    public void showBgDialog() {
        BottomDialog.showBottomDialog(this,
                getResources().getString(R.string.take_photo), getResources()
                        .getString(R.string.take_image), getResources()
                        .getString(R.string.cancel), -1,
                new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        size.clear();
                        size.add(new ImageSize(720, 720, ""));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("size", size);
                        ActivityHandle.startActivity(PersonalDynamicActivity.this,
                                CameraActivity.class, bundle, PAIS);
                    }
                }, new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("max_select_count", 1);
                        ActivityHandle.startActivity(PersonalDynamicActivity.this,
                                PhotoActivity.class, bundle, PIC);
                    }
                });
    }

    /**
     * Only RESULT_OK results are handled; the superclass is called in every case.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PIC:
                    try {
                        select_gl_arr.clear();
                        select_gl_arr = (ArrayList<PhotoItem>)
                                data.getSerializableExtra("gl_arr");
                        // Each picked image is compressed into the album directory as
                        // md5(path).jpg, so picking the same source again overwrites the same
                        // file. picPath and message 3 follow each image, and max_select_count 1
                        // makes that a single upload.
                        if (select_gl_arr.size() > 0) {
                            for (int i = 0; i < select_gl_arr.size(); i++) {
                                String path = select_gl_arr.get(i).getPath();
                                File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");
                                Bitmap compressBitmap = ImageUtil.CompressImage(path, 90, 720, 720);
                                try (FileOutputStream fos = new FileOutputStream(compressFile)) {
                                    compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                }
                                picPath = compressFile.getAbsolutePath();
                                handler.sendEmptyMessage(3);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PAIS:
                    try {
                        // The camera returns the saved file path under big_pic_filename.
                        picPath = data.getStringExtra("big_pic_filename");
                        handler.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SEND_DYNAMIC:
                    // After publishing, the list reloads from page 1 so the new dynamic appears.
                    page = 1;
                    getDynamic();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Releases the image views held by the adapter before the activity leaves the app's
            // activity list.
            adapter.RecycleMaskImageView(true);
        }
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Ends both the pull-to-refresh and the load-more animations, whichever one started the
     * request.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {                             // 刷新
        // Refresh starts over at page 1, so message 5 replaces the list instead of appending.
        page = 1;
        getDynamic();
    }

    @Override
    public void onLoadMore() {                          // 加载数据
        // Load-more asks for page as it stands, which message 5 already advanced.
        getDynamic();
    }
}
