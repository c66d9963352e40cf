/*
 * Builds the views for a feed post's praise line and reply rows, and handles small input and pager
 * chores around them. getReplyTextView lays out one reply as a single spannable string and covers
 * the author name, target name and content with TextLinkListener spans. A span click opens a user
 * detail screen. A click on content either asks to delete the current user's own reply or prepares
 * the shared EditText for a reply, and the choice is reported through ITextLinkListener. The
 * constructor's context is used for inflation, resources, dialogs and activity launches, so it
 * must be an Activity for name clicks to work. DeleteEmoji and showIndexMark serve the emoji input
 * panel.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.panel.emoji.EmojiAdapter;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class DynamicReplyHandler {

    /**
     * Read directly by every TextLinkListener, since it is an inner class, as well as by the outer
     * methods.
     */
    public Context mContext;

    /**
     * Receives span clicks that need the caller to act: type 0 asks to delete the reply whose id
     * is in string, and type 1 asks to reply to the customer id in str_cust; pos,
     * delete_reply_indx and l_linearLayout come back unchanged from getReplyTextView.
     */
    public interface ITextLinkListener {
        void onTextLink(int pos, int type, String string, String str_cust,
                        int delete_reply_indx, LinearLayout l_linearLayout);
    }

    public DynamicReplyHandler(Context _Context) {
        this.mContext = _Context;
    }

    /**
     * Shows praise_ll with every praiser nickname trimmed and joined by commas, with no trailing
     * comma, or hides it when the list is null or empty; nicknames " Ann" and "Bo " give "Ann,Bo"
     * before Utils.ToDBC runs.
     */
    public void setPraiseView(ArrayList<Praise> praise, LinearLayout praise_ll,
                              TextView praise_tv) {
        if (praise != null && praise.size() > 0) {
            praise_ll.setVisibility(View.VISIBLE);
            String s = "";
            for (int i = 0; i < praise.size(); i++) {
                if (i == praise.size() - 1) {
                    s = s + praise.get(i).nickname.trim();
                } else {
                    s = s + praise.get(i).nickname.trim() + ",";
                }
            }
            s = Utils.ToDBC(s);
            praise_tv.setText(s);
        } else {
            praise_ll.setVisibility(View.GONE);
        }
    }

    /**
     * 设置回复文字
     */
    public View getReplyTextView(int dyPos, EditText _editText, Reply r, int deleteReplyIndx, LinearLayout l_linearLayout, ITextLinkListener mLinkListener) {
        // Inflating against a throwaway RelativeLayout with attachToRoot false lets the row's root
        // layout params be resolved without adding the row to any parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_reply, new RelativeLayout(mContext), false);
        TextView reply_all_tv = (TextView) view.findViewById(R.id.reply_all_tv);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String reply = mContext.getResources().getString(R.string.dynamic_reply);
        // A pcustid of 0 gives the form "name: content"; otherwise the form is name, then the
        // reply word, then "target: content".
        if (r.pcustid == 0) {// 自己的评论
            ssb.append(r.nickname.trim() + ": ");
        } else {
            ssb.append(r.nickname.trim() + reply + r.pnickname.trim() + ": ");
        }
        // Both name spans use click type 0; tllf carries source id 0 so it opens the author's
        // detail, while tllr carries pcustid so it opens the target's detail.
        TextLinkListener tllf = new TextLinkListener(dyPos, deleteReplyIndx, _editText, 0, r, l_linearLayout, 0, mLinkListener);
        TextLinkListener tllr = new TextLinkListener(dyPos, deleteReplyIndx, _editText, 0, r, l_linearLayout, r.pcustid, mLinkListener);
        ssb.setSpan(tllf, 0,
                r.nickname.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 是否可以点击控制
        // The content is trimmed, stripped of every space and run through ExpressionUtil before it
        // is appended after the prefix, so span offsets below are measured from the prefix
        // lengths.
        ssb.append(
                ExpressionUtil.getExpressionString(mContext, r
                        .content.trim().replace(" ", "")));
        TextLinkListener tlll = new TextLinkListener(dyPos, deleteReplyIndx, _editText, 2, r, l_linearLayout, 0, mLinkListener);
        // With a 3-char nickname, a 2-char reply word and a 2-char pnickname, the reply word is
        // black over 3 to 5, the target span covers 5 to 7, and the content span starts at 3+2+2+1
        // = 8, just past the colon, running to the end.
        if (r.pcustid != 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK),
                    r.nickname.length(), r.nickname.length() + reply.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(
                    tllr,
                    r.nickname.length() + reply.length(),
                    r.nickname.length() + r.pnickname.length()
                            + reply.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 点击回复，还是删除动态
            ssb.setSpan(
                    tlll,
                    r.nickname.length() + reply.length()
                            + r.pnickname.length() + 1, ssb.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // Without a target, a 3-char nickname puts the colon at index 3, so the content span
            // starts at 4 and runs to the end of the text.
            ssb.setSpan(tlll, r.nickname.length() + 1,
                    ssb.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 点击回复，还是删除动态
        }
        // LinkMovementMethod routes touches on the text to the ClickableSpan onClick handlers;
        // without it the spans would draw but not respond.
        reply_all_tv.setMovementMethod(LinkMovementMethod
                .getInstance());
        reply_all_tv.setText(ssb);
        return view;
    }

    /**
     * One clickable region of a reply row: type picks the click action and draw colour, source_id
     * picks which user a name click opens, and the other fields are passed back to
     * ITextLinkListener.
     */
    public class TextLinkListener extends ClickableSpan {

        private EditText editText;

        private int type = 0, dyPos;
        // 0点击姓名，1点击回复，2点击内容
        private int source_id;
        private int deleteReplyIndx = 0;
        private LinearLayout linearLayout;

        private Reply r;

        private ITextLinkListener mLinkListener;

        public TextLinkListener(int _dyPos, int _deleteReplyIndx, EditText _editText, int type, Reply reply,
                                LinearLayout _linearLayout, int source_cust_id, ITextLinkListener _LinkListener) {
            this.type = type;
            this.dyPos = _dyPos;
            this.r = reply;
            this.source_id = source_cust_id;
            this.mLinkListener = _LinkListener;
            this.editText = _editText;
            this.deleteReplyIndx = _deleteReplyIndx;
            this.linearLayout = _linearLayout;

        }

        @Override
        public void onClick(View widget) {
            switch (type) {
                case 0:// 点击姓名
                    // A source_id of 0 means the reply author; any other value opens the target by
                    // pcustid. Both paths cast mContext to Activity.
                    if (source_id == 0) {
                        ActivityHandle.startUserDetailActivity((Activity) mContext, r.custid);
                    } else {
                        ActivityHandle.startUserDetailActivity((Activity) mContext, r.pcustid + "");
                    }
                    break;
                case 1://点击回复还是评论
                    break;
                case 2: {
                    final String runame = r.nickname;
                    final String rid = r.replyid;
                    // Content clicks split on ownership: the current user's own reply gets a
                    // delete confirmation, while anyone else's turns the input into a reply to
                    // them.
                    if (r.custid.equals(QYXApplication.getCustId())) {// 删除动态回复
                        final MyDialog.Builder alertDialog = new MyDialog.Builder(
                                mContext);
                        alertDialog.setTitle(R.string.dialog_title);
                        alertDialog
                                .setMessage(mContext
                                        .getResources()
                                        .getString(
                                                R.string.delete_dynamic_dialog));
                        alertDialog.setPositiveButton(R.string.sure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The delete (type 0) is reported only after the user
                                        // confirms; content spans carry source_id 0, so str_cust
                                        // arrives as "0".
                                        mLinkListener.onTextLink(dyPos, 0, rid,
                                                source_id + "", deleteReplyIndx,
                                                linearLayout);
                                    }
                                });
                        // Cancelling only closes the dialog and sends no callback.
                        alertDialog.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.create().show();

                    } else {
                        // The hint becomes the reply word plus the author's nickname and a colon;
                        // type 1 then passes the reply id and the author's custid so the caller
                        // can send the reply.
                        editText.setHint(mContext
                                .getResources()
                                .getString(R.string.dynamic_reply).trim()
                                + runame.trim() + ":");
                        mLinkListener.onTextLink(dyPos, 1, rid, r.custid
                                + "", deleteReplyIndx, linearLayout);
                    }
                }
                break;
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Name spans (type 0) use reply_name_color and the rest black; each span is sized to
            // font_size_14sp and drawn without the default link underline.
            if (type == 0) {// 回复昵称颜色
                ds.setColor(mContext.getResources().getColor(
                        R.color.reply_name_color));
            } else {
                ds.setColor(mContext.getResources().getColor(
                        R.color.the_color_black));
            }
            ds.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_14sp));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 删除输入文字
     */
    public void DeleteEmoji(EditText editText, String emoji_name) {
        // Works like backspace at the cursor: when the text before the cursor ends with "]" and
        // the last "[" + emoji_name there comes after the last "] " separator, the whole token
        // from that "[" to the cursor is removed; otherwise one character is. A null view, empty
        // text or a cursor at 0 leaves the text unchanged.
        if (editText != null) {
            int start = editText.getSelectionStart();// 光标起始位置
            String content = editText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                if (start != 0) {
                    String startContent = content.substring(0, start);// 截取光标之前的内容
                    String endContent = content.substring(start, content.length());// 截取光标之后的内容
                    String lastContent = content.substring(start - 1, start);// 取得光标前内容最后一个字符
                    // For "[smile] [cry]" with the cursor at 13 and emoji_name "cry", last is 8
                    // and lastChar is 6, so the text becomes "[smile] " with the cursor at 8. If
                    // the token is absent, last is -1 and a single character is deleted.
                    int last = startContent.lastIndexOf("[" + emoji_name);
                    int lastChar = startContent
                            .substring(0, startContent.length() - 1)
                            .lastIndexOf("] ");
                    if ("]".equals(lastContent)
                            && last > lastChar && last != -1) {
                        // 最后一个字符是"]"并且表情之间都有空格
                        editText.setText(startContent.substring(0, last)
                                + endContent);// 删除一个表情内容
                        // setText resets the cursor, so it is placed again afterwards, at the
                        // start of the removed token.
                        CharSequence info = editText.getText();
                        if (info instanceof Spannable) {
                            Spannable spanText = (Spannable) info;
                            Selection.setSelection(spanText, last);// 光标移到被删除表情的位置
                        }
                    } else {
                        // 没有表情的情况
                        editText.setText(startContent.substring(0, start - 1)
                                + endContent);// 删除一个字符内容
                        CharSequence info = editText.getText();
                        if (info instanceof Spannable) {
                            Spannable spanText = (Spannable) info;
                            // Keeps the cursor where the deleted character was instead of letting
                            // it jump after setText.
                            Selection.setSelection(spanText, start - 1);// 光标前移一位
                        }
                    }
                }
            }
        }
    }

    /**
     * 方法描述：显示当前分页所在的标记
     */
    public void showIndexMark(EmojiAdapter emojiAdapter,
                              LinearLayout indexGroup, int index) {
        // Rebuilds one dot per adapter item, clearing the old dots first so repeated calls do not
        // stack. The dot at index gets R.drawable.point and the rest point_selected.
        int max = emojiAdapter.getCount();
        indexGroup.removeAllViews();// 移除之前的效果
        for (int i = 0; i < max; i++) {// 显示最新的效果
            ImageView image = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins on LinearLayout.LayoutParams are raw pixels: 10 on each side and 5 above and
            // below.
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            lp.topMargin = 5;
            lp.bottomMargin = 5;
            if (index == i) {// 高亮
                image.setImageResource(R.drawable.point);
            } else {
                image.setImageResource(R.drawable.point_selected);
            }
            image.setLayoutParams(lp);
            indexGroup.addView(image);
        }
    }
}
