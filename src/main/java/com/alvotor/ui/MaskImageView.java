package com.alvotor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.qiyunxin.android.http.common.ImageUtil;
import com.qiyunxin.android.http.listener.OnProgressListener;
import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.IDownloadProgress;
import com.pelvalor.android.http.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按地址显示图片的 ImageView：http 地址经 HttpStreamCache 磁盘缓存下载，本地路径（或 file://）直接解码，
 * 后台加载、主线程显示；子类用 getMaskPath 给出遮罩形状（圆形、圆角、气泡）。
 */
public class MaskImageView extends ImageView
{
    // 后台线程不挡进程退出
    private static final ExecutorService sLoader = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "MaskImageView");
        t.setDaemon(true);
        return t;
    });
    /**
     * Results and progress are posted here because views may only be touched on the main thread.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    // 解码后的图片按地址留在内存里，列表来回滚动时不必再读盘
    private static final LruCache<String, Bitmap> sBitmaps = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8))
    {
        // Entries are measured in bytes, so the limit of one eighth of the maximum heap is a byte
        // budget; for example, a 100×100 ARGB_8888 bitmap counts as 40,000.
        @Override
        protected int sizeOf(String key, Bitmap value)
        {
            return value.getByteCount();
        }
    };

    private Drawable mDefault;
    private String mUrl;
    private OnProgressListener mOnProgressListener;
    private final Path mMask = new Path();

    public MaskImageView(Context context)
    {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The src given in XML becomes the default image; it is captured before SetUrl can replace
        // what is shown.
        mDefault = getDrawable();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlvoTor);
        String url = a.getString(R.styleable.AlvoTor_url);
        a.recycle();
        if (url != null)
        {
            SetUrl(url);
        }
    }

    /** 默认图：加载前、加载失败和 Restore 后显示 */
    public void SetSrc(int resId)
    {
        mDefault = resId == 0 ? null : getResources().getDrawable(resId);
        setImageDrawable(mDefault);
    }

    public void OnProgress(OnProgressListener listener)
    {
        mOnProgressListener = listener;
    }

    public void SetUrl(String url)
    {
        SetUrl(url, true);
    }

    /**
     * 加载 url（http 地址或本地文件路径）。cache 为 true 时下载来的图片解码后留在内存缓存里（头像、列表小图），
     * false 用于大图，只走磁盘缓存。
     */
    public void SetUrl(final String url, final boolean cache)
    {
        // The address is recorded first so every later callback can compare against it; an empty
        // address shows the default and also voids any load still in flight.
        mUrl = url;
        if (TextUtils.isEmpty(url))
        {
            setImageDrawable(mDefault);
            return;
        }
        final boolean remote = !url.startsWith("/") && !url.startsWith("file://");
        Bitmap cached = remote ? sBitmaps.get(url) : null;
        // A memory hit is trusted only while the disk copy still exists.
        if (cached != null && !HttpStreamCache.getInstance().CheckIsExists(url))
        {
            // 磁盘缓存已被清掉（如头像更新），重新下载
            sBitmaps.remove(url);
            cached = null;
        }
        if (cached != null)
        {
            setImageBitmap(cached);
            success();
            return;
        }
        // The default is shown during loading, so a reused view does not keep showing its previous
        // image.
        setImageDrawable(mDefault);
        // The screen size is read here on the UI thread and captured as the decode target for the
        // background task.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        sLoader.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String path = remote ? download(url) : url.replaceFirst("^file://", "");
                Bitmap bitmap = null;
                // File.length is 0 for a missing file, so an absent or empty download skips
                // decoding and ends as a failure.
                if (path.length() > 0 && new File(path).length() > 0)
                {
                    try
                    {
                        bitmap = ImageUtil.CompressImage(path, dm.widthPixels, dm.heightPixels);
                    }
                    catch (RuntimeException e)
                    {
                        // 不是图片的文件
                    }
                }
                // Only remote images loaded with cache true enter the memory cache; local files
                // and large images are decoded again every time.
                if (bitmap != null && cache && remote)
                {
                    sBitmaps.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                sMain.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Drops stale results. SetUrl, Restore and setImageResource all change
                        // mUrl, and a null mUrl never equals the address, so a cell moved from
                        // address A to B discards A's bitmap.
                        if (!url.equals(mUrl))
                        {
                            return;
                        }
                        if (result != null)
                        {
                            setImageBitmap(result);
                            success();
                        }
                        else if (mOnProgressListener != null)
                        {
                            mOnProgressListener.OnFail(url);
                        }
                    }
                });
            }
        });
    }

    /** 放下已加载的图片，回到默认图；之后到达的加载结果不再显示 */
    public void Restore()
    {
        mUrl = null;
        setImageDrawable(mDefault);
    }

    /** 直接设图片时，还没到的地址加载结果作废 */
    @Override
    public void setImageResource(int resId)
    {
        mUrl = null;
        super.setImageResource(resId);
    }

    /**
     * Returns the cache path whether or not the download succeeded, which is why the caller checks
     * the file length.
     */
    private String download(final String url)
    {
        HttpStreamCache cache = HttpStreamCache.getInstance();
        // 同一地址同一时间只下载一次（缓存文件是共用的）
        synchronized (url.intern())
        {
            if (!cache.CheckIsExists(url))
            {
                FileUtils.download(url, cache.GetFile(url), new IDownloadProgress()
                {
                    @Override
                    public void onProgress(final long total, final long downTotal)
                    {
                        // Progress is checked against mUrl on the main thread, so a reused view
                        // never reports another address's progress.
                        sMain.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (url.equals(mUrl) && mOnProgressListener != null)
                                {
                                    mOnProgressListener.OnProgress(total, downTotal);
                                }
                            }
                        });
                    }
                });
            }
        }
        return cache.GetFilePath(url);
    }

    private void success()
    {
        if (mOnProgressListener != null)
        {
            mOnProgressListener.OnSuccess(this);
        }
    }

    /** 遮罩形状，null 表示不裁剪 */
    protected Path getMaskPath(Path path, int w, int h)
    {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // One Path per view is reused, and it is reset so the subclass starts from an empty path
        // on each draw.
        mMask.reset();
        Path mask = getMaskPath(mMask, getWidth(), getHeight());
        if (mask == null)
        {
            super.onDraw(canvas);
            return;
        }
        // Saving and restoring confines the clip to this pass, so later drawing on the same canvas
        // is not clipped.
        int save = canvas.save();
        canvas.clipPath(mask);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
