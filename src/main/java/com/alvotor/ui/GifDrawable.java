/*
 * Wraps the drawable that ImageDecoder produces and forwards drawing, bounds, alpha and color
 * filter to it. It registers itself as that drawable's callback, so each frame's invalidate and
 * schedule requests pass up to whatever hosts this wrapper. Animation starts in the constructor
 * when the decoded drawable is Animatable. recycle stops it, detaches the callback and drops the
 * reference; after that every forwarding method does nothing and both intrinsic sizes report -1.
 */
package com.alvotor.ui;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;

/** GIF 动画：用系统 ImageDecoder 解码文件或 assets 里的 GIF，创建后循环播放，recycle 后不再显示。 */
public class GifDrawable extends Drawable implements Drawable.Callback
{
    /**
     * Null only after recycle, because the constructor either assigns it or throws.
     */
    private Drawable mFrames;

    public GifDrawable(String path) throws IOException
    {
        this(ImageDecoder.createSource(new File(path)));
    }

    public GifDrawable(AssetManager assets, String name) throws IOException
    {
        this(ImageDecoder.createSource(assets, name));
    }

    /**
     * Both public constructors build a Source and end here, so a decode failure from a file or
     * from assets surfaces as the same IOException.
     */
    private GifDrawable(ImageDecoder.Source source) throws IOException
    {
        try
        {
            mFrames = ImageDecoder.decodeDrawable(source);
        }
        catch (RuntimeException e)
        {
            // 解码器不可用（如 Robolectric 的 LEGACY 图形模式没有 GIF 解码）时同样按读不出处理
            throw new IOException(e);
        }
        // Without this callback the inner drawable's frame updates would reach nobody, and the
        // host view would not redraw as frames change.
        mFrames.setCallback(this);
        if (mFrames instanceof Animatable)
        {
            ((Animatable) mFrames).start();
        }
    }

    public boolean isRecycled()
    {
        return mFrames == null;
    }

    public void recycle()
    {
        if (mFrames instanceof Animatable)
        {
            ((Animatable) mFrames).stop();
        }
        // Detaching the callback stops the released drawable from reaching this object or its
        // host.
        if (mFrames != null)
        {
            mFrames.setCallback(null);
        }
        mFrames = null;
        // The host redraws once more, and draw now paints nothing.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (mFrames != null)
        {
            mFrames.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        if (mFrames != null)
        {
            mFrames.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth()
    {
        // -1 is the Drawable convention for "no intrinsic size", so after recycle a host sizes the
        // view from its layout instead.
        return mFrames == null ? -1 : mFrames.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight()
    {
        return mFrames == null ? -1 : mFrames.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha)
    {
        if (mFrames != null)
        {
            mFrames.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        if (mFrames != null)
        {
            mFrames.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity()
    {
        // Always translucent whatever the frames hold, so hosts never assume this drawable fully
        // covers what lies beneath.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * These three callback methods relay the inner drawable's requests as though this wrapper made
     * them, so the host only ever sees one drawable.
     */
    @Override
    public void invalidateDrawable(Drawable who)
    {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when)
    {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what)
    {
        unscheduleSelf(what);
    }
}
