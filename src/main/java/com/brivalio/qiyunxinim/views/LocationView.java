/*
 * Builds the bubble in code rather than from a layout, with all sizes in dp scaled by screen
 * density. Callers change only the address text, through setAddress.
 */
package com.brivalio.qiyunxinim.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

/** 位置消息：地图底图上一枚图钉，下面一行地址。 */
public class LocationView extends LinearLayout {
    private final TextView addressTv;

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // density turns dp into pixels; at density 2.0, for example, the minimum width is 360 px
        // and the map is 200 px high.
        float d = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (180 * d));
        FrameLayout map = new FrameLayout(context);
        map.setBackgroundResource(R.drawable.location_msg_map);
        ImageView pin = new ImageView(context);
        pin.setImageResource(R.drawable.location_msg_pin);
        map.addView(pin, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(map, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (100 * d)));
        addressTv = new TextView(context);
        // A long address stays on one line, so the bubble's height is always the map plus one text
        // row.
        addressTv.setSingleLine(true);
        addressTv.setTextSize(13);
        addressTv.setTextColor(0xff333333);
        int pad = (int) (6 * d);
        addressTv.setPadding(pad, pad, pad, pad);
        addView(addressTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAddress(String address) {
        addressTv.setText(address);
    }
}
