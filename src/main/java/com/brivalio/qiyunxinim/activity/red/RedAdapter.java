/*
 * Binds a list of RedEntity records to list rows that show an amount, a label, a creation time
 * and, in one mode, an opened count. The int passed to the constructor sets the mode for the whole
 * adapter. Mode 1 labels each row with the entity's fnickname. Any other mode labels it by packet
 * kind, and mode 2 also fills the opened/total column. Rows are recycled through a view holder
 * kept in each view's tag.
 */
package com.brivalio.qiyunxinim.activity.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class RedAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private int type;
    private ArrayList<RedEntity> arrayList = new ArrayList<>();

    public RedAdapter(Context _Context, ArrayList<RedEntity> _ArrayList, int _type) {
        mContext = _Context;
        mInflater = LayoutInflater.from(_Context);
        // Stores the caller's list reference rather than a copy, so addData also grows the list
        // the caller holds.
        arrayList = _ArrayList;
        type = _type;
    }

    public void addData(ArrayList<RedEntity> _ArrayList) {
        // Appends to whichever list is current, either the constructor's or the last one given to
        // setData, and then redraws.
        arrayList.addAll(_ArrayList);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<RedEntity> _ArrayList) {
        // Replaces the list reference, so later addData calls append to this new list.
        arrayList = _ArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        RedViewHolder holder;
        final RedEntity redEntity = arrayList.get(i);
        if (view == null) {
            holder = new RedViewHolder();
            // A holder is built only when there is no view to recycle; recycled views get their
            // holder back from the tag.
            view = mInflater.inflate(R.layout.item_red_layout, null);
            holder.moneyTv = (TextView) view.findViewById(R.id.red_money_tv);
            holder.typeTv = (TextView) view.findViewById(R.id.red_type_tv);
            holder.dateTv = (TextView) view.findViewById(R.id.red_date_tv);
            holder.overTv = (TextView) view.findViewById(R.id.red_over_tv);
            view.setTag(holder);
        } else {
            holder = (RedViewHolder) view.getTag();
        }
        holder.moneyTv.setText(redEntity.amount + mContext.getString(R.string.red_element));
        if (type == 1) {
            holder.typeTv.setText(redEntity.fnickname);
        } else {
            // Entity type 2 gets the ordinary label. Every other value, including 0, gets the luck
            // label.
            if (redEntity.type == 2) {
                holder.typeTv.setText(mContext.getResources().getString(R.string.red_type_ordinary));
            } else {
                holder.typeTv.setText(mContext.getResources().getString(R.string.red_type_luck));
            }
        }
        holder.dateTv.setText(redEntity.createtime);
        // overTv is written only in mode 2. The mode is fixed per adapter, so recycled rows never
        // carry over a count from a different mode.
        if (type == 2) {
            // For example, opennumber 3 and number 5 display as "3/5".
            holder.overTv.setText(redEntity.opennumber + "/" + redEntity.number);
        }

        return view;
    }

    private class RedViewHolder {
        private TextView moneyTv;
        private TextView typeTv;
        private TextView dateTv;
        private TextView overTv;
    }
}
