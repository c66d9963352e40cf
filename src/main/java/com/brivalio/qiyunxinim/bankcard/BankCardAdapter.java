/*
 * Adapts a list of bank names for a ListView and shows a check mark beside the row whose text
 * equals the selected name. Recycled row views keep their child views in a holder stored as the
 * view's tag. setSelectedBankCard moves the mark and redraws the list.
 */
package com.brivalio.qiyunxinim.bankcard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> arrayList;
    private String selectedBankCard;

    public BankCardAdapter(Context _Context, String _SelectedBankCard, ArrayList<String> _ArrayList) {
        mContext = _Context;
        arrayList = _ArrayList;
        selectedBankCard = _SelectedBankCard;
    }

    public void setSelectedBankCard(String bankCard) {
        selectedBankCard = bankCard;
        // Makes the visible rows run getView again so the mark moves to the new row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty one.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList == null ? null : arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankCardViewHolder mBankCardViewHolder = null;
        // Inflates and looks up child views only when there is no recycled view; otherwise the
        // holder is read back from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_bank_card_list_layout, null);
            mBankCardViewHolder = new BankCardViewHolder();
            mBankCardViewHolder.bankCardName = (TextView) convertView.findViewById(R.id.bank_card_type_name);
            mBankCardViewHolder.checkIv = (ImageView) convertView.findViewById(R.id.check_iv);
            convertView.setTag(mBankCardViewHolder);
        } else {
            mBankCardViewHolder = (BankCardViewHolder) convertView.getTag();
        }
        // Exact string match decides the mark. GONE must be set explicitly because a recycled row
        // may still show VISIBLE from an earlier position.
        if (selectedBankCard.equals(arrayList.get(position))) {
            mBankCardViewHolder.checkIv.setVisibility(View.VISIBLE);
        } else {
            mBankCardViewHolder.checkIv.setVisibility(View.GONE);
        }
        mBankCardViewHolder.bankCardName.setText(arrayList.get(position));
        return convertView;
    }

    public class BankCardViewHolder {
        private TextView bankCardName;
        private ImageView checkIv;

    }
}
