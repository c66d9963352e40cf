/*
 * Builds an auto-rotating image banner: a FrameLayout 150dp tall holding a ViewPager whose pages
 * are MaskImageViews, one per entry, all created up front. For two or more entries it also adds a
 * row of dots along the bottom. The adapter only attaches and detaches these pre-built views. A
 * page-change listener recolours the dots, and a Runnable posted on the root view advances the
 * pager every ROTATE_MS and then reposts itself. Callers add getView() to their layout; a click
 * reports the entry and its index.
 */
package com.brivalio.qiyunxinim.widget;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvotor.ui.MaskImageView;
import com.brivalio.qiyunxinim.entities.RotateImageViewEntity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/** 轮播图：一页一张图片（按 pic_url 加载），每 4 秒翻到下一页，底部圆点标出当前页，点图片回调 onClicked。 */
public class MyViewPage {
    private static final long ROTATE_MS = 4000;
    private final FrameLayout root;
    private final ViewPager pager;
    /**
     * Stays empty when there are fewer than two entries, so markDot then does nothing.
     */
    private final ArrayList<ImageView> dots = new ArrayList<ImageView>();
    private final int count;

    public interface IRotaryPhotoListener {
        void onClicked(RotateImageViewEntity rotateEntity, int position);
    }

    public MyViewPage(Activity activity, final ArrayList<RotateImageViewEntity> list, int colorRes,
                      final IRotaryPhotoListener listener) {
        // Density converts dp sizes to pixels; at density 2.0 the banner is 300px tall and each
        // dot is 12px wide.
        float d = activity.getResources().getDisplayMetrics().density;
        count = list.size();
        root = new FrameLayout(activity);
        root.setBackgroundColor(activity.getResources().getColor(colorRes));
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (150 * d)));
        final ArrayList<View> pages = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            // A final copy of the loop index, captured by this page's click listener.
            final int position = i;
            MaskImageView image = new MaskImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.SetUrl(list.get(i).pic_url);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads the entry from the caller's list at click time.
                        listener.onClicked(list.get(position), position);
                    }
                }
            });
            pages.add(image);
        }
        pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at construction, so entries added to the list later are not shown.
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key, because instantiateItem returns the view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position maps to the same view every time; the pager removes it in
                // destroyItem before it is added again.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With zero or one entry there is nothing to rotate, so no dots, page listener or timer
        // are set up. This also keeps rotate's modulo from ever running with count 0.
        if (count < 2) {
            return;
        }
        LinearLayout dotBar = new LinearLayout(activity);
        // Dots are 6dp with a 3dp margin on each side, so neighbouring dots sit 6dp apart.
        int size = (int) (6 * d), gap = (int) (3 * d);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(gap, 0, gap, 0);
            dotBar.addView(dot, lp);
            dots.add(dot);
        }
        FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        barLp.bottomMargin = (int) (8 * d);
        root.addView(dotBar, barLp);
        // Lights the first dot, matching page 0 before any page change fires.
        markDot(0);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
        // Starts the cycle; each run schedules the next.
        root.postDelayed(rotate, ROTATE_MS);
    }

    // 视图离开窗口后 postDelayed 的任务不再执行，轮播随之停下
    private final Runnable rotate = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page back to the first with an animated scroll; with 3 pages, 2
            // -> (2 + 1) % 3 = 0.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            // Each run schedules the next one ROTATE_MS later, counted from this run, so a manual
            // swipe does not delay the next advance.
            root.postDelayed(this, ROTATE_MS);
        }
    };

    private void markDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // Each call gives every dot a fresh oval drawable, coloured on for the dot at position
            // and off for all the others.
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(root.getResources().getColor(i == position ? R.color.banner_dot_on : R.color.banner_dot_off));
            dots.get(i).setImageDrawable(dot);
        }
    }

    public View getView() {
        return root;
    }
}
