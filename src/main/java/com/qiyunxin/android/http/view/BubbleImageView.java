/*
 * Chat image view whose mask is a rounded rectangle plus a triangular arrow near the top.
 * arrowOnRight picks the arrow's side, and a subclass overrides it to mirror the shape.
 */
package com.qiyunxin.android.http.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.alvotor.ui.MaskImageView;

/** 聊天图片气泡（收到的一侧）：图片裁成圆角气泡，尖角在左上。 */
public class BubbleImageView extends MaskImageView {

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 加载图片；cache 同 MaskImageView.SetUrl */
    public void SetRecyclableUrl(String url, boolean cache) {
        SetUrl(url, cache);
    }

    protected boolean arrowOnRight() {
        return false;
    }

    @Override
    protected Path getMaskPath(Path path, int w, int h) {
        float d = getResources().getDisplayMetrics().density;
        // Sizes are in dp; at density 2, the arrow is 12 px wide with its centre 24 px from the
        // top, and the corner radius is 12 px.
        float arrow = 6 * d, top = 12 * d, r = 6 * d;
        // The rectangle leaves the arrow's width free on the arrow side, so the tip at x lands on
        // the view's edge.
        float left = arrowOnRight() ? 0 : arrow, right = arrowOnRight() ? w - arrow : w;
        path.addRoundRect(new RectF(left, 0, right, h), r, r, Path.Direction.CW);
        float x = arrowOnRight() ? w : 0;
        path.moveTo(x, top);
        path.lineTo(arrowOnRight() ? right : left, top - arrow);
        path.lineTo(arrowOnRight() ? right : left, top + arrow);
        path.close();
        return path;
    }
}
