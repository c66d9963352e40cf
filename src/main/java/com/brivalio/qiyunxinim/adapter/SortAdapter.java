/*
 * List adapter for friends grouped by letter. Rows are built with a ViewHolder, and a row shows
 * the catalog letter only when its letter differs from the row above, so the list must already be
 * sorted by letter.
 */
package com.brivalio.qiyunxinim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.activity.contacts.SortModel;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.List;

/**
 * Friends already sorted by section letter; the first row of each letter shows the letter.
 */
public class SortAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * This may be null, in which case getCount reports 0. setData swaps in the caller's list
     * without copying it.
     */
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setData(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SortModel getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New views get a ViewHolder stored as their tag, so later binds skip the findViewById
        // calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sort_friend_layout, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog_tv);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.sort_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.sort_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        String letter = model.getSortLetters();
        // For example, letters A, A, B show headers on rows 0 and 2 only; an unsorted list would
        // repeat a letter header. getSortLetters must not return null, since equals is called on
        // it.
        if (position == 0 || !letter.equals(list.get(position - 1).getSortLetters())) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(letter);
        } else {
            // GONE is set explicitly because a reused view may still show another row's header.
            holder.catalog.setVisibility(View.GONE);
        }
        FriendEntity friend = model.getmFriendEntity();
        holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(friend.cust_id, 1));
        // The remark name is used over the nickname when it is non-empty.
        holder.name.setText(TextUtils.isEmpty(friend.remarks_name) ? friend.nick_name : friend.remarks_name);
        return convertView;
    }

    private static class ViewHolder {
        TextView catalog;
        RoundImageView avatar;
        TextView name;
    }
}
