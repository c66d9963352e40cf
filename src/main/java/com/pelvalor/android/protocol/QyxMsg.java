/*
 * Fields are named after talk_msg columns so QiYunXinDB can map them, while sessionModel and
 * baseContentModel are stored through extra columns. For parcels every field is written in a fixed
 * order, the session through its own Parcelable code and the content model as typed JSON. CREATOR
 * reads them back in that same order.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

/** 一条聊天消息（入库、广播和跨进程传递的单位） */
public class QyxMsg implements Parcelable {

    private static final Random RANDOM = new Random();

    public long _id;
    public String msg_no = "";
    public String msg_type = "";
    public int msg_content_type;
    public long from_cust_id;
    public String from_cust_name = "";
    public long to_cust_id;
    public String to_cust_name = "";
    public String content = "";
    public String content_json = "";
    public String send_status = "";
    public int have_read;
    /** 秒 */
    public long msg_time;
    /** 毫秒 */
    public String insert_time = "";
    /**
     * Created together with the message, so code that maps rows or server JSON can set its fields
     * without a null check.
     */
    public SessionModel sessionModel = new SessionModel();
    public BaseContentModel baseContentModel;

    /** 新消息编号：双方、会话、毫秒时间加随机数 */
    public String getMsgNo(String from, String to, String sessionId) {
        return from + "_" + to + "_" + sessionId + "_" + System.currentTimeMillis() + "_" + RANDOM.nextInt(100000);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(msg_no);
        dest.writeString(msg_type);
        dest.writeInt(msg_content_type);
        dest.writeLong(from_cust_id);
        dest.writeString(from_cust_name);
        dest.writeLong(to_cust_id);
        dest.writeString(to_cust_name);
        dest.writeString(content);
        dest.writeString(content_json);
        dest.writeString(send_status);
        dest.writeInt(have_read);
        dest.writeLong(msg_time);
        dest.writeString(insert_time);
        // The session is written inline here and read back by SessionModel.CREATOR at the same
        // point, so the order must match createFromParcel.
        sessionModel.writeToParcel(dest, flags);
        // A null model is written as a null string, which createFromParcel turns back into null.
        dest.writeString(baseContentModel == null ? null : baseContentModel.toTypedJson());
    }

    public static final Creator<QyxMsg> CREATOR = new Creator<QyxMsg>() {
        @Override
        public QyxMsg createFromParcel(Parcel in) {
            QyxMsg m = new QyxMsg();
            m._id = in.readLong();
            m.msg_no = in.readString();
            m.msg_type = in.readString();
            m.msg_content_type = in.readInt();
            m.from_cust_id = in.readLong();
            m.from_cust_name = in.readString();
            m.to_cust_id = in.readLong();
            m.to_cust_name = in.readString();
            m.content = in.readString();
            m.content_json = in.readString();
            m.send_status = in.readString();
            m.have_read = in.readInt();
            m.msg_time = in.readLong();
            m.insert_time = in.readString();
            m.sessionModel = SessionModel.CREATOR.createFromParcel(in);
            String model = in.readString();
            m.baseContentModel = model == null ? null : BaseContentModel.fromTypedJson(model);
            return m;
        }

        @Override
        public QyxMsg[] newArray(int size) {
            return new QyxMsg[size];
        }
    };
}
