/*
 * Immutable width, height and file-name suffix; Serializable with a fixed serialVersionUID, so it
 * can travel in an Intent or Bundle.
 */
package com.brivalio.qiyunxinim.entities;

import java.io.Serializable;

/** 拍照后要生成的一种图片尺寸，文件名加 suffix（如 ".small"） */
public class ImageSize implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int width;
    public final int height;
    public final String suffix;

    public ImageSize(int width, int height, String suffix) {
        this.width = width;
        this.height = height;
        this.suffix = suffix;
    }
}
