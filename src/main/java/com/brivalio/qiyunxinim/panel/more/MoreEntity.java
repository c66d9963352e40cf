package com.brivalio.qiyunxinim.panel.more;

/**
 * One entry of the "more" panel: icon, title and the type handed to IMoreOnClickListener.
 */
public class MoreEntity {
    public final int iconRes;
    public final int titleRes;
    public final int type;

    public MoreEntity(int iconRes, int titleRes, int type) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.type = type;
    }
}
