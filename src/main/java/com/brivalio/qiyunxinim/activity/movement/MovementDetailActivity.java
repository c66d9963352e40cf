/*
 * Shows one movement, loaded by the id passed in the intent. The screen lets a visitor praise it,
 * reply to it, join it or collect it, and lets its publisher edit it or close and reopen it. Each
 * server action that succeeds calls getMovementDetail again. That call rebuilds every view from a
 * fresh MovementEntity and caches the fields the click handlers read later. Until the first load
 * succeeds, mMovementEntity and publishCustId are null, so the handlers check them before acting.
 * onCreate must find the views in initView before initListener attaches listeners to them.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.image.DownloadImageTask;
import com.qiyunxin.android.http.utils.StringUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.qiyunxin.android.http.view.ResizeLayout;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.dynamic.Reply;
import com.brivalio.qiyunxinim.activity.mycollect.CollectHandle;
import com.brivalio.qiyunxinim.activity.personl.QRCodeActivity;
import com.brivalio.qiyunxinim.callback.IPopupWindowListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.PopupEntity;
import com.brivalio.qiyunxinim.panel.FacePanelByEmojiManager;
import com.brivalio.qiyunxinim.panel.PanelManagerInterface;
import com.brivalio.qiyunxinim.views.MyPopupWindow;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MovementDetailActivity extends BaseActivity {
    private MaskImageView movement_cover_iv, publish_avatar_iv;
    private View dynamic_pop_reply, view_like_reply;
    private TextView praise_tv, movement_title_tv, publish_date_tv, pubish_nick_name, publish_area, publish_wushu,
            movement_date_tv, movement_num_tv, movement_address_tv, movement_free_tv, movement_intro_tv;
    private Button apply_join_btn;

    private EditText editText;
    private MyPopupWindow myPopupWindow;
    private ScrollView scrollview;
    private LinearLayout praise_layout, reply_layout, praise_ll, bg_reply_content_layout, reply_content, movement_qr_layout;

    /**
     * Read from the "movementId" extra and 0 when the extra is absent. The QR code and member list
     * clicks do nothing while it is 0.
     */
    private int movementId;
    private CollectHandle mCollectHandle = new CollectHandle();
    private MovementHandler movementHandler = new MovementHandler();
    /**
     * Null until the first successful detail load. Each refresh replaces it, and the popup,
     * praise, reply and member clicks read the latest copy.
     */
    private MovementEntity mMovementEntity = null;
    private ReplyHandler replyHandler = null;
    /**
     * Copy of the loaded entity's praise flag. praiseMovement sends the opposite value as the
     * operation to perform.
     */
    private int _praise = 0;
    /**
     * pcust_id picks the target of the next reply. "0" means the movement itself; after tapping a
     * reply, it holds that reply's pcustid. The other strings are cached from the last load for
     * collect() and the title button.
     */
    private String pcust_id = "0", title = "", fileid, filehash, publishCustId, publishCustName;
    private ResizeLayout mResizeLayout = null;

    private FacePanelByEmojiManager facePanelByEmojiManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it again.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_movement_detail_layout);
        // The refresh calls in this class all reuse this id, so the screen stays on one movement
        // for its whole life.
        movementId = getIntent().getIntExtra("movementId", 0);
        // initView must run before initListener and initFacePanelView, because both use the view
        // fields it assigns.
        initView();
        initListener();
        // Starts the asynchronous load. The views stay empty, and most clicks are ignored, until
        // the result arrives.
        getMovementDetail(movementId);
        initFacePanelView();
    }

    @Override
    protected void initView() {
        mResizeLayout = (ResizeLayout) findViewById(R.id.parent);

        // Builds the reply rows and the praise list when a detail result is rendered.
        replyHandler = new ReplyHandler(this);
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.movement_detail));
        // The icon in this slot is chosen by setRightIvIm after loading: collect state for
        // visitors, a "more" menu for the publisher.
        findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);

        movement_cover_iv = (MaskImageView) findViewById(R.id.movement_cover_iv);
        publish_avatar_iv = (MaskImageView) findViewById(R.id.publish_avatar_iv);

        praise_tv = (TextView) findViewById(R.id.praise_tv);
        movement_title_tv = (TextView) findViewById(R.id.movement_title_tv);

        publish_date_tv = (TextView) findViewById(R.id.publish_date_tv);
        pubish_nick_name = (TextView) findViewById(R.id.pubish_nick_name);
        publish_area = (TextView) findViewById(R.id.publish_area);
        publish_wushu = (TextView) findViewById(R.id.publish_wushu);

        movement_date_tv = (TextView) findViewById(R.id.movement_date_tv);
        movement_num_tv = (TextView) findViewById(R.id.movement_num_tv);
        movement_address_tv = (TextView) findViewById(R.id.movement_address_tv);

        movement_free_tv = (TextView) findViewById(R.id.movement_free_tv);
        movement_intro_tv = (TextView) findViewById(R.id.movement_intro_tv);

        // Spinner made visible for each request this screen starts and hidden again in its
        // callback.
        loading = findViewById(R.id.loading);
        apply_join_btn = (Button) findViewById(R.id.apply_join_btn);

        praise_layout = (LinearLayout) findViewById(R.id.praise_layout);
        reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
        praise_ll = (LinearLayout) findViewById(R.id.praise_ll);
        bg_reply_content_layout = (LinearLayout) findViewById(R.id.bg_reply_content_layout);
        reply_content = (LinearLayout) findViewById(R.id.reply_content);
        dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
        editText = (EditText) findViewById(R.id.editText);
        view_like_reply = findViewById(R.id.view_like_reply);
        scrollview = (ScrollView) findViewById(R.id.scrollview);

        movement_qr_layout = (LinearLayout) findViewById(R.id.movement_qr_layout);
    }

    private void initFacePanelView() {
        // Ties the emoji panel to the reply bar and the resizing root layout, so the panel can
        // respond when the keyboard changes the layout size.
        facePanelByEmojiManager = new FacePanelByEmojiManager(this, dynamic_pop_reply, mResizeLayout);
        facePanelByEmojiManager.initListener();
        facePanelByEmojiManager.onSendTextListener(new PanelManagerInterface.ISendTextListener() {
            @Override
            public void onSendTextContent(String editContent) {
                // Trimming only decides whether the text is blank; the untrimmed text is what gets
                // sent. Only whitespace shows reply_empty. A text of 141 characters, spaces
                // included, shows more_text_max. A text of 140 characters is sent.
                if (!TextUtils.isEmpty(editContent.trim())) {
                    if (editContent.length() <= 140) {
                        Utils.hideSoftKeyboard(editText);
                        // The bar is hidden before the request returns. On failure the typed text
                        // stays in editText, because only the success path clears it.
                        dynamic_pop_reply.setVisibility(View.GONE);
                        editText.setHint("");
                        replyMovement(editContent);
                    } else {
                        QYXApplication.showToast(R.string.more_text_max);
                    }
                } else {
                    QYXApplication.showToast(R.string.reply_empty);
                }

            }
        });

    }

    /**
     * A new popup is built on each tap so its second item's label follows the movement's current
     * open or closed status. Item 1 opens the editor with request code 115, which onActivityResult
     * answers by reloading. Item 2 toggles the status.
     */
    private void initPop() {
        myPopupWindow = new MyPopupWindow(this, getPopData(), new IPopupWindowListener() {
            @Override
            public void itemClick(final int status) {
                if (status == 1) {
                    Intent intent = new Intent(MovementDetailActivity.this, PublishMovementActivity.class);
                    // The editor gets every editable field of the loaded entity, so it opens
                    // already filled in.
                    intent.putExtra("movementId", mMovementEntity.movementId);
                    intent.putExtra("movementTitle", mMovementEntity.movementTitle);
                    intent.putExtra("movementAddress", mMovementEntity.movementAddress);
                    intent.putExtra("movementCoverFileId", mMovementEntity.movementCoverFileId);
                    intent.putExtra("movementCoverFileHash", mMovementEntity.movementCoverFileHash);
                    intent.putExtra("movementDescription", mMovementEntity.movementDescription);
                    intent.putExtra("movementFee", mMovementEntity.movementFee);
                    intent.putExtra("movementPersonNum", mMovementEntity.movementPersonNum);
                    intent.putExtra("movementCreateTime", mMovementEntity.movementCreateTime);
                    intent.putExtra("movementStartTime", mMovementEntity.movementStartTime);
                    startActivityForResult(intent, 115);
                } else if (status == 2) {
                    // A status of 1 sends 0 (close); any other status sends 1 (reopen). This
                    // matches the labels chosen in getPopData.
                    if (mMovementEntity.status == 1) {
                        closeOrOpenMovement(0);
                    } else {
                        closeOrOpenMovement(1);
                    }
                }
            }
        });
    }

    /**
     * Returns two items whose codes, 1 and 2, are the values itemClick tests. It needs
     * mMovementEntity to be non-null; it is only reached after publishCustId, which is set
     * together with the entity, is known.
     */
    private ArrayList<PopupEntity> getPopData() {
        ArrayList<PopupEntity> tempList = new ArrayList<PopupEntity>();
        PopupEntity popEntity1, popEntity2;
        popEntity1 = new PopupEntity(-1, R.string.edit_pubish_info, 1);
        // Status 0 gets the "open" label and any other value gets the "close" label.
        if (mMovementEntity.status == 0) {
            popEntity2 = new PopupEntity(-1, R.string.open_pubish_info, 2);
        } else {
            popEntity2 = new PopupEntity(-1, R.string.close_pubish_info, 2);
        }
        tempList.add(popEntity1);
        tempList.add(popEntity2);
        return tempList;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MovementDetailActivity.this.finish();
                Utils.hideSoftKeyboard(editText);
            }
        });
        findViewById(R.id.title_right_iv_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // publishCustId is null until a detail load succeeds, so an early tap is ignored.
                if (publishCustId == null)
                    return;
                // Only the movement's publisher gets the edit and close menu; anyone else collects
                // the movement with this tap.
                if (!publishCustId.equals(QYXApplication.getCustId())) {
                    collect();
                } else {
                    initPop();
                    if (myPopupWindow != null)
                        myPopupWindow.show(v);
                }
            }
        });
        findViewById(R.id.publish_movement_cust_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMovementEntity != null)
                    ActivityHandle.startUserDetailActivity(MovementDetailActivity.this, mMovementEntity.movementPublishCustId);
            }
        });
        praise_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMovementEntity != null)
                    praiseMovement();
            }
        });
        reply_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMovementEntity != null) {
                    // Resets the target to the movement itself, so a reply started here does not
                    // go to an author tapped earlier.
                    pcust_id = "0";
                    dynamic_pop_reply.setVisibility(View.VISIBLE);
                    facePanelByEmojiManager.showFacePanelView();
                    Utils.showSoftKeyboard(editText);
                }
            }
        });
        apply_join_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful join, the button is disabled on the spot without reloading.
                // Any other status shows the server message, and the spinner is hidden in both
                // cases.
                loading.setVisibility(View.VISIBLE);
                movementHandler.joinMovement(movementId, new MovementHandler.IResultListener() {
                    @Override
                    public void onResult(int status, String msg) {
                        loading.setVisibility(View.GONE);
                        if (status == 0) {
                            apply_join_btn.setText(getResources().getString(R.string.movement_joined));
                            apply_join_btn.setBackgroundResource(R.drawable.button_bg_gray);
                            apply_join_btn.setEnabled(false);
                        } else {
                            QYXApplication.showToast(msg);
                        }
                    }
                });
            }
        });

        // Any touch on the content closes the reply bar and keyboard. Returning false lets the
        // ScrollView still handle the touch and scroll.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(editText);
                editText.setHint("");
                dynamic_pop_reply.setVisibility(View.GONE);
                return false;
            }
        });

        movement_qr_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // QRCodeActivity receives the id under the key "movement_id".
                if (movementId != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("movement_id", movementId);
                    ActivityHandle.startActivity(MovementDetailActivity.this, QRCodeActivity.class, bundle, -1);
                }
            }
        });

        findViewById(R.id.movement_menember_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member count comes from the last loaded entity, so the list screen gets the
                // number shown here.
                if (movementId != 0 && mMovementEntity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("movement_id", movementId);
                    bundle.putInt("count", mMovementEntity.movementMemberCount);
                    ActivityHandle.startActivity(MovementDetailActivity.this, SignMovementListActivity.class, bundle, -1);
                }
            }
        });
    }

    private void praiseMovement() {
        // Flips the current state: _praise 0 sends op 1, and _praise 1 sends op 0. The icon and
        // the praise list only change when the reload that follows success arrives.
        int op = _praise == 0 ? 1 : 0;
        movementHandler.praiseMovement(movementId, op, new MovementHandler.IResultListener() {
            @Override
            public void onResult(int status, String msg) {
                if (status == 0) {
                    getMovementDetail(movementId);
                } else {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    //回复活动
    private void replyMovement(String replyContent) {
        // pcust_id is either "0" for a reply to the movement or the author id of the reply being
        // answered. Success needs status 0 and a non-null Reply; then the input is cleared and the
        // list is reloaded.
        movementHandler.replyMovement(movementId, replyContent, pcust_id, new MovementHandler.IReplyMovementResultListener() {
            @Override
            public void onReplyMovementResult(int status, String msg, Reply mReply) {
                if (status == 0 && mReply != null) {
                    Utils.hideSoftKeyboard(editText);
                    editText.setText("");
                    dynamic_pop_reply.setVisibility(View.GONE);
                    getMovementDetail(movementId);
                } else {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    /**
     * Central render step: every other action comes back here. It clears the reply rows before
     * rebuilding them. Without that, each refresh would add the same replies again.
     */
    private void getMovementDetail(int id) {
        loading.setVisibility(View.VISIBLE);
        movementHandler.getMovementDetial(id, new MovementHandler.IGetMovementDetialResult() {
            @Override
            public void onMovementDetailResult(int status, String msg, MovementEntity movementEntity) {
                loading.setVisibility(View.GONE);
                if (status == 0 && movementEntity != null) {//成功
                    mMovementEntity = movementEntity;
                    // Starts a separate download of the cover image as well as the SetUrl call
                    // below.
                    new DownloadImageTask(getBaseContext()).execute(APIConfiguration.getFileDownloadPath(mMovementEntity.movementCoverFileId, mMovementEntity.movementCoverFileHash));

                    _praise = movementEntity._praise;
                    fileid = movementEntity.movementCoverFileId;
                    filehash = movementEntity.movementCoverFileHash;
                    title = movementEntity.movementTitle;
                    publishCustId = movementEntity.movementPublishCustId;
                    publishCustName = movementEntity.movementPublishNickName;

                    // Must come after publishCustId is assigned, because setRightIvIm compares
                    // that field with the current user.
                    setRightIvIm(movementEntity._isfavorited);

                    // For anyone but the publisher the QR code entry and its divider are hidden.
                    // This class never shows them again.
                    if (!movementEntity.movementPublishCustId.equals(QYXApplication.getCustId())) {
                        movement_qr_layout.setVisibility(View.GONE);
                        findViewById(R.id.movement_qr_view).setVisibility(View.GONE);
                    }

                    movement_cover_iv.SetUrl(APIConfiguration.getFileDownloadPath(movementEntity.movementCoverFileId, movementEntity.movementCoverFileHash));
                    publish_avatar_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(movementEntity.movementPublishCustId, 1));
                    movement_title_tv.setText(movementEntity.movementTitle);
                    publish_area.setText(movementEntity.movementPublishArea);
                    publish_wushu.setText(movementEntity.movementPublishDans);
                    publish_date_tv.setText(movementEntity.movementCreateTime);
                    pubish_nick_name.setText(movementEntity.movementPublishNickName);
                    movement_date_tv.setText(movementEntity.movementStartTime);
                    // The string resource's MessageFormat placeholders take the person limit first
                    // and the current member count second.
                    movement_num_tv.setText(MessageFormat.format(getResources().getString(R.string.movement_sign), movementEntity.movementPersonNum, movementEntity.movementMemberCount));
                    movement_address_tv.setText(movementEntity.movementAddress);

                    // The fee string is parsed as a number. "0" or a negative value shows the
                    // free-of-charge text, and "25" shows "25" followed by the per-person text.
                    if (Double.valueOf(movementEntity.movementFee) <= 0) {
                        movement_free_tv.setText(R.string.movement_free_charge);
                    } else {
                        movement_free_tv.setText(movementEntity.movementFee + getResources().getString(R.string.movement_personal));
                    }
                    movement_intro_tv.setText(movementEntity.movementDescription);

                    // Only isJoin 0 keeps the button enabled. Any other value shows the joined
                    // text on a gray background with the button disabled.
                    if (movementEntity.isJoin == 0) {
                        apply_join_btn.setText(getResources().getString(R.string.movement_not_join));
                    } else {
                        apply_join_btn.setText(getResources().getString(R.string.movement_joined));
                        apply_join_btn.setBackgroundResource(R.drawable.button_bg_gray);
                        apply_join_btn.setEnabled(false);
                    }
                    // The reply block stays hidden unless at least one reply row or praise entry
                    // is added below.
                    reply_content.removeAllViews();
                    bg_reply_content_layout.setVisibility(View.GONE);

                    if (movementEntity.replylist != null && movementEntity.replylist.size() > 0) {
                        for (int i = 0; i < movementEntity.replylist.size(); i++) {
                            // In the callback, flag 0 deletes the reply whose id comes as
                            // sel_pcust_id. Any other flag opens the reply bar aimed at pcustid.
                            View v = replyHandler.getReplyTextView(editText, movementEntity.replylist.get(i), reply_content, new ReplyHandler.ITextLinkListener() {
                                @Override
                                public void onTextLink(int flag, String sel_pcust_id, String pcustid) {
                                    if (flag == 0) {
                                        deleteReplyMovement(sel_pcust_id);
                                    } else {
                                        pcust_id = pcustid;
                                        dynamic_pop_reply.setVisibility(View.VISIBLE);
                                        facePanelByEmojiManager.showFacePanelView();
                                        Utils.showSoftKeyboard(editText);
                                    }
                                }
                            });
                            reply_content.addView(v);
                            reply_content.setVisibility(View.VISIBLE);
                            bg_reply_content_layout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Cleared first so the text from an earlier load does not remain when the new
                    // list is empty or replaces it.
                    praise_tv.setText("");
                    if (movementEntity.likelist != null && movementEntity.likelist.size() > 0) {
                        replyHandler.setPraiseView(movementEntity.likelist, praise_ll, praise_tv);
                        bg_reply_content_layout.setVisibility(View.VISIBLE);
                        view_like_reply.setVisibility(View.VISIBLE);
                    } else {
                        praise_ll.setVisibility(View.GONE);
                        view_like_reply.setVisibility(View.GONE);
                    }
                    // Value 1 shows the selected icon; any other value shows the normal one.
                    if (movementEntity._praise == 1) {
                        ((ImageView) findViewById(R.id.praise_iv)).setImageResource(R.drawable.icon_praise_selected);
                    } else {
                        ((ImageView) findViewById(R.id.praise_iv)).setImageResource(R.drawable.icon_praise_normal);
                    }

                } else {//失败
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    /**
     * The id comes from a reply row's link callback. A successful delete reloads the whole detail
     * rather than removing the single row.
     */
    private void deleteReplyMovement(String replyid) {
        movementHandler.deleteReplyMovement(replyid, new MovementHandler.IResultListener() {
            @Override
            public void onResult(int status, String msg) {
                if (status == 0) {//成功
                    getMovementDetail(movementId);
                } else {//失败
                    QYXApplication.showToast(msg);
                }
            }
        });
    }

    private void collect() {
        // The cover URL is built from the cached file id and hash, then encoded before being sent
        // as the picture parameter.
        String pic_url = StringUtils.encodeParams(APIConfiguration.getFileDownloadPath(fileid, filehash));
        mCollectHandle.addCollect(113, publishCustId, title, publishCustName, "", "", pic_url, movementId, new CollectHandle.ICollectListener() {
            @Override
            public void onResult(int status, String msg) {
                // Only a success changes the icon to collected; the screen is not reloaded, and a
                // failure is silent.
                if (status == 0) {
                    ((ImageView) findViewById(R.id.title_right_iv)).setImageResource(R.drawable.icon_collected);
                }
            }
        });
    }

    /**
     * can is the entity's _isfavorited flag. The publisher always sees the "more" icon; others see
     * collected when it is 1 and not collected otherwise.
     */
    private void setRightIvIm(int can) {
        if (!publishCustId.equals(QYXApplication.getCustId())) {
            if (can == 1) {
                ((ImageView) findViewById(R.id.title_right_iv)).setImageResource(R.drawable.icon_collected);
            } else {
                ((ImageView) findViewById(R.id.title_right_iv)).setImageResource(R.drawable.icon_no_collect);
            }
        } else {
            ((ImageView) findViewById(R.id.title_right_iv)).setImageResource(R.drawable.icon_more);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 115 is the request code used when opening the editor from initPop. A saved edit
        // (RESULT_OK) triggers a reload, and a cancel changes nothing.
        if (requestCode == 115 && resultCode == RESULT_OK) {
            getMovementDetail(movementId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * status 0 closes and 1 reopens, as chosen in initPop. The callback reloads and broadcasts
     * ACTION_REFRESH_MOVEMENT whatever result comes back, so screens listening for that action can
     * refresh their copies.
     */
    private void closeOrOpenMovement(int status) {
        movementHandler.closeOrOpenMovement(movementId, status, new IMovementResultListener() {
            @Override
            public void onResult(int _status, String _msg) {
                getMovementDetail(movementId);
                Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_MOVEMENT);
                sendBroadcast(intent);
            }
        });
    }

}
