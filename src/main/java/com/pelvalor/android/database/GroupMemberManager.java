/*
 * Instance helpers over the group_member table, where a member is identified by the pair group_id
 * and cust_id. Long ids are bound as strings by concatenation, so queryExists(5, 7) looks up group
 * "5" and member "7".
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

/** 本地群成员表 */
public class GroupMemberManager {

    private static final String TABLE = "group_member";

    public ArrayList<GroupMemberEntity> queryAll(long groupId) {
        return QiYunXinDB.readAll(QiYunXinDB.db().query(TABLE, null, "group_id=?", new String[]{"" + groupId},
                null, null, null), GroupMemberEntity.class);
    }

    /** 没有该成员时返回 null */
    public GroupMemberEntity getSingleParticipant(String groupId, String custId) {
        return QiYunXinDB.readFirst(QiYunXinDB.db().query(TABLE, null, "group_id=? AND cust_id=?",
                new String[]{groupId, custId}, null, null, null), GroupMemberEntity.class);
    }

    public boolean queryExists(long groupId, long custId) {
        // Checks existence by reading the single row and testing it for null.
        return getSingleParticipant("" + groupId, "" + custId) != null;
    }

    public void insertOrUpdateGroupMember(GroupMemberEntity member) {
        // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and inserts
        // this one; which columns clash depends on the table definition.
        QiYunXinDB.db().insertWithOnConflict(TABLE, null, QiYunXinDB.values(member), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateName(String groupId, String custId, String name) {
        ContentValues v = new ContentValues();
        v.put("nick_name", name);
        // Changes only nick_name; when no row matches, nothing is updated and no error is raised.
        QiYunXinDB.db().update(TABLE, v, "group_id=? AND cust_id=?", new String[]{groupId, custId});
    }

    public void deleteGroupMember(String groupId, String custId) {
        // Removes one member from one group.
        QiYunXinDB.db().delete(TABLE, "group_id=? AND cust_id=?", new String[]{groupId, custId});
    }

    public void deleteGroupAllMembers(long groupId) {
        // Removes every member row of one group.
        QiYunXinDB.db().delete(TABLE, "group_id=?", new String[]{"" + groupId});
    }
}
