package com.brivalio.qiyunxinim.panel.gif;

/**
 * One cover in the face panel's GIF pages: a built-in GIF (gifName, in assets/yutumei) or a
 * sticker already on the server (fileId, fileHash).
 */
public class ViewGifCover {
    public String gifName;
    public String fileId;
    public String fileHash;
}
