/*
 * Instance helpers over the friend_request table. Saving a request updates the row with the same
 * notice_id or inserts a new one, and deletes go by the row's _id.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;

import com.pelvalor.android.entity.UserRequestEntity;

import java.util.ArrayList;

/** 本地好友申请表 */
public class FriendsRequestManager {

    private static final String TABLE = "friend_request";

    /** 新的在前 */
    public ArrayList<UserRequestEntity> queryAll() {
        // Sorting by _id DESC returns the rows inserted last first.
        return QiYunXinDB.readAll(QiYunXinDB.db().query(TABLE, null, null, null, null, null, "_id DESC"),
                UserRequestEntity.class);
    }

    /** 按 notice_id 更新，没有则存为新申请 */
    public void updateRequest(UserRequestEntity request) {
        ContentValues v = QiYunXinDB.values(request);
        // notice_id is bound as text, e.g. 42 -> "42"; update returns 0 when no row has it.
        if (QiYunXinDB.db().update(TABLE, v, "notice_id=?", new String[]{"" + request.notice_id}) == 0) {
            // Stores the new row id back on the entity; insert returns -1 on failure, and that
            // value is then stored.
            request._id = (int) QiYunXinDB.db().insert(TABLE, null, v);
        }
    }

    public boolean deleteRequest(int _id) {
        // True only if a row with that _id existed and was removed.
        return QiYunXinDB.db().delete(TABLE, "_id=?", new String[]{"" + _id}) > 0;
    }
}
