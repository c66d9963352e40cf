/*
 * Runs the chat input bar and the panel under it, switching among keyboard typing, hold-to-talk
 * recording, the emoji/GIF/sticker pager and the "more" pager while keeping panelStatus, the
 * visible views and the soft keyboard in step. The constructor binds the views, sizes both panels
 * to the last known keyboard height and fills the emoji tab. initListener must then wire the
 * controls, and the on... methods register the callbacks that carry text, GIFs and audio out.
 * Recording state is shared by the record button's touch handler, the 100 ms recordTick and
 * stopRecord.
 */
package com.brivalio.qiyunxinim.panel;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.publicnumber.PublicNumMenu;
import com.brivalio.qiyunxinim.panel.emoji.EmojiAdapter;
import com.brivalio.qiyunxinim.panel.emoji.OnEmojiSelected;
import com.brivalio.qiyunxinim.panel.emoji.QyxEmoji;
import com.brivalio.qiyunxinim.panel.emojitype.CheckEmojiEntity;
import com.brivalio.qiyunxinim.panel.gif.GifCoverAdapter;
import com.brivalio.qiyunxinim.panel.gif.ViewGifCover;
import com.brivalio.qiyunxinim.panel.more.IMoreOnClickListener;
import com.brivalio.qiyunxinim.panel.more.MoreEntity;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.qiyunxin.android.http.view.ResizeLayout;
import com.sict.heshiuniversity.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The chat screen's input area (layout chat_face_panel, record overlay chat_record_view): text with
 * emoji, hold-to-talk voice, GIF and sticker pages, the "more" panel and a public number's menu bar.
 */
public class FacePanelManager {
    /**
     * Tab indices are also positions in tabViews, so selectTab highlights the tab whose index
     * equals the chosen value.
     */
    public static final int TAB_EMOJI = 0;
    public static final int TAB_GIF = 1;
    public static final int TAB_STICKER = 2;
    /**
     * Recording limit in milliseconds; recordTick stops and sends the clip once the elapsed time
     * reaches it.
     */
    private static final int MAX_RECORD_MS = 60000;

    private final Activity mActivity;
    private final InputMethodManager inputManager;
    /**
     * Bound to the main looper, so recordTick runs on the UI thread and may update the volume
     * image directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EditText sendEdit;
    private final TextView sendBtn;
    private final TextView voiceSwitchTv;
    private final TextView recordBtn;
    private final TextView emojiSwitchTv;
    private final TextView moreTv;
    private final View faceLayout;
    private final View moreLayout;
    private final ViewPager faceViewPager;
    private final LinearLayout pointsView;
    /**
     * Ordered emoji, GIF, sticker to match TAB_EMOJI, TAB_GIF and TAB_STICKER.
     */
    private final TextView[] tabViews;
    private final LinearLayout keyboardLayout;
    private final LinearLayout publicNumLayout;
    private final ImageView publicNumSoft;
    private final View publicNumView;
    private final View recordView;
    private final ImageView recordVolumeIv;
    private final TextView recordHintTv;
    private final PanelMoreManager panelMoreManager;
    /**
     * Stays null unless the constructor got isPublicNum. Each public-number method checks it
     * first, so those calls do nothing in ordinary chats.
     */
    private PanelPublicNumManager panelPublicNumManager;

    // 0 关闭，1 表情/动图/收藏面板，2 更多面板
    private int panelStatus = 0;
    /**
     * The pager tab now shown, saved through getCheckEmojiEntity and restored through
     * setCheckEmojiEntity.
     */
    private int tab = TAB_EMOJI;
    /**
     * Non-null only while a recording runs: startRecord clears it on failure and stopRecord clears
     * it after stopping, so any handler that sees null treats the gesture as over.
     */
    private MediaRecorder recorder;
    /**
     * Wall-clock start in milliseconds, used for both the 60-second limit and the seconds reported
     * with the clip.
     */
    private long recordStart;
    /**
     * True while the finger is above the record button, so lifting it then discards the clip
     * instead of sending it.
     */
    private boolean recordCancel;

    /**
     * Callbacks set by the screen through the on... methods. Every use checks for null, so any of
     * them may be left unset.
     */
    private PanelManagerInterface.ISendAudioListener mSendAudioListener;
    private PanelManagerInterface.ISendGifListener mSendGifListener;
    private PanelManagerInterface.ISendTextListener mSendTextListener;
    private PanelManagerInterface.IInputSpecialChar mInputSpecialChar;
    private PanelManagerInterface.IScrollToEnd mScrollToEnd;

    /**
     * facePanel holds the input bar and the panels, and recordView is the overlay shown while
     * recording. resizeLayout reports window size changes, from which the keyboard height is
     * learned.
     */
    public FacePanelManager(Activity activity, View facePanel, View recordView, ResizeLayout resizeLayout, boolean isPublicNum) {
        this.mActivity = activity;
        this.recordView = recordView;
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        sendEdit = (EditText) facePanel.findViewById(R.id.editText);
        sendBtn = (TextView) facePanel.findViewById(R.id.send_btn);
        voiceSwitchTv = (TextView) facePanel.findViewById(R.id.voice_switch_tv);
        recordBtn = (TextView) facePanel.findViewById(R.id.record_btn);
        emojiSwitchTv = (TextView) facePanel.findViewById(R.id.emoji_switch_tv);
        moreTv = (TextView) facePanel.findViewById(R.id.more_tv);
        faceLayout = facePanel.findViewById(R.id.face_layout);
        moreLayout = facePanel.findViewById(R.id.more_layout);
        faceViewPager = (ViewPager) facePanel.findViewById(R.id.emoji_list);
        pointsView = (LinearLayout) facePanel.findViewById(R.id.points_view);
        tabViews = new TextView[]{(TextView) facePanel.findViewById(R.id.tab_emoji_tv),
                (TextView) facePanel.findViewById(R.id.tab_gif_tv), (TextView) facePanel.findViewById(R.id.tab_sticker_tv)};
        keyboardLayout = (LinearLayout) facePanel.findViewById(R.id.keyboard_layout);
        publicNumLayout = (LinearLayout) facePanel.findViewById(R.id.public_num_layout);
        publicNumSoft = (ImageView) facePanel.findViewById(R.id.public_num_soft_iv);
        publicNumView = facePanel.findViewById(R.id.public_num_view);
        recordVolumeIv = (ImageView) recordView.findViewById(R.id.record_volume_iv);
        recordHintTv = (TextView) recordView.findViewById(R.id.record_hint_tv);
        panelMoreManager = new PanelMoreManager((LinearLayout) facePanel.findViewById(R.id.more_points_view),
                (ViewPager) facePanel.findViewById(R.id.more_list), activity);
        if (isPublicNum) {
            panelPublicNumManager = new PanelPublicNumManager(activity, keyboardLayout, publicNumLayout, publicNumSoft,
                    publicNumView, (TextView) facePanel.findViewById(R.id.public_num_menu1_tv),
                    (TextView) facePanel.findViewById(R.id.public_num_menu2_tv),
                    (TextView) facePanel.findViewById(R.id.public_num_menu3_tv));
        }
        // 面板与键盘同高：用上次量到的键盘高度，窗口因键盘缩小时重新量（至少 240dp）
        if (QYXApplication.config.getKeyBoardHeight() != 0) {
            setPanelHeight(QYXApplication.config.getKeyBoardHeight());
        }
        resizeLayout.setOnResizeListener((w, h, oldw, oldh) -> {
            // Only a shrink from an already measured size counts as the keyboard opening, since
            // the first layout reports old sizes of 0. Example: if 240dp comes to 720 px and the
            // height drops from 1800 to 1000, the panels become 800 px, and that value is stored
            // for the next screen.
            if (oldw != 0 && oldh != 0 && h < oldh) {
                int height = Math.max(QyxWeightDensityUtils.dp2px(mActivity, 240), oldh - h);
                QYXApplication.config.setKeyBoardHeight(height);
                setPanelHeight(height);
            }
        });
        // Fills the pager and its dots right away, so the emoji tab is ready before any listener
        // is attached.
        selectTab(TAB_EMOJI);
    }

    /**
     * Must be called once after construction, and until then no control responds. The handlers all
     * go through openPanel, closePanel and setVoiceMode, so panelStatus and the visible views stay
     * in step.
     */
    public void initListener() {
        sendEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touching the field swaps an open panel for the keyboard the touch brings up.
                // Returning false lets the EditText still take focus and place the cursor.
                closePanel();
                scrollToEnd();
            }
            return false;
        });
        sendEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the send button appears with the first non-blank
                // character and gives way to the more button once the text is cleared.
                updateSendBtn();
                // 群聊里敲出 "@" 时去选成员
                if (count == 1 && s.charAt(start) == '@' && mInputSpecialChar != null) {
                    mInputSpecialChar.onInputSpecialChar();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendBtn.setOnClickListener(v -> {
            if (mSendTextListener != null) {
                // The text goes out untrimmed. The field is cleared even with no listener, and
                // that change fires onTextChanged, which brings the more button back.
                mSendTextListener.onSendTextContent(sendEdit.getText().toString());
            }
            sendEdit.setText("");
        });
        voiceSwitchTv.setOnClickListener(v -> {
            // The mode is read from the record button's visibility: if it is hidden, this click
            // enters voice mode; otherwise it returns to text and opens the keyboard.
            boolean voice = recordBtn.getVisibility() != View.VISIBLE;
            setVoiceMode(voice);
            if (voice) {
                closePanel();
                hideSoftKeyboard();
            } else {
                showSoftKeyboard();
            }
        });
        emojiSwitchTv.setOnClickListener(v -> {
            // Works as a toggle. With the emoji panel open it goes back to the keyboard; otherwise
            // it leaves voice mode, because emoji need the text field, and opens panel 1, which
            // hides the keyboard.
            if (panelStatus == 1) {
                closePanel();
                showSoftKeyboard();
            } else {
                setVoiceMode(false);
                openPanel(1);
            }
        });
        moreTv.setOnClickListener(v -> {
            // Also a toggle. The keyboard is reopened only when the text field shows, so closing
            // the more panel in voice mode leaves the record button in place.
            if (panelStatus == 2) {
                closePanel();
                if (sendEdit.getVisibility() == View.VISIBLE) {
                    showSoftKeyboard();
                }
            } else {
                openPanel(2);
            }
        });
        for (int i = 0; i < tabViews.length; i++) {
            // A final copy of i is captured because the lambda cannot use the changing loop
            // variable.
            final int t = i;
            tabViews[i].setOnClickListener(v -> selectTab(t));
        }
        faceViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves the highlighted dot to the page the user swiped to.
                showPoints(position);
            }
        });
        recordBtn.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // If startRecord fails, recorder stays null, and the MOVE, UP and CANCEL
                    // events that follow in this gesture do nothing.
                    startRecord();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 手指移出按钮上沿即松开取消
                    if (recorder != null) {
                        // event.getY() is measured from the button's top edge, so any negative
                        // value means the finger is above it.
                        setRecordCancel(event.getY() < 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger sends the clip unless it ended above the button, while a
                    // system CANCEL always discards it.
                    stopRecord(!recordCancel);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopRecord(false);
                    break;
            }
            // Consuming every event keeps this gesture's MOVE and UP events coming to the button.
            return true;
        });
        // 公众号：菜单栏与输入栏互相切换
        View.OnClickListener toMenu = v -> {
            // The panel and keyboard close before the input bar gives way to the menu bar, so
            // neither stays open behind the menu.
            closePanel();
            hideSoftKeyboard();
            keyboardLayout.setVisibility(View.GONE);
            publicNumLayout.setVisibility(View.VISIBLE);
        };
        publicNumSoft.setOnClickListener(toMenu);
        publicNumView.setOnClickListener(toMenu);
        publicNumLayout.findViewById(R.id.public_num_keyboard_tv).setOnClickListener(v -> {
            // Goes back to the input bar without opening the keyboard or any panel.
            publicNumLayout.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.VISIBLE);
        });
    }

    public void initMoreAdapter(ArrayList<MoreEntity> entities, IMoreOnClickListener listener) {
        // Entries and click handling go straight to PanelMoreManager, which owns the more pager.
        panelMoreManager.initMoreAdapter(entities, listener);
    }

    public void onSendAudioListener(PanelManagerInterface.ISendAudioListener listener) {
        mSendAudioListener = listener;
    }

    public void onSendGifListener(PanelManagerInterface.ISendGifListener listener) {
        mSendGifListener = listener;
    }

    public void onSendTextListener(PanelManagerInterface.ISendTextListener listener) {
        mSendTextListener = listener;
    }

    public void onInputSpecialChar(PanelManagerInterface.IInputSpecialChar listener) {
        mInputSpecialChar = listener;
    }

    public void onPublicNumOnclick(PanelManagerInterface.IPublicNumOnClick listener) {
        if (panelPublicNumManager != null) {
            // Only public-number chats have a menu manager; elsewhere the listener is dropped.
            panelPublicNumManager.setPublicOnclick(listener);
        }
    }

    /** 把收起面板和键盘的办法交给界面（点列表、返回键时用） */
    public void onSendHideFacePanel(PanelManagerInterface.ISendHideFacePanel listener) {
        // The listener gets the hide action at once, on registration, and it is not stored here.
        listener.onHideFacePanel(() -> {
            closePanel();
            hideSoftKeyboard();
        });
    }

    public void onScorllToEnd(PanelManagerInterface.IScrollToEnd listener) {
        mScrollToEnd = listener;
    }

    public void hidePublicNumView() {
        // Forces the plain input bar and hides both switches to the menu, leaving no way into the
        // menu bar.
        publicNumLayout.setVisibility(View.GONE);
        keyboardLayout.setVisibility(View.VISIBLE);
        publicNumSoft.setVisibility(View.GONE);
        publicNumView.setVisibility(View.GONE);
    }

    public void setPublicNumData(ArrayList<PublicNumMenu> menus) {
        if (panelPublicNumManager != null) {
            // Ignored outside public-number chats, as onPublicNumOnclick is.
            panelPublicNumManager.setPublicNumMenu(menus);
        }
    }

    public CheckEmojiEntity getCheckEmojiEntity() {
        // Wraps the current tab in a new object for the caller to keep, which setCheckEmojiEntity
        // can switch back to.
        return new CheckEmojiEntity(tab);
    }

    public void setCheckEmojiEntity(CheckEmojiEntity entity) {
        if (entity != null) {
            // A null entity leaves the tab as it is; otherwise selectTab rebuilds the pager for
            // the stored tab.
            selectTab(entity.tab);
        }
    }

    /** 0 面板关闭 */
    public int getPanelStatus() {
        return panelStatus;
    }

    private void openPanel(int status) {
        // The keyboard is hidden first so the panel, sized to the keyboard's height, takes its
        // place. Status 1 shows the face pager and status 2 the more pager. The emoji button reads
        // "keyboard" only while panel 1 is open, which matches what its next click does.
        hideSoftKeyboard();
        faceLayout.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        moreLayout.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        emojiSwitchTv.setText(status == 1 ? R.string.panel_keyboard : R.string.panel_emoji);
        panelStatus = status;
        scrollToEnd();
    }

    private void closePanel() {
        // The keyboard is left alone; each caller decides whether to show or hide it afterwards.
        faceLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        emojiSwitchTv.setText(R.string.panel_emoji);
        panelStatus = 0;
    }

    private void setVoiceMode(boolean voice) {
        // Swaps the text field and the record button, then refreshes the send button, since a
        // hidden field must not offer send. With "hi" typed, entering voice mode shows more
        // instead of send.
        recordBtn.setVisibility(voice ? View.VISIBLE : View.GONE);
        sendEdit.setVisibility(voice ? View.GONE : View.VISIBLE);
        voiceSwitchTv.setText(voice ? R.string.panel_keyboard : R.string.panel_voice);
        updateSendBtn();
    }

    /** 有字（非空白）且不在语音模式时显示发送，否则显示更多 */
    private void updateSendBtn() {
        boolean canSend = sendEdit.getVisibility() == View.VISIBLE && sendEdit.getText().toString().trim().length() > 0;
        sendBtn.setVisibility(canSend ? View.VISIBLE : View.GONE);
        moreTv.setVisibility(canSend ? View.GONE : View.VISIBLE);
    }

    private void setPanelHeight(int height) {
        // Both layouts get one height, so switching between the panels or from the keyboard does
        // not move the input bar. requestLayout is needed because the LayoutParams objects were
        // changed in place.
        faceLayout.getLayoutParams().height = height;
        moreLayout.getLayoutParams().height = height;
        faceLayout.requestLayout();
        moreLayout.requestLayout();
    }

    private void showSoftKeyboard() {
        // Focus comes first because the input method attaches to the focused view.
        sendEdit.requestFocus();
        inputManager.showSoftInput(sendEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideSoftKeyboard() {
        inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
    }

    private void scrollToEnd() {
        // Lets the screen react when a panel opens or the field is touched; nothing happens until
        // onScorllToEnd registers a listener.
        if (mScrollToEnd != null) {
            mScrollToEnd.onScrollToEnd();
        }
    }

    private void selectTab(int t) {
        // A new adapter is built on every switch, so the GIF tab lists its assets again and the
        // sticker tab re-reads the saved list each time. The dots then reset to the first page.
        tab = t;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == t);
        }
        // This wrapper reads mSendGifListener at click time, so a listener registered after the
        // constructor's selectTab call still gets GIF taps.
        PanelManagerInterface.ISendGifListener sendGif = (cover, gifName) -> {
            if (mSendGifListener != null) {
                mSendGifListener.onSendGif(cover, gifName);
            }
        };
        if (t == TAB_EMOJI) {
            faceViewPager.setAdapter(new EmojiAdapter(mActivity, emojiSelected));
        } else {
            faceViewPager.setAdapter(new GifCoverAdapter(mActivity, t == TAB_GIF ? builtInGifs() : stickers(), sendGif));
        }
        showPoints(0);
    }

    /** 每页一个点，当前页高亮 */
    private void showPoints(int selected) {
        // Dots are rebuilt from scratch, one per adapter page, so their number follows the tab,
        // and a tab with no pages shows none.
        pointsView.removeAllViews();
        PagerAdapter adapter = faceViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView point = new ImageView(mActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not scaled for density.
            lp.setMargins(10, 5, 10, 5);
            point.setImageResource(i == selected ? R.drawable.point_selected : R.drawable.point);
            pointsView.addView(point, lp);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor calls selectTab(TAB_EMOJI).
     */
    private final OnEmojiSelected emojiSelected = new OnEmojiSelected() {
        @Override
        public void onEmojiSelected(Emoji emoji) {
            // 在光标处插入 "[名称] "
            String emojiText = "[" + emoji.text + "] ";
            int index = sendEdit.getSelectionStart();
            // Example: with the cursor at 2 and the code 微笑, the five characters "[微笑] " are
            // inserted and the cursor moves to 7, so the next emoji follows this one.
            sendEdit.getText().insert(index, emojiText);
            sendEdit.setSelection(index + emojiText.length());
        }

        @Override
        public void onEmojiDeleted(Emoji emoji) {
            // The delete cell passes its own code, and QyxEmoji.deleteEmoji removes a whole
            // "[code]" just before the cursor, or else one character.
            QyxEmoji.deleteEmoji(sendEdit, emoji.text);
        }
    };

    /** assets/yutumei 里的内置 GIF */
    private ArrayList<ViewGifCover> builtInGifs() {
        // Only names ending in .gif are kept. If listing the folder throws, the list comes back
        // empty and the tab has no covers.
        ArrayList<ViewGifCover> covers = new ArrayList<ViewGifCover>();
        try {
            for (String name : mActivity.getAssets().list("yutumei")) {
                if (name.endsWith(".gif")) {
                    ViewGifCover cover = new ViewGifCover();
                    cover.gifName = name;
                    covers.add(cover);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return covers;
    }

    /** 我的收藏表情：第一格打开表情管理，其后是 StickersHandle 存在本地的列表 */
    private ArrayList<ViewGifCover> stickers() {
        ArrayList<ViewGifCover> covers = new ArrayList<ViewGifCover>();
        // An empty cover fills the first cell.
        covers.add(new ViewGifCover());
        // The saved list is kept per logged-in user, keyed by cust id. An empty string means
        // nothing beyond the first cell.
        String json = QYXApplication.config.getCustomFaceJson(QYXApplication.getCustId());
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                // Each entry adds its fileid and filehash. A parse error ends the loop and keeps
                // the entries read so far.
                for (int i = 0; i < array.length(); i++) {
                    ViewGifCover cover = new ViewGifCover();
                    cover.fileId = array.getJSONObject(i).optString("fileid");
                    cover.fileHash = array.getJSONObject(i).optString("filehash");
                    covers.add(cover);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return covers;
    }

    private void startRecord() {
        // Every recording uses the same path, so the old file is deleted first and only one clip
        // exists at a time.
        String path = QyxAudioManage.getRecorderPath();
        QyxAudioManage.deleteCacheLog(path);
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // 没有录音权限或麦克风被占用
            recorder.release();
            recorder = null;
            QYXApplication.showToast(R.string.record_failed);
            return;
        }
        // Timing starts only after start() succeeds, so setup time is not counted.
        recordStart = System.currentTimeMillis();
        setRecordCancel(false);
        recordVolumeIv.setImageResource(QyxAudioManage.audioRecordVolumeResource[0]);
        recordView.setVisibility(View.VISIBLE);
        // The first volume update and limit check come 100 ms after the start.
        handler.postDelayed(recordTick, 100);
    }

    private void setRecordCancel(boolean cancel) {
        recordCancel = cancel;
        recordHintTv.setText(cancel ? R.string.record_release_cancel : R.string.record_slide_cancel);
        // The button reads "release to send" for the whole recording, and stopRecord sets it back
        // to "hold to talk".
        recordBtn.setText(R.string.record_release_to_send);
    }

    /** 每 100ms 按音量换图，满 60 秒自动结束并发送 */
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            // At the limit the clip is sent. The UP event that comes later finds recorder null and
            // does nothing.
            if (System.currentTimeMillis() - recordStart >= MAX_RECORD_MS) {
                stopRecord(true);
                return;
            }
            // getMaxAmplitude gives the peak since its last call, up to 32767, and times 5 over
            // 32768 turns it into an image index from 0 to 4. Example: 20000 gives 100000 / 32768
            // = 3.
            int level = Math.min(4, recorder.getMaxAmplitude() * 5 / 32768);
            recordVolumeIv.setImageResource(QyxAudioManage.audioRecordVolumeResource[level]);
            handler.postDelayed(this, 100);
        }
    };

    private void stopRecord(boolean send) {
        if (recorder == null) {
            return;
        }
        // The tick is removed before recorder is cleared, so no later tick reads a null recorder.
        handler.removeCallbacks(recordTick);
        recordView.setVisibility(View.GONE);
        recordBtn.setText(R.string.record_hold_to_talk);
        // Whole seconds, truncated: 1999 ms counts as 1 and 800 ms as 0.
        int seconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 按得太短时还没有录到数据
            recorded = false;
        }
        recorder.release();
        recorder = null;
        String path = QyxAudioManage.getRecorderPath();
        // Only a clip meant to be sent is checked for length; a cancelled one is deleted with no
        // message. Example: 800 ms gives 0 seconds, so the toast shows and the file is deleted.
        if (send && (!recorded || seconds < 1)) {
            QYXApplication.showToast(R.string.record_too_short);
            send = false;
        }
        if (send && mSendAudioListener != null) {
            // The listener gets the shared recorder path, which the next startRecord deletes
            // before it records.
            mSendAudioListener.onSendAudio(seconds, path);
        } else {
            QyxAudioManage.deleteCacheLog(path);
        }
    }
}
