/*
 * Builds the attachment action panel of the chat input. getPanelMoreData picks which actions a
 * chat type offers, and initMoreAdapter puts them into a ViewPager through MoreAdapter. A row of
 * page-indicator dots tracks the current page. The dots are rebuilt from scratch on each page
 * change from the adapter's page count, so initMoreAdapter must run before any indicator update.
 */
package com.brivalio.qiyunxinim.panel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivalio.qiyunxinim.panel.more.IMoreOnClickListener;
import com.brivalio.qiyunxinim.panel.more.MoreAdapter;
import com.brivalio.qiyunxinim.panel.more.MoreEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class PanelMoreManager {

	private Context mContext;

	private LinearLayout moreIndexGroup;
	private ViewPager moreViewPager;
	/**
	 * Null until initMoreAdapter runs; showMoreIndexMark reads its page count and would fail
	 * before then.
	 */
	private MoreAdapter moreAdapter = null;

	public PanelMoreManager(LinearLayout _moreIndexGroup, ViewPager _moreViewPager, Context _Context) {
		super();
		this.moreIndexGroup = _moreIndexGroup;
		this.moreViewPager = _moreViewPager;
		this.mContext = _Context;
	}

	/**
	 * Entries 1 to 6 are always present. Type 1 adds video chat (7) and transfer (9), and type 2
	 * adds crowdfund (8). Any other type gets only the six.
	 */
	public static ArrayList<MoreEntity> getPanelMoreData(int chatType) {
		ArrayList<MoreEntity> _ArrayList = new ArrayList<MoreEntity>();
		MoreEntity more1 = new MoreEntity(R.drawable.action_take_photo_selector, R.string.action_take_photo, 1);
		MoreEntity more2 = new MoreEntity(R.drawable.action_pick_image_selector, R.string.action_pick_image, 2);
		MoreEntity more3 = new MoreEntity(R.drawable.action_location_selector, R.string.action_location, 3);
		MoreEntity more4 = new MoreEntity(R.drawable.action_file_selector, R.string.action_file, 4);
		MoreEntity more5 = new MoreEntity(R.drawable.action_crad_selector, R.string.action_crad, 5);
		MoreEntity more6 = new MoreEntity(R.drawable.action_red_selector, R.string.red, 6);
		MoreEntity more7 = new MoreEntity(R.drawable.action_video_chat_selector, R.string.video_chat, 7);
		MoreEntity more8 = new MoreEntity(R.drawable.action_crowdfund_selector, R.string.crowdfund, 8);
		MoreEntity more9 = new MoreEntity(R.drawable.action_transfer_selector, R.string.transfer, 9);
		_ArrayList.add(more1);
		_ArrayList.add(more2);
		_ArrayList.add(more3);
		_ArrayList.add(more4);
		_ArrayList.add(more5);
		_ArrayList.add(more6);
		//单聊显示视频聊天和转账
		if (chatType == 1) {
			_ArrayList.add(more7);
			_ArrayList.add(more9);
		}
		//群聊显示众筹
		if (chatType == 2)
			_ArrayList.add(more8);
		return _ArrayList;
	}

	public void initMoreAdapter(ArrayList<MoreEntity> _ArrayList, IMoreOnClickListener mIMoreOnClickListener) {
		moreAdapter = new MoreAdapter(mContext, _ArrayList, mIMoreOnClickListener);
		moreViewPager.setAdapter(moreAdapter);
		// setOnPageChangeListener replaces any earlier listener, so calling initMoreAdapter again
		// leaves one listener, tied to the new adapter.
		moreViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				showMoreIndexMark(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Draws the dots for the first page at once, because ViewPager does not fire
		// onPageSelected for the initial page.
		showMoreIndexMark(0);
	}

	/**
	 * Clears the row and adds one dot per page, highlighting only the one at index; e.g. 3 pages
	 * with index 1 give point, point_selected, point. The margins are raw pixels, not dp.
	 */
	private void showMoreIndexMark(int index) {
		moreIndexGroup.removeAllViews();
		int max = moreAdapter.getCount();
		for (int i = 0; i < max; i++) {
			ImageView image = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			if (index == i) {
				image.setImageResource(R.drawable.point_selected);
			} else {
				image.setImageResource(R.drawable.point);
			}
			image.setLayoutParams(lp);
			moreIndexGroup.addView(image);
		}
		// With zero or one page the indicator row is hidden.
		if (moreIndexGroup.getChildCount() < 2) {
			moreIndexGroup.setVisibility(View.GONE);
		}
	}
}
