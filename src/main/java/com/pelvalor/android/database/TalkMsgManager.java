/*
 * Stores chat messages in talk_msg and reads them back as QyxMsg with their session and content
 * model restored. Group rows are those with session_type 2 and are found by session_id; other rows
 * are found by the two user ids in either direction through PAIR. Each insert also refreshes the
 * conversation list through TopListMsgManager.saveMsg. queryMsg turns a newest-first page into an
 * oldest-first list, with time rows between messages that are far apart.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvalor.android.protocol.AttachmentModel;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.PageData;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.utilities.DateUtils;

import java.util.ArrayList;

/** 聊天消息表；内容模型连同类名存在 content_model，附件的本地路径存在 file_path */
public class TalkMsgManager {

    private static final String TABLE = "talk_msg";
    /**
     * Matches a message between two users whichever of them sent it; pair fills the four
     * placeholders as a, b, b, a.
     */
    private static final String PAIR = "((from_cust_id=? AND to_cust_id=?) OR (from_cust_id=? AND to_cust_id=?))";
    /** 相隔这么多秒以上的消息之间加时间行 */
    private static final int TIME_GAP = 300;

    private static String[] pair(long a, long b) {
        return new String[]{"" + a, "" + b, "" + b, "" + a};
    }

    /** 存入消息（补上时间，回填 _id），并把它记为会话列表里该会话的最后一条 */
    public void insertMsg(QyxMsg msg) {
        // A missing time is filled before mapping, so both the message row and the conversation
        // row get a send time in seconds and an insert time in milliseconds.
        if (msg.msg_time == 0) {
            msg.msg_time = DateUtils.getCurrentSeconds();
        }
        if (TextUtils.isEmpty(msg.insert_time)) {
            msg.insert_time = "" + DateUtils.getCurrentMills();
        }
        ContentValues v = QiYunXinDB.values(msg);
        // values skips the nested session object, so its three fields are added as columns here.
        v.put("session_id", msg.sessionModel.getSessionId());
        v.put("session_type", msg.sessionModel.getSessionType());
        v.put("operation_type", msg.sessionModel.getOperationType());
        if (msg.baseContentModel != null) {
            // The typed JSON keeps the subclass names, so readMsgs can rebuild the exact model
            // class.
            v.put("content_model", msg.baseContentModel.toTypedJson());
            AttachmentModel attach = msg.baseContentModel.getAttachmentModel();
            if (attach != null) {
                v.put("file_path", attach.getFileLocalPath());
            }
        }
        // The new row id is written back into msg; SQLiteDatabase.insert returns -1 when the row
        // could not be inserted.
        msg._id = QiYunXinDB.db().insert(TABLE, null, v);
        new TopListMsgManager().saveMsg(msg);
    }

    /**
     * 一页记录，由旧到新并加时间行；offset 与 pageSize 按消息条数从最新往前数。
     * 群聊按 groupId 查，单聊（groupId 为 0）按双方 id 查
     */
    public PageData queryMsg(int pageSize, int offset, long myId, long peerId, long groupId) {
        Cursor c;
        // This is SQLite's LIMIT offset,count form; e.g. offset 20 with pageSize 20 skips the
        // newest 20 messages and returns the next 20.
        String limit = offset + "," + pageSize;
        if (groupId != 0) {
            c = QiYunXinDB.db().query(TABLE, null, "session_type=2 AND session_id=?", new String[]{"" + groupId},
                    null, null, "_id DESC", limit);
        } else {
            c = QiYunXinDB.db().query(TABLE, null, "session_type<>2 AND " + PAIR, pair(myId, peerId),
                    null, null, "_id DESC", limit);
        }
        ArrayList<QyxMsg> msgs = readMsgs(c);
        PageData page = new PageData();
        // The loop walks from the end of the newest-first list, so the page comes out oldest
        // first; msgs.get(i + 1) is the message just before msg in time.
        for (int i = msgs.size() - 1; i >= 0; i--) {
            QyxMsg msg = msgs.get(i);
            // A time row goes before the oldest message of the page and before any message sent
            // 300 or more seconds after the one before it; e.g. times 1000, 1100 and 1450 give
            // time rows before 1000 and before 1450.
            if (i == msgs.size() - 1 || msg.msg_time - msgs.get(i + 1).msg_time >= TIME_GAP) {
                QyxMsg time = new QyxMsg();
                // Content type -1 marks a time row; the row is not stored and carries only the
                // time of the message that follows it.
                time.msg_content_type = -1;
                time.msg_time = msg.msg_time;
                page.getList().add(view(time));
                page.time_msg_count++;
            }
            page.getList().add(view(msg));
        }
        return page;
    }

    /** 某会话现存的最后一条消息，没有则 null；sessionId 不是双方之一时按群聊查 */
    public QyxMsg queryChatLast(long from, long to, long sessionId) {
        String where = "session_type=2 AND session_id=?";
        String[] args = {"" + sessionId};
        // When sessionId is one of the two users the conversation may be a single chat, so rows of
        // either kind match; the argument order follows the group clause and then PAIR.
        if (sessionId == from || sessionId == to) {
            where = "(" + where + ") OR (session_type<>2 AND " + PAIR + ")";
            args = new String[]{"" + sessionId, "" + from, "" + to, "" + to, "" + from};
        }
        ArrayList<QyxMsg> msgs = readMsgs(QiYunXinDB.db().query(TABLE, null, where, args, null, null, "_id DESC", "1"));
        return msgs.isEmpty() ? null : msgs.get(0);
    }

    /** 改一个字段，如 content_json、have_read */
    public void updateFieldMsgByMsgNo(String field, String value, String msgNo) {
        ContentValues v = new ContentValues();
        v.put(field, value);
        // The value is bound as text; SQLite's INTEGER affinity turns numeric text such as "1"
        // into a number in integer columns like have_read.
        QiYunXinDB.db().update(TABLE, v, "msg_no=?", new String[]{msgNo});
    }

    public void updateMsgFilePath(long _id, String path) {
        updateById(_id, "file_path", path);
    }

    public void updateMsgHaveRead(long _id, String haveRead) {
        updateById(_id, "have_read", haveRead);
    }

    /** 群里某成员发的消息改用新昵称 */
    public void updateMsgFromCustNameByCustId(String name, String custId, String groupId) {
        ContentValues v = new ContentValues();
        v.put("from_cust_name", name);
        QiYunXinDB.db().update(TABLE, v, "session_type=2 AND session_id=? AND from_cust_id=?",
                new String[]{groupId, custId});
    }

    public void deleteMsg(QyxMsg msg) {
        deleteMsgByMsgNo(msg.msg_no);
    }

    public void deleteMsgByMsgNo(String msgNo) {
        QiYunXinDB.db().delete(TABLE, "msg_no=?", new String[]{msgNo});
    }

    /** 删除两人之间的单聊记录（两个方向） */
    public void deleteMsgByFromCustIdAndToCustId(long from, long to) {
        QiYunXinDB.db().delete(TABLE, "session_type<>2 AND " + PAIR, pair(from, to));
    }

    public void deleteSingleChatMsg(long otherCustId, long myCustId) {
        // PAIR matches both directions, so the order of the two ids does not matter.
        deleteMsgByFromCustIdAndToCustId(otherCustId, myCustId);
    }

    public void deleteGroupAllMsgByGroupId(long groupId) {
        QiYunXinDB.db().delete(TABLE, "session_type=2 AND session_id=?", new String[]{"" + groupId});
    }

    private void updateById(long _id, String field, String value) {
        ContentValues v = new ContentValues();
        v.put(field, value);
        QiYunXinDB.db().update(TABLE, v, "_id=?", new String[]{"" + _id});
    }

    private static QyxMsgView view(QyxMsg msg) {
        QyxMsgView view = new QyxMsgView();
        view.msg = msg;
        return view;
    }

    /** 读出消息（含会话和内容模型）并关闭游标 */
    private static ArrayList<QyxMsg> readMsgs(Cursor c) {
        ArrayList<QyxMsg> list = new ArrayList<QyxMsg>();
        try {
            while (c.moveToNext()) {
                QyxMsg msg = QiYunXinDB.read(c, QyxMsg.class);
                // read leaves the session columns out because no QyxMsg field has their names, so
                // they are copied into the nested session here.
                QiYunXinDB.readSession(c, msg.sessionModel);
                String model = c.getString(c.getColumnIndexOrThrow("content_model"));
                if (model != null) {
                    msg.baseContentModel = BaseContentModel.fromTypedJson(model);
                    if (msg.baseContentModel.getAttachmentModel() != null) {
                        // The file_path column overrides the path stored inside content_model,
                        // because updateMsgFilePath changes only that column.
                        msg.baseContentModel.getAttachmentModel().setFileLocalPath(
                                c.getString(c.getColumnIndexOrThrow("file_path")));
                    }
                }
                list.add(msg);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
