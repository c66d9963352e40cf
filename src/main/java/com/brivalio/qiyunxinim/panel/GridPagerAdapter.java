/*
 * Splits a list into pages of up to PAGE_SIZE items for a ViewPager. Each page is a GridView from
 * panel_page_grid, and its cells are inflated from the subclass's cellLayout, filled by bindCell
 * and reported through onCellClick. Pages are built when the ViewPager asks for them and removed
 * in destroyItem.
 */
package com.brivalio.qiyunxinim.panel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.sict.heshiuniversity.R;

import java.util.List;

/**
 * Pages of a panel (more entries, GIF covers): the list in grids of 8 (4 x 2); subclasses bind a
 * cell and handle its click.
 */
public abstract class GridPagerAdapter<T> extends PagerAdapter {
    private static final int PAGE_SIZE = 8;
    protected final Context mContext;
    /**
     * Kept by reference, and pages are subList views of it, so its size must not change while
     * pages exist.
     */
    private final List<T> items;
    private final int cellLayout;

    protected GridPagerAdapter(Context context, List<T> items, int cellLayout) {
        this.mContext = context;
        this.items = items;
        this.cellLayout = cellLayout;
    }

    protected abstract void bindCell(View cell, T item);

    protected abstract void onCellClick(T item);

    @Override
    public int getCount() {
        // Rounds up: 17 items give (17 + 7) / 8 = 3 pages, 8 items give 1, and an empty list gives
        // 0.
        return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 17 items, page 2 is subList(16, 17), a single cell.
        final List<T> page = items.subList(position * PAGE_SIZE, Math.min(items.size(), (position + 1) * PAGE_SIZE));
        GridView grid = (GridView) LayoutInflater.from(mContext).inflate(R.layout.panel_page_grid, container, false);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return page.size();
            }

            @Override
            public Object getItem(int i) {
                return page.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Recycled cells reach bindCell again, so it must set every view it uses.
                    convertView = LayoutInflater.from(mContext).inflate(cellLayout, parent, false);
                }
                bindCell(convertView, page.get(i));
                return convertView;
            }
        });
        // i indexes the page, not the whole list, so page.get(i) picks the tapped item.
        grid.setOnItemClickListener((parent, view, i, id) -> onCellClick(page.get(i)));
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
