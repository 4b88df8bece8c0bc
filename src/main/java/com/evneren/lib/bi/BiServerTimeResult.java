package com.evneren.lib.bi;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the BI time sync, {"timestamp": server millis}. localElapsedTime is the
 * SystemClock.elapsedRealtime() the server time belongs to; it is set by the client, not read
 * from the reply. A server time of 0 means not synced.
 */
public class BiServerTimeResult {
    @SerializedName(value = "timestamp")
    private long serverTime;

    private transient long localElapsedTime;

    public BiServerTimeResult() {
    }

    public BiServerTimeResult(long serverTime, long localElapsedTime) {
        this.serverTime = serverTime;
        this.localElapsedTime = localElapsedTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getLocalElapsedTime() {
        return localElapsedTime;
    }

    public void setLocalElapsedTime(long localElapsedTime) {
        this.localElapsedTime = localElapsedTime;
    }
}
