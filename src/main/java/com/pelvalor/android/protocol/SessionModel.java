/*
 * Holds a session key of id, session type and operation type, and flattens it into a Parcel as one
 * long followed by two ints.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/** 会话：类型 1 单聊（id 为对方 cust id），2 群聊（id 为群 id）；公众号等由 operationType 区分 */
public class SessionModel implements Parcelable {

    private long sessionId;
    private int sessionType;
    private int operationType;

    public SessionModel() {
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads these back in exactly this order, so a new field must be added to both
        // sides at the same position.
        dest.writeLong(sessionId);
        dest.writeInt(sessionType);
        dest.writeInt(operationType);
    }

    public static final Creator<SessionModel> CREATOR = new Creator<SessionModel>() {
        @Override
        public SessionModel createFromParcel(Parcel in) {
            SessionModel s = new SessionModel();
            s.sessionId = in.readLong();
            s.sessionType = in.readInt();
            s.operationType = in.readInt();
            return s;
        }

        @Override
        public SessionModel[] newArray(int size) {
            // Required by Parcelable for typed arrays; every slot starts null.
            return new SessionModel[size];
        }
    };
}
