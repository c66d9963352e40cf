/*
 * Content models are stored and sent as typed JSON. toTypedJson records the model's runtime class,
 * the attachment's runtime class and the Gson tree of the model, and fromTypedJson uses those
 * names to rebuild the same subclasses. The database column and the Parcelable form both use that
 * one string.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** 消息内容模型的基类：子类在构造里设 type；经 Gson 存取，跨进程时连同子类名一起打包 */
public class BaseContentModel implements Parcelable {

    private static final Gson GSON = new Gson();

    private int type;
    private boolean checkFriendRelation;
    private String content;
    private String fromCustName;
    private String toCustName;
    private AttachmentModel attachmentModel;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCheckFriendRelation() {
        return checkFriendRelation;
    }

    public void setCheckFriendRelation(boolean checkFriendRelation) {
        this.checkFriendRelation = checkFriendRelation;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromCustName(String fromCustName) {
        this.fromCustName = fromCustName;
    }

    public String getToCustName() {
        return toCustName;
    }

    public void setToCustName(String toCustName) {
        this.toCustName = toCustName;
    }

    public AttachmentModel getAttachmentModel() {
        return attachmentModel;
    }

    public void setAttachmentModel(AttachmentModel attachmentModel) {
        this.attachmentModel = attachmentModel;
    }

    /** 带模型类名和附件类名的 JSON，用于打包和入库 */
    public String toTypedJson() {
        JsonObject o = new JsonObject();
        // Gson builds whatever class it is given, so the concrete class name is kept in order to
        // rebuild the subclass instead of the base.
        o.addProperty("class", getClass().getName());
        if (attachmentModel != null) {
            o.addProperty("attachClass", attachmentModel.getClass().getName());
        }
        // toJsonTree(this) serializes by the runtime class, so subclass fields are in data,
        // attachmentModel included.
        o.add("data", GSON.toJsonTree(this));
        return o.toString();
    }

    /** 由 toTypedJson 的结果还原出原来的子类及其附件 */
    public static BaseContentModel fromTypedJson(String typedJson) {
        JsonObject o = JsonParser.parseString(typedJson).getAsJsonObject();
        JsonObject data = o.getAsJsonObject("data");
        try {
            BaseContentModel model = (BaseContentModel) GSON.fromJson(data, Class.forName(o.get("class").getAsString()));
            if (o.has("attachClass")) {
                // Gson fills attachmentModel by its declared type, so the attachment is read again
                // from data with the stored class to get its subclass fields.
                model.attachmentModel = (AttachmentModel) GSON.fromJson(data.get("attachmentModel"),
                        Class.forName(o.get("attachClass").getAsString()));
            }
            return model;
        } catch (ClassNotFoundException e) {
            // A class name that no longer resolves is rethrown as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole model is one string, so createFromParcel reads exactly one string back.
        dest.writeString(toTypedJson());
    }

    public static final Creator<BaseContentModel> CREATOR = new Creator<BaseContentModel>() {
        @Override
        public BaseContentModel createFromParcel(Parcel in) {
            return fromTypedJson(in.readString());
        }

        @Override
        public BaseContentModel[] newArray(int size) {
            return new BaseContentModel[size];
        }
    };
}
