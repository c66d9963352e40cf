/*
 * Fills each "more" panel cell with its MoreEntity's icon and title and, on tap, passes only the
 * entity's type to the listener. GridPagerAdapter pages the entries into item_more_cell cells.
 */
package com.brivalio.qiyunxinim.panel.more;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.panel.GridPagerAdapter;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * Pages of the "more" panel (take photo, album, location ...); a tap reports the entry's type.
 */
public class MoreAdapter extends GridPagerAdapter<MoreEntity> {
    private final IMoreOnClickListener listener;

    public MoreAdapter(Context context, ArrayList<MoreEntity> entities, IMoreOnClickListener listener) {
        super(context, entities, R.layout.item_more_cell);
        this.listener = listener;
    }

    @Override
    protected void bindCell(View cell, MoreEntity entity) {
        ((ImageView) cell.findViewById(R.id.more_icon_iv)).setImageResource(entity.iconRes);
        ((TextView) cell.findViewById(R.id.more_title_tv)).setText(entity.titleRes);
    }

    @Override
    protected void onCellClick(MoreEntity entity) {
        // Only the type leaves the adapter, so the listener can tell entries apart by type alone;
        // two entries with the same type behave the same.
        listener.onMoreClick(entity.type);
    }
}
