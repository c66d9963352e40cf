/*
 * Runs a single chat conversation screen. It reads a SessionModel from the launching intent and
 * loads stored messages page by page from TalkMsgManager into a ChatAdapter-backed list that grows
 * upward. It sends text, audio, gif, image, file, location, card, red-packet, crowd-fund and
 * video-chat content through SendMsgHandle. Broadcasts reach MsgReceiver, which either hands work
 * to myHandler under a "what" code or updates the adapter, input box or face panel directly, while
 * picker and detail screens report back through onActivityResult keyed by request code. onCreate
 * must run initView, initListener and initData in that order, and initData runs again on
 * onNewIntent and after a forward so that all per-session state is rebuilt.
 */
package com.brivalio.qiyunxinim.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyunxin.android.http.common.ImageUtil;
import com.qiyunxin.android.http.media.Player;
import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.qiyunxin.android.http.view.ResizeLayout;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.PageData;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.view.BlockingListView;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.CameraActivity;
import com.brivalio.qiyunxinim.activity.OaWebViewActivity;
import com.brivalio.qiyunxinim.activity.PushServiceConn;
import com.brivalio.qiyunxinim.activity.contacts.ChooseContactsActivity;
import com.brivalio.qiyunxinim.activity.funds.FundsHandle;
import com.brivalio.qiyunxinim.activity.funds.FundsManageActivity;
import com.brivalio.qiyunxinim.activity.funds.GetFundsChatAmountInvokeItem;
import com.brivalio.qiyunxinim.activity.group.GroupDetailActivity;
import com.brivalio.qiyunxinim.activity.group.GroupMemberActivity;
import com.brivalio.qiyunxinim.activity.map.baidu.LocationReportActivity;
import com.brivalio.qiyunxinim.activity.publicnumber.PublicNumHandle;
import com.brivalio.qiyunxinim.activity.publicnumber.PublicNumMenu;
import com.brivalio.qiyunxinim.activity.publicnumber.PublicNumberDetailActivity;
import com.brivalio.qiyunxinim.activity.red.SendRedToGroupActivity;
import com.brivalio.qiyunxinim.activity.red.SendRedToPersonalActivity;
import com.brivalio.qiyunxinim.activity.transfer.TransferActivity;
import com.brivalio.qiyunxinim.adapter.ChatAdapter;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.chat.manage.ChatMsgManage;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.brivalio.qiyunxinim.configuration.ShareData;
import com.brivalio.qiyunxinim.crowdfund.CrowdFundActivity;
import com.brivalio.qiyunxinim.entities.ImageSize;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.brivalio.qiyunxinim.entities.chatbean.AttachModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgAudioModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCradModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCrowdFundsModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgFileModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgGifModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgImageModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgLocationModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRedModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRequestVideoChatModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgTextModel;
import com.brivalio.qiyunxinim.panel.FacePanelManager;
import com.brivalio.qiyunxinim.panel.PanelManagerInterface;
import com.brivalio.qiyunxinim.panel.PanelMoreManager;
import com.brivalio.qiyunxinim.panel.emojitype.CheckEmojiEntity;
import com.brivalio.qiyunxinim.panel.gif.ViewGifCover;
import com.brivalio.qiyunxinim.panel.more.IMoreOnClickListener;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class ChatActivity extends Activity {
    private BlockingListView listView;
    private ChatAdapter chatAdapter;
    private EditText sendEdit;
    private RelativeLayout hasNewFriendButton;
    private TextView titleTextView;
    private LinearLayout forward_success_layout;
    private TextView rightTextView;
    private String to_name;
    private InputMethodManager inputManager;
    private TextView unread_msg;
    private TextView group_funds_amount;
    private RelativeLayout group_funds_layout;
    private TextView unread_msg_count_tv;
    private RelativeLayout unread_msg_layout;
    private MsgReceiver msgReceiver;
    /**
     * Loads the public-number menu for sessions whose operation type is 4; getMenu feeds its
     * result into the face panel.
     */
    private PublicNumHandle mPublicNumHandle = new PublicNumHandle();
    private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
    /**
     * Sender display name stamped on every outgoing content model; getChatInfo fills it, and so
     * does a 102 result from the group detail screen.
     */
    private String from_cust_name = "";
    private CircularProgressView loading;
    private View recordView;
    private ResizeLayout mResizeLayout;
    /**
     * Target sizes handed to CameraActivity; it is cleared and refilled on each camera launch, so
     * entries never pile up between launches.
     */
    private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
    private SessionModel sessionModel = null;
    /**
     * Group member count, shown in the title as "name(count)" by onResume for group sessions.
     */
    private int has_count = 0;
    /**
     * Set from the group record; only when it equals 1 can the new-join-request button be shown.
     */
    private int is_group_admin = 0;
    /**
     * Rows requested per database page. Scroll loads reset it to 10, and initData sets it to the
     * unread count minus 10 so that one banner tap fetches the remaining unread rows.
     */
    protected int pageSize = 10;
    /**
     * Last page returned by queryMsg; its time_msg_count is added to the adapter's counter on
     * every load.
     */
    private PageData mPageData = null;
    private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
    private TalkMsgManager msgManager = new TalkMsgManager();
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    /**
     * Passed to each new ChatAdapter, then reassigned by getDBmsgAndRefresh to every fetched page,
     * so after a load it holds only that page.
     */
    private ArrayList<QyxMsgView> qyxMsgsArrayList = new ArrayList<QyxMsgView>();
    private FileUtils fileUtils = new FileUtils("QiYunXin");
    /**
     * True while the user is away from the last row; incoming messages then raise the unread badge
     * instead of jumping to the end.
     */
    private boolean is_get_history = false;
    /**
     * Guards against overlapping history loads. It starts true and is cleared only by the runnable
     * that getDBmsgAndRefresh posts, so the first load must finish before a scroll can trigger
     * another.
     */
    private boolean is_freshing = true;
    /**
     * Cleared once a page comes back shorter than pageSize, meaning no older rows remain; after
     * that, reaching the top no longer loads anything.
     */
    private boolean freshable = true;
    /**
     * True when the first visible position is 0, which is the loading header added in initView.
     */
    private boolean isScrollTop = false;
    private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
    private int is_show_group_member_name = 0;
    /**
     * Callback the face panel supplies through onSendHideFacePanel; it stays null until the panel
     * delivers it, hence the null checks before use.
     */
    private PanelManagerInterface.IHideFacePanel hideFacePanel;
    private FacePanelManager facePanelManager = null;
    /**
     * Content taken from the "forwardMsg" extra and sent unchanged if the forward dialog is
     * confirmed.
     */
    private BaseContentModel forwardMessage;

    /**
     * Used by the title bar's back button. It closes the face panel and soft keyboard and stops
     * any Player playback before finishing, whereas onBackPressed only closes the panel or
     * finishes.
     */
    private void finishActivity() {
        if (null != hideFacePanel)
            hideFacePanel.hideFacePanel();
        inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0); //强制隐藏键盘
        Player.getInstance().Stop(); //停止所有播放
        finish();
    }

    /**
     * Shows or hides the header spinner and mirrors the state into is_freshing, so showing it also
     * blocks a second top-of-list load.
     */
    private void is_show_pb(boolean show) {
        is_freshing = show;
        if (!show) {
            loading.setVisibility(View.GONE);
        } else {
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the views kept in fields; initListener and initData dereference them, so this must run
     * first. The returned value is not used by onCreate.
     */
    private Object initView() {
        group_funds_layout = (RelativeLayout) findViewById(R.id.group_funds_layout);
        group_funds_amount = (TextView) findViewById(R.id.group_funds_tv);
        forward_success_layout = (LinearLayout) findViewById(R.id.forward_success_layout);
        mResizeLayout = (ResizeLayout) findViewById(R.id.messagelist);
        recordView = findViewById(R.id.recordView);
        unread_msg = (TextView) findViewById(R.id.unread_msg_bottom_tv);
        unread_msg_count_tv = (TextView) findViewById(R.id.unread_msg_top_count_tv);
        unread_msg_layout = (RelativeLayout) findViewById(R.id.unread_msg_top_layout);
        hasNewFriendButton = (RelativeLayout) findViewById(R.id.has_new_friend);
        titleTextView = (TextView) findViewById(R.id.title_textview);
        rightTextView = (TextView) findViewById(R.id.title_right_tv);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        rightTextView.setText(getResources().getString(R.string.setting));
        listView = (BlockingListView) findViewById(R.id.listView);
        sendEdit = (EditText) findViewById(R.id.editText);
        // The spinner lives in a list header, so list position 0 is always this header and
        // messages start at position 1; getDBmsgAndRefresh and scrollToEnd account for that
        // offset.
        View headerLayout = View.inflate(this, R.layout.activity_loading_progressbar, null);
        loading = (CircularProgressView) headerLayout.findViewById(R.id.loading);
        listView.addHeaderView(headerLayout);
        return this;
    }

    /**
     * Attaches every click, scroll and touch handler; each one reads sessionModel, so none of them
     * may fire before initData has set it.
     */
    private Object initListener() {
        group_funds_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, FundsManageActivity.class);
                intent.putExtra("chat_id", "" + sessionModel.getSessionId());
                intent.putExtra("selected_type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group_funds_layout.setVisibility(View.INVISIBLE);
            }
        });
        hasNewFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores a new-member count of 0 for this group before opening the apply list,
                // then hides the button; getChatInfo shows it again only if request_count is
                // positive.
                groupTalkDbManager.updateGroupNewMemberCount(sessionModel.getSessionId(), 0);
                Bundle bundle = new Bundle();
                bundle.putLong("group_id", sessionModel.getSessionId());
                ActivityHandle.startActivity(ChatActivity.this, TalkApplyFriendsListActivity.class, bundle, -1);
                hasNewFriendButton.setVisibility(View.GONE);
            }
        });
        // Loads one more page using the current pageSize before resetting it to 10. For example,
        // with 25 unread the first page holds 10, initData set pageSize to 15, and this tap
        // fetches the other 15; the list then jumps to the top after 500 ms and the unread divider
        // is inserted there.
        unread_msg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDBmsgAndRefresh();
                pageSize = 10;
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                }, 500);
                chatAdapter.addUnreadMsgLineToTop();
                unread_msg_layout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and the thread waits 100 ms before the next screen opens.
                Utils.hideSoftKeyboard(sendEdit);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Operation type 4 with session type 1 opens PublicNumberDetailActivity without a
                // result. Otherwise session type 1 opens the personal detail screen and any other
                // type opens the group detail screen, both with request code 100, whose result
                // codes 101 and 102 onActivityResult handles.
                if (sessionModel.getOperationType() == 4 && sessionModel.getSessionType() == 1) {
                    Intent intent = new Intent(ChatActivity.this, PublicNumberDetailActivity.class);
                    intent.putExtra("cust_id", "" + sessionModel.getSessionId());
                    startActivity(intent);
                } else {
                    Bundle bu = new Bundle();
                    bu.putString("to_id", "" + sessionModel.getSessionId());
                    bu.putString("chatType", "" + sessionModel.getSessionType());
                    if (sessionModel.getSessionType() == 1) {
                        bu.putString("name", to_name);
                        Utils.startActivityForResult(ChatActivity.this, TalkPersonalDetailActivity.class, bu, 100);
                    } else {
                        Utils.startActivityForResult(ChatActivity.this, GroupDetailActivity.class, bu, 100);
                    }
                }

            }
        });
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Tracks whether the user is reading older rows and triggers history loads; listView
        // counts include the header, so the last message sits at getCount() - 1.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that leaves the last row out of view marks the user as browsing
                // history, so new arrivals count toward the badge.
                if (listView.getLastVisiblePosition() < listView.getCount() - 1) {
                    is_get_history = true;
                }
                if (unread_msg != null) {
                    // Reaching the last row ends history mode and clears the badge, because every
                    // new message is now visible.
                    if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        is_get_history = false;
                        if (unread_msg.getVisibility() == View.VISIBLE) {
                            unread_msg.setVisibility(View.GONE);
                            unread_msg.setText("");
                        }
                    }
                }

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A load starts only when the list rests at the top, no load is running and
                    // older rows may still exist. The unread banner is hidden, and the query runs
                    // 500 ms later with pageSize forced back to 10.
                    if (isScrollTop && !is_freshing && freshable) {
                        is_show_pb(true);
                        if (unread_msg_layout.getVisibility() == View.VISIBLE) {
                            unread_msg_layout.setVisibility(View.GONE);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageSize = 10;
                                getDBmsgAndRefresh();
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts the badge down as new messages scroll into view; its tag holds the real
                // pending count. With 50 list rows and 3 pending, reaching position 47 leaves 2,
                // reaching 48 leaves 1, and reaching 49 (the bottom) hides the badge.
                if (!TextUtils.isEmpty(unread_msg.getText().toString())) {
                    if (unread_msg.getTag() != null) {
                        int count = (Integer) unread_msg.getTag();
                        if (listView.getLastVisiblePosition() == listView.getCount() - count) {
                            count = count - 1;
                            unread_msg.setTag(count);
                            // Counts above 99 are shown as "99" while the tag keeps the true
                            // value.
                            if (count > 99) {
                                unread_msg.setText("99");
                            } else if (count < 1) {
                                unread_msg.setVisibility(View.GONE);
                                unread_msg.setText("");
                            } else {
                                unread_msg.setText("" + count);
                            }
                        }
                    }
                }
                if (firstVisibleItem == 0) {
                    isScrollTop = true;
                } else {
                    isScrollTop = false;
                }
            }
        });

        // Returning false lets the list still scroll and handle item clicks after the keyboard and
        // panel are dismissed.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
                if (null != hideFacePanel)
                    hideFacePanel.hideFacePanel();
                return false;
            }
        });

        unread_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToEnd();
            }
        });
        return this;
    }

    /**
     * Resets per-session state, because it also runs for a new intent and after a forward. The
     * intent must carry a "session" parcelable; from it the method rebuilds the face panel,
     * resolves names, creates a fresh adapter and loads the first page.
     */
    private void initData() {
        is_freshing = true;
        freshable = true;
        is_group_admin = 0;
        sessionModel = null;
        is_get_history = false;
        isScrollTop = false;
        rightTextView.setText(getResources().getString(R.string.setting));

        qyxMsgsArrayList.clear();
        if (unread_msg != null) {
            unread_msg.setText("");
            unread_msg.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        sessionModel = (SessionModel) bundle.getParcelable("session");
        // Must follow the sessionModel assignment, since the panel reads operation and session
        // type, and must precede getMenu, whose callback uses facePanelManager.
        initFacePanelView();

        // Operation type 4 requests the public-number menu, and type 3 requests the funds amount.
        // Every other type hides the public-number view, and getChatInfo may still request funds
        // for groups whose org_type_id is 3.
        if (sessionModel.getOperationType() == 4) {
            getMenu(sessionModel.getSessionId());
        } else if (sessionModel.getOperationType() == 3) {
            if (null != facePanelManager) {
                facePanelManager.hidePublicNumView();
            }
            getGroupFundsAmount();
        } else {
            if (null != facePanelManager) {
                facePanelManager.hidePublicNumView();
            }
        }

        // The stranger name is only a fallback: getChatInfo replaces to_name whenever it finds a
        // remark, friend nickname, own name or group name.
        if (!TextUtils.isEmpty(bundle.getString("stranger_name"))) {
            to_name = bundle.getString("stranger_name");
        }
        getChatInfo();
        titleTextView.setText(to_name);

        // The more-panel is rebuilt before the dialog opens; showForwardDialog removes the extra,
        // so the prompt appears once per intent.
        if (null != bundle.getParcelable("forwardMsg")) {
            forwardMessage = (BaseContentModel) bundle.getParcelable("forwardMsg");
            initMoreAdapter();
            showForwardDialog();
        }
        // Created after getChatInfo so that is_show_group_member_name is current; a new adapter
        // drops every row of the previous session.
        chatAdapter = new ChatAdapter(this, qyxMsgsArrayList, sendEdit, is_show_group_member_name);
        listView.setAdapter(chatAdapter);
        getDBmsgAndRefresh();

        // The banner appears only above 10 unread, because the first page already covers 10. For
        // 25 unread the text uses 25 and pageSize becomes 15; this runs after the first load, so
        // that load still used the earlier pageSize.
        if (bundle.getInt("unread_msg_count") != 0) {
            int count = bundle.getInt("unread_msg_count");
            if (count > 10) {
                unread_msg_layout.setVisibility(View.VISIBLE);
                unread_msg_count_tv.setText(MessageFormat.format(getResources().getString(R.string.unread_msg), count));
                pageSize = count - 10;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        // Registers this screen with the application's activity list; onDestroy removes it.
        QYXApplication.getInstance().addActivity(this);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initListener();
        initData();
    }

    /**
     * Builds a new FacePanelManager each time it is called, including on sticker refresh, and
     * routes every panel event back to this activity's send and navigation methods. Its final
     * argument is true only for operation type 4.
     */
    private void initFacePanelView() {
        View view = findViewById(R.id.face_panel);
        facePanelManager = new FacePanelManager(this, view, recordView, mResizeLayout, sessionModel.getOperationType() == 4);
        facePanelManager.initListener();
        initMoreAdapter();

        facePanelManager.onSendAudioListener(new PanelManagerInterface.ISendAudioListener() {
            @Override
            public void onSendAudio(int audioTime, String audioPath) {
                sendRecordAudio(audioTime, audioPath);
            }
        });

        // A named gif is sent by name alone; otherwise the cover's fileHash and fileId identify
        // it.
        facePanelManager.onSendGifListener(new PanelManagerInterface.ISendGifListener() {
            @Override
            public void onSendGif(ViewGifCover xhsEmoticon, String gifName) {
                if (!TextUtils.isEmpty(gifName)) {
                    MsgGifModel msgGifModel = new MsgGifModel();
                    msgGifModel.setGifName(gifName);
                    sendMsgByContentModel(msgGifModel);
                } else {
                    MsgGifModel msgGifModel = new MsgGifModel();
                    msgGifModel.setFileHash(xhsEmoticon.fileHash);
                    msgGifModel.setFileId(xhsEmoticon.fileId);
                    sendMsgByContentModel(msgGifModel);
                }

            }
        });

        facePanelManager.onSendTextListener(new PanelManagerInterface.ISendTextListener() {
            @Override
            public void onSendTextContent(String editContent) {
                MsgTextModel contentModel = new MsgTextModel();
                contentModel.setContent(editContent);
                sendMsgByContentModel(contentModel);
            }
        });

        // Only group sessions (type 2) react. The member picker opens with request code 109, and
        // its result appends the chosen name to the input box.
        facePanelManager.onInputSpecialChar(new PanelManagerInterface.IInputSpecialChar() {
            @Override
            public void onInputSpecialChar() {
                if (sessionModel.getSessionType() == 2) {
                    inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
                    Bundle bundle = new Bundle();
                    bundle.putString("group_id", "" + sessionModel.getSessionId());
                    bundle.putInt("type", 2);
                    ActivityHandle.startActivity(ChatActivity.this, GroupMemberActivity.class, bundle, 109);
                }
            }
        });

        facePanelManager.onPublicNumOnclick(new PanelManagerInterface.IPublicNumOnClick() {
            @Override
            public void onPublicNumClick(String url) {
                // An empty URL opens nothing.
                if (!TextUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    ActivityHandle.startActivity(ChatActivity.this, OaWebViewActivity.class, bundle, -1);
                }
            }
        });

        // Stores the hide callback used by finishActivity, list touches and onBackPressed.
        facePanelManager.onSendHideFacePanel(new PanelManagerInterface.ISendHideFacePanel() {
            @Override
            public void onHideFacePanel(PanelManagerInterface.IHideFacePanel mHideFacePanel) {
                hideFacePanel = mHideFacePanel;
            }
        });

        facePanelManager.onScorllToEnd(new PanelManagerInterface.IScrollToEnd() {
            @Override
            public void onScrollToEnd() {
                scrollToEnd();
            }
        });

    }

    /**
     * Does nothing until facePanelManager exists. Item codes map to screens whose results
     * onActivityResult reads: 1 camera (110), 2 album (111, at most 9 photos), 3 location (112), 4
     * file (106), 5 card (107), 6 red packet (108), 8 crowd fund (113). Code 7 sends a video-chat
     * request at once, and 9 opens transfer without a result.
     */
    private void initMoreAdapter() {
        if (null != facePanelManager) {
            facePanelManager.initMoreAdapter(PanelMoreManager.getPanelMoreData(sessionModel.getSessionType()), new IMoreOnClickListener() {
                @Override
                public void onMoreClick(int type) {
                    if (type == 1) {
                        size.clear();
                        Intent getImageByCamera = new Intent(ChatActivity.this, CameraActivity.class);
                        // Two outputs are requested: 240x240 with the ".small" suffix and 720x720
                        // with no suffix.
                        size.add(new ImageSize(240, 240, ".small"));
                        size.add(new ImageSize(720, 720, ""));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("size", size);
                        getImageByCamera.putExtras(bundle);
                        startActivityForResult(getImageByCamera, 110);
                    } else if (type == 2) {//相册
                        Bundle bundle = new Bundle();
                        bundle.putInt("max_select_count", 9);
                        ActivityHandle.startActivity(ChatActivity.this, PhotoActivity.class, bundle, 111);
                    } else if (type == 3) {//位置
                        ActivityHandle.startActivity(ChatActivity.this, LocationReportActivity.class, null, 112);
                    } else if (type == 4) {//文件
                        ActivityHandle.startActivity(ChatActivity.this, ChooseSendFileActivity.class, null, 106);
                    } else if (type == 5) {//抱名片
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isChooseCrad", true);
                        ActivityHandle.startActivity(ChatActivity.this, ChooseContactsActivity.class, bundle, 107);
                    } else if (type == 6) {//发送红包
                        Bundle bundle = new Bundle();
                        bundle.putString("chat_id", "" + sessionModel.getSessionId());
                        bundle.putString("chat_name", to_name);
                        // Personal sessions (type 1) use the personal red-packet screen and any
                        // other type uses the group one; both return with request code 108.
                        if (sessionModel.getSessionType() == 1) {
                            ActivityHandle.startActivity(ChatActivity.this, SendRedToPersonalActivity.class, bundle, 108);
                        } else {
                            ActivityHandle.startActivity(ChatActivity.this, SendRedToGroupActivity.class, bundle, 108);
                        }
                    } else if (type == 7) {// 视频聊天
                        sendVideoChat();
                    } else if (type == 8) {
                        Intent intent = new Intent(ChatActivity.this, CrowdFundActivity.class);
                        intent.putExtra("chatid", "" + sessionModel.getSessionId());
                        startActivityForResult(intent, 113);
                    } else if (type == 9) {//转账
                        Intent intent = new Intent(ChatActivity.this, TransferActivity.class);
                        intent.putExtra("cust_id", "" + sessionModel.getSessionId());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Asynchronous call; the banner appears only for a non-null result with status 0 and shows
     * leftAmount. The close icon hides it again until the next call.
     */
    private void getGroupFundsAmount() {
        FundsHandle.getChatFundsAmount("" + sessionModel.getSessionId(), new FundsHandle.IGetChatFundsAmount() {
            @Override
            public void onGetFundsAmount(GetFundsChatAmountInvokeItem.GetFundsChatAmountInvokeItemResult result) {
                if (result != null && result.status == 0) {
                    group_funds_layout.setVisibility(View.VISIBLE);
                    group_funds_amount.setText(MessageFormat.format(getResources().getString(R.string.red_size), result.leftAmount));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        if (chatAdapter != null) {
            chatAdapter.stopPlayRecord();
        }
        // Zeroes this session's unread count in the top list every time the screen leaves the
        // foreground.
        topListMsgManager.clearMsgUnreadCount(sessionModel.getSessionId(), sessionModel.getSessionType());
        ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // For group sessions the name and member count are re-read, so changes made on the detail
        // screen show up, e.g. "Team(12)".
        if (sessionModel.getSessionType() == 2) {
            getChatInfo();
            titleTextView.setText(to_name + "(" + has_count + ")");
        }

        ShareData.getInstance().setChatId("" + sessionModel.getSessionId());
        // The receiver is registered once and kept across pauses; onDestroy unregisters it.
        if (null == msgReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BroadcastAction.ACTION_MSG_RECIVE);
            intentFilter.addAction(BroadcastAction.CLEAR_MSG_ACTION);
            intentFilter.addAction(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS);
            intentFilter.addAction(BroadcastAction.ACTION_MSG_SEND_STAUTS);
            intentFilter.addAction(BroadcastAction.ACTION_REFUSE_VIDEO_CHAT);
            intentFilter.addAction(BroadcastAction.ACTION_WITHDRAW_MSG);
            intentFilter.addAction(BroadcastAction.ACTION_MESSAGE_AT);
            intentFilter.addAction(BroadcastAction.DELETE_FRIEND_ACTION);
            intentFilter.addAction(BroadcastAction.ACTION_CANCEL_CALL_VIDEO_CHAT);
            intentFilter.addAction(BroadcastAction.ACTION_REFRESH_STICKER);
            msgReceiver = new MsgReceiver();
            QYXApplication.registerAppReceiver(this, msgReceiver, intentFilter);
        }
        PushServiceConn.getInstance(this).startChatService();

        ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_TALK_DETAIL);
    }

    /**
     * Prepends the next older page and keeps the visible rows still. The offset counts only
     * message rows already loaded, excluding time rows and the unread line, and it serves as the
     * database offset.
     */
    private void getDBmsgAndRefresh() {
        int offset = chatAdapter.getCount() - chatAdapter.time_msg_count - chatAdapter.unread_msg_line;
        int top;
        final int firstVisPos = listView.getFirstVisiblePosition();
        View firstVisView;
        // With no messages yet, child 0 is measured; otherwise child 1 is measured so that the
        // header row is skipped when saving the pixel offset.
        if (offset == 0) {
            firstVisView = listView.getChildAt(0);
        } else {
            firstVisView = listView.getChildAt(1);
        }
        if (firstVisView != null) {
            top = firstVisView.getTop();
        } else {
            top = 0;
        }
        // Layout is blocked while rows are prepended, so the list does not redraw at a shifted
        // position before the selection is restored.
        listView.setBlockLayoutChildren(true);
        // Group sessions (type 2) query by group id with both customer ids 0; personal sessions
        // (type 1) query by own and peer customer id.
        if (sessionModel.getSessionType() == 2) {
            mPageData = msgManager.queryMsg(pageSize, offset, 0L, 0L, sessionModel.getSessionId());
        } else if (sessionModel.getSessionType() == 1) {
            mPageData = msgManager.queryMsg(pageSize, offset, Long.valueOf(QYXApplication.getCustId()), sessionModel.getSessionId(), 0L);
        }
        chatAdapter.time_msg_count += mPageData.time_msg_count;
        if (mPageData != null) {
            qyxMsgsArrayList = mPageData.getList();
        }
        final int itemsAddedBeforeFirstVisible = qyxMsgsArrayList.size();
        // A short page means the database has no older rows left, so further loads stop.
        if (itemsAddedBeforeFirstVisible < pageSize) {
            freshable = false;
        }
        chatAdapter.prependMessage(qyxMsgsArrayList);
        final int scrollTop = top;
        // The restore runs after the adapter change. Position is old first-visible position plus
        // added rows plus one for the header: from position 0 with 10 rows added it selects 11 at
        // the saved top offset, then unblocks layout and clears the loading state.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(firstVisPos + itemsAddedBeforeFirstVisible + 1, scrollTop);
                listView.setBlockLayoutChildren(false);
                is_freshing = false;
                is_show_pb(false);
            }
        });
    }


    /**
     * Receives chat broadcasts registered in onResume. New messages, send status, clear history
     * and download status go to myHandler as what codes 3, 5, 7 and 11, and the remaining actions
     * are handled here.
     */
    private class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastAction.ACTION_MSG_RECIVE)) {
                Bundle bundle = intent.getExtras();
                ArrayList<QyxMsg> arrayList = bundle.getParcelableArrayList("message");
                Message m = myHandler.obtainMessage();
                m.obj = arrayList;
                m.what = 3;
                myHandler.sendMessage(m);
            } else if (action.equals(BroadcastAction.ACTION_MSG_SEND_STAUTS)) { //发送信息状态
                String msg_no = intent.getStringExtra("msg_no");
                int status_code = intent.getIntExtra("status_code", 0);
                // A missing status extra defaults to 0, which shows the no-network toast; the
                // status is still forwarded and becomes "n" because it is not 200.
                if (status_code == 0) {
                    QYXApplication.showToast(getResources().getString(R.string.no_network));
                }
                SendStatusCls mSendStatus = new SendStatusCls();
                mSendStatus.msg_no = msg_no;
                mSendStatus.status_code = status_code;
                Message m = myHandler.obtainMessage();
                m.obj = mSendStatus;
                m.what = 5;
                myHandler.sendMessage(m);
            } else if (action.equals(BroadcastAction.CLEAR_MSG_ACTION)) { //清空聊天记录
                Message msg = myHandler.obtainMessage();
                msg.what = 7;
                myHandler.sendMessage(msg);
            } else if (action.equals(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS)) {
                Bundle bundle = intent.getExtras();
                QyxMsg message = (QyxMsg) bundle.get("msg");
                Message m = myHandler.obtainMessage();
                m.what = 11;
                m.obj = message;
                myHandler.sendMessage(m);
            } else if (action.equals(BroadcastAction.ACTION_REFUSE_VIDEO_CHAT)) {
                String msg_no = intent.getStringExtra("msg_no");
                if (chatAdapter != null) {
                    chatAdapter.updateListViewVideChatResultType(msg_no, 3);
                }
            } else if (action.equals(BroadcastAction.ACTION_CANCEL_CALL_VIDEO_CHAT)) {
                String msg_no = intent.getStringExtra("msg_no");
                if (chatAdapter != null) {
                    chatAdapter.updateListViewVideChatResultType(msg_no, 4);
                }
            } else if (action.equals(BroadcastAction.ACTION_WITHDRAW_MSG)) {
                String msg_no = intent.getStringExtra("msg_no");
                if (chatAdapter != null) {
                    chatAdapter.otherWithdrawMsg(msg_no);
                }
            } else if (action.equals(BroadcastAction.ACTION_MESSAGE_AT)) {
                String cust_name = intent.getStringExtra("cust_name");
                String result;
                // In group sessions (type 2) the name is inserted as "@name "; otherwise only the
                // name and a space are appended, and the cursor moves to the end.
                if (sessionModel.getSessionType() == 2) {
                    result = sendEdit.getText().toString() + "@" + cust_name + " ";
                } else {
                    result = sendEdit.getText().toString() + cust_name + " ";
                }

                sendEdit.setText(result);
                sendEdit.setSelection(sendEdit.getText().toString().length());
                sendEdit.requestFocus();

            } else if (action.equals(BroadcastAction.ACTION_REFRESH_STICKER)) {
                // The current emoji selection is saved before the panel is rebuilt and put back
                // 100 ms later on the new manager.
                final CheckEmojiEntity mCheckEmojiEntity = facePanelManager.getCheckEmojiEntity();
                initFacePanelView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        facePanelManager.setCheckEmojiEntity(mCheckEmojiEntity);
                    }
                }, 100);

            } else if (action.equals(BroadcastAction.DELETE_FRIEND_ACTION)) {
                String cust_id = intent.getStringExtra("cust_id");
                // Closes the screen only when the deleted friend is the peer of this personal
                // (type 1) chat.
                if (null != sessionModel && !TextUtils.isEmpty(cust_id) &&
                        cust_id.equals("" + sessionModel.getSessionId()) && sessionModel.getSessionType() == 1) {
                    finish();
                }
            }
        }

    }

    /**
     * Carries msg_no and status_code from the receiver to myHandler under what code 5.
     */
    private class SendStatusCls {
        private String msg_no;
        private int status_code;
    }

    /**
     * Applies broadcast results on the handler's thread. Every branch returns false, so the
     * message is reported as not consumed.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 3) {
                ArrayList<QyxMsg> arrayList = (ArrayList<QyxMsg>) message.obj;
                boolean is_show_msg = false;
                int count = chatAdapter.getCount();
                // A batch whose last message has the same _id as the list's last row counts as
                // already shown and is skipped entirely.
                if (count > 0) {
                    QyxMsg messageLast = chatAdapter._msgList.get(count - 1).msg;
                    if (messageLast._id == arrayList.get(arrayList.size() - 1)._id) {
                        is_show_msg = true;
                    }
                }
                if (!is_show_msg) {
                    boolean HAS_APPLY_JOIN_GROUP_TALK = false;
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        QyxMsgView mQyxMsgView = new QyxMsgView();
                        mQyxMsgView.msg = arrayList.get(i);
                        chatAdapter.addMessage(mQyxMsgView);
                        // Content type 25 anywhere in the batch shows the join-request button for
                        // admins and forces a scroll to the end.
                        if (arrayList.get(i).msg_content_type == 25) {
                            HAS_APPLY_JOIN_GROUP_TALK = true;
                        }
                    }

                    if (HAS_APPLY_JOIN_GROUP_TALK) {
                        if (is_group_admin == 1) {
                            hasNewFriendButton.setVisibility(View.VISIBLE);
                        }
                        scrollToEnd();
                    } else {
                        // While the user reads history, the badge is raised instead of scrolling.
                        if (is_get_history) {
                            int unread_count = 0;
                            try {
                                if (!TextUtils.isEmpty(unread_msg.getText().toString())) {
                                    // At "99" the tag holds the true count. It is increased and
                                    // the text left unchanged, e.g. tag 120 plus 3 gives 123 while
                                    // "99" stays.
                                    if (unread_msg.getText().equals("99")) {
                                        if (unread_msg.getTag() != null) {
                                            unread_count = (Integer) unread_msg.getTag();
                                        }
                                        unread_count = unread_count + arrayList.size();
                                        unread_msg.setTag(unread_count);
                                        unread_msg.setVisibility(View.VISIBLE);
                                        return false;
                                    } else {
                                        // A numeric badge is added to, e.g. "5" with 3 new gives
                                        // 8. Totals of 99 or more show "99", and text that does
                                        // not parse hides the badge.
                                        unread_count = Integer.valueOf(unread_msg.getText().toString());
                                        unread_count = unread_count + arrayList.size();
                                    }
                                } else {
                                    unread_count = unread_count + arrayList.size();
                                }
                                unread_msg.setTag(unread_count);
                                if (unread_count < 99) {
                                    unread_msg.setText(unread_count + "");
                                } else {
                                    unread_msg.setText("99");
                                }
                                unread_msg.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                unread_msg.setVisibility(View.GONE);
                                unread_msg.setText("");
                            }


                        } else {
                            scrollToEnd();
                        }
                    }
                }
            } else if (message.what == 5) {
                SendStatusCls mSendStatusCls = (SendStatusCls) message.obj;
                updateMsgStatus(mSendStatusCls.msg_no, mSendStatusCls.status_code);
            } else if (message.what == 7) {
                // Clears the list, reloads from the database, then builds a new adapter over
                // qyxMsgsArrayList, which the reload has just reassigned to the fetched page.
                qyxMsgsArrayList.clear();
                getDBmsgAndRefresh();
                chatAdapter = new ChatAdapter(ChatActivity.this, qyxMsgsArrayList, sendEdit, is_show_group_member_name);
                listView.setAdapter(chatAdapter);
                if (qyxMsgsArrayList.size() > 0) {
                    scrollToEnd();
                }
            } else if (message.what == 10) {
                chatAdapter.updateListViewSendStatus(message.obj.toString(), "");
            } else if (message.what == 11) {
                if (chatAdapter != null) {
                    QyxMsg msg = (QyxMsg) message.obj;
                    int len = chatAdapter._msgList.size();
                    // Copies the downloaded file's local path into the first row with the same
                    // msg_no, then redraws the list.
                    for (int i = 0; i < len; i++) {
                        if (chatAdapter._msgList.get(i).msg.msg_no.equals(msg.msg_no)) {
                            chatAdapter._msgList.get(i).msg.baseContentModel.getAttachmentModel().setFileLocalPath(msg.baseContentModel.getAttachmentModel().getFileLocalPath());
                            break;
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    /**
     * Compresses a picked or captured image off the main thread, then sends it as an image message
     * from onPostExecute.
     */
    private class sendPicAsyncTask extends AsyncTask<Void, Void, Void> {
        private String big_pic_filename;
        private Bitmap compressBitmap = null;
        private byte[] bytes = null;
        private String picPath;

        private sendPicAsyncTask(String _picPath) {
            picPath = _picPath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The file name is the md5 of the source path, so the same source path always maps to
            // the same JPEG in the album directory.
            big_pic_filename = fileUtils.getAlbumDir() + "/" + Utils.md5(picPath) + ".jpg";
            compressBitmap = ImageUtil.CompressImageSameRadioScale(picPath, 100, 960, 960);
            // When saving yields no bytes, onPostExecute sends nothing.
            bytes = fileUtils.compressPicAndSaveReturnBytes(compressBitmap, big_pic_filename, Bitmap.CompressFormat.JPEG, 80);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (bytes != null) {
                MsgImageModel imageModel = new MsgImageModel();
                AttachModel attachmentModel = new AttachModel();
                attachmentModel.setFileLocalPath(big_pic_filename);
                // Width and height come from the compressed bitmap, which is recycled only after
                // they are copied.
                attachmentModel.setPic_height("" + compressBitmap.getHeight());
                attachmentModel.setPic_width("" + compressBitmap.getWidth());
                imageModel.setAttachmentModel(attachmentModel);
                sendMsgByContentModel(imageModel);
                if (null != compressBitmap && !compressBitmap.isRecycled()) {
                    compressBitmap.recycle();
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes from the more-panel, the member picker and the forward picker are acted on
        // only with RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
                // Each selected photo gets its own compression task and message.
                if (select_gl_arr.size() > 0) {
                    for (int i = 0; i < select_gl_arr.size(); i++) {
                        String path = select_gl_arr.get(i).getPath();
                        new sendPicAsyncTask(path).execute();
                    }
                }
            } else if (requestCode == 110) {
                String big_pic_filename = data.getStringExtra("big_pic_filename");
                new sendPicAsyncTask(big_pic_filename).execute();
            } else if (requestCode == 112) {
                // Coordinates are sent as decimal strings built by concatenation, with the address
                // as content.
                Bundle bu = data.getExtras();
                double locationlng = bu.getDouble("locationlng");
                double locationlat = bu.getDouble("locationlat");
                String address = bu.getString("addr");
                MsgLocationModel locationModel = new MsgLocationModel();
                locationModel.setLatitude(locationlat + "");
                locationModel.setLongitude(locationlng + "");
                locationModel.setContent(address);
                sendMsgByContentModel(locationModel);
            } else if (requestCode == 106) {
                SendFile mSendFile = data.getParcelableExtra("send_file");
                if (mSendFile == null) {
                    return;
                }
                File file = new File(mSendFile.filePath);
                byte[] bytes = null;
                // The whole file is read only to learn its byte length for the size field; a read
                // error cancels the send.
                try {
                    bytes = Utils.getBytesFromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                MsgFileModel msgFileModel = new MsgFileModel();
                msgFileModel.setName(mSendFile.fileName);
                msgFileModel.setSize(bytes.length + "");
                AttachModel attachModel = new AttachModel();
                attachModel.setFileLocalPath(mSendFile.filePath);
                msgFileModel.setAttachmentModel(attachModel);
                sendMsgByContentModel(msgFileModel);
            } else if (requestCode == 107) {   //选择名片
                FriendEntity friendEntity = (FriendEntity) data.getSerializableExtra("selectedUser");
                if (friendEntity != null) {
                    showSendCradDailog(friendEntity);
                }
            } else if (requestCode == 108) {//红包
                String content = data.getStringExtra("content");
                String packetsid = data.getStringExtra("packetsid");
                MsgRedModel msgRedModel = new MsgRedModel();
                msgRedModel.setPacketsid(packetsid);
                msgRedModel.setContent(content);
                sendMsgByContentModel(msgRedModel);
            } else if (requestCode == 109) {
                String name = data.getStringExtra("cust_name");
                String result = sendEdit.getText().toString() + name + " ";
                sendEdit.setText(result);
                sendEdit.setSelection(result.length());
                sendEdit.setFocusable(true);
            } else if (requestCode == 114) {
                forward_success_layout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forward_success_layout.setVisibility(View.GONE);
                    }
                }, 1000);

                initData();
            } else if (requestCode == 113) {//互助金
                String content = data.getStringExtra("memo");
                String amount = data.getStringExtra("amount");
                String id = data.getStringExtra("fundid");
                MsgCrowdFundsModel msgCrowdFundsModel = new MsgCrowdFundsModel();
                msgCrowdFundsModel.setAmount(amount);
                msgCrowdFundsModel.setFundId(id);
                msgCrowdFundsModel.setContent(content);
                sendMsgByContentModel(msgCrowdFundsModel);
            }
        }

        // Detail screens return custom result codes, so request 100 is checked for any result: 101
        // closes the chat, and 102 reloads the member-name flag and the user's own group nickname.
        if (requestCode == 100) {
            if (resultCode == 101) {
                finish();
            } else if (resultCode == 102) {
                GroupTalkEntity groupTalk = groupTalkDbManager.queryGroupByGroupId(sessionModel.getSessionId());
                if (groupTalk != null) {
                    is_show_group_member_name = groupTalk.is_show_member_name;
                }

                GroupMemberEntity mGroupMemberEntity = mGroupMemberManager.getSingleParticipant("" + sessionModel.getSessionId() + "", QYXApplication.getCustId());
                if (null != mGroupMemberEntity) {
                    if (!TextUtils.isEmpty(mGroupMemberEntity.nick_name)) {
                        from_cust_name = mGroupMemberEntity.nick_name;
                    } else {
                        from_cust_name = QYXApplication.config.getUserName();
                    }
                }
                chatAdapter.setIsShowMemberName(is_show_group_member_name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stamps both display names, then sends through SendMsgHandle with this session. The returned
     * message is appended and scrolled to whatever the outcome.
     */
    private void sendMsgByContentModel(BaseContentModel baseContentModel) {
        baseContentModel.setToCustName(to_name);
        baseContentModel.setFromCustName(from_cust_name);
        SendMsgHandle.sendMsg(baseContentModel, sessionModel, new SendMsgHandle.ISendMsgCallBack() {
                    @Override
                    public void onSendMsgResult(int sendMsgResult, QyxMsg qyxMsg) {
                        QyxMsgView message = new QyxMsgView();
                        message.msg = qyxMsg;
                        chatAdapter.addMessage(message);
                        scrollToEnd();
                        // A result of 1 with send status "n" adds a local verification notice.
                        // Otherwise a message of content type 34 opens a room through
                        // ChatMsgManage.
                        if (sendMsgResult == 1 && qyxMsg.send_status.equals("n")) {
                            addVerifMsg(qyxMsg);
                        } else {
                            if (qyxMsg.msg_content_type == 34) {//视频聊天请求
                                ChatMsgManage mChatMsgManage = new ChatMsgManage(ChatActivity.this);
                                mChatMsgManage.connectToRoom1(qyxMsg, false, 0);
                            }
                        }
                    }
                },
                new SendMsgHandle.IUploadAttachFaild() {
                    @Override
                    public void onUploadFailed(String msg_no) {
                        // An upload failure marks the matching row failed; an empty msg_no is
                        // ignored.
                        if (!TextUtils.isEmpty(msg_no)) {
                            if (null != chatAdapter) {
                                chatAdapter.updateMsgFailed(msg_no);
                            }
                        }
                    }
                });
    }


    /**
     * Opens PickTalkActivity with request code 114; its OK result shows the success strip and
     * reruns initData.
     */
    public void startForwardMessagePickFriend(QyxMsg message) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("forwardMsg", message.baseContentModel);
        Utils.startActivityForResult(this, PickTalkActivity.class, bundle, 114);
    }

    //发送声音
    private void sendRecordAudio(int timeTrad, String recoderPath) {
        // Copies the recording to a new time-named "amr" file and sends that copy together with
        // the duration.
        File file2 = this.fileUtils.getFileByTime("amr");
        Utils.copyFile(recoderPath, file2.getAbsolutePath());
        MsgAudioModel audioModel = new MsgAudioModel();
        AttachModel attachModel = new AttachModel();
        attachModel.setFileLocalPath(file2.getAbsolutePath());
        audioModel.setSecond(timeTrad);
        audioModel.setAttachmentModel(attachModel);
        sendMsgByContentModel(audioModel);
    }

    /**
     * Only 200 counts as sent. Codes 403 and 404 add an explanatory toast, and any other code such
     * as 500 just marks the row "n".
     */
    private void updateMsgStatus(String msgNo, int status_code) {
        String send_status;
        if (status_code == 200) {
            send_status = "y";
        } else {
            send_status = "n";
        }
        chatAdapter.updateListViewSendStatus(msgNo, send_status);
        if (status_code == 403) {//不是好友发送失败
            QYXApplication.showToast(getResources().getString(R.string.chat_tip_no_friend));
        } else if (status_code == 404) {//不再群聊里
            QYXApplication.showToast(getResources().getString(R.string.chat_tip_not_in_group));
        }
    }

    /**
     * Resolves to_name and from_cust_name for the session; group sessions also load the display
     * flags, admin state, member count and funds.
     */
    private void getChatInfo() {
        if (sessionModel.getSessionType() == 1) {
            // A personal session whose id equals the user's own id is a chat with oneself and
            // shows the user's own name.
            if (sessionModel.getSessionId() == (Long.valueOf(QYXApplication.getCustId()))) {
                to_name = QYXApplication.config.getUserName();
            } else {
                FriendEntity entity = FriendDB.getFriend("" + sessionModel.getSessionId());
                String name = QYXApplication.config.getFriendsRemarkName("" + sessionModel.getSessionId());
                // The configured remark name wins. Otherwise the friend's remarks_name or
                // nick_name is used, only when the entity has both cust_id and nick_name; else
                // to_name keeps its earlier value.
                if (TextUtils.isEmpty(name)) {
                    if (entity != null) {
                        if (!TextUtils.isEmpty(entity.cust_id) && !TextUtils.isEmpty(entity.nick_name)) {
                            name = entity.remarks_name;
                            if (TextUtils.isEmpty(name)) {
                                to_name = entity.nick_name;
                            } else {
                                to_name = name;
                            }
                        }
                    }
                } else {
                    to_name = name;
                }
            }

            from_cust_name = QYXApplication.config.getUserName();
        } else if (sessionModel.getSessionType() == 2) {
            GroupTalkEntity groupTalk = groupTalkDbManager.queryGroupByGroupId(sessionModel.getSessionId());
            //自己名字
            GroupMemberEntity mGroupMemberEntity = mGroupMemberManager.getSingleParticipant("" + sessionModel.getSessionId() + "", QYXApplication.getCustId());
            if (null != mGroupMemberEntity && !TextUtils.isEmpty(mGroupMemberEntity.nick_name)) {
                from_cust_name = mGroupMemberEntity.nick_name;
            } else {
                from_cust_name = QYXApplication.config.getUserName();
            }


            if (groupTalk != null) {
                is_show_group_member_name = groupTalk.is_show_member_name;
                is_group_admin = groupTalk.is_admin;
                to_name = groupTalk.group_name;
                has_count = groupTalk.has_count;
                // An unnamed group gets a title formatted from its member count.
                if (TextUtils.isEmpty(to_name)) {
                    to_name = MessageFormat.format(getResources().getString(R.string.group_talk_memeber), groupTalk.has_count);
                }

                if (is_group_admin == 1) {
                    if (groupTalk.request_count > 0) {
                        hasNewFriendButton.setVisibility(View.VISIBLE);
                    }
                }

                // Groups with org_type_id 3 also request the funds amount.
                if (groupTalk.org_type_id == 3) {
                    getGroupFundsAmount();
                }
            }
        }
    }

    /**
     * Leaves history mode, clears the badge and jumps to the last row after 300 ms. Because the
     * header occupies position 0, the adapter count len is exactly the last list position.
     */
    private void scrollToEnd() {
        is_get_history = false;
        unread_msg.setText("");
        unread_msg.setVisibility(View.GONE);
        final int len = chatAdapter.getCount();
        if (len > 0) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(len);
                }
            }, 300);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (null != facePanelManager) {
            // Finishes only when getPanelStatus returns 0; any other status closes the panel and
            // keeps the screen open.
            if (facePanelManager.getPanelStatus() == 0) {
                finish();
            } else {
                hideFacePanel.hideFacePanel();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (chatAdapter != null) {
            chatAdapter.stopPlayRecord();
        }
        QYXApplication.getInstance().removeActivity(this);
        // Unregisters the receiver that onResume registered once.
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent before initData so that the new session and extras are read.
        setIntent(intent);
        initData();
    }


    private void showSendCradDailog(final FriendEntity friendEntity) {
        // Asks before sending, then sends the chosen contact's cust_id and nick_name as card type
        // 1.
        DialogUtility.showDialog(this, MessageFormat.format(getResources().getString(R.string.send_user_crad), friendEntity.nick_name), R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                MsgCradModel cradModel = new MsgCradModel();
                cradModel.setCustId(friendEntity.cust_id);
                cradModel.setCustName(friendEntity.nick_name);
                cradModel.setCradType(1);
                sendMsgByContentModel(cradModel);
            }
        });
    }

    /**
     * Asks once whether to send the forwarded message to this chat. The extra is removed so that
     * a later initData (after a forward from here) does not ask again.
     */
    private void showForwardDialog() {
        getIntent().removeExtra("forwardMsg");
        DialogUtility.showDialog(this, MessageFormat.format(getResources().getString(R.string.forward_to_talk), to_name), R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                sendMsgByContentModel(forwardMessage);
            }
        });
    }

    /**
     * Uses a random UUID with hyphens removed, 32 hex characters, as the request content.
     * sendMsgByContentModel's callback then joins a room if the returned message has content type
     * 34.
     */
    private void sendVideoChat() {
        String uuidStr = UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(uuidStr)) {
            uuidStr = uuidStr.replace("-", "");
            MsgRequestVideoChatModel msgRequestVideoChatModel = new MsgRequestVideoChatModel();
            msgRequestVideoChatModel.setContent(uuidStr);
            sendMsgByContentModel(msgRequestVideoChatModel);
        }
    }

    private void getMenu(long custid) {
        mPublicNumHandle.getPublicNumMenu("" + custid, new PublicNumHandle.IGetPublicNumMenu() {
            @Override
            public void getPublicNumMenuResult(int status, String msg, ArrayList<PublicNumMenu> arrayList) {
                // The menu appears only for status 0 with at least one entry; any other result
                // hides the public-number view.
                if (status == 0 && arrayList != null && arrayList.size() > 0) {
                    facePanelManager.setPublicNumData(arrayList);
                } else {
                    facePanelManager.hidePublicNumView();
                }
            }
        });
    }

    //添加对方没加自己好友时验证消息
    private void addVerifMsg(QyxMsg msg) {
        // Builds a local-only notice of content type -3 from the failed message's ids and names,
        // stores it and appends it without going through SendMsgHandle.
        QyxMsg msg2 = new QyxMsg();
        msg2.from_cust_id = msg.from_cust_id;
        msg2.to_cust_id = msg.to_cust_id;
        msg2.to_cust_name = msg.to_cust_name;
        msg2.from_cust_id = msg.from_cust_id;
        msg2.from_cust_name = msg.from_cust_name;
        msg2.msg_content_type = -3;
        msg2.content = MessageFormat.format(getResources().getString(R.string.verif_msg_content), msg2.to_cust_name);
        // The msg_no is built by getMsgNo from both customer ids and "0".
        msg2.msg_no = msg2.getMsgNo("" + msg2.from_cust_id, "" + msg2.to_cust_id, "0");
        msgManager.insertMsg(msg2);
        QyxMsgView message = new QyxMsgView();
        message.msg = msg2;
        chatAdapter.addMessage(message);
    }
}
