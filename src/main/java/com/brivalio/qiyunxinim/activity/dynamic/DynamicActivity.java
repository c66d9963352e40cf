/*
 * Loads the feed page by page through DynamicHandle.getDynamicList into a DynamicAdapter inside a
 * RefreshListView, with an inflated header as its first row. The shared page counter drives
 * paging. Pull-to-refresh and a successful publish reset it to 1, load-more reuses it, and
 * mListResult advances it after any non-empty page. Replies start in the adapter's
 * IDynamicReplyListener, which stores the target post and user and opens the emoji reply panel.
 * They end in replyDynamic, which adds the server's reply to the matching post.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.panel.FacePanelByEmojiManager;
import com.brivalio.qiyunxinim.panel.PanelManagerInterface;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.brivalio.qiyunxinim.widget.listview.RefreshListView;
import com.qiyunxin.android.http.utils.Utils;
import com.qiyunxin.android.http.view.ResizeLayout;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * The feed of everyone's posts, 12 a page, with praise and replies. The header shows the current
 * user, whose avatar opens the user's own page; the title button publishes a new post.
 */
public class DynamicActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {

    /**
     * Request code for SendDynamicActivity; onActivityResult reloads page 1 only for this code
     * with RESULT_OK.
     */
    private static final int SEND_DYNAMIC = 2;

    protected RefreshListView mListView;
    protected DynamicAdapter adapter;
    /**
     * Shared by feed loading, replying and post deletion on this screen.
     */
    protected DynamicHandle mDynamicHandle = new DynamicHandle();
    /** Page to request next; page 1 replaces the list. */
    protected int page = 1;
    private EditText editText;
    private View dynamic_pop_reply;
    private ResizeLayout mResizeLayout;
    private FacePanelByEmojiManager mFacePanelByEmojiManager;
    /**
     * Written by the adapter's reply callback and read by replyDynamic when the panel sends text.
     */
    private int replyDynamicId, replySourceCustId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_dynamic);
        QYXApplication.getInstance().addActivity(this);
        loading = findViewById(R.id.dynamic_loading);
        initView();
        // Needs dynamic_pop_reply and mResizeLayout from initView, and must exist before the
        // adapter's reply callback calls showFacePanelView.
        initFacePanelView();
        initListener();
        // Starts empty and takes editText, so it is built after initView; the first page arrives
        // through getDynamic below.
        adapter = new DynamicAdapter(editText, this, new ArrayList<DynamicEntity>(), new DynamicAdapter.IDynamicReplyListener() {
            @Override
            public void onDynamicReply(int dynamicId, int sourceCustId, int position) {
                replyDynamicId = dynamicId;
                replySourceCustId = sourceCustId;
                dynamic_pop_reply.setVisibility(View.VISIBLE);
                mFacePanelByEmojiManager.showFacePanelView();
                Utils.showSoftKeyboard(editText);
                // Header rows come before adapter rows; if getHeaderViewsCount() returns 1, the
                // post at position 3 scrolls to list row 4.
                mListView.setSelection(mListView.getHeaderViewsCount() + position);
            }
        });
        mListView.setAdapter(adapter);
        // Stays visible until mListResult hides it, whether the load succeeds or fails.
        loading.setVisibility(View.VISIBLE);
        getDynamic();
    }

    @Override
    protected void initView() {
        mListView = (RefreshListView) findViewById(R.id.listview_dynamic);
        editText = (EditText) findViewById(R.id.editText);
        dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
        mResizeLayout = (ResizeLayout) findViewById(R.id.parent);
        findViewById(R.id.update_dynamic_bg_tv).setVisibility(View.GONE);
        initHead();
    }

    /** Title, publish button and the current user's header. */
    protected void initHead() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.friend_circle);
        ((TextView) findViewById(R.id.title_right_tv)).setText(R.string.dynamic_publish);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SEND_DYNAMIC is the code onActivityResult checks to refresh the feed after a
                // publish.
                ActivityHandle.startActivity(DynamicActivity.this, SendDynamicActivity.class, null, SEND_DYNAMIC);
            }
        });
        View head = LayoutInflater.from(this).inflate(R.layout.activity_friend_dynamic_head, null);
        // initHead runs from initView, before setAdapter in onCreate; older Android ListView
        // versions reject headers added after an adapter is set.
        mListView.addHeaderView(head);
        ((TextView) head.findViewById(R.id.nick_tv)).setText(QYXApplication.config.getUserName());
        RoundImageView photo = (RoundImageView) head.findViewById(R.id.dynamic_photo_btn);
        photo.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1));
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("cust_id", QYXApplication.getCustId());
                ActivityHandle.startActivity(DynamicActivity.this, PersonalDynamicActivity.class, bundle, -1);
            }
        });
        // With a custom background set, the default header block is hidden and the background
        // image is loaded instead.
        if (!TextUtils.isEmpty(QYXApplication.config.getDynamicBg())) {
            head.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
            ((MaskImageView) head.findViewById(R.id.bg_dynamic_iv)).SetUrl(QYXApplication.config.getDynamicBg());
        }
    }

    private void initFacePanelView() {
        mFacePanelByEmojiManager = new FacePanelByEmojiManager(this, dynamic_pop_reply, mResizeLayout);
        mFacePanelByEmojiManager.initListener();
        mFacePanelByEmojiManager.onSendTextListener(new PanelManagerInterface.ISendTextListener() {
            @Override
            public void onSendTextContent(String content) {
                // Blank text is rejected after trimming, but the 140-character limit counts the
                // untrimmed text, spaces included.
                if (TextUtils.isEmpty(content.trim())) {
                    QYXApplication.showToast(R.string.reply_empty);
                } else if (content.length() > 140) {
                    QYXApplication.showToast(R.string.more_text_max);
                } else {
                    Utils.hideSoftKeyboard(editText);
                    dynamic_pop_reply.setVisibility(View.GONE);
                    // Clears any reply hint so the next reply starts without it.
                    editText.setHint("");
                    replyDynamic(content);
                }
            }
        });
    }

    @Override
    protected void initListener() {
        backListener(editText);
        mListView.setPullLoadEnable(true);
        mListView.setRefreshListViewListener(this);
        // Any touch on the list closes the panel; returning false lets the list still scroll and
        // handle clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFacePanelByEmojiManager.hideFacePanelView();
                dynamic_pop_reply.setVisibility(View.GONE);
                return false;
            }
        });
    }

    protected void getDynamic() {
        mDynamicHandle.getDynamicList(page, new DynamicHandle.IGetDynamicListResultListener() {
            @Override
            public void onGetDynamicListResult(int status, String msg, ArrayList<DynamicEntity> list) {
                // mListResult runs first, so the page counter and list are settled before the
                // new-post marker is cleared.
                mListResult.onGetDynamicListResult(status, msg, list);
                // Only a successful load clears a non-empty marker, and the broadcast tells
                // listeners to update the discover unread count.
                if (status == 0 && !TextUtils.isEmpty(QYXApplication.config.getDynamicLastSendCustId())) {
                    // 新动态已看过：清掉应用页和标签上的新动态标记
                    QYXApplication.config.setDynamicLastSendCustId("");
                    sendBroadcast(new Intent(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION));
                }
            }
        });
    }

    /** A non-empty page is shown and advances page; an empty later page ends load-more. */
    protected DynamicHandle.IGetDynamicListResultListener mListResult = new DynamicHandle.IGetDynamicListResultListener() {
        @Override
        public void onGetDynamicListResult(int status, String msg, ArrayList<DynamicEntity> list) {
            // Results that arrive after the screen starts finishing are dropped without touching
            // views.
            if (isFinishing()) {
                return;
            }
            loading.setVisibility(View.GONE);
            // Both indicators are stopped, whichever gesture started the load.
            mListView.stopRefresh();
            mListView.stopLoadMore();
            // On failure page is unchanged, so the next refresh or load-more asks for the same
            // page again.
            if (status != 0) {
                if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
                return;
            }
            if (list == null) {
                list = new ArrayList<DynamicEntity>();
            }
            // Page 1 replaces the rows and turns load-more back on, in case an earlier empty page
            // had turned it off.
            if (page == 1) {
                adapter.setData(list);
                mListView.setPullLoadEnable(true);
            } else if (list.size() > 0) {
                adapter.addData(list);
            } else {
                // An empty later page means the end of the feed: load-more is turned off and page
                // does not move.
                mListView.setPullLoadEnable(false);
            }
            // Example: page 1 with 12 posts sets page to 2, a load-more with 5 sets it to 3, and
            // an empty answer leaves it at 3.
            if (list.size() > 0) {
                page++;
            }
        }
    };

    private void replyDynamic(String content) {
        loading.setVisibility(View.VISIBLE);
        // Copied into a final local, so a new reply target chosen before the answer arrives does
        // not change which post gets this reply.
        final int dynamicId = replyDynamicId;
        mDynamicHandle.replyDynamic(replySourceCustId, dynamicId, content, new DynamicHandle.IReplyDynamicResultListener() {
            @Override
            public void onReplyDynamicReslut(int status, String msg, Reply reply) {
                if (isFinishing()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                if (status == 0) {
                    // Fills in the current user's name locally before adding the reply to the
                    // post.
                    reply.nickname = QYXApplication.config.getUserName();
                    adapter.updateReply(reply, dynamicId);
                } else if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    /** Deletes the current user's post at that adapter position. */
    public void delDynamic(final int position) {
        // The post id is parsed from the row at this position, and on code 0 the row at the same
        // position is removed.
        mDynamicHandle.deleteDynamic(Integer.parseInt(adapter.getItem(position).dynamicid), new DynamicHandle.IDynamicResult() {
            @Override
            public void onDynamicResult(int code, String msg) {
                if (code == 0) {
                    adapter.removeItem(position);
                } else if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEND_DYNAMIC && resultCode == RESULT_OK) {
            // Back to page 1 so the reload replaces the list and shows the new post first.
            page = 1;
            getDynamic();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        getDynamic();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page mListResult last advanced to.
        getDynamic();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy and pairs with the avatars registered through
        // AddRecycleMaskImageView in the adapter.
        adapter.RecycleMaskImageView(true);
        super.onDestroy();
    }
}
