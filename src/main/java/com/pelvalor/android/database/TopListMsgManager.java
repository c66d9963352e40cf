/*
 * Keeps one conversation-list row for each (session_id, session_type) pair.
 * TalkMsgManager.insertMsg calls saveMsg for every stored message, and saveMsg writes the
 * last-message columns and counts unread messages. The public methods read the list newest first,
 * change single columns, replace the last message, clear the unread state or drop a row.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;

import java.util.ArrayList;

/** 会话列表表：每个会话（单聊按对方 id，群聊按群 id）一行，存最后一条消息和未读数 */
public class TopListMsgManager {

    private static final String TABLE = "top_msg";
    private static final String KEY = "session_id=? AND session_type=?";

    private static String[] key(long sessionId, int sessionType) {
        return new String[]{"" + sessionId, "" + sessionType};
    }

    /** 全部会话，最近的在前 */
    public ArrayList<QyxTopMsg> queryAll() {
        ArrayList<QyxTopMsg> list = new ArrayList<QyxTopMsg>();
        // There is no limit: every conversation row is read, ordered by the time of its last
        // message.
        Cursor c = QiYunXinDB.db().query(TABLE, null, null, null, null, null, "msg_time DESC");
        try {
            while (c.moveToNext()) {
                QyxTopMsg top = QiYunXinDB.read(c, QyxTopMsg.class);
                QiYunXinDB.readSession(c, top.sessionModel);
                list.add(top);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 改一个字段，如 content、chat_name、is_at；返回改到的行数 */
    public int updateTopMsgByField(long sessionId, int sessionType, String field, String value) {
        ContentValues v = new ContentValues();
        v.put(field, value);
        // A result of 0 means no row had that key; the text value is converted by the column's
        // type affinity.
        return QiYunXinDB.db().update(TABLE, v, KEY, key(sessionId, sessionType));
    }

    /** 换成给定的最后一条消息 */
    public void updateLast(long sessionId, int sessionType, QyxTopMsg top) {
        // msg_count and is_at stay as they are; only the three last-message columns change.
        ContentValues v = new ContentValues();
        v.put("content", top.content);
        v.put("msg_content_type", top.msg_content_type);
        v.put("msg_time", top.msg_time);
        QiYunXinDB.db().update(TABLE, v, KEY, key(sessionId, sessionType));
    }

    /** 会话已读：未读数和 @ 标记清零 */
    public void clearMsgUnreadCount(long sessionId, int sessionType) {
        ContentValues v = new ContentValues();
        v.put("msg_count", 0);
        v.put("is_at", 0);
        QiYunXinDB.db().update(TABLE, v, KEY, key(sessionId, sessionType));
    }

    public void deleteByMsg(long sessionId, int sessionType) {
        QiYunXinDB.db().delete(TABLE, KEY, key(sessionId, sessionType));
    }

    /** 新存的消息成为其会话的最后一条；别人发来的未读消息使未读数加一 */
    void saveMsg(QyxMsg msg) {
        int type = msg.sessionModel.getSessionType();
        // Only session types 1 and 2 get a list row; any other type returns without writing.
        if (type != 1 && type != 2) {
            return;
        }
        boolean mine = msg.from_cust_id == QiYunXinDB.me();
        // A group row is keyed by the group id and a single chat by the other user; e.g. with me()
        // = 100, a message from 200 to 100 and one from 100 to 200 both land in row 200.
        long sessionId = type == 2 ? msg.sessionModel.getSessionId() : mine ? msg.to_cust_id : msg.from_cust_id;
        // An empty name is not written below, so a received group message keeps the stored name
        // unless the group table supplies one.
        String chatName = mine ? msg.to_cust_name : type == 1 ? msg.from_cust_name : "";
        if (type == 2) {
            GroupTalkEntity group = new GroupTalkDbManager().queryGroupByGroupId(sessionId);
            if (group != null) {
                chatName = group.group_name;
            }
        }
        ContentValues v = new ContentValues();
        v.put("operation_type", msg.sessionModel.getOperationType());
        v.put("content", msg.content);
        v.put("content_json", msg.content_json);
        v.put("msg_content_type", msg.msg_content_type);
        v.put("msg_time", msg.msg_time);
        v.put("from_cust_id", msg.from_cust_id);
        v.put("from_cust_name", msg.from_cust_name);
        if (!TextUtils.isEmpty(chatName)) {
            v.put("chat_name", chatName);
        }
        String[] key = key(sessionId, type);
        // The update runs first so an existing row keeps chat_name, msg_count and is_at; only a
        // new conversation is inserted, with its key columns added.
        if (QiYunXinDB.db().update(TABLE, v, KEY, key) == 0) {
            v.put("session_id", sessionId);
            v.put("session_type", type);
            QiYunXinDB.db().insert(TABLE, null, v);
        }
        if (!mine && msg.have_read == 0) {
            // This runs after the insert, so a new row starts at its default 0 and ends at 1;
            // messages sent by the current user never raise the count.
            QiYunXinDB.db().execSQL("UPDATE " + TABLE + " SET msg_count = msg_count + 1 WHERE " + KEY, key);
        }
    }
}
