/*
 * Mirror of BubbleImageView: returning true shifts the rectangle left and puts the arrow tip on
 * the right edge.
 */
package com.qiyunxin.android.http.view;

import android.content.Context;
import android.util.AttributeSet;

/** 聊天图片气泡（发出的一侧）：尖角在右上。 */
public class BubbleRightImageView extends BubbleImageView {

    public BubbleRightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean arrowOnRight() {
        return true;
    }
}
