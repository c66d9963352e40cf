package com.brivalio.qiyunxinim.panel.emojitype;

/**
 * The tab chosen in the face panel (FacePanelManager.TAB_*), kept while ChatActivity rebuilds the panel.
 */
public class CheckEmojiEntity {
    public int tab;

    public CheckEmojiEntity(int tab) {
        this.tab = tab;
    }
}
