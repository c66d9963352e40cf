/*
 * Binds reply-history entries to list rows and reuses inflated rows through a holder stored in
 * each view's tag. Each row shows either the reply text or a like icon, then either the original
 * post's text or its image, plus the sender's name, time and avatar. The list it displays is the
 * caller's own object, passed in through the constructor or setData, so the caller's changes
 * appear after notifyDataSetChanged.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.weight.edittext.Emoji;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class DynamicHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The constructor always overwrites this field, so rows come from the caller's list, which may
     * be null.
     */
    private ArrayList<Reply> arrayList = new ArrayList<>();
    private Context mContext;
    private Emoji mEmoji;

    public DynamicHistoryAdapter(Context _Context, ArrayList<Reply> _ArrayList) {
        arrayList = _ArrayList;
        mContext = _Context;
        mInflater = LayoutInflater.from(_Context);
        mEmoji = new Emoji();
    }

    public void setData(ArrayList<Reply> _ArrayList) {
        // Swaps in the given list without copying it; a null list makes the adapter report zero
        // rows.
        arrayList = _ArrayList;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Reply> _ArrayList) {
        // Appends to the current list, which is the caller's own object, so the caller's list
        // grows as well.
        arrayList.addAll(_ArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can still query the adapter.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList == null ? null : arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicHistoryViewHodler mDynamicHistoryViewHodler;
        Reply reply = arrayList.get(position);
        // A new row is inflated and its child views are stored in a holder once; recycled rows get
        // that holder back from the tag.
        if (convertView == null) {
            mDynamicHistoryViewHodler = new DynamicHistoryViewHodler();
            convertView = mInflater.inflate(R.layout.item_dynamic_history_layout, null);
            mDynamicHistoryViewHodler.reply_content_tv = ((TextView) convertView.findViewById(R.id.reply_content_tv));
            mDynamicHistoryViewHodler.reply_name_tv = (TextView) convertView.findViewById(R.id.reply_name_tv);
            mDynamicHistoryViewHodler.create_time_tv = (TextView) convertView.findViewById(R.id.create_time_tv);
            mDynamicHistoryViewHodler.send_content_tv = (TextView) convertView.findViewById(R.id.send_content_tv);
            mDynamicHistoryViewHodler.reply_like_iv = (ImageView) convertView.findViewById(R.id.reply_like_iv);
            mDynamicHistoryViewHodler.user_avatar = (RoundImageView) convertView.findViewById(R.id.user_avatar);
            mDynamicHistoryViewHodler.last_iv = (MaskImageView) convertView.findViewById(R.id.last_iv);
            convertView.setTag(mDynamicHistoryViewHodler);
        } else {
            mDynamicHistoryViewHodler = (DynamicHistoryViewHodler) convertView.getTag();
        }

        // Type 2 entries show only the like icon. Both branches set the visibility of both views,
        // because a recycled row may still carry the other layout.
        if(reply.type == 2){
            mDynamicHistoryViewHodler.reply_content_tv.setVisibility(View.GONE);
            mDynamicHistoryViewHodler.reply_like_iv.setVisibility(View.VISIBLE);
        }else{
            mDynamicHistoryViewHodler.reply_content_tv.setText(mEmoji.getSpannedRate(reply.content, mContext, 3));
            mDynamicHistoryViewHodler.reply_content_tv.setVisibility(View.VISIBLE);
            mDynamicHistoryViewHodler.reply_like_iv.setVisibility(View.GONE);
        }
        // When the original post has no text, its attached file is shown instead, located by the
        // file id and hash.
        if (!TextUtils.isEmpty(reply.d_content)) {
            mDynamicHistoryViewHodler.send_content_tv.setText(mEmoji.getSpannedRate(reply.d_content, mContext, 3));
            mDynamicHistoryViewHodler.send_content_tv.setVisibility(View.VISIBLE);
            mDynamicHistoryViewHodler.last_iv.setVisibility(View.GONE);
        } else {
            mDynamicHistoryViewHodler.last_iv.setVisibility(View.VISIBLE);
            mDynamicHistoryViewHodler.send_content_tv.setVisibility(View.GONE);
            mDynamicHistoryViewHodler.last_iv.SetUrl(APIConfiguration.getFileDownloadPath(reply.fileMessage.fileid,reply.fileMessage.filehash));
        }
        mDynamicHistoryViewHodler.reply_name_tv.setText(reply.nickname);
        mDynamicHistoryViewHodler.create_time_tv.setText(reply.createtime);
        // custid is turned into a string by concatenation before it goes to the avatar URL
        // builder.
        mDynamicHistoryViewHodler.user_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(reply.custid + "", 1));


        return convertView;
    }

    /**
     * Holds the cached child views of one row in the row's tag.
     */
    private class DynamicHistoryViewHodler {
        private TextView reply_content_tv;
        private TextView reply_name_tv;
        private TextView send_content_tv;
        private RoundImageView user_avatar;
        private TextView create_time_tv;
        private MaskImageView last_iv;
        private ImageView reply_like_iv;
    }
}
