/*
 * Binds QYXUserEntity members to list rows, showing each member's nickname, a sex icon and an
 * avatar. Data is replaced with setData or appended with addData, each followed by
 * notifyDataSetChanged. getView reuses rows through a view holder stored as the row's tag.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class MovementMembersAdapter extends BaseAdapter {

    private ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
    private LayoutInflater mLayoutInflater;

    public MovementMembersAdapter(Context _Context, ArrayList<QYXUserEntity> _arrayList) {
        mLayoutInflater = LayoutInflater.from(_Context);
        // The caller's list is kept by reference; a null list gives zero rows in getCount.
        this.arrayList = _arrayList;
    }

    public void setData(ArrayList<QYXUserEntity> _arrayList) {
        arrayList = _arrayList;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<QYXUserEntity> _arrayList) {
        // Appends to the current list in place, so the list must be non-null here, and the
        // caller's original list grows too.
        arrayList.addAll(_arrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View conertview, ViewGroup parent) {
        QYXUserEntity mQYXUserEntity = arrayList.get(position);
        MovementMembersViewHodler mMovementMembersViewHodler;
        if (conertview == null) {
            mMovementMembersViewHodler = new MovementMembersViewHodler();
            // Inflating against parent without attaching keeps the layout parameters set on the
            // row's root element in the XML.
            conertview = mLayoutInflater.inflate(R.layout.item_movement_members_layout, parent, false);
            mMovementMembersViewHodler.avatar = (MaskImageView) conertview.findViewById(R.id.avatar_iv);
            mMovementMembersViewHodler.name = (TextView) conertview.findViewById(R.id.name_tv);
            mMovementMembersViewHodler.grade =(TextView) conertview.findViewById(R.id.grade_tv);
            mMovementMembersViewHodler.sex = (ImageView)conertview.findViewById(R.id.sex_iv);

            conertview.setTag(mMovementMembersViewHodler);
        } else {
            mMovementMembersViewHodler = (MovementMembersViewHodler) conertview
                    .getTag();
        }
        mMovementMembersViewHodler.name.setText(mQYXUserEntity.nickname);
        // sex 0 shows the woman icon; every other value shows the man icon.
        if(mQYXUserEntity.sex==0){
            mMovementMembersViewHodler.sex.setImageResource(R.drawable.icon_woman);
        }else {
            mMovementMembersViewHodler.sex.setImageResource(R.drawable.icon_man);
        }

        // The avatar URL is built from the member's custid by APIConfiguration.getAvatarUrlNormal.
        mMovementMembersViewHodler.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(mQYXUserEntity.custid, 1));
        return conertview;
    }

    /**
     * Views are looked up once per inflated row and reused through the row's tag.
     */
    public class MovementMembersViewHodler {
        public MaskImageView avatar;
        public TextView name;
        public TextView grade;
        public TextView area;
        public ImageView sex;
        public Button agreeBtn;
    }
}
