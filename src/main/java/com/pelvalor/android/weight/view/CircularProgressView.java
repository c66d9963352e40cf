/*
 * Draws a 270-degree arc that turns once per second, asking for another frame after each draw
 * while the view is visible.
 */
package com.pelvalor.android.weight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** 转圈的加载指示：可见时一段圆弧不停旋转。 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff2a9df4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side but at least 2 px, and the oval is inset by it
        // so the round-capped stroke stays inside the view; a 40 px view gets 4 px.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Uptime modulo 1000 ms times 0.36 maps each second onto 0–360 degrees; at 250 ms the arc
        // starts at 90.
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(oval, start, 270, false, paint);
        // Only a VISIBLE view schedules the next frame, so the loop stops once the view is hidden
        // or gone.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
