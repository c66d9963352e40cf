/*
 * Shows a toast for a chosen number of milliseconds. It picks the nearer system length and cancels
 * the toast from a main-thread Handler once that time has passed. Each show first drops this
 * instance's pending hide and current toast, then builds a new one from the custom view or the
 * text. The Handler is shared by all instances, but each instance owns its own hide task and
 * current toast, so one instance does not cancel another's.
 */
package com.pelvalor.android.weight.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/** 可按毫秒定显示时长的 Toast：每次 show 新建一个系统 Toast，到时收起，新的顶掉旧的。 */
public class MyToast {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final CharSequence text;
    private final int duration;
    /**
     * -1 means setGravity was never called, so the system's default placement is kept.
     */
    private int gravity = -1, xOffset, yOffset;
    private View view;
    private Toast current;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            if (current != null) {
                current.cancel();
                current = null;
            }
        }
    };

    private MyToast(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static MyToast makeText(Context context, CharSequence text, int ms) {
        return new MyToast(context, text, ms);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void show() {
        // Removes the earlier delayed hide so it cannot close the toast built below, then runs
        // hide now to cancel the one still showing.
        handler.removeCallbacks(hide);
        hide.run();
        Toast toast;
        if (view != null) {
            toast = new Toast(context);
            toast.setView(view);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        // The system offers only a short and a long length; above 2000 ms the long one is chosen,
        // and the hide posted below cancels the toast after duration ms.
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
        current = toast;
        handler.postDelayed(hide, duration);
    }
}
