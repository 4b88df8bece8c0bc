/*
 * Models the extra details attached to a user-action event, such as the target object, tag,
 * author, rate and handling type, and turns them into JSON or Android parcels. Annotated fields go
 * through JsonHelper using their serialized names, while the transient keyValues object is kept
 * out of that pass and merged in by asJson. Parceling writes and reads the six plain fields and
 * then keyValues, passed as a JSON string, in one fixed order shared by writeToParcel and the
 * Parcel constructor.
 */
package com.evneren.lib.bi;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class ActionEventExt implements Parcelable {
    /** {@value #EVENT_ID_SHOW} 显示 */
    public static final String EVENT_ID_SHOW = "show";
    /** {@value #EVENT_ID_CLICK} 点击 */
    public static final String EVENT_ID_CLICK = "click";
    /** {@value #EVENT_ID_READ} 阅读 */
    public static final String EVENT_ID_READ = "read";
    /** {@value #EVENT_ID_LIKE} 喜欢 */
    public static final String EVENT_ID_LIKE = "like";
    /** {@value #EVENT_ID_DISLIKE} 不喜欢 */
    public static final String EVENT_ID_DISLIKE = "dislike";
    /** {@value #EVENT_ID_SHARE} 分享 */
    public static final String EVENT_ID_SHARE = "share";
    /** {@value #EVENT_ID_PAYMENT} 支付 */
    public static final String EVENT_ID_PAYMENT = "pay_ment";
    /** {@value #EVENT_ID_FOLLOW} 收藏/关注/订阅 */
    public static final String EVENT_ID_FOLLOW = "follow";
    /** {@value #EVENT_ID_SUBSCRIBE} 订阅 */
    public static final String EVENT_ID_SUBSCRIBE = "subscribe";
    /** {@value #EVENT_ID_COMMENT} 评论 */
    public static final String EVENT_ID_COMMENT = "comment";
    /** {@value #EVENT_ID_REPORT} 举报 */
    public static final String EVENT_ID_REPORT = "report";
    /** {@value #EVENT_ID_AUTO} 自动事件 */
    public static final String EVENT_ID_AUTO = "auto";

    /**
     * Kept only in source, so it lets lint flag a String argument that is not one of the twelve
     * event-id constants above; it adds nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            EVENT_ID_SHOW,
            EVENT_ID_CLICK,
            EVENT_ID_LIKE,
            EVENT_ID_DISLIKE,
            EVENT_ID_SHARE,
            EVENT_ID_PAYMENT,
            EVENT_ID_FOLLOW,
            EVENT_ID_SUBSCRIBE,
            EVENT_ID_COMMENT,
            EVENT_ID_REPORT,
            EVENT_ID_READ,
            EVENT_ID_AUTO,
    })
    public @interface ActionEventIdDef {}

    /**
     * 用于标识事件的对象类型
     */
    @SerializedName("obj_type")
    private int objType;
    /** 用于标识事件的对象id */
    @SerializedName("obj_id")
    private String objId;
    /** 标签 */
    @SerializedName("tag")
    private String tag;
    /** 标识作者id */
    @SerializedName("author_id")
    private String authorId;
    /** 比率 */
    @SerializedName("rate")
    private int rate;
    /** 处理方式 */
    @SerializedName("proc_type")
    private int procType;
    /**
     * 额外字段,不参与序列化,由 {@link #asJson()} 合并到结果中
     */
    private transient JsonObject keyValues;

    public int getObjType() {
        return this.objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public String getObjId() {
        return this.objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAuthorId() {
        return this.authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getRate() {
        return this.rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getProcType() {
        return this.procType;
    }

    public void setProcType(int procType) {
        this.procType = procType;
    }

    /**
     * @return 获取额外的 {@link JsonObject}
     */
    public JsonObject getKeyValues() {
        return this.keyValues;
    }

    /**
     * 设置额外的 {@link JsonObject}
     */
    public void setKeyValues(JsonObject keyValues) {
        this.keyValues = keyValues;
    }

    /**
     * Serializes the annotated fields, then copies each keyValues entry on top. Gson's
     * JsonObject.add replaces a member with the same name, so a keyValues entry named "tag"
     * overrides the serialized tag field.
     */
    public JsonObject asJson() {
        JsonObject json = JsonHelper.toJsonElement(this).getAsJsonObject();
        // With no keyValues, the result holds only what JsonHelper produced for the annotated
        // fields.
        if(keyValues != null) {
            for (Map.Entry<String, JsonElement> entry : keyValues.entrySet()) {
                json.add(entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    /**
     * Leaves ints at zero and objId, tag, authorId and keyValues null until setters fill them.
     */
    public ActionEventExt() {}

    /**
     * Reads must follow writeToParcel's order and types exactly. Moving any one line shifts every
     * later value and yields wrong fields.
     */
    protected ActionEventExt(Parcel in) {
        this.objType = in.readInt();
        this.objId = in.readString();
        this.tag = in.readString();
        this.authorId = in.readString();
        this.rate = in.readInt();
        this.procType = in.readInt();
        // keyValues travels as a string because JsonObject is not itself parcelable, so it is
        // rebuilt from the text written last.
        this.keyValues = JsonHelper.fromJson(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.objType);
        dest.writeString(this.objId);
        dest.writeString(this.tag);
        dest.writeString(this.authorId);
        dest.writeInt(this.rate);
        dest.writeInt(this.procType);
        // Written last to match the final read in the Parcel constructor.
        dest.writeString(JsonHelper.toJson(keyValues));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel, including
     * arrays of them.
     */
    public static final Creator<ActionEventExt> CREATOR = new Creator<ActionEventExt>() {
        @Override
        public ActionEventExt createFromParcel(Parcel source) {
            return new ActionEventExt(source);
        }

        @Override
        public ActionEventExt[] newArray(int size) {
            return new ActionEventExt[size];
        }
    };
}
