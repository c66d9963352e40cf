/*
 * Builds a focusable PopupWindow whose content is a vertical list of rows inflated from
 * parts_popup_item, one per PopupEntity in list order. show drops the window below an anchor view.
 * Each row dismisses the window before reporting its entity's type, so the same window can be
 * shown again later.
 */
package com.brivalio.qiyunxinim.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivalio.qiyunxinim.callback.IPopupWindowListener;
import com.brivalio.qiyunxinim.entities.PopupEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * Drop-down menu under a title-bar button: one row per PopupEntity (icon -1 = none); a tap closes
 * it and reports the entity's type.
 */
public class MyPopupWindow {
	private final PopupWindow popupWindow;

	public MyPopupWindow(Context context, ArrayList<PopupEntity> items, final IPopupWindowListener listener) {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundResource(R.color.text_black);
		popupWindow = new PopupWindow(list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable, here fully transparent, is set so that outside touches and the
		// back key can close the focusable popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		for (final PopupEntity item : items) {
			// Inflating with the list as parent but without attaching keeps the row's XML layout
			// params; the row is added explicitly at the end of the loop.
			View row = LayoutInflater.from(context).inflate(R.layout.parts_popup_item, list, false);
			ImageView icon = (ImageView) row.findViewById(R.id.popup_icon_iv);
			// -1 hides the icon so the text takes its place; any other value is used as a drawable
			// resource.
			if (item.resourcesIvId == -1) {
				icon.setVisibility(View.GONE);
			} else {
				icon.setImageResource(item.resourcesIvId);
			}
			((TextView) row.findViewById(R.id.popup_text_tv)).setText(item.resourcesTvId);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed first, so the popup is already gone when the listener acts, for
					// example by opening another screen.
					popupWindow.dismiss();
					listener.itemClick(item.type);
				}
			});
			list.addView(row);
		}
	}

	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}
}
