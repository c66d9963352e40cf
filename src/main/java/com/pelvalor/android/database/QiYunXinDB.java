/*
 * Opens one SQLite file per logged-in user and holds it in a static helper that every manager
 * reaches through db(). Entities go in and out through a Gson JSON tree, so a field and a column
 * meet only when their names match. values turns an entity into column values, read turns the
 * current cursor row back into an entity, and readAll and readFirst wrap read and close the
 * cursor. readSession copies the session columns, which the mapping does not fill into the nested
 * session object.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelvalor.android.protocol.SessionModel;

import java.util.ArrayList;
import java.util.Map;

/** 应用的 SQLite 库，每个登录用户一个；各 manager 从这里取库。列名与实体的字段名相同 */
public class QiYunXinDB extends SQLiteOpenHelper {

    private static final Gson GSON = new Gson();
    private static QiYunXinDB helper;
    /**
     * Numeric id of the user whose file is open; me() returns it so that messages the user sent
     * can be told apart.
     */
    private static long custId;

    private QiYunXinDB(Context context, String name) {
        super(context, name, null, 1);
    }

    /** 打开（或换成）某用户的库；QiYunXinApplication.initDB 与登录后调用，custId 为空表示未登录 */
    public static synchronized void open(Context context, String custId) {
        // The previous user's helper is closed before it is replaced, so switching users leaves
        // only one helper open.
        if (helper != null) {
            helper.close();
        }
        // An empty id means no login and is stored as 0; any other non-numeric id makes parseLong
        // throw a NumberFormatException.
        QiYunXinDB.custId = custId.length() == 0 ? 0 : Long.parseLong(custId);
        helper = new QiYunXinDB(context.getApplicationContext(), "qiyunxin_" + custId + ".db");
    }

    /**
     * Precondition: open has run, otherwise helper is null. getWritableDatabase creates the file
     * and runs onCreate on first use.
     */
    static synchronized SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** 当前用户的 cust id */
    static long me() {
        return custId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when a user's file is first created. talk_msg keeps session_id, session_type
        // and operation_type as plain columns because values skips the nested session object.
        db.execSQL("CREATE TABLE talk_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_no TEXT, msg_type TEXT,"
                + " msg_content_type INTEGER, from_cust_id INTEGER, from_cust_name TEXT, to_cust_id INTEGER,"
                + " to_cust_name TEXT, content TEXT, content_json TEXT, send_status TEXT, have_read INTEGER DEFAULT 0,"
                + " msg_time INTEGER, insert_time TEXT, session_id INTEGER, session_type INTEGER,"
                + " operation_type INTEGER, content_model TEXT, file_path TEXT)");
        // Messages are updated and deleted by msg_no, so that column is indexed.
        db.execSQL("CREATE INDEX talk_msg_no ON talk_msg (msg_no)");
        // One row per conversation; the UNIQUE pair is the key that TopListMsgManager updates by
        // before it inserts.
        db.execSQL("CREATE TABLE top_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER,"
                + " session_type INTEGER, operation_type INTEGER, chat_name TEXT, content TEXT, content_json TEXT,"
                + " msg_content_type INTEGER, msg_time INTEGER, from_cust_id INTEGER, from_cust_name TEXT,"
                + " msg_count INTEGER DEFAULT 0, is_at INTEGER DEFAULT 0, is_editor INTEGER DEFAULT 0,"
                + " category INTEGER DEFAULT 0, UNIQUE (session_id, session_type))");
        db.execSQL("CREATE TABLE friend (cust_id TEXT PRIMARY KEY, nick_name TEXT, remarks_name TEXT, real_name TEXT,"
                + " pinyin_name TEXT, sex INTEGER, age INTEGER, birthday TEXT, mobile TEXT, email TEXT, idenum TEXT,"
                + " is_remind INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE friend_request (_id INTEGER PRIMARY KEY AUTOINCREMENT, notice_id INTEGER UNIQUE,"
                + " from_cust_id INTEGER, from_cust_name TEXT, content TEXT, request_status TEXT)");
        db.execSQL("CREATE TABLE group_talk (group_id INTEGER PRIMARY KEY, group_name TEXT, has_count INTEGER,"
                + " max_count INTEGER, is_admin INTEGER, join_status INTEGER, org_type_id INTEGER, is_top INTEGER,"
                + " introduce TEXT, my_name_in_group TEXT, creator_cust_id TEXT, creator_cust_name TEXT,"
                + " created_date INTEGER, group_info_json TEXT, is_remind INTEGER DEFAULT 0,"
                + " is_show_member_name INTEGER DEFAULT 0, request_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE group_member (group_id INTEGER, cust_id INTEGER, nick_name TEXT, role TEXT,"
                + " group_member_json TEXT, PRIMARY KEY (group_id, cust_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 实体的字符串和数字字段（_id 与嵌套对象除外）作为列值 */
    static ContentValues values(Object entity) {
        ContentValues v = new ContentValues();
        // Gson leaves null fields out of the tree by default, so a null field writes no column and
        // an update keeps the stored value.
        for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(entity).getAsJsonObject().entrySet()) {
            // _id is left to the table's autoincrement key; nested objects and arrays have no
            // single column.
            if (e.getKey().equals("_id") || !e.getValue().isJsonPrimitive()) {
                continue;
            }
            JsonPrimitive p = e.getValue().getAsJsonPrimitive();
            // Any number is stored as a long, e.g. an int 3 becomes 3L; strings and booleans go in
            // as text.
            if (p.isNumber()) {
                v.put(e.getKey(), p.getAsLong());
            } else {
                v.put(e.getKey(), p.getAsString());
            }
        }
        return v;
    }

    /** 当前行按列名填入实体 */
    static <T> T read(Cursor c, Class<T> cls) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < c.getColumnCount(); i++) {
            // Integer columns become JSON numbers and the other non-null columns become strings,
            // so Gson can fill int, long and String fields alike; NULL columns are left out, and
            // Gson ignores columns that no field matches.
            int type = c.getType(i);
            if (type == Cursor.FIELD_TYPE_INTEGER) {
                row.addProperty(c.getColumnName(i), c.getLong(i));
            } else if (type != Cursor.FIELD_TYPE_NULL) {
                row.addProperty(c.getColumnName(i), c.getString(i));
            }
        }
        return GSON.fromJson(row, cls);
    }

    /** 读出全部行并关闭游标 */
    static <T> ArrayList<T> readAll(Cursor c, Class<T> cls) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            while (c.moveToNext()) {
                list.add(read(c, cls));
            }
        } finally {
            // The cursor is closed even when mapping a row throws, so callers never close it
            // themselves.
            c.close();
        }
        return list;
    }

    /** 行里的 session_id、session_type、operation_type 填入会话 */
    static void readSession(Cursor c, SessionModel session) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query did not select
        // these columns.
        session.setSessionId(c.getLong(c.getColumnIndexOrThrow("session_id")));
        session.setSessionType(c.getInt(c.getColumnIndexOrThrow("session_type")));
        session.setOperationType(c.getInt(c.getColumnIndexOrThrow("operation_type")));
    }

    /** 第一行（没有则 null）并关闭游标 */
    static <T> T readFirst(Cursor c, Class<T> cls) {
        // Every row is mapped before the first one is taken; the group lookup by primary key
        // yields at most one row.
        ArrayList<T> list = readAll(c, cls);
        return list.isEmpty() ? null : list.get(0);
    }
}
