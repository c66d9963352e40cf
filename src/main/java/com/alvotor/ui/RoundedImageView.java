/*
 * Clips MaskImageView's image to the view's full rectangle with 6 dp corners; on a screen of
 * density 2 the radius is 12 px.
 */
package com.alvotor.ui;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/** 圆角图片：按地址加载，四角裁成 6dp 圆角。 */
public class RoundedImageView extends MaskImageView
{
    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected Path getMaskPath(Path path, int w, int h)
    {
        float r = 6 * getResources().getDisplayMetrics().density;
        path.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
        return path;
    }
}
