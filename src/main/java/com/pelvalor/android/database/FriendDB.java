/*
 * Static helpers over the friend table of QiYunXinDB.db(). Rows map to FriendEntity through
 * QiYunXinDB.readFirst, readAll and values, and every single-friend operation is keyed by cust_id.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

/** 本地好友表 */
public class FriendDB {

    private static final String TABLE = "friend";

    /** 没有该好友时返回 null */
    public static FriendEntity getFriend(String custId) {
        return QiYunXinDB.readFirst(QiYunXinDB.db().query(TABLE, null, "cust_id=?", new String[]{custId},
                null, null, null), FriendEntity.class);
    }

    public static ArrayList<FriendEntity> getFriends() {
        // Ordered by pinyin_name, giving alphabetical order by name.
        return QiYunXinDB.readAll(QiYunXinDB.db().query(TABLE, null, null, null, null, null, "pinyin_name"),
                FriendEntity.class);
    }

    /** 存入或更新好友；已有时保留本地的免打扰设置 */
    public static void updateFriend(FriendEntity friend) {
        // is_remind is dropped only from the update values, so an existing row keeps its local
        // setting.
        ContentValues v = QiYunXinDB.values(friend);
        v.remove("is_remind");
        // update returns the number of rows changed; 0 means the friend is not stored yet.
        if (QiYunXinDB.db().update(TABLE, v, "cust_id=?", new String[]{friend.cust_id}) == 0) {
            // For a new friend, fresh values are built so is_remind from the entity is stored as
            // well.
            QiYunXinDB.db().insert(TABLE, null, QiYunXinDB.values(friend));
        }
    }

    /** 改一个字段，如 remarks_name、is_remind；返回是否改到了 */
    public static boolean updateFriend(String custId, String field, String value) {
        ContentValues v = new ContentValues();
        // field is used directly as the column name; the value is bound as a string.
        v.put(field, value);
        return QiYunXinDB.db().update(TABLE, v, "cust_id=?", new String[]{custId}) > 0;
    }

    public static void deleteFriend(String custId) {
        QiYunXinDB.db().delete(TABLE, "cust_id=?", new String[]{custId});
    }
}
