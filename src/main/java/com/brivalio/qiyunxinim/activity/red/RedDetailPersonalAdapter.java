/*
 * Binds a caller-owned list of RedRecordEntity claim records to rows showing avatar, nickname,
 * amount and claim time. The amount is passed through the red_size pattern with MessageFormat. The
 * list is read directly, so the caller must call notifyDataSetChanged after changing it.
 */
package com.brivalio.qiyunxinim.activity.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 单聊红包的领取记录：头像、名字、金额、领取时间
 */
public class RedDetailPersonalAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<RedRecordEntity> entities;
	private final Context mContext;

	public RedDetailPersonalAdapter(Context _Context, ArrayList<RedRecordEntity> _ArrayList) {
		mContext = _Context;
		entities = _ArrayList;
		inflater = LayoutInflater.from(_Context);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int i) {
		return entities.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids do not follow an entry when the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		RedRecordEntity entity = entities.get(i);
		// The thank-you text and best-luck marker are hidden only when a row is first inflated;
		// nothing here shows them again, so recycled rows keep them hidden.
		if (view == null) {
			view = inflater.inflate(R.layout.item_red_record_layout, viewGroup, false);
			view.findViewById(R.id.thank_tv).setVisibility(View.GONE);
			view.findViewById(R.id.is_bast).setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.name_tv)).setText(entity.nickName);
		((TextView) view.findViewById(R.id.money_tv)).setText(MessageFormat.format(mContext.getResources().getString(R.string.red_size), entity.recordMoney));
		((TextView) view.findViewById(R.id.date_tv)).setText(entity.recordTime);
		((RoundedImageView) view.findViewById(R.id.avatar)).SetUrl(APIConfiguration.getAvatarUrlNormal(entity.custId, 1));
		return view;
	}
}
