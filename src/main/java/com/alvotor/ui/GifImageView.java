/*
 * An ImageView that only passes context and attributes to its parent; a GifDrawable set on it
 * animates through its own callback chain.
 */
package com.alvotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 显示 GifDrawable 的 ImageView（动画由 GifDrawable 自己驱动）。 */
public class GifImageView extends ImageView
{
    public GifImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
