/*
 * Supplies list rows for public accounts, each showing an avatar loaded from a URL built from the
 * entity's custid, the account name and its description. The list can be replaced with setData or
 * extended with addData, and both tell the attached view to redraw. A null list counts as empty in
 * getCount and gives a null item in getItem.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class PublicNumberAdapter extends BaseAdapter {
    /**
     * Backing rows; this stays null until a list is passed in, and both count and item lookups
     * check for that case.
     */
    private ArrayList<PublicNumEntity> arrayList = null;
    private LayoutInflater layoutInflater;

    public PublicNumberAdapter(Context _Context, ArrayList<PublicNumEntity> _arrayList) {
        this.arrayList = _arrayList;
        this.layoutInflater = LayoutInflater.from(_Context);
    }

    /**
     * Keeps the passed list reference itself rather than a copy, so later changes to that list
     * show up on the next redraw; passing null empties the view.
     */
    public void setData(ArrayList<PublicNumEntity> _arrayList) {
        this.arrayList = _arrayList;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<PublicNumEntity> _arrayList) {
        // Creates the list on first use, so appending works even when the adapter started with
        // null.
        if (this.arrayList == null) {
            this.arrayList = new ArrayList<PublicNumEntity>();
        }
        this.arrayList.addAll(_arrayList);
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
        // The row id is just the position, so ids are not stable across setData or addData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PublicNumEntity publicNumEntity = arrayList.get(position);
        PublicNumberViewHodler numberViewHodler;
        // A new row is inflated once and its three child views are cached in a holder stored as
        // the tag, so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            numberViewHodler = new PublicNumberViewHodler();
            convertView = layoutInflater.inflate(R.layout.item_publicnum_layout, null);
            numberViewHodler.name = (TextView) convertView.findViewById(R.id.publicNumberNameTv);
            numberViewHodler.publicNumberIntrTv = (TextView) convertView.findViewById(R.id.publicNumberIntrTv);
            numberViewHodler.avatar = (RoundImageView) convertView.findViewById(R.id.publicNumberAvatarIv);
            convertView.setTag(numberViewHodler);
        } else {
            numberViewHodler = (PublicNumberViewHodler) convertView.getTag();
        }
        // Data is bound on every call, for new and recycled rows alike, so a reused row never
        // keeps the previous item's avatar or text.
        numberViewHodler.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(publicNumEntity.custid, 1));
        numberViewHodler.name.setText(publicNumEntity.publicNumName);
        numberViewHodler.publicNumberIntrTv.setText(publicNumEntity.fundesc);
        return convertView;
    }

    private class PublicNumberViewHodler {
        private RoundImageView avatar;
        private TextView name, publicNumberIntrTv;
    }
}
