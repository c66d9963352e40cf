package com.brivalio.qiyunxinim.activity.dynamic;

/**
 * 用于判断是哪种收藏类型，文本，图片，网页
 */
public class CollectType {
    /**
     * 文字
     */
    public static final int TEXT = 1;
    /**
     * 图片
     */
    public static final int IMAGE = 2;
    /**
     * 网页
     */
    public static final int WEBPAGE = 3;
}
