/*
 * Grid adapter over a list of StickerEntity that the activity replaces wholesale through setData.
 * Selection lives on each entity's isSelected flag, so counting selected items and collecting
 * their ids both walk the list. setManage only decides whether getView shows the check icons. An
 * entity with an empty URL is drawn as the add icon instead of a loaded image.
 */
package com.brivalio.qiyunxinim.activity.stickers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvotor.ui.MaskImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {

    /**
     * The list is the caller's own reference, not a copy. setData swaps the reference, and
     * notifyDataSetChanged redraws the grid.
     */
    private ArrayList<StickerEntity> arrayList = null;
    private Context mContext;

    private boolean is_manage = false;


    public StickerAdapter(Context _Context, ArrayList<StickerEntity> _ArrayList) {
        arrayList = _ArrayList;
        mContext = _Context;
    }

    public void setData(ArrayList<StickerEntity> _ArrayList) {
        arrayList = _ArrayList;
        notifyDataSetChanged();
    }

    public void setManage(boolean _is_manage) {
        is_manage = _is_manage;
        notifyDataSetChanged();
    }

    /**
     * @return 返回选中的个数
     * <p/>
     * 获取具体的个数
     */
    public int getDeleteCount() {

        int total = 0;

        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            if (arrayList.get(i).isSelected) {
                total++;
            }
        }


        return total;
    }

    /**
     * @param index 切换选中状态
     */
    public void setSelected(int index) {
        // Walks to the matching index and flips only that entry. An index outside the list changes
        // nothing but still triggers a redraw.
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            if (index == i) {
                arrayList.get(i).isSelected = !arrayList.get(i).isSelected;
                break;
            }
        }
        notifyDataSetChanged();
    }

    // 返回选中的ID，以,分隔
    public String getSelecedSticker() {
        // Selected favoriteids 7 and 9, in that order, give "7,9". No selection gives an empty
        // string, which the activity treats as nothing to delete.
        String strs = "";
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            if (arrayList.get(i).isSelected) {

                if (TextUtils.isEmpty(strs)) {
                    strs = arrayList.get(i).favoriteid;
                } else {
                    strs += "," + arrayList.get(i).favoriteid;
                }

            }
        }
        return strs;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerEntity mCustomEntity = arrayList.get(position);
        CustomFaceViewHodler customFaceViewHodler = null;
        // A recycled view already carries its holder in its tag, so only new views are inflated
        // and have their children looked up.
        if (convertView == null) {
            customFaceViewHodler = new CustomFaceViewHodler();
            convertView = View.inflate(mContext, R.layout.item_sticker_layout, null);
            customFaceViewHodler.custom_face_iv = ((MaskImageView) convertView
                    .findViewById(R.id.custom_face_iv));
            customFaceViewHodler.seleced_status_iv = ((ImageView) convertView
                    .findViewById(R.id.seleced_status_iv));

            convertView.setTag(customFaceViewHodler);
        } else {
            customFaceViewHodler = (CustomFaceViewHodler) convertView.getTag();
        }

        if (TextUtils.isEmpty(mCustomEntity.customeFaceUrl)) {
            customFaceViewHodler.custom_face_iv.setImageResource(R.drawable.icon_add_no_fra);
        } else {
            customFaceViewHodler.custom_face_iv.SetUrl(mCustomEntity.customeFaceUrl);
        }

        // The check icon is hidden outside manage mode, but its checked or unchecked image is
        // still set on every row.
        if (is_manage) {
            customFaceViewHodler.seleced_status_iv.setVisibility(View.VISIBLE);
        } else {
            customFaceViewHodler.seleced_status_iv.setVisibility(View.GONE);
        }

        if (mCustomEntity.isSelected) {
            customFaceViewHodler.seleced_status_iv
                    .setImageResource(R.drawable.icon_checked);
        } else {
            customFaceViewHodler.seleced_status_iv
                    .setImageResource(R.drawable.icon_uncheck);
        }
        return convertView;
    }

    private class CustomFaceViewHodler {
        private MaskImageView custom_face_iv;
        private ImageView seleced_status_iv;
    }

}
