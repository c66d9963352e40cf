/*
 * Holds the current page, the current chat id and the tab flag in static fields. The lazily
 * created singleton's setters and getters only read and write those statics, so every caller
 * shares one set of values.
 */
package com.brivalio.qiyunxinim.configuration;

import com.brivalio.qiyunxinim.QYXApplication;

/**
 * desc:共享数据
 */
public class ShareData {
    public static QYXApplication.PAGE CUR_PAGE;//当前页面
    public static String CUR_CHAT_ID;//当前聊天的id
    public static boolean IS_TAB_PAGE=false;//当前是否为tab页面
    private volatile static ShareData instance;
    public static ShareData getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (ShareData.class) {
                if (instance == null) {
                    instance = new ShareData();
                }
            }
        }
        return instance;
    }

    //设置当前聊天用户id
    public void setChatId(String chat_id) {
        ShareData.CUR_CHAT_ID = chat_id;
    }
    //获取当前聊天用户id
    public String getChatId() {
        return ShareData.CUR_CHAT_ID;
    }
    //设置当前页面
    public void setCurPage(QYXApplication.PAGE page) {
        ShareData.CUR_PAGE = page;
    }
    //获取当前页面
    public QYXApplication.PAGE getCurPage(){
        return ShareData.CUR_PAGE;
    }
}
