/*
 * Holds one analytics event as a Parcelable bean that Gson can read and write. Gson maps each
 * annotated field to a JSON key, and the Parcel constructor and writeToParcel copy the same fields
 * in one fixed order. That lets an event be written to a Parcel and rebuilt later. The free-form
 * ext object is carried through the Parcel as JSON text. getEventId pulls an event id out of ext.
 */
package com.evneren.lib.bi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields are only stored and returned; no setter validates or changes its argument, so any value,
 * including null, is kept as given.
 */
public class BiEventV3 implements Parcelable {

    /**
     * Leaves every String and JsonObject field null and every number zero until Gson or a caller
     * fills them.
     */
    public BiEventV3() {
    }

    @SerializedName(value = "appKey")
    private String appKey;
    @SerializedName(value = "dreampixDeviceId")
    private String dreampixDeviceId;
    @SerializedName(value = "appDeviceId")
    private String appDeviceId;
    @SerializedName(value = "appVersion")
    private String appVersion;
    @SerializedName(value = "channel")
    private String channel;
    @SerializedName(value = "debug_or_not")
    private String debugOrNot;
    @SerializedName(value = "deviceBrand")
    private String deviceBrand;
    @SerializedName(value = "deviceModel")
    private String deviceModel;
    /**
     * The only int field. It is parcelled with writeInt/readInt, and both sides must keep that
     * type, or every value after it is read from the wrong offset.
     */
    @SerializedName(value = "netType")
    private int netType;
    @SerializedName(value = "oaid")
    private String oaid;
    @SerializedName(value = "session_id")
    private String sessionId;
    @SerializedName(value = "sync_time")
    private long syncTime;
    @SerializedName(value = "system")
    private String system;
    @SerializedName(value = "time")
    private long time;
    @SerializedName(value = "userId")
    private String userId;
    @SerializedName(value = "app_reserved_tag")
    private String appReservedTag;

    //预留字段
    @SerializedName(value = "external_reserved_field_01")
    private String externalReservedField01;
    /**
     * The ten reserved String fields are parcelled in numeric order, 01 through 10, right after
     * appReservedTag and before ext.
     */
    @SerializedName(value = "external_reserved_field_02")
    private String externalReservedField02;
    @SerializedName(value = "external_reserved_field_03")
    private String externalReservedField03;
    @SerializedName(value = "external_reserved_field_04")
    private String externalReservedField04;
    @SerializedName(value = "external_reserved_field_05")
    private String externalReservedField05;
    @SerializedName(value = "external_reserved_field_06")
    private String externalReservedField06;
    @SerializedName(value = "external_reserved_field_07")
    private String externalReservedField07;
    @SerializedName(value = "external_reserved_field_08")
    private String externalReservedField08;
    @SerializedName(value = "external_reserved_field_09")
    private String externalReservedField09;
    @SerializedName(value = "external_reserved_field_10")
    private String externalReservedField10;

    /**
     * Serialized by Gson as a nested JSON object; getEventId reads its event_id key.
     */
    @SerializedName(value = "ext")
    private JsonObject ext;

    @Expose(deserialize = false)
    private long elapsedTime;
    @Expose(deserialize = false)
    private String unionId;

    /**
     * Reads values in exactly the order writeToParcel writes them, because a Parcel has no field
     * names. Adding, removing or reordering a field on one side only shifts every later value into
     * the wrong field. It is reached through CREATOR.
     */
    protected BiEventV3(Parcel in) {
        appKey = in.readString();
        dreampixDeviceId = in.readString();
        appDeviceId = in.readString();
        appVersion = in.readString();
        channel = in.readString();
        debugOrNot = in.readString();
        deviceBrand = in.readString();
        deviceModel = in.readString();
        netType = in.readInt();
        oaid = in.readString();
        sessionId = in.readString();
        // The two longs, syncTime and time, sit between Strings here just as in writeToParcel;
        // both sides must use the same long calls.
        syncTime = in.readLong();
        system = in.readString();
        time = in.readLong();
        userId = in.readString();
        appReservedTag = in.readString();
        externalReservedField01 = in.readString();
        externalReservedField02 = in.readString();
        externalReservedField03 = in.readString();
        externalReservedField04 = in.readString();
        externalReservedField05 = in.readString();
        externalReservedField06 = in.readString();
        externalReservedField07 = in.readString();
        externalReservedField08 = in.readString();
        externalReservedField09 = in.readString();
        externalReservedField10 = in.readString();
        // ext arrives as the string written by writeToParcel and is rebuilt by
        // JsonHelper.fromJson. When ext was null, the writer sent a null string, so fromJson
        // receives null here.
        ext = JsonHelper.fromJson(in.readString());
        // elapsedTime and unionId come after ext, so they stay aligned only if ext's single string
        // slot is written and read on both sides.
        elapsedTime = in.readLong();
        unionId = in.readString();
    }

    /**
     * Ignores flags and writes every field unconditionally, in the order the Parcel constructor
     * reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(dreampixDeviceId);
        dest.writeString(appDeviceId);
        dest.writeString(appVersion);
        dest.writeString(channel);
        dest.writeString(debugOrNot);
        dest.writeString(deviceBrand);
        dest.writeString(deviceModel);
        dest.writeInt(netType);
        dest.writeString(oaid);
        dest.writeString(sessionId);
        dest.writeLong(syncTime);
        dest.writeString(system);
        dest.writeLong(time);
        dest.writeString(userId);
        dest.writeString(appReservedTag);
        dest.writeString(externalReservedField01);
        dest.writeString(externalReservedField02);
        dest.writeString(externalReservedField03);
        dest.writeString(externalReservedField04);
        dest.writeString(externalReservedField05);
        dest.writeString(externalReservedField06);
        dest.writeString(externalReservedField07);
        dest.writeString(externalReservedField08);
        dest.writeString(externalReservedField09);
        dest.writeString(externalReservedField10);
        // A Parcel cannot hold a JsonObject directly, so ext is written as its JSON text. For
        // example, an ext of {"event_id":"e1"} becomes the string {"event_id":"e1"}. The null
        // check keeps toString from throwing and writes a null string instead.
        dest.writeString(ext == null ? null : ext.toString());
        dest.writeLong(elapsedTime);
        dest.writeString(unionId);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Android looks up a public static field named exactly CREATOR to rebuild Parcelable objects,
     * so the name must not change.
     */
    public static final Creator<BiEventV3> CREATOR = new Creator<BiEventV3>() {
        @Override
        public BiEventV3 createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which does all the field reads.
            return new BiEventV3(in);
        }

        @Override
        public BiEventV3[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills it.
            return new BiEventV3[size];
        }
    };

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDreampixDeviceId() {
        return dreampixDeviceId;
    }

    public void setDreampixDeviceId(String dreampixDeviceId) {
        this.dreampixDeviceId = dreampixDeviceId;
    }

    public String getAppDeviceId() {
        return appDeviceId;
    }

    public void setAppDeviceId(String appDeviceId) {
        this.appDeviceId = appDeviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDebugOrNot() {
        return debugOrNot;
    }

    public void setDebugOrNot(String debugOrNot) {
        this.debugOrNot = debugOrNot;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAppReservedTag() {
        return appReservedTag;
    }

    public void setAppReservedTag(String appReservedTag) {
        this.appReservedTag = appReservedTag;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExternalReservedField01() {
        return externalReservedField01;
    }

    public void setExternalReservedField01(String externalReservedField01) {
        this.externalReservedField01 = externalReservedField01;
    }

    public String getExternalReservedField02() {
        return externalReservedField02;
    }

    public void setExternalReservedField02(String externalReservedField02) {
        this.externalReservedField02 = externalReservedField02;
    }

    public String getExternalReservedField03() {
        return externalReservedField03;
    }

    public void setExternalReservedField03(String externalReservedField03) {
        this.externalReservedField03 = externalReservedField03;
    }

    public String getExternalReservedField04() {
        return externalReservedField04;
    }

    public void setExternalReservedField04(String externalReservedField04) {
        this.externalReservedField04 = externalReservedField04;
    }

    public String getExternalReservedField05() {
        return externalReservedField05;
    }

    public void setExternalReservedField05(String externalReservedField05) {
        this.externalReservedField05 = externalReservedField05;
    }

    public String getExternalReservedField06() {
        return externalReservedField06;
    }

    public void setExternalReservedField06(String externalReservedField06) {
        this.externalReservedField06 = externalReservedField06;
    }

    public String getExternalReservedField07() {
        return externalReservedField07;
    }

    public void setExternalReservedField07(String externalReservedField07) {
        this.externalReservedField07 = externalReservedField07;
    }

    public String getExternalReservedField08() {
        return externalReservedField08;
    }

    public void setExternalReservedField08(String externalReservedField08) {
        this.externalReservedField08 = externalReservedField08;
    }

    public String getExternalReservedField09() {
        return externalReservedField09;
    }

    public void setExternalReservedField09(String externalReservedField09) {
        this.externalReservedField09 = externalReservedField09;
    }

    public String getExternalReservedField10() {
        return externalReservedField10;
    }

    public void setExternalReservedField10(String externalReservedField10) {
        this.externalReservedField10 = externalReservedField10;
    }

    /**
     * Returns the stored object itself, so changing the returned JsonObject changes this event's
     * ext, and also what getEventId and writeToParcel see.
     */
    public JsonObject getExt() {
        return ext;
    }

    /**
     * Stores the given reference as is; later edits the caller makes to that object show up in
     * this event.
     */
    public void setExt(JsonObject ext) {
        this.ext = ext;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /**
     * Returns an empty string in three cases: ext is null, event_id is absent, or its value is not
     * a JSON primitive. A nested object, an array or a JSON null is not a JsonPrimitive, so each
     * of these gives an empty string. A string or number gives its text. For example,
     * {"event_id":42} returns "42", and {"event_id":{"a":1}} returns "".
     */
    public String getEventId() {
        if (ext == null) {
            return "";
        }
        // JsonObject.get returns null when the key is missing, which falls through to the
        // empty-string return.
        JsonElement element = ext.get("event_id");
        if (element != null && element instanceof JsonPrimitive) {
            return element.getAsString();
        }
        return "";
    }

    @Override
    public String toString() {
        // Lists fields for logging in its own order, which is unrelated to the Parcel order and
        // can be rearranged freely. ext prints as its JSON text, and null fields print as the word
        // null inside the quotes.
        return "BiEventV3{" +
                "appKey='" + appKey + '\'' +
                ", dreampixDeviceId='" + dreampixDeviceId + '\'' +
                ", appDeviceId='" + appDeviceId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", channel='" + channel + '\'' +
                ", debugOrNot='" + debugOrNot + '\'' +
                ", deviceBrand='" + deviceBrand + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", appReservedTag='" + appReservedTag + '\'' +
                ", netType=" + netType +
                ", oaid='" + oaid + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", syncTime=" + syncTime +
                ", system='" + system + '\'' +
                ", time=" + time +
                ", userId='" + userId + '\'' +
                ", ext=" + ext +
                ", elapsedTime=" + elapsedTime +
                ", externalReservedField01='" + externalReservedField01 + '\'' +
                ", externalReservedField02='" + externalReservedField02 + '\'' +
                ", externalReservedField03='" + externalReservedField03 + '\'' +
                ", externalReservedField04='" + externalReservedField04 + '\'' +
                ", externalReservedField05='" + externalReservedField05 + '\'' +
                ", externalReservedField06='" + externalReservedField06 + '\'' +
                ", externalReservedField07='" + externalReservedField07 + '\'' +
                ", externalReservedField08='" + externalReservedField08 + '\'' +
                ", externalReservedField09='" + externalReservedField09 + '\'' +
                ", externalReservedField10='" + externalReservedField10 + '\'' +
                '}';
    }
}
