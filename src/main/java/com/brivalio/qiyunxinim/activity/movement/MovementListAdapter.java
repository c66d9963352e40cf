/*
 * Feeds a list of MovementEntity items to a ListView, one inflated row per visible item. setData
 * swaps in a new list and addData appends a page, and both call notifyDataSetChanged so the view
 * redraws. getView reuses rows through a view holder and fills in the title, address, dates,
 * publisher name, fee and cover image from each entity. The adapter holds a reference to the
 * caller's list, not a copy.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class MovementListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This empty list is replaced at once by the constructor's argument, which may be null;
     * getCount and getItem treat null as no rows.
     */
    private ArrayList<MovementEntity> arrayList = new ArrayList<MovementEntity>();
    private LayoutInflater layoutInflater = null;

    public MovementListAdapter(Context context, ArrayList<MovementEntity> _arrayList) {
        arrayList = _arrayList;
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    //刷新适配器内存数据
    public void setData(ArrayList<MovementEntity> _arrayList) {
        arrayList = _arrayList;
        notifyDataSetChanged();
    }

    //追加内存集合数据
    public void addData(ArrayList<MovementEntity> _arrayList) {
        // Appending changes the list object the caller passed to the constructor or setData, if
        // that list was not null.
        if (arrayList == null) {
            // A null list, from a constructor or setData call given null, is replaced by a new one
            // so the append can run.
            arrayList = new ArrayList<MovementEntity>();
        }
        // _arrayList must not be null; MovementListActivity only calls this with a non-empty page.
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
        // Ids are plain positions, so an item's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only called for positions below getCount, so the list is non-null here.
        MovementEntity movementEntity = arrayList.get(position);
        MovementViewHodler movementViewHodler;
        if (convertView == null) {
            movementViewHodler = new MovementViewHodler();
            // Inflated without a parent, so the layout parameters on the row's root element in the
            // XML are not applied.
            convertView = layoutInflater.inflate(R.layout.item_movement_list_layout, null);
            movementViewHodler.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            movementViewHodler.publishDateTv = (TextView) convertView.findViewById(R.id.published_date_tv);
            movementViewHodler.startDateTv = (TextView) convertView.findViewById(R.id.start_date_tv);
            movementViewHodler.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
            movementViewHodler.nickNameTv = (TextView) convertView.findViewById(R.id.nick_name_tv);
            movementViewHodler.freeTv = (TextView) convertView.findViewById(R.id.free_tv);
            movementViewHodler.start_second_tv = (TextView) convertView.findViewById(R.id.start_second_tv);
            movementViewHodler.start_week_tv = (TextView) convertView.findViewById(R.id.start_week_tv);
            movementViewHodler.avatarIv = (MaskImageView) convertView.findViewById(R.id.avatar_iv);
            convertView.setTag(movementViewHodler);
        } else {
            movementViewHodler = (MovementViewHodler) convertView.getTag();
        }
        movementViewHodler.titleTv.setText(movementEntity.movementTitle);
        movementViewHodler.addressTv.setText(mContext.getResources().getString(R.string.movement_address) + "\t" + movementEntity.movementAddress);

        movementViewHodler.publishDateTv.setText(movementEntity.movementCreateTime + mContext.getString(R.string.movement_publish));
        movementViewHodler.startDateTv.setText(mContext.getResources().getString(R.string.movement_date) + "\t" + movementEntity.movementStartTime);
        movementViewHodler.start_week_tv.setText(movementEntity.movementPublishWeekDay);
        movementViewHodler.start_second_tv.setText(movementEntity.movementPublishSecond);
        // A remark name saved for the publisher's customer id takes priority over the server
        // nickname; an empty or null remark falls back to the nickname.
        String publishName = QYXApplication.config.getFriendsRemarkName(movementEntity.movementPublishCustId);
        if (TextUtils.isEmpty(publishName)) {
            movementViewHodler.nickNameTv.setText(movementEntity.movementPublishNickName);
        } else {
            movementViewHodler.nickNameTv.setText(publishName);
        }
        // movementFee is parsed as a number, so it must be a numeric string; for example, "20"
        // shows "20" followed by the movement_personal string, while "0" or a negative value shows
        // the free-charge label.
        if (Double.valueOf(movementEntity.movementFee) > 0) {//收费状态
            movementViewHodler.freeTv.setText(movementEntity.movementFee + mContext.getResources().getString(R.string.movement_personal));
        } else {
            movementViewHodler.freeTv.setText(mContext.getResources().getString(R.string.movement_free_charge));
        }
        // The cover is loaded from the small-size download path built from the cover file id and
        // hash.
        movementViewHodler.avatarIv.SetUrl(APIConfiguration.getFileSmallDownloadPath(movementEntity.movementCoverFileId, movementEntity.movementCoverFileHash));
        return convertView;
    }

    /**
     * Holds the row's views, found once when the row is inflated, so recycled rows skip
     * findViewById.
     */
    private class MovementViewHodler {
        private TextView titleTv;
        private TextView publishDateTv;
        private TextView startDateTv;
        private TextView start_second_tv;
        private TextView start_week_tv;
        private TextView addressTv;
        private TextView nickNameTv;
        private TextView freeTv;
        private MaskImageView avatarIv;
    }
}
