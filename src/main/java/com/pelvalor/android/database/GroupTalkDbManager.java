/*
 * Keeps the local group table keyed by group_id: it reads a row into GroupTalkEntity through the
 * shared row mapper, upserts server data while sparing the local-only columns, and pushes a rename
 * into the conversation-list row of session type 2.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;

import com.pelvalor.android.entity.GroupTalkEntity;

/** 本地群表 */
public class GroupTalkDbManager {

    private static final String TABLE = "group_talk";

    /** 没有该群时返回 null */
    public GroupTalkEntity queryGroupByGroupId(long groupId) {
        return QiYunXinDB.readFirst(QiYunXinDB.db().query(TABLE, null, "group_id=?", new String[]{"" + groupId},
                null, null, null), GroupTalkEntity.class);
    }

    /** 存入或更新服务器给的群信息；已有时保留本地设置（免打扰、显示昵称、申请数） */
    public void insertOrUpdateGroup(GroupTalkEntity group) {
        ContentValues v = QiYunXinDB.values(group);
        v.remove("is_remind");
        v.remove("is_show_member_name");
        v.remove("request_count");
        // The update runs first without the three local columns, so an existing row keeps its own
        // values; only when no row matched is a full row inserted, and that row carries the
        // entity's own local fields.
        if (QiYunXinDB.db().update(TABLE, v, "group_id=?", new String[]{"" + group.group_id}) == 0) {
            QiYunXinDB.db().insert(TABLE, null, QiYunXinDB.values(group));
        }
    }

    /** 群名同时改到会话列表 */
    public void updateGroupName(long groupId, String name) {
        ContentValues v = new ContentValues();
        v.put("group_name", name);
        QiYunXinDB.db().update(TABLE, v, "group_id=?", new String[]{"" + groupId});
        // Session type 2 is the group kind in the conversation list, so the group's row there gets
        // the same name.
        new TopListMsgManager().updateTopMsgByField(groupId, 2, "chat_name", name);
    }

    public void updateGroupNewMemberCount(long groupId, int count) {
        ContentValues v = new ContentValues();
        v.put("request_count", count);
        QiYunXinDB.db().update(TABLE, v, "group_id=?", new String[]{"" + groupId});
    }

    public void deleteGroup(long groupId) {
        QiYunXinDB.db().delete(TABLE, "group_id=?", new String[]{"" + groupId});
    }
}
