/*
 * A circular image view: it overrides MaskImageView's mask-path hook with a circle centred in the
 * view, whose radius is half the shorter side.
 */
package com.brivalio.qiyunxinim.widget;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

import com.alvotor.ui.MaskImageView;

/** 圆形头像：按地址加载（带缓存），裁成内切圆。 */
public class RoundImageView extends MaskImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Path getMaskPath(Path path, int w, int h) {
        // A 120x80 view gives centre (60, 40) and radius 40, so the circle fits the shorter side.
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        return path;
    }
}
