/*
 * Builds the text views for an event's likes and replies. setPraiseView fills one text view with
 * nicknames. getReplyTextView builds a spannable line from separate segments, each with its own
 * span. The name spans open a user's profile. The content span either asks to delete your own
 * reply or sets the input hint, and then reports the action through ITextLinkListener, leaving the
 * deletion or the reply to the caller.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.dynamic.Praise;
import com.brivalio.qiyunxinim.activity.dynamic.Reply;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * Builds the like row and the reply lines of an event, like DynamicReplyHandler does for posts.
 * mContext must be an Activity: name clicks open profiles from it.
 */
public class ReplyHandler {

    /**
     * flag 0: delete your own reply replyid (after confirming); flag 1: reply to custid.
     */
    public interface ITextLinkListener {
        /**
         * replyid and custid are those of the tapped reply itself, not of the person it answered.
         */
        void onTextLink(int flag, String replyid, String custid);
    }

    private Context mContext;

    public ReplyHandler(Context _Context) {
        mContext = _Context;
    }

    /**
     * Shows the likers' nicknames joined with commas in praise_tv; an empty list hides praise_ll.
     */
    public void setPraiseView(ArrayList<Praise> praise, LinearLayout praise_ll, TextView praise_tv) {
        if (praise == null || praise.size() == 0) {
            praise_ll.setVisibility(View.GONE);
            return;
        }
        praise_ll.setVisibility(View.VISIBLE);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < praise.size(); i++) {
            // Names are trimmed and joined by a comma with no space. For example, " Ann" and "Bo"
            // become "Ann,Bo".
            s.append(i == 0 ? "" : ",").append(praise.get(i).nickname.trim());
        }
        praise_tv.setText(Utils.ToDBC(s.toString()));
    }

    /**
     * One reply line: "name: content", or "name 回复 pname: content" for a reply to someone. Names
     * open profiles; tapping the content deletes your own reply or starts a reply to its author.
     */
    public View getReplyTextView(EditText editText, Reply r, LinearLayout parent, ITextLinkListener listener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_reply, parent, false);
        TextView reply_all_tv = (TextView) view.findViewById(R.id.reply_all_tv);
        String name = r.nickname.trim();
        String replyWord = mContext.getResources().getString(R.string.dynamic_reply);
        SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        // Each span covers only its own segment. SPAN_EXCLUSIVE_EXCLUSIVE keeps later appended
        // text out of it, which is why every later segment records its own start offset.
        ssb.setSpan(new NameLink(r.custid), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A pcustid of 0 marks a direct comment. Otherwise the line becomes name + reply word +
        // pname + ": " + content. The reply word is appended untrimmed, so any spacing comes from
        // the resource string.
        if (r.pcustid != 0) {
            int start = ssb.length();
            ssb.append(replyWord);
            // The connecting word is drawn black so it doesn't look like a clickable name.
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = ssb.length();
            ssb.append(r.pnickname.trim());
            ssb.setSpan(new NameLink(r.pcustid + ""), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append(": ");
        // start is taken after ": ", so the content span excludes the names and the separator. The
        // content first passes through ExpressionUtil.
        int start = ssb.length();
        ssb.append(ExpressionUtil.getExpressionString(mContext, r.content.trim()));
        ssb.setSpan(new ContentLink(editText, r, listener), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        reply_all_tv.setMovementMethod(LinkMovementMethod.getInstance());
        reply_all_tv.setText(ssb);
        return view;
    }

    private class NameLink extends ClickableSpan {
        private final String custid;

        NameLink(String custid) {
            this.custid = custid;
        }

        @Override
        public void onClick(View widget) {
            ActivityHandle.startUserDetailActivity((Activity) mContext, custid);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // This replaces the default link look with the name colour, the 14sp dimension and no
            // underline.
            ds.setColor(mContext.getResources().getColor(R.color.reply_name_color));
            ds.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_14sp));
            ds.setUnderlineText(false);
        }
    }

    private class ContentLink extends ClickableSpan {
        private final EditText editText;
        private final Reply r;
        private final ITextLinkListener listener;

        ContentLink(EditText editText, Reply r, ITextLinkListener listener) {
            this.editText = editText;
            this.r = r;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // The reply author's id is compared as a string with the current user's id. Your own
            // reply gets a confirmation dialog and reports flag 0 only after a positive answer.
            // Anyone else's reply reports flag 1 at once.
            if (r.custid.equals(QYXApplication.getCustId())) {
                MyDialog.Builder dialog = new MyDialog.Builder(mContext);
                dialog.setTitle(R.string.dialog_title);
                dialog.setMessage(mContext.getResources().getString(R.string.delete_dynamic_dialog));
                dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        listener.onTextLink(0, r.replyid, r.custid);
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                });
                dialog.create().show();
            } else {
                // The hint is the trimmed reply word followed by the author's trimmed nickname and
                // ":"; for example, for author "Bo" it ends in "Bo:".
                editText.setHint(mContext.getResources().getString(R.string.dynamic_reply).trim() + r.nickname.trim() + ":");
                listener.onTextLink(1, r.replyid, r.custid);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.the_color_black));
            ds.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_14sp));
            ds.setUnderlineText(false);
        }
    }
}
