/*
 * Drives a chat input bar that switches between the soft keyboard and an emoji panel of the same
 * height, and hands typed text to a send listener. The constructor binds the views, restores a
 * saved keyboard height and builds the emoji pager. initListener must be called afterwards to wire
 * the buttons and the text watcher. A resize listener measures the keyboard whenever the layout
 * shrinks, stores that height in the app config and applies it to the panel. The emoji button
 * swaps the keyboard for the panel and back again.
 */
package com.brivalio.qiyunxinim.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qiyunxin.android.http.view.ResizeLayout;
import com.pelvalor.android.weight.edittext.Emoji;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.panel.emoji.EmojiAdapter;
import com.brivalio.qiyunxinim.panel.emoji.OnEmojiSelected;
import com.brivalio.qiyunxinim.panel.emoji.QyxEmoji;
import com.sict.heshiuniversity.R;

public class FacePanelByEmojiManager {

    private EditText sendEdit;
    private Button sendBtn;
    private ImageView emojiBtn;
    private View action_view;
    private InputMethodManager inputManager;// 软键盘管理类
    private LinearLayout indexGroup;
    private ViewPager emojiViewPager;
    private Context mContext;
    private EmojiAdapter emojiAdapter;
    private PanelManagerInterface.ISendTextListener mSendTextListener = null;
    private ResizeLayout mResizeLayout;
    // 软件盘的高度
    private int keyboardHeight = 0;

    public FacePanelByEmojiManager(Context _Context, View _View, ResizeLayout _ResizeLayout) {
        this.mResizeLayout = _ResizeLayout;
        this.mContext = _Context;
        initView(_View);
        // Index 0 also builds the emoji adapter, so this call is what fills the pager and draws
        // its page dots.
        showIndexMark(0);
    }

    private void initView(View view) {
        inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        sendEdit = (EditText) view.findViewById(R.id.editText);
        sendBtn = (Button) view.findViewById(R.id.send_btn);
        emojiBtn = (ImageView) view.findViewById(R.id.pic_switch_btn);
        emojiViewPager = (ViewPager) view.findViewById(R.id.emoji_list);
        indexGroup = (LinearLayout) view.findViewById(R.id.points_view);
        action_view = view.findViewById(R.id.emojis);
        mResizeLayout.setOnResizeListener(resizeListener);
        // A height saved by an earlier resize is applied straight away, so the panel already has
        // the keyboard's size before the keyboard is shown on this screen.
        int tempHeight = QYXApplication.config.getKeyBoardHeight();
        if (tempHeight != 0) {
            keyboardHeight = tempHeight;
            setFaceActionViewHeight();
        }
    }

    /**
     * The constructor does not call this; until the owner does, the emoji button, input field and
     * send button do nothing.
     */
    public void initListener() {
        emojiBtn.setOnClickListener(clickListener);
        sendEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFacePanelView();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = sendEdit.getText().toString();
                if (mSendTextListener != null) {
                    mSendTextListener.onSendTextContent(content);
                }
                // The raw, untrimmed text is sent and then the field is cleared, which makes the
                // text watcher hide the send button.
                sendEdit.setText("");
            }
        });
        sendEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text hides the button. The button is shown only when
                // characters were inserted (count > 0) and the trimmed text is non-empty, so a
                // deletion that leaves text behind keeps the current visibility.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(sendEdit.getText().toString().trim())) {
                    sendBtn.setVisibility(View.GONE);
                } else if (count > 0) {
                    if (sendEdit.getText().toString().trim().length() > 0) {
                        sendBtn.setVisibility(View.VISIBLE);
                    } else {
                        sendBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Focus is forced onto the input so that the keyboard, when shown, attaches to it.
            sendEdit.setFocusable(true);
            sendEdit.setFocusableInTouchMode(true);
            sendEdit.requestFocus();
            // If the panel is open, the keyboard comes up and the panel closes; otherwise the
            // keyboard goes down and the panel opens. A 200 ms sleep on the calling thread
            // separates the keyboard change from the panel change.
            if (action_view.getVisibility() == View.VISIBLE) {
                showSoftKeyboard();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setActionViewDisplay(1);
                emojiBtn.setImageResource(R.drawable.emoji);
            } else {
                hideSoftKeyboard();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setActionViewDisplay(2);
                emojiBtn.setImageResource(R.drawable.ic_emoji_selector);
            }
        }
    };

    private void showSoftKeyboard() {
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputManager.showSoftInput(sendEdit, InputMethodManager.SHOW_FORCED);
    }

    private void hideSoftKeyboard() {
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
        }
    }

    private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {
            // Only a shrink after the first layout counts: an oldw or oldh of 0 means the initial
            // size, and growth means the keyboard closed.
            if (oldw != 0 && oldh != 0 && h < oldh) {
                keyboardHeight = oldh - h;
                // The height has a floor of 240 dp: a 700 px shrink on a density-3 screen becomes
                // 720 px.
                keyboardHeight = Math.max(dip2px(mContext, 240), keyboardHeight);
                QYXApplication.config.setKeyBoardHeight(keyboardHeight);
                setFaceActionViewHeight();
            }
        }
    };

    /**
     * Type 1 hides the panel and resets the emoji icon; any other value shows the panel.
     */
    private void setActionViewDisplay(int type) {
        if (action_view != null) {
            if (type == 1) {
                action_view.setVisibility(View.GONE);
                emojiBtn.setImageResource(R.drawable.emoji);
            } else {
                action_view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setFaceActionViewHeight() {
        ViewGroup.LayoutParams faceParams = action_view.getLayoutParams();
        faceParams.height = keyboardHeight;
        action_view.setLayoutParams(faceParams);
    }

    /**
     * Adding 0.5 rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    private int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    private void initEmojiViewPageData() {
        emojiAdapter = new EmojiAdapter(mContext, new OnEmojiSelected() {

            @Override
            public void onEmojiSelected(Emoji emoji) {
                if (!TextUtils.isEmpty(emoji.text)) {
                    // Inserts the code as "[text] " at the cursor and moves the cursor past it.
                    // For example, with "hi", cursor 2 and text smile, the field becomes
                    // "hi[smile] " and the cursor moves to 10.
                    int index = sendEdit.getSelectionStart();
                    String text = sendEdit.getText().toString();
                    String startString = text.substring(0, index);
                    String endString = text.substring(index, text.length());
                    String emojiText = "[" + emoji.text + "] ";
                    sendEdit.setFocusable(true);
                    sendEdit.setFocusableInTouchMode(true);
                    sendEdit.requestFocus();
                    sendEdit.setText(startString + emojiText + endString);
                    sendEdit.setSelection(index + emojiText.length());
                }
            }

            @Override
            public void onEmojiDeleted(Emoji emoji) {
                QyxEmoji.deleteEmoji(sendEdit, emoji.text);
            }
        });

        emojiViewPager.setAdapter(emojiAdapter);
        initViewPageLisenter();
    }

    private void initViewPageLisenter() {
        emojiViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Selecting page 0 also rebuilds the adapter and sets it on the pager again
                // through showIndexMark, before the dots are redrawn.
                showIndexMark(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void showIndexMark(int index) {
        if (index == 0) {
            initEmojiViewPageData();
        }
        // Draws one dot per adapter page from scratch each time, and only the dot at index uses
        // the selected drawable. The margins are raw pixel values.
        if (emojiAdapter != null) {
            int max = emojiAdapter.getCount();

            indexGroup.removeAllViews();
            for (int i = 0; i < max; i++) {
                ImageView image = new ImageView(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 10;
                lp.rightMargin = 10;
                lp.topMargin = 5;
                lp.bottomMargin = 5;
                if (index == i) {
                    image.setImageResource(R.drawable.point_selected);
                } else {
                    image.setImageResource(R.drawable.point);
                }
                image.setLayoutParams(lp);
                indexGroup.addView(image);
            }
        }
    }

    public void onSendTextListener(PanelManagerInterface.ISendTextListener _SendTextListener) {
        this.mSendTextListener = _SendTextListener;
    }

    public void hideFacePanelView() {
        if (action_view != null && emojiBtn != null) {
            action_view.setVisibility(View.GONE);
            emojiBtn.setImageResource(R.drawable.emoji);
        }
        // The keyboard is hidden 300 ms after the panel, posted to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
            }
        }, 300);
    }

    public void showFacePanelView() {
        // Shows the keyboard, waits 200 ms on the calling thread, then closes the panel, leaving
        // the keyboard as the only input surface.
        showSoftKeyboard();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendEdit.setFocusable(true);
        sendEdit.setFocusableInTouchMode(true);
        sendEdit.requestFocus();
        setActionViewDisplay(1);
        emojiBtn.setImageResource(R.drawable.emoji);
    }

}
