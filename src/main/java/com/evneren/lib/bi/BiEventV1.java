/*
 * A plain Gson model of one BI event: environment fields that describe the sending app, device and
 * user, followed by the event's own type, id, time and extra map. Each field has a getter and
 * setter, and getEventGroupHash combines the environment fields so events can be batched by it.
 */
package com.evneren.lib.bi;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A V1 event (type 1 page start, 2 page end, 3 click). The environment fields are sent once per
 * batch from the first event, so a batch only holds events with the same group hash. Stored in
 * tb_event by BiDBCache; only type, id, time and ext go into the reported JSON.
 */
public class BiEventV1 {
    /**
     * Each serialized name equals the field name, so the JSON keys match the Java fields one for
     * one.
     */
    @SerializedName(value = "channel")
    private String channel;
    @SerializedName(value = "deviceId")
    private String deviceId;
    @SerializedName(value = "system")
    private String system;
    @SerializedName(value = "appVersion")
    private String appVersion;
    @SerializedName(value = "appSubVersion")
    private int appSubVersion;
    @SerializedName(value = "token")
    private String token;
    @SerializedName(value = "userId")
    private String userId;
    @SerializedName(value = "type")
    private int type;
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "time")
    private long time;
    /**
     * Free-form key/value detail of the event; it may be null, and Gson's default settings leave
     * null fields out of the JSON.
     */
    @SerializedName(value = "ext")
    private HashMap<String, String> ext;

    /**
     * The empty constructor lets Gson create instances and fill the fields on parsing.
     */
    public BiEventV1() {
    }

    /**
     * Hash of the environment fields that reportEventList sends once for the whole batch.
     */
    public int getEventGroupHash() {
        // Arrays.hashCode combines the seven fields in order; a null field counts as 0 and
        // appSubVersion is boxed to Integer. Events with equal environment values get equal
        // hashes, while type, id, time and ext play no part, so two clicks from one session share
        // a hash.
        return Arrays.hashCode(new Object[]{channel, deviceId, system, appVersion, appSubVersion, token, userId});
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public HashMap<String, String> getExt() {
        return ext;
    }

    public void setExt(HashMap<String, String> ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Lists every field, including ext through HashMap's own toString.
        return "BiEventV1{" +
                "channel='" + channel + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", system='" + system + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appSubVersion=" + appSubVersion +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", type=" + type +
                ", id='" + id + '\'' +
                ", time=" + time +
                ", ext=" + ext +
                '}';
    }
}
