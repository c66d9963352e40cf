/*
 * Receives emoji grid taps: a page's last cell deletes, other cells select.
 */
package com.brivalio.qiyunxinim.panel.emoji;

import com.pelvalor.android.weight.edittext.Emoji;

public interface OnEmojiSelected {
    public void onEmojiDeleted(Emoji emoji);

    public void onEmojiSelected(Emoji emoji);
}
