package com.brivalio.qiyunxinim.panel.more;

/**
 * Click on an entry of the "more" panel; type is MoreEntity.type (1 to 9).
 */
public interface IMoreOnClickListener {
    void onMoreClick(int type);
}
