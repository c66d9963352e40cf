/*
 * Sizes an image for a chat bubble from its pixel size, using dp limits.
 */
package com.pelvalor.android.weight.utils;

import android.content.Context;

/** 图片消息在聊天气泡里的显示尺寸。 */
public class QyxWeightImageUtils {

    /**
     * 保持宽高比：长边不超过 150dp，短边不小于 60dp（长边仍不超过 150dp）；尺寸未知时给 120dp 方块。
     */
    public static int[] getImageWidthAndHeightToTalk(Context context, int w, int h) {
        int max = QyxWeightDensityUtils.dp2px(context, 150);
        int min = QyxWeightDensityUtils.dp2px(context, 60);
        if (w <= 0 || h <= 0) {
            int side = QyxWeightDensityUtils.dp2px(context, 120);
            return new int[]{side, side};
        }
        // Shrinks but never enlarges, then raises the scale so the short side reaches min. At
        // density 1, a 1000×100 image gets 0.15, then 0.6, giving 600×60, which the final cap
        // turns into 150×60.
        float scale = Math.min(1f, (float) max / Math.max(w, h));
        scale = Math.max(scale, (float) min / Math.min(w, h));
        return new int[]{Math.min(max, Math.round(w * scale)), Math.min(max, Math.round(h * scale))};
    }
}
