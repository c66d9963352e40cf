/*
 * Backs a pick-list of friends: each row shows a display name, an avatar and a check icon picked
 * from the entry's selectedStatus. The caller owns the list and changes statuses on the entries in
 * place, then calls notifyDataSetChanged or setData to redraw. isSelected reads the same list, so
 * right after a toggle it reports the new status for that member.
 */
package com.brivalio.qiyunxinim.activity.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.SelectedFriendEntity;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class ChooseGroupMemberAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<SelectedFriendEntity> list;

    public ChooseGroupMemberAdapter(Context context, ArrayList<SelectedFriendEntity> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setData(ArrayList<SelectedFriendEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Linear search by cust_id (string equality) that returns the first match's status; a cust_id
     * not in the list yields 1, the same value as an unticked row.
     */
    public int isSelected(String custId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).friend.cust_id.equals(custId)) {
                return list.get(i).selectedStatus;
            }
        }

        return 1;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list == null ? 0 : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PickFriendsViewHolder holder;
        // Read before the view branch because both the fresh and the recycled path bind the same
        // entry.
        SelectedFriendEntity mFriendEntity = list.get(position);

        // A recycled row already carries its holder in the tag, so the three lookups run only when
        // a row is first inflated.
        if (view == null) {
            view = mInflater.inflate(R.layout.pick_friends_list_item_layout, parent, false);
            holder = new PickFriendsViewHolder();
            holder.avatar = (RoundImageView) view.findViewById(R.id.friend_avatar_iv);
            holder.seleced_friend_iv = (ImageView) view.findViewById(R.id.selected_friend_iv);
            holder.name = (TextView) view.findViewById(R.id.friend_name_tv);
            view.setTag(holder);
        } else {
            holder = (PickFriendsViewHolder) view.getTag();
        }

        // The remark name, when non-empty, wins over the nickname.
        String name = mFriendEntity.friend.nick_name;
        if (!TextUtils.isEmpty(mFriendEntity.friend.remarks_name)) {
            name = mFriendEntity.friend.remarks_name;
        }

        holder.name.setText(name);
        holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(mFriendEntity.friend.cust_id, 1));
        // Status 2 shows the checked icon, 1 the unchecked icon, and any other value the gray
        // icon.
        if (mFriendEntity.selectedStatus == 2) {
            holder.seleced_friend_iv.setImageResource(R.drawable.icon_checked);
        } else if (mFriendEntity.selectedStatus == 1) {
            holder.seleced_friend_iv.setImageResource(R.drawable.icon_uncheck);
        } else {
            holder.seleced_friend_iv.setImageResource(R.drawable.icon_gray);
        }

        return view;
    }

    private class PickFriendsViewHolder {
        private RoundImageView avatar;
        private TextView name;
        private ImageView seleced_friend_iv;
    }

}
