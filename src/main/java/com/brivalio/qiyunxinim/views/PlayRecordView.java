/*
 * Draws the voice icon itself in onDraw: a dot and up to three quarter-circle arcs around it,
 * sized from the view's smaller side. Received messages put the icon on the left facing right;
 * sent messages put it on the right facing left. startPlay and stopPlay set the direction and the
 * state. While playing, each draw schedules the next one 300 ms later.
 */
package com.brivalio.qiyunxinim.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** 语音消息的声波图标：收到的朝右、发出的朝左；播放时声波一道道亮起。 */
public class PlayRecordView extends View {
    private static final long STEP_MS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean received = true;
    private boolean playing;

    public PlayRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff555555);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startPlay(boolean received) {
        this.received = received;
        playing = true;
        invalidate();
    }

    public void stopPlay(boolean received) {
        this.received = received;
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // step splits the smaller side into 5.5 units, and arc i has radius step*(i+0.5). A 55 px
        // view, for example, gives step 10 and radii 15, 25 and 35.
        float step = size / 5.5f;
        float cx = received ? step / 2 : getWidth() - step / 2;
        float cy = getHeight() / 2f;
        // A start angle of -45 or 135 with a 90 degree sweep centres the arcs on 0 degrees (right)
        // or 180 degrees (left).
        float start = received ? -45 : 135;
        // While playing, the uptime clock picks 0 to 3 arcs, changing every 300 ms. At 1000 ms,
        // for example, 1000/300 = 3 and 3 % 4 = 3 arcs; at 1200 ms the count is 0. When stopped,
        // all three arcs show.
        int arcs = playing ? (int) (SystemClock.uptimeMillis() / STEP_MS % 4) : 3;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, step / 4, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(step / 4);
        for (int i = 1; i <= arcs; i++) {
            float r = step * (i + 0.5f);
            oval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, start, 90, false, paint);
        }
        if (playing) {
            // The redraw loop stops by itself: once stopPlay clears playing, the next onDraw posts
            // nothing.
            postInvalidateDelayed(STEP_MS);
        }
    }
}
