/*
 * Lets a caller suspend ListView's child layout. While the flag is set, layoutChildren does
 * nothing, so the rows keep their positions until the flag is cleared.
 */
package com.pelvalor.android.weight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 可暂停子项布局的 ListView：往顶部插入数据时先挡住布局，定好位置再放开，列表不跳动。 */
public class BlockingListView extends ListView {
    private boolean blockLayoutChildren;

    public BlockingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockLayoutChildren(boolean block) {
        // Clearing the flag does not request a layout by itself; the next layout pass picks it up.
        blockLayoutChildren = block;
    }

    @Override
    protected void layoutChildren() {
        if (!blockLayoutChildren) {
            super.layoutChildren();
        }
    }
}
