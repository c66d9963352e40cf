/*
 * Pages the emoji set into a ViewPager, 21 per page, with each page a GridView backed by
 * EmojiGridAdapter over that page's slice of Emoji. Taps go to the OnEmojiSelected listener, and
 * the last cell of every page is reported as a delete instead of a selection.
 */
package com.brivalio.qiyunxinim.panel.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvalor.android.weight.edittext.Emoji;
import com.sict.heshiuniversity.R;

public class EmojiAdapter extends PagerAdapter {
    private LayoutInflater _inflater;
    private OnEmojiSelected _onEmojiSelected;
    private Context _context;
    private static final int ONE_PAGE_COUNT = 21;

    public EmojiAdapter(Context context, OnEmojiSelected onEmojiSelected) {
        this._context = context;
        this._inflater = LayoutInflater.from(context);
        this._onEmojiSelected = onEmojiSelected;
    }

    @Override
    public int getCount() {
        // (size - 1 + 21) / 21 is the ceiling of size / 21: 21 emoji give 1 page, 22 give 2, 43
        // give 3.
        int emoji_size = new Emoji().size() - 1;
        int pageCount = (emoji_size + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Emoji mEmoji = new Emoji();
        final int emoji_size =  mEmoji.size();
        ViewPager pViewPager = ((ViewPager) container);
        // The page covers [position*21, max); e.g. with 43 emoji page 2 covers only index 42, a
        // one-cell grid.
        final int max = Math.min((position + 1) * ONE_PAGE_COUNT, emoji_size);
        Emoji[] grid =  new Emoji[max - position * ONE_PAGE_COUNT];
        if (emoji_size > position * ONE_PAGE_COUNT) {
            int index = 0;
            for (int i = position * ONE_PAGE_COUNT; i < max; i++) {
                grid[index] =  mEmoji.getEmoji(i);
                index++;
            }
        }
        View view = this._inflater.inflate(R.layout.emoji_grid, container, false);
        GridView gv_emoji = (GridView) view.findViewById(R.id.emoji_grid);
        EmojiGridAdapter adapter = new EmojiGridAdapter(_context, grid);
        gv_emoji.setAdapter(adapter);
        // The page view must be added to the container here and returned as the key, because
        // isViewFromObject compares it and destroyItem removes it.
        pViewPager.addView(view);
        gv_emoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EmojiGridAdapter adapter = (EmojiGridAdapter) adapterView.getAdapter();
                // count - 1 is the page's last cell, 20 on a full page; on the final, shorter page
                // it is whichever emoji ends the set.
                if (i == adapter.getCount() - 1)
                    _onEmojiSelected.onEmojiDeleted(adapter.getItem(i));
                else
                    _onEmojiSelected.onEmojiSelected(adapter.getItem(i));
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
}
