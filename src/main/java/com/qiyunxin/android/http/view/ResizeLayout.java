/*
 * LinearLayout that passes each size change to one optional listener after its own handling;
 * comparing h with oldh shows how far the window shrank or grew.
 */
package com.qiyunxin.android.http.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 报告自身尺寸变化的 LinearLayout（窗口随软键盘缩放时据此得知键盘高度）。 */
public class ResizeLayout extends LinearLayout {
    private OnResizeListener mListener;

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The super call runs first so the layout's own state is current before the listener
        // reacts.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.OnResize(w, h, oldw, oldh);
        }
    }
}
