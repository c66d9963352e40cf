/*
 * Base list adapter that records each MaskImageView a row has loaded into, without duplicates, so
 * a closing page can restore all of them in one call.
 */
package com.qiyunxin.android.http.adapter;

import android.widget.BaseAdapter;

import com.alvotor.ui.MaskImageView;

import java.util.ArrayList;

/** 列表适配器基类：记下行里加载过图片的 MaskImageView，页面关闭时一起放掉图片。 */
public abstract class QiYunXinAdapter extends BaseAdapter {
    private final ArrayList<MaskImageView> mMaskImageViews = new ArrayList<MaskImageView>();

    public void AddRecycleMaskImageView(MaskImageView view) {
        // A recycled row view passed in again is not added a second time, so Restore runs once per
        // recorded view.
        if (!mMaskImageViews.contains(view)) {
            mMaskImageViews.add(view);
        }
    }

    /** 记下的图片都回到默认图；forget 为 true 时同时清空记录 */
    public void RecycleMaskImageView(boolean forget) {
        for (MaskImageView view : mMaskImageViews) {
            view.Restore();
        }
        // Without forget, the views stay recorded and a later call restores them again.
        if (forget) {
            mMaskImageViews.clear();
        }
    }
}
