/*
 * Adapter for a tag's member grid that appends two placeholder entries to the end of the given
 * list. The second-to-last shows an add icon and the last shows a delete icon. Real members show
 * their remark name, or their nickname when the remark name is empty, with an avatar loaded by
 * customer id. In delete mode each real member gets a delete mark and the placeholders are hidden.
 */
package com.brivalio.qiyunxinim.activity.label;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class LabelMemberAdapter extends BaseAdapter {

	private ArrayList<FriendEntity> arrayList = new ArrayList<FriendEntity>();
	private LayoutInflater layoutInflater;
	private boolean _isDeleteMode = false;

	/**
	 * The list passed in gains the two placeholders itself, so the caller's list grows by two.
	 */
	public LabelMemberAdapter(Context _Context, ArrayList<FriendEntity> _ArrayLis) {
		arrayList = _ArrayLis;
		layoutInflater = LayoutInflater.from(_Context);
		addDel();
		notifyDataSetChanged();
	}

	// 添加可删除及添加人员
	private void addDel() {
		// One empty entity is added twice, and placeholders are recognised later by their empty
		// cust_id, not by identity.
		FriendEntity participant = new FriendEntity();
		arrayList.add(participant);
		arrayList.add(participant);
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrayList == null ? null : arrayList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		FriendEntity friendEntity = arrayList.get(arg0);
		labelViewHodler viewHodler = null;
		if (arg1 == null) {
			viewHodler = new labelViewHodler();
			arg1 = layoutInflater.inflate(R.layout.item_label_member_layout, arg2, false);
			viewHodler.nameTv = (TextView) arg1.findViewById(R.id.name);
			viewHodler.avatarIv = (RoundImageView) arg1.findViewById(R.id.avatar);
			viewHodler.deleteMark = (ImageView) arg1.findViewById(R.id.delete_mark);
			arg1.setTag(viewHodler);
		} else {
			viewHodler = (labelViewHodler) arg1.getTag();
		}
		if (!TextUtils.isEmpty(friendEntity.remarks_name)) {
			viewHodler.nameTv.setText(friendEntity.remarks_name);
		} else {
			viewHodler.nameTv.setText(friendEntity.nick_name);
		}
		if (TextUtils.isEmpty(friendEntity.cust_id)) {
			// With three members the list has five entries: position 3 gets the add icon and
			// position 4 gets the delete icon.
			if (!(arg0 == arrayList.size() - 1)) {
				if (arg0 == arrayList.size() - 2) {
					viewHodler.avatarIv.SetSrc(R.drawable.icon_add);
				}
			} else {
				viewHodler.avatarIv.SetSrc(R.drawable.icon_delete);
			}
		} else {
			viewHodler.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(friendEntity.cust_id, 1));
		}
		// Visibility is set on every bind because recycled row views may still carry the other
		// mode's state.
		if (_isDeleteMode) {
			viewHodler.avatarIv.setVisibility(View.VISIBLE);
			viewHodler.deleteMark.setVisibility(View.VISIBLE);
			// Placeholders become INVISIBLE rather than GONE, so they still take up their grid
			// cells.
			if (TextUtils.isEmpty(friendEntity.cust_id)) {
				viewHodler.avatarIv.setVisibility(View.INVISIBLE);
				viewHodler.deleteMark.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHodler.avatarIv.setVisibility(View.VISIBLE);
			viewHodler.deleteMark.setVisibility(View.GONE);
		}
		return arg1;
	}

	public boolean isDeleteMode() {
		return _isDeleteMode;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		// Redraws all rows so the new mode applies at once.
		this._isDeleteMode = isDeleteMode;
		notifyDataSetChanged();
	}

	private class labelViewHodler {
		private TextView nameTv;
		private RoundImageView avatarIv;
		private ImageView deleteMark;
	}
}
