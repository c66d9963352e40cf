package com.brivalio.qiyunxinim.activity.dynamic;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.pelvalor.android.weight.view.MyGridView;

/**
 * Row holders of DynamicAdapter. The row's tag is a DynamicBaseViewHolder, whose position and
 * reply container the list's recycler listener reads.
 */
public class DynamicAdapterViewHolder {

    public static class DynamicBaseViewHolder {
        public int position;
        public LinearLayout mReplyLLayout;
        public RoundImageView avatar_iv;
        public TextView nick_name_tv;
        public TextView content_tv;
        public MyGridView pic_gd;
        public TextView time_tv;
        public TextView delete_tv;
        public TextView praise_btn;
        public TextView reply_btn;
        public LinearLayout praise_ll;
        public TextView praise_tv;
    }
}
