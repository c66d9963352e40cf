/*
 * Pages full-screen through a list of picture addresses with a ViewPager, opening on the one the
 * intent names. Each page is a new MaskImageView that loads its address through SetUrl and
 * finishes the activity when tapped. A counter shows the current position out of the total.
 */
package com.brivalio.qiyunxinim.views;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * Full-screen pictures: opens on "content" (a URL or file path) and swipes through "imgList"; a tap
 * closes it.
 */
public class PictureShowActivity extends BaseActivity {
	private ArrayList<String> pictures;
	private TextView indexTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_picture_show);
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		String content = getIntent().getStringExtra("content");
		pictures = getIntent().getStringArrayListExtra("imgList");
		if (pictures == null) {
			pictures = new ArrayList<String>();
		}
		// If content is not in imgList it is put first, so the list always holds the opening
		// picture. For example, content "a" with imgList [b, c] gives [a, b, c], opening at 1/3.
		// If content appears twice, indexOf picks the first.
		int index = pictures.indexOf(content);
		if (index < 0) {
			pictures.add(0, content);
			index = 0;
		}
		indexTv = (TextView) findViewById(R.id.picture_index_tv);
		ViewPager pager = (ViewPager) findViewById(R.id.picture_pager);
		pager.setAdapter(new PicturePagerAdapter());
		// The page listener is attached later in initListener, so the first position's counter is
		// set here by hand.
		pager.setCurrentItem(index);
		showIndex(index);
	}

	@Override
	protected void initListener() {
		((ViewPager) findViewById(R.id.picture_pager)).setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
	}

	private void showIndex(int index) {
		// The counter is 1-based; index 0 of 3 pictures, for example, reads "1/3".
		indexTv.setText((index + 1) + "/" + pictures.size());
	}

	private class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, which is why destroyItem can cast it back to
			// View and remove it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh view is built for each page the pager asks for and removed in destroyItem,
			// so only the pages the pager keeps stay in memory.
			MaskImageView picture = new MaskImageView(PictureShowActivity.this);
			picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
			picture.SetUrl(pictures.get(position));
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(picture);
			return picture;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
