/*
 * Adds width and height, both stored as String, to the inherited attachment fields through plain
 * getters and setters; nothing here checks they are numeric.
 */
package com.brivalio.qiyunxinim.entities.chatbean;

import com.pelvalor.android.protocol.AttachmentModel;

/** 消息附件，图片另有宽高 */
public class AttachModel extends AttachmentModel {

    private String pic_width;
    private String pic_height;

    public String getPic_width() {
        return pic_width;
    }

    public void setPic_width(String pic_width) {
        this.pic_width = pic_width;
    }

    public String getPic_height() {
        return pic_height;
    }

    public void setPic_height(String pic_height) {
        this.pic_height = pic_height;
    }
}
