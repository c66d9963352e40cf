/*
 * Shows a bottom-anchored, full-width dialog listing wallet subject names with the current one
 * ticked, and reports the tapped name through IItemOnClick before closing. showBottomDialog builds
 * the dialog and its adapter; the adapter renders from the list and the selected name it was given
 * when created.
 */
package com.brivalio.qiyunxinim.activity.wallet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 底部弹窗（钱包科目）
 */
public class BottomDialogWalletSubject {

	/**
	 * selectedType and arrayList must be non-null, because the adapter reads the list size and
	 * calls equals on selectedType for every row.
	 */
	public static void showBottomDialog(Context mContext, String selectedType, ArrayList<String> arrayList, final IItemOnClick mIItemOnClick) {
		final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
		dialog.setContentView(R.layout.pop_dialog_wallet_subject);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Set after show(): the width matches the screen and the height wraps the list.
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ListView listview = (ListView) dialog.findViewById(R.id.listview);
		StatementSubjectAdapter adapter = new StatementSubjectAdapter(mContext, selectedType, arrayList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped string is read back from the adapter, so a tap at position 2 passes
				// the third name in the list.
				String type = (String) parent.getAdapter().getItem(position);
				mIItemOnClick.onItemClick(type);
				// The dialog is dismissed after the callback, so the callback runs while it is
				// still showing.
				dialog.dismiss();
			}
		});
	}

	private static class StatementSubjectAdapter extends BaseAdapter {

		private Context mContext;
		private String selectedType;
		/**
		 * The caller's list is held by reference, not copied.
		 */
		private ArrayList<String> types = null;

		public StatementSubjectAdapter(Context context, String selected, ArrayList<String> arrayList) {
			selectedType = selected;
			mContext = context;
			types = arrayList;
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id; rows have no other identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectViewHodler mSubjectViewHodler;
			// Child views are inflated and cached only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				mSubjectViewHodler = new SubjectViewHodler();
				convertView = View.inflate(mContext, R.layout.item_statement_subject_layout, null);
				mSubjectViewHodler.is_selected = (ImageView) convertView.findViewById(R.id.is_selected);
				mSubjectViewHodler.subjectName = (TextView) convertView.findViewById(R.id.subject_name_tv);
				convertView.setTag(mSubjectViewHodler);
			} else {
				mSubjectViewHodler = (SubjectViewHodler) convertView.getTag();
			}
			// Each row sets the tick's visibility both ways, because a recycled row may still show
			// the tick from its previous position.
			if (selectedType.equals(types.get(position))) {
				mSubjectViewHodler.is_selected.setVisibility(View.VISIBLE);
			} else {
				mSubjectViewHodler.is_selected.setVisibility(View.GONE);
			}
			mSubjectViewHodler.subjectName.setText(types.get(position));
			return convertView;
		}

		class SubjectViewHodler {
			private ImageView is_selected;
			private TextView subjectName;
		}
	}

	public interface IItemOnClick {
		/**
		 * Receives the name of the tapped row.
		 */
		void onItemClick(String item);
	}
}
