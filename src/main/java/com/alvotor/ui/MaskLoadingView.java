/*
 * Full-size vertical placeholder with two states: loading (spinner and loading text) and
 * click-to-refresh (image and failure text). mIsLoading records the state; Loading arms a
 * 30-second timeout on a Handler that switches to the refresh state unless ShowClickRefresh
 * cancels it first. A tap in the refresh state goes back to loading and notifies the registered
 * listener. The title setters store their text and update the TextView only when it belongs to the
 * current state, and Init ends by calling Loading, so a new view starts loading with the timer
 * running.
 */
package com.alvotor.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiyunxin.android.http.listener.OnClickRefreshListener;
import com.pelvalor.android.http.R;

public class MaskLoadingView extends LinearLayout
{
    /**
     * Failure image, visible only in the refresh state.
     */
    private ImageView mImageIV;
    private TextView mTitleTV;
    private ProgressBar mProgressBar;
    private OnClickRefreshListener mOnClickRefreshListener;
    /**
     * Text for the refresh state, replaced by SetTitle.
     */
    private String mTitle = "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013b\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd";
    /**
     * Text for the loading state, replaced by SetLoadingTitle.
     */
    private String mLoadingTitle = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
    /**
     * True from Loading until ShowClickRefresh; it gates click handling and decides which title
     * setter touches the TextView.
     */
    public boolean mIsLoading = true;
    /**
     * A Handler made with no arguments binds to the constructing thread's looper, so the timeout
     * runs on the thread that built the view.
     */
    private Handler mTimeoutHandler = new Handler();
    private Runnable mTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            ShowClickRefresh();
        }
    };
    
    public MaskLoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }
    
    public void OnClickRefresh(OnClickRefreshListener onClickRefreshListener)
    {
        // Replaces any earlier listener; null is allowed because the click handler checks for it.
        mOnClickRefreshListener = onClickRefreshListener;
    }
    
    public void Loading()
    {
        mIsLoading = true;
        mImageIV.setVisibility(View.GONE);
        mTitleTV.setText(mLoadingTitle);
        mProgressBar.setVisibility(View.VISIBLE);
        
        // Removing before posting restarts the timer instead of stacking runnables: Loading at 0s
        // and again at 10s gives one timeout at 40s.
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        mTimeoutHandler.postDelayed(mTimeoutRunnable, 30000);
        
    }
    
    public void ShowClickRefresh()
    {
        mIsLoading = false;
        mImageIV.setVisibility(View.VISIBLE);
        mTitleTV.setText(mTitle);
        mProgressBar.setVisibility(View.GONE);
        
        // Cancels any pending timeout so an explicit call is not repeated by the timer later.
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
    }
    
    // 失败 提示语
    public void SetTitle(String val)
    {
        mTitle = val;
        // While loading, the new text is only stored and appears at the next ShowClickRefresh.
        if (!mIsLoading)
        {
            mTitleTV.setText(mTitle);
        }
    }
    
    public void SetTitle(int resId)
    {
        // getString throws Resources.NotFoundException for an unknown id.
        mTitle = getResources().getString(resId);
        if (!mIsLoading)
        {
            mTitleTV.setText(mTitle);
        }
    }
    
    // 加载中 提示语
    public void SetLoadingTitle(String val)
    {
        mLoadingTitle = val;
        if (mIsLoading)
        {
            mTitleTV.setText(mLoadingTitle);
        }
    }
    
    public void SetLoadingTitle(int resId)
    {
        mLoadingTitle = getResources().getString(resId);
        if (mIsLoading)
        {
            mTitleTV.setText(mLoadingTitle);
        }
    }
    
    // 失败 图片
    public void SetClickImage(int resId)
    {
        mImageIV.setImageResource(resId);
    }
    
    private OnClickListener mClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // Taps while loading are ignored, so repeated taps start only one refresh.
            if (!mIsLoading)
            {
                // Loading runs before the callback, so the listener sees mIsLoading true with the
                // timer restarted, and can end the state itself through ShowClickRefresh.
                Loading();
                if (mOnClickRefreshListener != null)
                {
                    mOnClickRefreshListener.OnClickRefresh();
                }
            }
        }
    };
    
    private void Init(Context context)
    {
        this.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(mLayoutParams);
        
        // mImageIV
        mImageIV = new ImageView(context);
        mImageIV.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mImageIV.setVisibility(View.GONE);
        // The image gets the same listener as the container, so a tap on it behaves like a tap
        // anywhere else.
        mImageIV.setOnClickListener(mClickListener);
        
        // mTitleTV
        mTitleTV = new TextView(context);
        mTitleTV.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        LinearLayout.LayoutParams mTitleLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 20 is in raw pixels, not dp.
        mTitleLayoutParams.setMargins(0, 20, 0, 0);
        mTitleTV.setLayoutParams(mTitleLayoutParams);
        mTitleTV.setText(mLoadingTitle);
        
        // mProgressBar
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_rorate_loading));
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // Children stack top to bottom: image, spinner, title.
        addView(mImageIV);
        addView(mProgressBar);
        addView(mTitleTV);
        
        Loading();
        
        requestLayout();
    }
    
}
