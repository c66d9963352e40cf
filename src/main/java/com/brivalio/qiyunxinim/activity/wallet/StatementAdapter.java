/*
 * Binds PaymentEntity rows to item_statement_layout views, showing date, signed amount and
 * subject. setData replaces the backing list on a page-1 reply and addData extends it on later
 * pages. Both notify the list view so it redraws.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 余额变更明细适配器
 */
public class StatementAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	// PaymentEntity 实体类的ArrayList
	private ArrayList<PaymentEntity> arrayList = new ArrayList<PaymentEntity>();

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param list
	 *            PaymentEntity 的ArrayList
	 */
	public StatementAdapter(Context context, ArrayList<PaymentEntity> list) {
		mInflater = LayoutInflater.from(context);
		// The given list itself becomes the backing list; no copy is made.
		arrayList = list;
	}

	public void addData(ArrayList<PaymentEntity> list) {
		// Appends the new page after the rows already shown, keeping its order.
		arrayList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void setData(ArrayList<PaymentEntity> list) {
		arrayList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's position doubles as its id, so ids change when setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentEntity mRedPaymentEntity = arrayList.get(position);

		RedViewHolder holder;
		// Each new row view is inflated once and its three TextViews are cached in a RedViewHolder
		// tag. Recycled rows reuse them without another findViewById.
		if (convertView == null) {
			holder = new RedViewHolder();
			convertView = mInflater.inflate(R.layout.item_statement_layout, parent,
					false);
			holder.moneyTv = (TextView) convertView
					.findViewById(R.id.money_tv);
			holder.dateTv = (TextView) convertView
					.findViewById(R.id.date_tv);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		} else {
			holder = (RedViewHolder) convertView.getTag();
		}

		holder.dateTv.setText(mRedPaymentEntity.createtime);

		// Amounts without a leading "-" get a "+": "5.00" → "+5.00", while "-3.00" is shown as is.
		// An empty amount clears the text view.
		if(!TextUtils.isEmpty(mRedPaymentEntity.amount)){
			if(mRedPaymentEntity.amount.startsWith("-")){
				holder.moneyTv.setText(mRedPaymentEntity.amount);
			}else{
				holder.moneyTv.setText("+"+mRedPaymentEntity.amount);
			}
		}else{
			holder.moneyTv.setText("");
		}

		holder.titleTv.setText(mRedPaymentEntity.subject );
		return convertView;
	}

	/**
	 * Holds one row's three TextViews and is attached as that row view's tag.
	 */
	private class RedViewHolder {
		private TextView moneyTv;
		private TextView dateTv;
		private TextView titleTv;
	}
}
