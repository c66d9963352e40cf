/*
 * Extends ListView with a pull-down header and a load-more footer, both built in code. While the
 * first row is visible, onTouchEvent tracks vertical drags and grows the header by the scaled drag
 * distance. On release past mHeaderHeight, it pins the header open and calls onRefresh. Scroll
 * callbacks and footer clicks reach onLoadMore through startLoadMore. mRefreshing and mLoading
 * block repeat calls until the owner calls stopRefresh or stopLoadMore; both actions also need a
 * listener.
 */
package com.brivalio.qiyunxinim.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sict.heshiuniversity.R;

/**
 * 下拉刷新、上拉加载更多的 ListView：在顶部往下拉过头部高度后松手回调 onRefresh；
 * 滚到底部露出“加载更多”（或点它）回调 onLoadMore。结束后调 stopRefresh / stopLoadMore 复原。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel is divided by this, so 108px of drag grows the header by 60px.
     */
    private static final float PULL_RATIO = 1.8f;
    private IRefreshListViewListener mListener;
    private final LinearLayout mHeader;
    private final TextView mHeaderText;
    private final ProgressBar mHeaderProgress;
    /**
     * 60dp; releasing with the pull above this triggers a refresh.
     */
    private final int mHeaderHeight;
    private final TextView mFooterText;
    /**
     * mPulling is true from the first downward move at the top until the finger lifts or the
     * gesture is cancelled.
     */
    private boolean mRefreshing, mLoading, mPullLoadEnable, mPulling;
    /**
     * mLastY is the previous touch Y, used for per-event deltas; mPull is the accumulated scaled
     * pull in pixels.
     */
    private float mLastY, mPull;
    /**
     * The last state from onScrollStateChanged; onScroll loads more only while the list is dragged
     * or flung, not during layout or data changes.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    public interface IRefreshListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * d);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(GONE);
        mHeader.addView(mHeaderProgress, new LinearLayout.LayoutParams((int) (24 * d), (int) (24 * d)));
        mHeaderText = new TextView(context);
        mHeaderText.setPadding((int) (8 * d), 0, 0, 0);
        mHeaderText.setText(R.string.refresh_list_pull);
        mHeader.addView(mHeaderText);
        // Height 0 keeps the header hidden until it is pulled.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeader, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setText(R.string.refresh_list_more);
        // Hidden until setPullLoadEnable(true) is called.
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * d)));
        addFooterView(footer, null, false);
        // Registered through super; any later setOnScrollListener call replaces it and stops
        // automatic load-more.
        super.setOnScrollListener(this);
    }

    public void setRefreshListViewListener(IRefreshListViewListener listener) {
        mListener = listener;
    }

    /** 打开或关闭加载更多（没有更多数据时关掉，底部不再显示） */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
        if (!enable) {
            // Also clears mLoading, so a disabled list is not left in the loading state.
            stopLoadMore();
        }
    }

    public void stopRefresh() {
        // Acts only after a pull-triggered refresh; otherwise the call does nothing.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(GONE);
            mHeaderText.setText(R.string.refresh_list_pull);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        // Has no guard, so calling it while idle just resets the footer text.
        mLoading = false;
        mFooterText.setText(R.string.refresh_list_more);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // A pull starts only on a downward move (dy > 0) while the first row, the header,
                // is visible and no refresh is running. Once pulling, upward moves land here too,
                // so the header can shrink again.
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (mPulling || dy > 0)) {
                    if (!mPulling) {
                        // 拉动的手势交给头部，列表自己的点按、长按作废
                        mPulling = true;
                        mPull = 0;
                        // A copy turned into a cancel event, leaving the event passed in
                        // unchanged; it is recycled right after use.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Clamped at 0 so pushing back up past the start cannot go negative; a dy of
                    // 36px adds 20 to mPull.
                    mPull = Math.max(0, mPull + dy / PULL_RATIO);
                    setHeaderHeight((int) mPull);
                    mHeaderText.setText(mPull > mHeaderHeight
                            ? R.string.refresh_list_release : R.string.refresh_list_pull);
                    // Consumed, so the list does not scroll while the header grows.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // At density 1 the threshold is 60: a pull of 70 with a listener pins the
                    // header at 60 and refreshes, while 50 collapses the header to 0.
                    if (mPull > mHeaderHeight && mListener != null) {
                        mRefreshing = true;
                        mHeaderProgress.setVisibility(VISIBLE);
                        mHeaderText.setText(R.string.refresh_list_refreshing);
                        setHeaderHeight(mHeaderHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // Consumed, so the list does not treat the end of the pull as a tap.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Reassigning the layout params makes the list lay the header out again at the new height.
     */
    private void setHeaderHeight(int height) {
        android.view.ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // All four conditions must hold, so a load never overlaps another load or a refresh.
        if (mPullLoadEnable && !mLoading && !mRefreshing && mListener != null) {
            mLoading = true;
            mFooterText.setText(R.string.refresh_list_loading);
            mListener.onLoadMore();
        }
    }

    /** 用户拖动或甩动时最后一行露着（已在底部或滚到底部）就加载更多 */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        // getCount includes the header and footer, so this fires when a drag starts with the
        // footer row showing, for example on a short list that already fits the screen.
        if (scrollState != SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires as the end comes into view during scrolling; mLoading stops the repeated onScroll
        // calls from starting another load.
        if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
