/*
 * Shows conversations for the user to pick one. Each QyxTopMsg is wrapped in a SelectedQyxTopMsg
 * that carries its check flag. setData rebuilds the wrappers with every flag cleared. Either
 * setSelectedItem overload then ticks a row and records its conversation in _selectedTalk, which
 * getSelectedItem returns. setData does not touch _selectedTalk, so getSelectedItem can still
 * return a conversation set before the latest data.
 */
package com.brivalio.qiyunxinim.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.adapter.QiYunXinAdapter;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class SelectedTalkListAdapter extends QiYunXinAdapter {
	/**
	 * Starts empty, so getCount is 0 before setData runs. setData replaces this list with a new
	 * one rather than clearing it.
	 */
	private ArrayList<SelectedQyxTopMsg> data=new ArrayList<SelectedQyxTopMsg>();

	private LayoutInflater inflater;
	/**
	 * Null until one of the setSelectedItem overloads records a choice.
	 */
	private QyxTopMsg _selectedTalk;

	public SelectedTalkListAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
	}
	
	/**
	 * Wraps the conversations in their input order, so an adapter position equals the index in
	 * talkEntityArrayList.
	 */
	public void setData(ArrayList<QyxTopMsg> talkEntityArrayList){
		data = new ArrayList<SelectedQyxTopMsg>();
		for (QyxTopMsg talkEntity : talkEntityArrayList) {
			data.add(new SelectedQyxTopMsg(talkEntity));
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Clears every flag first, so only the row at position stays ticked. A position outside
	 * 0..size-1 throws IndexOutOfBoundsException after the flags have already been cleared.
	 */
	public void setSelectedItem(int position){
		for (SelectedQyxTopMsg selectedQyxTopMsg : data) {
			selectedQyxTopMsg.isSelected=false;
		}
		data.get(position).isSelected=true;
		_selectedTalk=data.get(position).talkEntity;
		notifyDataSetChanged();
	}
	
	/**
	 * Matches on both session type and session id, compared with ==. For example, a group (type 2)
	 * and a single chat that share id 5 are still told apart by type. If nothing matches, every
	 * flag ends false but _selectedTalk keeps its earlier value. If several rows match, all are
	 * ticked and the last one is recorded.
	 */
	public void setSelectedItem(QyxTopMsg topMsg){
		for (SelectedQyxTopMsg selectedQyxTopMsg : data) {
			if (selectedQyxTopMsg.talkEntity.sessionModel.getSessionType()
                    == topMsg.sessionModel.getSessionType()
					&& selectedQyxTopMsg.talkEntity.sessionModel.getSessionId() == topMsg.sessionModel.getSessionId()) {
				selectedQyxTopMsg.isSelected=true;
				_selectedTalk=selectedQyxTopMsg.talkEntity;
			}
			else {
				selectedQyxTopMsg.isSelected=false;
			}
		}
		notifyDataSetChanged();
	}

	public QyxTopMsg getSelectedItem() {
		return _selectedTalk;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SelectedQyxTopMsg getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			// Inflated against parent with attachToRoot false, so the row gets the list's layout
			// params without being attached twice.
			convertView = inflater.inflate(R.layout.pick_talk_item, parent, false);
			holder.image = (MaskImageView) convertView.findViewById(R.id.talk_image);
			holder.selectedMark = (ImageView) convertView.findViewById(R.id.talk_selected_mark);
			holder.textView = (TextView) convertView.findViewById(R.id.talk_name);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
        SelectedQyxTopMsg selectedQyxTopMsg = getItem(position);

		final QyxTopMsg topMsg = selectedQyxTopMsg.talkEntity;
		String from_icon = "";
		// session type 2 is a group chat
		if (topMsg.sessionModel.getSessionType() == 2) {
            // The two branches differ only in the avatar kind passed: 2 for a group, 1 for every
            // other session type. The numeric id is turned into text by string concatenation.
            from_icon = APIConfiguration.getAvatarUrlNormal(
                    topMsg.sessionModel.getSessionId() + "", 2);
        } else {
            from_icon = APIConfiguration.getAvatarUrlNormal(
                    topMsg.sessionModel.getSessionId() + "", 1);
        }

		holder.image.SetUrl(from_icon);
		holder.textView.setText(topMsg.chat_name);

        // Both branches set the mark, so a recycled row never shows another conversation's tick.
        if (selectedQyxTopMsg.isSelected) {
            holder.selectedMark.setImageResource(R.drawable.icon_checked);
        } else {
            holder.selectedMark.setImageResource(R.drawable.icon_uncheck);
        }

		return convertView;
	}
	
	/**
	 * Pairs one conversation with its check flag. A new wrapper always starts unchecked.
	 */
	class SelectedQyxTopMsg {
		public QyxTopMsg talkEntity;
		public boolean isSelected;
		
		public SelectedQyxTopMsg(QyxTopMsg talkEntity) {
			this.talkEntity=talkEntity;
			isSelected=false;
		}
		
		public void setSelected(boolean isSelected){
			this.isSelected=isSelected;
		}
	}
	
	class ViewHolder {
		MaskImageView image;
		ImageView selectedMark;
		TextView textView;
	}
}
