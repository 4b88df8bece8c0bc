/*
 * Holds one event record that can travel two ways. Gson serialization uses the SerializedName keys
 * and, by Gson's default, skips the transient unionId and elapsedTime, while the Parcelable
 * methods write every field, transient ones included. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order and types, and CREATOR hands parceled data
 * back to that constructor. ext, a Gson JsonObject, crosses the parcel as its JSON text and is
 * rebuilt with JsonHelper.fromJson.
 */
package com.evneren.lib.bi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class BiEventV2 implements android.os.Parcelable {
    /**
     * Most keys equal the field name; event_id, session_id, previous_event_id and sync_time
     * differ. Renaming a field therefore leaves its JSON key as it is, but editing a key changes
     * the JSON output.
     */
    @SerializedName(value = "channel")
    private String channel;
    @SerializedName(value = "deviceId")
    private String deviceId;
    @SerializedName(value = "appDeviceId")
    private String appDeviceId;
    @SerializedName(value = "dreampixDeviceId")
    private String dreampixDeviceId;
    @SerializedName(value = "system")
    private String system;
    @SerializedName(value = "abi")
    private String abi;
    @SerializedName(value = "deviceModel")
    private String deviceModel;
    @SerializedName(value = "deviceBrand")
    private String deviceBrand;
    @SerializedName(value = "appVersion")
    private String appVersion;
    @SerializedName(value = "appSubVersion")
    private int appSubVersion;
    @SerializedName(value = "netType")
    private int netType;
    @SerializedName(value = "token")
    private String token;
    @SerializedName(value = "userId")
    private String userId;
    @SerializedName(value = "age")
    private int age;
    @SerializedName(value = "sex")
    private int sex;
    @SerializedName(value = "appKey")
    private String appKey;
    @SerializedName(value = "time")
    private long time;
    @SerializedName(value = "event_id")
    private String eventId;
    /**
     * Kept as a parsed JSON tree, so Gson writes it as a nested object rather than a quoted
     * string.
     */
    @SerializedName(value = "ext")
    private JsonObject ext;
    @SerializedName(value = "session_id")
    private String sessionId;
    @SerializedName(value = "previous_event_id")
    private String previousEventId;
    @SerializedName(value = "sync_time")
    private long syncTime;
    /**
     * transient keeps this field out of Gson output and input, but it is still carried through the
     * parcel.
     */
    private transient long elapsedTime;
    @SerializedName(value = "oaid")
    private String oaid;

    /**
     * Also transient, so it is absent from JSON; it is the first value written to and read from
     * the parcel.
     */
    private transient String unionId;

    /**
     * Leaves the strings and ext null and the numbers 0 until setters run.
     */
    public BiEventV2() {

    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the parceled contents.
        return 0;
    }

    /**
     * Reads must mirror writeToParcel exactly, because Parcel values carry no names. Swapping age
     * and sex here would silently exchange their values, and moving a string past an int would
     * misread every later field.
     */
    protected BiEventV2(Parcel in) {
        unionId = in.readString();
        channel = in.readString();
        deviceId = in.readString();
        appDeviceId = in.readString();
        dreampixDeviceId = in.readString();
        system = in.readString();
        abi = in.readString();
        deviceModel = in.readString();
        deviceBrand = in.readString();
        appVersion = in.readString();
        appSubVersion = in.readInt();
        netType = in.readInt();
        token = in.readString();
        userId = in.readString();
        age = in.readInt();
        sex = in.readInt();
        appKey = in.readString();
        time = in.readLong();
        eventId = in.readString();
        // This string is null when ext was null on the writing side; what fromJson returns for it
        // depends on JsonHelper.
        ext = JsonHelper.fromJson(in.readString());
        sessionId = in.readString();
        previousEventId = in.readString();
        syncTime = in.readLong();
        elapsedTime = in.readLong();
        oaid = in.readString();
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. A field added here needs a
     * matching read at the same position there, and the four ints and three longs must keep the
     * same width on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unionId);
        dest.writeString(channel);
        dest.writeString(deviceId);
        dest.writeString(appDeviceId);
        dest.writeString(dreampixDeviceId);
        dest.writeString(system);
        dest.writeString(abi);
        dest.writeString(deviceModel);
        dest.writeString(deviceBrand);
        dest.writeString(appVersion);
        dest.writeInt(appSubVersion);
        dest.writeInt(netType);
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeInt(age);
        dest.writeInt(sex);
        dest.writeString(appKey);
        dest.writeLong(time);
        dest.writeString(eventId);
        // A null ext is sent as a null string rather than calling toString on null; otherwise its
        // JSON text is sent.
        dest.writeString(ext == null ? null : ext.toString());
        dest.writeString(sessionId);
        dest.writeString(previousEventId);
        dest.writeLong(syncTime);
        dest.writeLong(elapsedTime);
        dest.writeString(oaid);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild parceled events, so it must stay
     * public, static and under this name. newArray only allocates the array.
     */
    public static final Creator<BiEventV2> CREATOR = new Creator<BiEventV2>() {
        @Override
        public BiEventV2 createFromParcel(Parcel source) {
            return new BiEventV2(source);
        }

        @Override
        public BiEventV2[] newArray(int size) {
            return new BiEventV2[size];
        }
    };

    @Override
    public String toString() {
        // Includes every field, unionId and elapsedTime among them, so anything that logs an event
        // prints all of its values.
        return "BiEventV2{" +
                "unionId=" + "'" + unionId + '\'' +
                ", channel=" + "'" + channel + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", appDeviceId='" + appDeviceId + '\'' +
                ", dreampixDeviceId='" + dreampixDeviceId + '\'' +
                ", system='" + system + '\'' +
                ", abi='" + abi + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceBrand='" + deviceBrand + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appSubVersion=" + appSubVersion +
                ", netType=" + netType +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", age=" + age +
                ", sex=" + sex +
                ", appKey='" + appKey + '\'' +
                ", time=" + time +
                ", ext=" + ext +
                ", eventId=" + '\'' + eventId + '\'' +
                ", sessionId=" + '\'' + sessionId + '\'' +
                ", previousEventId=" + '\'' + previousEventId + '\'' +
                ", syncTime=" + syncTime +
                ", elapsedTime=" + elapsedTime +
                ", oaid='" + oaid + '\'' +
                '}';
    }

    /**
     * Gson does not serialize unionId, so after a JSON round trip it is null unless it is set
     * here.
     */
    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppSubVersion() {
        return appSubVersion;
    }

    public void setAppSubVersion(int appSubVersion) {
        this.appSubVersion = appSubVersion;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Returns the stored object itself, so changes made to it change this event and what is later
     * written to the parcel or JSON.
     */
    public JsonObject getExt() {
        return ext;
    }

    public void setExt(JsonObject ext) {
        this.ext = ext;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getDreampixDeviceId() {
        return dreampixDeviceId;
    }

    public void setDreampixDeviceId(String dreampixDeviceId) {
        this.dreampixDeviceId = dreampixDeviceId;
    }

    public String getAbi() {
        return abi;
    }

    public void setAbi(String abi) {
        this.abi = abi;
    }

    public String getAppDeviceId() {
        return appDeviceId;
    }

    public void setAppDeviceId(String appDeviceId) {
        this.appDeviceId = appDeviceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPreviousEventId() {
        return previousEventId;
    }

    public void setPreviousEventId(String previousEventId) {
        this.previousEventId = previousEventId;
    }

    /**
     * sync_time travels in both JSON and the parcel, unlike elapsedTime below.
     */
    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    /**
     * Kept across a parcel round trip but reset to 0 after a JSON round trip, because the field is
     * transient.
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
