/*
 * Keeps its own list of posts: the constructor and setData copy the list they get, and addData
 * appends to it. getView binds each row through a DynamicBaseViewHolder kept in the view's tag.
 * Praise toggling and reply deletion call DynamicHandle, and on code 0 they change the
 * DynamicEntity in place and refresh. Replying goes to IDynamicReplyListener, with sourceCustId 0
 * from the reply button or a user id from a reply's link through mTextLinkListener. Deleting one's
 * own post goes through confirmDelete to the host activity's delDynamic.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.pelvalor.android.weight.view.MyGridView;
import com.qiyunxin.android.http.adapter.QiYunXinAdapter;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * Rows of posts: author, text, pictures, praise and reply buttons, who praised it and the replies.
 * Praising and deleting a reply are done here; replying is handed to the screen through
 * IDynamicReplyListener, and deleting one's own post to the screen's delDynamic.
 */
public class DynamicAdapter extends QiYunXinAdapter {

    public interface IDynamicReplyListener {
        /** sourceCustId is 0 for a reply to the post, else the user whose reply is answered. */
        void onDynamicReply(int dynamicId, int sourceCustId, int position);
    }

    private EditText mEditText;
    private Activity mActivity;
    private ArrayList<DynamicEntity> list;
    private IDynamicReplyListener mReplyListener;
    /**
     * Builds the praise line and one view per reply; reply link taps come back through
     * mTextLinkListener.
     */
    private DynamicReplyHandler mReplyHandler;
    private DynamicHandle mDynamicHandle = new DynamicHandle();

    public DynamicAdapter(EditText editText, Activity activity, ArrayList<DynamicEntity> list,
                          IDynamicReplyListener replyListener) {
        this.mEditText = editText;
        this.mActivity = activity;
        // A new list holding the same entities, so later adds and removes here do not change the
        // caller's list.
        this.list = new ArrayList<DynamicEntity>(list);
        this.mReplyListener = replyListener;
        this.mReplyHandler = new DynamicReplyHandler(activity);
    }

    public void setData(ArrayList<DynamicEntity> list) {
        // Copied again, so the caller can reuse its list; the entities are still shared.
        this.list = new ArrayList<DynamicEntity>(list);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<DynamicEntity> more) {
        list.addAll(more);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    /** Adds a reply just sent to the post with that id. */
    public void updateReply(Reply reply, int dynamicId) {
        for (DynamicEntity d : list) {
            // The id is compared as text, for example "57" against "" + 57; every post with that
            // id gets the reply, since the loop does not stop at the first.
            if (d.dynamicid.equals("" + dynamicId)) {
                d.reply_list.add(reply);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DynamicEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DynamicAdapterViewHolder.DynamicBaseViewHolder h;
        // A new row finds its views once; a reused row takes the holder from its tag instead.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_dynamic, null);
            h = new DynamicAdapterViewHolder.DynamicBaseViewHolder();
            h.avatar_iv = (RoundImageView) convertView.findViewById(R.id.avatar_iv);
            h.nick_name_tv = (TextView) convertView.findViewById(R.id.nick_name_tv);
            h.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            h.pic_gd = (MyGridView) convertView.findViewById(R.id.pic_gd);
            h.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            h.delete_tv = (TextView) convertView.findViewById(R.id.delete_tv);
            h.praise_btn = (TextView) convertView.findViewById(R.id.praise_btn);
            h.reply_btn = (TextView) convertView.findViewById(R.id.reply_btn);
            h.praise_ll = (LinearLayout) convertView.findViewById(R.id.praise_ll);
            h.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
            h.mReplyLLayout = (LinearLayout) convertView.findViewById(R.id.reply_content);
            convertView.setTag(h);
        } else {
            h = (DynamicAdapterViewHolder.DynamicBaseViewHolder) convertView.getTag();
        }
        h.position = position;
        final DynamicEntity d = list.get(position);

        h.avatar_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(d.custid, 1));
        // Registers the avatar with the base adapter; DynamicActivity.onDestroy pairs this with
        // RecycleMaskImageView(true).
        AddRecycleMaskImageView(h.avatar_iv);
        h.nick_name_tv.setText(d.nickname);
        // A new listener on each bind, capturing this row's post, so a reused view opens the user
        // now shown.
        View.OnClickListener openUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user's page lists only that user's posts, so it opens from any other screen.
                if (!(mActivity instanceof PersonalDynamicActivity)) {
                    Intent intent = new Intent(mActivity, PersonalDynamicActivity.class);
                    intent.putExtra("cust_id", d.custid);
                    intent.putExtra("cust_name", d.nickname);
                    mActivity.startActivity(intent);
                }
            }
        };
        h.avatar_iv.setOnClickListener(openUser);
        h.nick_name_tv.setOnClickListener(openUser);

        // Empty text hides the line; otherwise expression codes in the text are rendered by
        // ExpressionUtil.
        if (TextUtils.isEmpty(d.content)) {
            h.content_tv.setVisibility(View.GONE);
        } else {
            h.content_tv.setVisibility(View.VISIBLE);
            h.content_tv.setText(ExpressionUtil.getExpressionString(mActivity, d.content));
        }
        // A new DynamicPicAdapter is built on each bind; posts without files hide the grid.
        if (d.files.size() > 0) {
            h.pic_gd.setVisibility(View.VISIBLE);
            h.pic_gd.setAdapter(new DynamicPicAdapter(mActivity, d.files));
        } else {
            h.pic_gd.setVisibility(View.GONE);
        }
        h.time_tv.setText(d.createtime);

        // The delete button is shown only for the current user's own posts; the listener is set
        // either way.
        h.delete_tv.setVisibility(d.custid.equals(QYXApplication.getCustId()) ? View.VISIBLE : View.GONE);
        h.delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        // _praise 1 means the user already praised the post, so the button offers to undo it.
        h.praise_btn.setText(d._praise == 1 ? R.string.dynamic_unpraise : R.string.dynamic_praise);
        h.praise_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise(d);
            }
        });
        h.reply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setHint("");
                // sourceCustId 0 marks a reply to the post itself rather than to another reply.
                mReplyListener.onDynamicReply(Integer.parseInt(d.dynamicid), 0, position);
            }
        });

        mReplyHandler.setPraiseView(d.like_list, h.praise_ll, h.praise_tv);
        // Reused rows still hold the previous post's reply views, so they are cleared before this
        // post's replies are added.
        h.mReplyLLayout.removeAllViews();
        for (int i = 0; i < d.reply_list.size(); i++) {
            h.mReplyLLayout.addView(mReplyHandler.getReplyTextView(position, mEditText, d.reply_list.get(i), i,
                    h.mReplyLLayout, mTextLinkListener));
        }
        return convertView;
    }

    /** Type 0: the user confirmed deleting an own reply; type 1: answer the reply of custId. */
    private DynamicReplyHandler.ITextLinkListener mTextLinkListener = new DynamicReplyHandler.ITextLinkListener() {
        @Override
        public void onTextLink(final int pos, int type, final String replyId, String custId, int index,
                               LinearLayout layout) {
            // pos is the adapter position the reply view was built with, so it selects the post
            // owning the reply.
            final DynamicEntity d = list.get(pos);
            if (type == 0) {
                mDynamicHandle.deleteReply(Long.parseLong(replyId), new DynamicHandle.IDynamicResult() {
                    @Override
                    public void onDynamicResult(int code, String msg) {
                        if (code == 0) {
                            // Only the first reply with that id is removed, and only after the
                            // server returned code 0.
                            for (int i = 0; i < d.reply_list.size(); i++) {
                                if (d.reply_list.get(i).replyid.equals(replyId)) {
                                    d.reply_list.remove(i);
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                        } else if (!TextUtils.isEmpty(msg)) {
                            QYXApplication.showToast(msg);
                        }
                    }
                });
            } else if (type == 1) {
                // The user id comes as text and is parsed to the int the listener takes.
                mReplyListener.onDynamicReply(Integer.parseInt(d.dynamicid), Integer.parseInt(custId), pos);
            }
        }
    };

    private void praise(final DynamicEntity d) {
        // Toggles: 1 becomes 0 (unpraise), any other value becomes 1 (praise).
        final int op = d._praise == 1 ? 0 : 1;
        mDynamicHandle.praiseDynamic(Integer.parseInt(d.dynamicid), op, new DynamicHandle.IDynamicResult() {
            @Override
            public void onDynamicResult(int code, String msg) {
                if (code != 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                    return;
                }
                // Local state changes only after the server accepts, so a failure leaves the
                // button and list as they were.
                d._praise = op;
                String me = QYXApplication.getCustId();
                // The user's own entry is removed first and re-added only for op 1, so the user
                // appears once after praising and not at all after unpraising.
                for (int i = 0; i < d.like_list.size(); i++) {
                    if (me.equals(d.like_list.get(i).custid)) {
                        d.like_list.remove(i);
                        break;
                    }
                }
                if (op == 1) {
                    Praise p = new Praise();
                    p.custid = me;
                    p.nickname = QYXApplication.config.getUserName();
                    d.like_list.add(p);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks before deleting; only the positive button passes the position on.
     */
    private void confirmDelete(final int position) {
        MyDialog.Builder dialog = new MyDialog.Builder(mActivity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(mActivity.getResources().getString(R.string.delete_dynamic_dialog));
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                // Hosts other than these two activities dismiss the dialog and delete nothing.
                if (mActivity instanceof PersonalDynamicActivity) {
                    ((PersonalDynamicActivity) mActivity).delDynamic(position);
                } else if (mActivity instanceof DynamicActivity) {
                    ((DynamicActivity) mActivity).delDynamic(position);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        dialog.create().show();
    }
}
