/*
 * Collects analytics events in three formats, V1, V2 and V3, and stamps each with app, device,
 * user and session data. A record thread appends the events to per-format queues that are backed
 * by database caches. A separate report thread drains those queues through an injected
 * BiReportProcessor: on timers, on forced flushes, and through an idle heartbeat while the app is
 * in the foreground. Nothing is posted and no time sync starts until updateConfigState finds the
 * app key, channel, version, processor, app device id and a user (or allow-no-user). Activity
 * lifecycle callbacks add enter, wakeup, leave and standby page events, and a server time sync
 * lets events carry an aligned sync time.
 */
package com.evneren.lib.bi;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evneren.lib.core.app.AppContext;
import com.evneren.lib.core.app.DeviceInfo;
import com.evneren.lib.core.log.LogFilter;
import cn.almenex.common.utils.Logger;
import com.evneren.lib.core.util.ParamEncoder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton reached through get(). Every static setter and track method goes through
 * that instance, so the first call to any of them builds it, registers the receivers and starts
 * both threads.
 */
@SuppressWarnings("WeakerAccess")
public class BiManager {
    /**
     * Marks int parameters that take FLAG_ADD_EVENT_REPORT_DEFAULT or FLAG_ADD_EVENT_REPORT_FORCE.
     * SOURCE retention means it is not kept in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AddEventFlagDef {
    }

    /**
     * Read from Message.arg1 on the record thread. DEFAULT asks for a normal flush after a V2 or
     * V3 event is added. FORCE cancels any pending forced flush and runs one at once.
     */
    public static final int FLAG_ADD_EVENT_REPORT_DEFAULT = 0;
    public static final int FLAG_ADD_EVENT_REPORT_FORCE = 1;

    /**
     * Marks the format version passed as the first argument to doBiReport.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BiVersionDef {
    }

    /**
     * Each queue's reportEventList passes its own version so the processor can tell the payloads
     * apart. V1 sends an env map, while V2 and V3 send a null env.
     */
    public static final int BI_VERSION_V1 = 1;
    public static final int BI_VERSION_V2 = 2;
    public static final int BI_VERSION_V3 = 3;


    /**
     * Shared by every log call in this class, on the main, record and report threads alike;
     * setDebug changes its level.
     */
    private final LogFilter mLogFilter = new LogFilter("BiManager");

    /**
     * Values written into the netType of events and into the V1 env map; only getNetType produces
     * them.
     */
    private static final int NET_TYPE_UNKNOWN = 0;
    private static final int NET_TYPE_MOBILE = 1;
    private static final int NET_TYPE_WIFI = 2;

    /**
     * True only while the last updateConfigState call found the full configuration. Every post
     * method drops events while it is false, and the heartbeat checks it as well.
     */
    private final AtomicBoolean mConfigInit = new AtomicBoolean(false);
    /**
     * When true, the configuration gate no longer needs a user id and token.
     */
    private final AtomicBoolean mAllowNoUser = new AtomicBoolean(false);

    private String mAppKey;
    private String mChannel;
    /**
     * Random UUID that refreshSession replaces. Events carry it, and sync-time alignment applies
     * only to events whose session id matches the current one.
     */
    private String mSessionId;
    /**
     * Event id of the most recent event stamped by appendEventV2Env or appendEventV3Env, read and
     * written under the instance lock. refreshSession clears it, so the next event starts a new
     * chain with no predecessor.
     */
    private String mPreviousEventId;
    private String mDeviceId;
    private String mDreampixDeviceId;
    private String mAppDeviceId;
    private String mOAId;
    private String mUserId;
    private String mUserToken;
    private String mAppVersion;
    private int mAppSubVersion;
    private int mSex;
    private int mAge;
    /**
     * Local elapsedRealtime paired with mServerTime at the last successful sync. Both stay 0 until
     * a sync succeeds, and either one being 0 turns alignment off.
     */
    private long mServerLocalElapsedTime;
    /**
     * Server clock value from syncServerTime. A value of 0 means not synced, and that is what
     * makes syncServerTime try again.
     */
    private long mServerTime;
    /**
     * Injected transport. While it is null the queues report not ready and the configuration gate
     * stays closed.
     */
    private BiReportProcessor mReportProcessor;

    /**
     * Read on the first onActivityCreated. When true, the session id is replaced before the enter
     * event is built.
     */
    private boolean mAutoRefreshSessionBeforeEnterApp = true;
    /**
     * Each queue gets a helper from the constructor that wires it to its own cache, batching rule
     * and report message codes.
     */
    private final BiEventQueue<BiEventV1> mV1BiEventQueue;
    private final BiEventQueue<BiEventV2> mV2BiEventQueue;
    /**
     * Public, so code outside this class can reach the V3 queue. Events reach it through
     * postEventV3 and WHAT_RECORD_ADD_EVENT_V3.
     */
    public final BiEventQueue<BiEventV3> mV3BiEventQueue;
    /**
     * Built once per instance from the OS release string; for example "android_13" when the
     * release is 13.
     */
    private final String mSystem = "android_" + android.os.Build.VERSION.RELEASE;
    private final String mDeviceModel = android.os.Build.MODEL;
    private final String mDeviceBrand = Build.BRAND;
    private final String mAbi = DeviceInfo.getAbis();
    private static BiManager sManager;
    private final EventRecordHandler mEventRecordHandler;
    private final EventReportHandler mEventReportHandler;
    /**
     * Delays here are in milliseconds, the unit Handler.sendEmptyMessageDelayed takes, so 10000L
     * retries a failed time sync after 10 s.
     */
    private static final long DEFAULT_SERVER_TIME_SYNC_RETRY_DELAYED = 10000L;
    private static final int DEFAULT_MAX_SERVER_TIME_SYNC_RETRY_COUNT = 10;
    /**
     * Delay from the end of a V2 flush to the next idle heartbeat. It is used only while the app
     * is in the foreground.
     */
    private static final long DEFAULT_REPORT_HEARD_BEAT_INTERVAL = 10000L;
    /**
     * Period of the forced V2 and V3 flushes. Each forced flush re-posts itself this far ahead, so
     * with the default a forced flush runs about every 30 s.
     */
    private static final long DEFAULT_REPORT_TIME_WINDOW = 30000L;
    private int mMaxServerTimeSyncFailRetryCount = DEFAULT_MAX_SERVER_TIME_SYNC_RETRY_COUNT;
    /**
     * Counts failed sync attempts and is only ever incremented. Once it reaches
     * mMaxServerTimeSyncFailRetryCount, syncServerTime schedules no more retries for the life of
     * the instance.
     */
    private int mServerTimeSyncFailedCount = 0;
    private long mServerTimeSyncFailDelayed = DEFAULT_SERVER_TIME_SYNC_RETRY_DELAYED;
    private long mReportHeardBeatInterval = DEFAULT_REPORT_HEARD_BEAT_INTERVAL;
    /**
     * Written on the main thread by the lifecycle callbacks and read on the report thread to
     * decide whether to arm the heartbeat.
     */
    private boolean mIsForeground = true;
    private long mReportEventTimeWindow = DEFAULT_REPORT_TIME_WINDOW;
    /**
     * Calls the static getNetType during construction, so the application context must already be
     * available. The connectivity receiver keeps the value current afterwards.
     */
    private int mNetType = getNetType();

    /**
     * Message codes shared by both handlers. INIT and the RECORD_ADD codes go to the record
     * handler; the FLUSH, SYNC and HEARD_BEAT codes go to the report handler.
     */
    private static final int WHAT_INIT = 0;
    private static final int WHAT_RECORD_ADD_EVENT_V1 = 1;
    private static final int WHAT_RECORD_ADD_EVENT_V2 = 2;
    private static final int WHAT_REPORT_FLUSH_V1 = 3;
    private static final int WHAT_REPORT_FORCE_FLUSH_V1 = 4;
    private static final int WHAT_REPORT_FLUSH_V2 = 5;
    private static final int WHAT_REPORT_FORCE_FLUSH_V2 = 6;
    private static final int WHAT_SYNC_SERVER_TIME = 8;
    private static final int WHAT_REPORT_HEARD_BEAT = 9;
    private static final int WHAT_RECORD_ADD_EVENT_V3 = 30;
    private static final int WHAT_REPORT_FLUSH_V3 = 31;
    private static final int WHAT_REPORT_FORCE_FLUSH_V3 = 32;

    /**
     * Private, so the only instance comes from get(). The queue helpers refer to
     * mEventReportHandler before it is assigned, which works only because their methods run after
     * construction. WHAT_INIT is posted last so the record thread sees both handlers set.
     */
    private BiManager() {
        // Refreshes the cached network type on every connectivity broadcast, so the per-event
        // stamping methods read a field instead of querying the system.
        AppContext.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mNetType = getNetType();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Counts created, started and resumed activities across the whole app, to detect app-level
        // transitions rather than per-screen ones.
        AppContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            int createdCount = 0;
            int startedCount = 0;
            int resumedCount = 0;
            // Hash of the last started activity. It is compared when the started count goes from 0
            // to 1.
            int lastStartedActivityCode;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                createdCount++;
                mLogFilter.log("create:created count - " + createdCount + ":" + getPageId(activity));
                // Only the first created activity, or the first after every one was destroyed,
                // counts as entering the app. That starts a new session when auto refresh is on
                // and posts a forced enter event. The event id is the page id, or null if the
                // activity is not a PageIdProvider.
                if (createdCount == 1) {
                    mIsForeground = true;
                    if (mAutoRefreshSessionBeforeEnterApp) {
                        refreshSession();
                    }
                    // These arguments pick the overload that takes a flag and empty varargs: tag
                    // 1, pos "global", refer "all", and an empty tag list.
                    trackPageEventV2(getPageId(activity), 1, "enter", "global", "all", BiManager.FLAG_ADD_EVENT_REPORT_FORCE);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                mLogFilter.log("start:started count - " + startedCount + ":" + getPageId(activity));
                // Going from no started activities to one marks a return to the foreground. A
                // wakeup event is posted only when the starting activity has the same hashCode as
                // the last one started.
                if (startedCount == 1) {
                    mIsForeground = true;
                    if (lastStartedActivityCode == activity.hashCode()) {
                        trackPageEventV2(getPageId(activity), 1, "wakeup", "global", "all", BiManager.FLAG_ADD_EVENT_REPORT_FORCE);
                    }
                }

                // Updated on every start, not just on the first, so the wakeup check always
                // compares against the most recent start.
                lastStartedActivityCode = activity.hashCode();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedCount++;
                mLogFilter.log("resume:resumed count - " + resumedCount + ":" + getPageId(activity));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedCount--;
                mLogFilter.log("pause:resumed count - " + resumedCount + ":" + getPageId(activity));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                mLogFilter.log("stop:started count - " + startedCount + ":" + getPageId(activity) + ":" + activity.isFinishing());
                // The last started activity stopped, so the app is in the background and the
                // pending heartbeat is cancelled. If that activity is finishing, a forced leave
                // event is posted; otherwise a forced standby event is posted.
                if (startedCount == 0) {
                    mIsForeground = false;
                    mEventReportHandler.removeMessages(WHAT_REPORT_HEARD_BEAT);
                    if (activity.isFinishing()) {
                        trackPageEventV2(getPageId(activity), 1, "leave", "global", "all", BiManager.FLAG_ADD_EVENT_REPORT_FORCE);
                    } else {
                        trackPageEventV2(getPageId(activity), 1, "standby", "global", "all", BiManager.FLAG_ADD_EVENT_REPORT_FORCE);
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createdCount--;
                mLogFilter.log("destroy:created count - " + createdCount + ":" + getPageId(activity));
            }

            // Returns null for activities that do not implement PageIdProvider, and that null
            // becomes the event id of the lifecycle events.
            private String getPageId(Activity activity) {
                if (activity instanceof PageIdProvider) {
                    return ((PageIdProvider) activity).getPageId();
                }

                return null;
            }
        });

        // V1 helper: cache calls go to BiDBCache's V1 methods, and finishing a flush reschedules
        // only WHAT_REPORT_FLUSH_V1.
        mV1BiEventQueue = new BiEventQueue<>(new BiEventQueue.EventOperateHelper<BiEventV1>() {
            @Override
            public List<BiEventV1> getOldestEventListFromCache(int size) {
                return BiDBCache.getOldestEvent(size);
            }

            @Override
            public void addEventToCache(BiEventV1 event) {
                BiDBCache.addEvent(event);
            }

            @Override
            public void deleteCacheEvent(BiEventV1 event) {
                BiDBCache.deleteEvent(event);
            }

            // Moves up to limit events from the head of storage into buffer, stopping at the first
            // event whose group hash differs from the first one and putting that event back at the
            // head. For example, heads A(h1), B(h1), C(h2) with limit 5 yield [A, B] and leave C
            // first, so each V1 batch shares one group and one env map.
            @Override
            public void pollHeaderEventList(LinkedList<BiEventV1> storage, int limit, List<BiEventV1> buffer) {
                int groupHash = -1;
                for (int i = 0; i < limit; i++) {
                    BiEventV1 e = storage.pollFirst();
                    // An empty storage ends the batch early; a batch can hold fewer than limit
                    // events.
                    if (e == null) {
                        break;
                    }

                    if (i == 0) {
                        groupHash = e.getEventGroupHash();
                    }

                    if (groupHash != e.getEventGroupHash()) {
                        storage.addFirst(e);
                        break;
                    }

                    buffer.add(e);
                }
            }

            @Override
            public boolean isReportReady() {
                return mReportProcessor != null;
            }

            // Builds the env map from the batch's first event, which is valid because the batch
            // shares one group hash. Device model and brand come from this instance, not the
            // events, and the net type is queried fresh rather than taken from mNetType. The
            // buffer must be non-empty, or get(0) throws.
            @Override
            public boolean reportEventList(List<BiEventV1> buffer) throws Exception {
                Map<String, String> envData = new HashMap<>();
                BiEventV1 e0 = buffer.get(0);
                envData.put("channel", ParamEncoder.encode(e0.getChannel()));
                envData.put("deviceId", ParamEncoder.encode(e0.getDeviceId()));
                envData.put("system", ParamEncoder.encode(e0.getSystem()));
                envData.put("deviceModel", ParamEncoder.encode(mDeviceModel));
                envData.put("deviceBrand", ParamEncoder.encode(mDeviceBrand));
                envData.put("appVersion", ParamEncoder.encode(e0.getAppVersion()));
                envData.put("appSubVersion", ParamEncoder.encode(String.valueOf(e0.getAppSubVersion())));
                envData.put("netType", ParamEncoder.encode(String.valueOf(getNetType())));
                envData.put("token", ParamEncoder.encode(e0.getToken()));
                envData.put("userId", ParamEncoder.encode(e0.getUserId()));

                // Each event becomes an object with type, id, time and ext, and the whole array is
                // sent as one JSON string.
                JsonArray json = new JsonArray();
                for (BiEventV1 e : buffer) {
                    JsonObject j = new JsonObject();
                    j.addProperty("type", e.getType());
                    j.addProperty("id", e.getId());
                    j.addProperty("time", e.getTime());
                    j.add("ext", JsonHelper.toJsonElement(e.getExt()));
                    json.add(j);
                }
                BiReportResult result = mReportProcessor.doBiReport(BI_VERSION_V1, envData, json.toString());

                boolean success = result.getResult() > 0;
                if (!success) {
                    success = result.getResult() != 4;
                }

                return success;
            }

            // Removing first drops any V1 flush already queued before this one is posted.
            // nextFlushInterval goes to sendEmptyMessageAtTime, which reads it as an uptimeMillis
            // time.
            @Override
            public void finishFlushEvent(int reportEventSize, long nextFlushInterval) {
                mEventReportHandler.removeMessages(WHAT_REPORT_FLUSH_V1);
                mEventReportHandler.sendEmptyMessageAtTime(WHAT_REPORT_FLUSH_V1, nextFlushInterval);
                mLogFilter.log("report EventV1 finish:" + reportEventSize + ":" + nextFlushInterval);
            }
        });

        // V2 helper: uses the V2 cache methods and takes batches in plain head order with no
        // grouping, since each V2 event carries its own env.
        mV2BiEventQueue = new BiEventQueue<>(new BiEventQueue.EventOperateHelper<BiEventV2>() {
            @Override
            public List<BiEventV2> getOldestEventListFromCache(int size) {
                return BiDBCache.getOldestEventV2(size);
            }

            @Override
            public void addEventToCache(BiEventV2 event) {
                BiDBCache.addEventV2(event);
            }

            @Override
            public void deleteCacheEvent(BiEventV2 event) {
                BiDBCache.deleteEventV2(event);
            }

            // Polls up to limit events. A null from pollFirst only means storage ran dry; the loop
            // keeps running without adding anything.
            @Override
            public void pollHeaderEventList(LinkedList<BiEventV2> storage, int limit, List<BiEventV2> buffer) {
                for (int i = 0; i < limit; i++) {
                    BiEventV2 e = storage.pollFirst();
                    if (e != null) {
                        buffer.add(e);
                    }
                }
            }

            @Override
            public boolean isReportReady() {
                return mReportProcessor != null;
            }

            // Sync time is aligned again here, so an event recorded before the time sync still
            // gets a value at send time if its session is current. The env argument is null
            // because every V2 event is serialized whole.
            @Override
            public boolean reportEventList(List<BiEventV2> buffer) throws Exception {
                JsonArray json = new JsonArray();
                for (BiEventV2 e : buffer) {
                    alignEventV2SyncTime(e);
                    json.add(JsonHelper.toJsonElement(e));
                }

                BiReportResult result = mReportProcessor.doBiReport(BI_VERSION_V2, null, json.toString());

                boolean success = result.getResult() > 0;
                if (!success) {
                    success = result.getResult() != 4;
                }

                return success;
            }

            // Besides rescheduling the normal flush, this restarts the forced-flush window from
            // now. It re-arms the heartbeat only while mIsForeground, so heartbeats stop once the
            // app goes to the background.
            @Override
            public void finishFlushEvent(int reportEventSize, long nextFlushInterval) {
                mEventReportHandler.removeMessages(WHAT_REPORT_FLUSH_V2);
                mEventReportHandler.sendEmptyMessageAtTime(WHAT_REPORT_FLUSH_V2, nextFlushInterval);
                mEventReportHandler.removeMessages(WHAT_REPORT_FORCE_FLUSH_V2);
                mEventReportHandler.sendEmptyMessageDelayed(WHAT_REPORT_FORCE_FLUSH_V2, mReportEventTimeWindow);

                mEventReportHandler.removeMessages(WHAT_REPORT_HEARD_BEAT);
                if (mIsForeground) {
                    mEventReportHandler.sendEmptyMessageDelayed(WHAT_REPORT_HEARD_BEAT, mReportHeardBeatInterval);
                }
                mLogFilter.log("report EventV2 finish:" + reportEventSize + ":" + nextFlushInterval);
            }
        });

        // V3 helper: mirrors the V2 one, but uses BiDBCacheV3 storage, BiManagerV3.sGson for
        // serialization and the V3 message codes. It arms no heartbeat.
        mV3BiEventQueue = new BiEventQueue<>(new BiEventQueue.EventOperateHelper<BiEventV3>() {
            @Override
            public List<BiEventV3> getOldestEventListFromCache(int size) {
                return BiDBCacheV3.getOldestEventV3(size);
            }

            @Override
            public void addEventToCache(BiEventV3 event) {
                BiDBCacheV3.addEventV3(event);
            }

            @Override
            public void deleteCacheEvent(BiEventV3 event) {
                BiDBCacheV3.deleteEventV3(event);
            }

            @Override
            public void pollHeaderEventList(LinkedList<BiEventV3> storage, int limit, List<BiEventV3> buffer) {
                for (int i = 0; i < limit; i++) {
                    BiEventV3 e = storage.pollFirst();
                    if (e != null) {
                        buffer.add(e);
                    }
                }
            }

            @Override
            public boolean isReportReady() {
                return mReportProcessor != null;
            }

            @Override
            public boolean reportEventList(List<BiEventV3> buffer) throws Exception {
                JsonArray json = new JsonArray();
                for (BiEventV3 e : buffer) {
                    alignEventV3SyncTime(e);
                    // Serialized with BiManagerV3.sGson, so V3 events follow that instance's Gson
                    // settings rather than JsonHelper's.
                    json.add(BiManagerV3.sGson.toJsonTree(e));
                }

                BiReportResult result = mReportProcessor.doBiReport(BI_VERSION_V3, null, json.toString());

                boolean success = result.getResult() > 0;
                if (!success) {
                    success = result.getResult() != 4;
                }

                return success;
            }

            @Override
            public void finishFlushEvent(int reportEventSize, long nextFlushInterval) {
                mEventReportHandler.removeMessages(WHAT_REPORT_FLUSH_V3);
                mEventReportHandler.sendEmptyMessageAtTime(WHAT_REPORT_FLUSH_V3, nextFlushInterval);
                mEventReportHandler.removeMessages(WHAT_REPORT_FORCE_FLUSH_V3);
                mEventReportHandler.sendEmptyMessageDelayed(WHAT_REPORT_FORCE_FLUSH_V3, mReportEventTimeWindow);
                mLogFilter.log("report EventV3 finish:" + reportEventSize + ":" + nextFlushInterval);
            }
        });

        {
            // Recording and reporting use separate looper threads, so adding events is not queued
            // behind a report call running on the other thread.
            HandlerThread recordThread = new HandlerThread("BI Record Thread");
            recordThread.start();
            mEventRecordHandler = new EventRecordHandler(recordThread.getLooper(), this);
        }

        {
            HandlerThread reportThread = new HandlerThread("BI Report Thread");
            reportThread.start();
            mEventReportHandler = new EventReportHandler(reportThread.getLooper(), this);
        }

        // Posted last, once both handlers exist. The record thread then opens a session, loads
        // cached V1 and V2 events and starts the flushes.
        mEventRecordHandler.sendEmptyMessage(WHAT_INIT);
    }

    /**
     * Each setter writes through get(), so calling any of them creates the singleton. The setters
     * that touch a gate condition end with updateConfigState.
     */
    public static void setAllowNoUser(boolean flag) {
        get().mAllowNoUser.set(flag);
        get().updateConfigState();
    }

    /**
     * Token and user id must both be non-empty for the gate to open unless allow-no-user is set.
     * Sex and age are copied only into V2 events.
     */
    public static void setUser(String userId, String token, int sex, int age) {
        get().mUserId = userId;
        get().mUserToken = token;
        get().mSex = sex;
        get().mAge = age;
        get().updateConfigState();
    }

    /**
     * Does not call updateConfigState, since mDeviceId is not one of the gate's conditions.
     */
    public static void setDeviceId(String deviceId) {
        get().mDeviceId = deviceId;
    }

    /**
     * Also skips updateConfigState, since the gate does not check this id.
     */
    public static void setDreampixDeviceId(String dreampixDeviceId) {
        get().mDreampixDeviceId = dreampixDeviceId;
    }

    public static void setDeviceId(String deviceId, String appDeviceId, String dreampixDeviceId) {
        setDeviceId(deviceId, appDeviceId, dreampixDeviceId, null);
    }

    /**
     * OAId may be null, which is what the three-argument overload passes. Of these ids, the gate
     * checks only appDeviceId.
     */
    public static void setDeviceId(String deviceId, String appDeviceId, String dreampixDeviceId, String OAId) {
        get().mDeviceId = deviceId;
        get().mAppDeviceId = appDeviceId;
        get().mDreampixDeviceId = dreampixDeviceId;
        get().mOAId = OAId;
        get().updateConfigState();
    }

    public static void setConfig(String appKey, String appVersion, int appSubVersion, String channel, String deviceId) {
        setConfig(appKey, appVersion, appSubVersion, channel, deviceId, null, null);
    }

    public static void setConfig(String appKey, String appVersion, int appSubVersion, String channel, String deviceId, String appDeviceId, String dreampixDeviceId) {
        setConfig(appKey, appVersion, appSubVersion, channel, deviceId, appDeviceId, dreampixDeviceId, null);
    }

    /**
     * Sets every config field at once and re-runs the gate. Overloads that omit ids pass null, and
     * a null appDeviceId keeps the gate closed.
     */
    public static void setConfig(String appKey, String appVersion, int appSubVersion, String channel, String deviceId, String appDeviceId, String dreampixDeviceId, String OAId) {
        get().mAppKey = appKey;
        get().mAppVersion = appVersion;
        get().mAppSubVersion = appSubVersion;
        get().mChannel = channel;
        get().mDeviceId = deviceId;
        get().mAppDeviceId = appDeviceId;
        get().mOAId = OAId;
        get().mDreampixDeviceId = dreampixDeviceId;
        get().updateConfigState();
    }

    public static void setAppKey(String appKey) {
        get().mAppKey = appKey;
        get().updateConfigState();
    }

    /**
     * Setting the processor can be the step that opens the gate. Passing null closes the gate and
     * makes every queue report not ready.
     */
    public static void setBiReportProcessor(BiReportProcessor processor) {
        get().mReportProcessor = processor;
        get().mLogFilter.log("do set report handler");
        get().updateConfigState();
    }

    /**
     * The size limit applies to the V2 queue only. The time window is read by the V2 and V3
     * forced-flush timers the next time each is posted.
     */
    public static void setBiReportConfig(int maxReportEventSize, long reportEventTimeWindow) {
        get().mV2BiEventQueue.setMaxReportEventSize(maxReportEventSize);
        get().mReportEventTimeWindow = reportEventTimeWindow;
    }

    /**
     * Takes effect from the next failed sync; attempts already counted stay counted.
     */
    public static void setBiServerTimeSyncConfig(int maxServerTimeSyncFailRetryCount, long serverTimeSyncFailDelayed) {
        get().mMaxServerTimeSyncFailRetryCount = maxServerTimeSyncFailRetryCount;
        get().mServerTimeSyncFailDelayed = serverTimeSyncFailDelayed;
    }

    public static void setBiReportHeardBeatInterval(long reportHeardBeatInterval) {
        get().mReportHeardBeatInterval = reportHeardBeatInterval;
    }

    /**
     * Changes the level of the shared log filter used on every thread here.
     */
    public static void setDebug(boolean enable) {
        get().mLogFilter.level = enable ? 0 : 5;
    }

    /**
     * Static, so it can run on the main thread (first activity created) or on the record thread
     * (WHAT_INIT). Events stamped before the change keep the old session id, so alignment never
     * fills their sync time afterwards.
     */
    public static void refreshSession() {
        get().mLogFilter.log("refresh session:before:" + get().mSessionId);
        get().mSessionId = UUID.randomUUID().toString();
        get().mPreviousEventId = null;
        get().mLogFilter.log("refresh session:after:" + get().mSessionId);
    }

    public static void setAutoRefreshSessionBeforeEnterApp(boolean autoRefreshSessionBeforeEnterApp) {
        get().mAutoRefreshSessionBeforeEnterApp = autoRefreshSessionBeforeEnterApp;
    }

    /**
     * Creation is guarded by a lock on the class, so two threads calling at once build only one
     * instance and the constructor's registrations run once.
     */
    public static BiManager get() {
        if (sManager == null) {
            synchronized (BiManager.class) {
                if (sManager == null) {
                    sManager = new BiManager();
                }
            }
        }

        return sManager;
    }


    /**
     * Called by the config setters. The gate opens only when app key, channel, app version and app
     * device id are non-empty, a processor is set, and either no user is required or both token
     * and user id are set. If any of these fails, the flag drops to false and posts are ignored
     * from then on.
     */
    private void updateConfigState() {
        if (TextUtils.isEmpty(mAppKey)
                || TextUtils.isEmpty(mChannel)
                || TextUtils.isEmpty(mAppVersion)
                || mReportProcessor == null
                || TextUtils.isEmpty(mAppDeviceId)
                || !(mAllowNoUser.get() || (!TextUtils.isEmpty(mUserToken) && !TextUtils.isEmpty(mUserId)))) {
            mConfigInit.set(false);
        } else if (!mConfigInit.get()) {
            mConfigInit.set(true);
            mEventReportHandler.sendEmptyMessage(WHAT_SYNC_SERVER_TIME);
            mEventReportHandler.sendEmptyMessageDelayed(WHAT_REPORT_FLUSH_V1, 5000L);
            mEventReportHandler.sendEmptyMessageDelayed(WHAT_REPORT_FLUSH_V2, 5000L);
        }
    }

    /**
     * Runs on the report thread. With the defaults, each failed attempt adds one to the counter
     * and re-posts this method 10 s later while the counter is below 10, so at most ten attempts
     * run before it gives up. A success leaves mServerTime non-zero, which stops the loop.
     */
    private void syncServerTime() {
        // skip if already synced
        if (mServerTime == 0 && mReportProcessor != null) {
            try {
                // The processor receives the current elapsedRealtime and returns a server time
                // plus the local elapsed value it belongs to. An exception is logged and counts as
                // a failure, because mServerTime stays 0.
                BiServerTimeResult timeResult = mReportProcessor.syncServerTime(SystemClock.elapsedRealtime());
                mServerTime = timeResult.getServerTime();
                mServerLocalElapsedTime = timeResult.getLocalElapsedTime();
            } catch (Exception ex) {
                mLogFilter.log(ex.getMessage(), ex);
            }

            if (mServerTime == 0) {
                mServerTimeSyncFailedCount++;
            }
        }

        if (mServerTime == 0 && mServerTimeSyncFailedCount < mMaxServerTimeSyncFailRetryCount) {
            mEventReportHandler.sendEmptyMessageDelayed(WHAT_SYNC_SERVER_TIME, mServerTimeSyncFailDelayed);
        }
    }

    /**
     * Stamps the V1 env fields and wall-clock time on the calling thread, then hands the event to
     * the record thread. While the gate is closed the event is dropped without logging.
     */
    private void postEventV1(BiEventV1 event) {
        if (mConfigInit.get()) {
            event.setChannel(mChannel);
            event.setDeviceId(mDeviceId);
            event.setSystem(mSystem);
            event.setAppVersion(mAppVersion);
            event.setAppSubVersion(mAppSubVersion);
            event.setToken(mUserToken);
            event.setUserId(mUserId);
            event.setTime(System.currentTimeMillis());

            mLogFilter.log("new eventV1:" + event);

            Message message = Message.obtain();
            message.what = WHAT_RECORD_ADD_EVENT_V1;
            message.obj = event;
            mEventRecordHandler.sendMessage(message);
        }
    }

    /**
     * The flag rides in arg1 so the record handler can choose a normal or a forced V2 flush.
     */
    private void postEventV2(BiEventV2 event, @AddEventFlagDef int flag) {
        if (mConfigInit.get()) {
            appendEventV2Env(event);
            mLogFilter.log("new eventV2:" + event);

            Message message = Message.obtain();
            message.what = WHAT_RECORD_ADD_EVENT_V2;
            message.obj = event;
            message.arg1 = flag;

            mEventRecordHandler.sendMessage(message);
        }
    }

    /**
     * Public so the heartbeat can stamp its event directly on the report thread. A union id set by
     * the caller is kept; every other field is overwritten with current values, including the
     * wall-clock time and the elapsedRealtime that alignment uses.
     */
    public void appendEventV2Env(BiEventV2 event) {
        if (event.getUnionId() == null) {
            event.setUnionId(UUID.randomUUID().toString());
        }
        event.setSystem(mSystem);
        event.setDeviceId(mDeviceId);
        event.setAppDeviceId(mAppDeviceId);
        event.setDreampixDeviceId(mDreampixDeviceId);
        event.setOaid(mOAId);
        event.setAbi(mAbi);
        event.setDeviceModel(mDeviceModel);
        event.setDeviceBrand(mDeviceBrand);
        event.setAppKey(mAppKey);
        event.setChannel(mChannel);
        event.setAppVersion(mAppVersion);
        event.setAppSubVersion(mAppSubVersion);
        event.setNetType(mNetType);
        event.setToken(mUserToken);
        event.setUserId(mUserId);
        event.setSex(mSex);
        event.setAge(mAge);
        event.setTime(System.currentTimeMillis());
        event.setElapsedTime(SystemClock.elapsedRealtime());
        event.setSessionId(mSessionId);
        // The lock makes the read-then-write of the chain atomic, so two threads stamping at once
        // still form one chain. If A is stamped and then B, B's previous id is A's event id.
        synchronized (this) {
            event.setPreviousEventId(mPreviousEventId);

            mPreviousEventId = event.getEventId();
        }

        alignEventV2SyncTime(event);
    }

    /**
     * Translates the event's elapsed time to server time. With mServerTime 1,000,000,
     * mServerLocalElapsedTime 5,000 and an event elapsed time of 8,000, the sync time is
     * 1,003,000. It is skipped when a sync time is already set, when either side is unsynced, or
     * when the event belongs to another session.
     */
    private void alignEventV2SyncTime(BiEventV2 event) {
        if (event.getSyncTime() == 0
                && event.getElapsedTime() != 0
                && mServerTime != 0
                && mServerLocalElapsedTime != 0
                && TextUtils.equals(event.getSessionId(), mSessionId)) {
            event.setSyncTime(mServerTime + (event.getElapsedTime() - mServerLocalElapsedTime));
        }
    }

    /**
     * Package-private entry for V3. Stamping is done by BiManagerV3.appendEventV3Env; the event
     * then goes to the record thread with its flag in arg1, or is dropped while the gate is
     * closed.
     */
    void postEventV3(BiEventV3 event, @AddEventFlagDef int flag) {
        if (mConfigInit.get()) {
            BiManagerV3.appendEventV3Env(event);
            mLogFilter.log("new eventV3:" + event);

            Message message = Message.obtain();
            message.what = WHAT_RECORD_ADD_EVENT_V3;
            message.obj = event;
            message.arg1 = flag;

            mEventRecordHandler.sendMessage(message);
        }
    }

    /**
     * Stamps fewer fields than the V2 version: no device id, sex, age, token or previous id on the
     * event. It still moves mPreviousEventId to this event, so the next V2 event stamped here gets
     * it as its previous id.
     */
    void appendEventV3Env(BiEventV3 event) {
        if (event.getUnionId() == null) {
            event.setUnionId(UUID.randomUUID().toString());
        }
        event.setSystem(mSystem);
        event.setAppDeviceId(mAppDeviceId);
        event.setDreampixDeviceId(mDreampixDeviceId);
        event.setOaid(mOAId);
        event.setDeviceModel(mDeviceModel);
        event.setDeviceBrand(mDeviceBrand);
        event.setAppKey(mAppKey);
        event.setChannel(mChannel);
        event.setAppVersion(mAppVersion);
        event.setNetType(mNetType);
        event.setUserId(mUserId);
        event.setTime(System.currentTimeMillis());
        event.setSessionId(mSessionId);
        event.setElapsedTime(SystemClock.elapsedRealtime());

        synchronized (this) {
            mPreviousEventId = event.getEventId();
        }

        alignEventV3SyncTime(event);
    }

    /**
     * Same formula and conditions as alignEventV2SyncTime, applied to V3 events.
     */
    private void alignEventV3SyncTime(BiEventV3 event) {
        if (event.getSyncTime() == 0
                && event.getElapsedTime() != 0
                && mServerTime != 0
                && mServerLocalElapsedTime != 0
                && TextUtils.equals(event.getSessionId(), mSessionId)) {
            event.setSyncTime(mServerTime + (event.getElapsedTime() - mServerLocalElapsedTime));
        }
    }

    /**
     * @param pageId page id
     */
    @Deprecated
    public static void startPage(String pageId) {
        // Posts type 1, with the page id as the id and an empty ext map.
        postEventV1(1, pageId, null, null);
    }

    /**
     * @param pageid page id
     */
    @Deprecated
    public static void endPage(String pageid) {
        // Posts type 2 with an empty ext map.
        postEventV1(2, pageid, null, null);
    }

    @Deprecated
    public static void clickEvent(String eventId) {
        // Click events use type 3; these overloads differ only in how the ext map is built.
        postEventV1(3, eventId, null, null);
    }

    @Deprecated
    public static void clickEvent(String eventId, String extKey, String extValue) {
        postEventV1(3, eventId, extKey, extValue);
    }

    @Deprecated
    public static void clickEvent(String eventId, HashMap<String, String> extValue) {
        postEventV1(3, eventId, extValue);
    }

    /**
     * @param type     type
     * @param id       id
     * @param extKey   ext key
     * @param extValue ext value
     */
    @Deprecated
    private static void postEventV1(int type, String id, String extKey, String extValue) {
        // A null or empty key leaves ext empty. A null value is still stored when the key is
        // present.
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(extKey)) {
            map.put(extKey, extValue);
        }
        postEventV1(type, id, map);
    }

    @Deprecated
    private static void postEventV1(int type, String id, HashMap<String, String> ext) {
        BiEventV1 event = new BiEventV1();
        event.setType(type);
        event.setId(id);
        // A null ext map becomes an empty one, so a V1 event never carries a null ext.
        event.setExt(ext != null ? ext : new HashMap<String, String>());
        get().postEventV1(event);
    }

    /**
     * @param eventId   eventId
     * @param objType   {@link ActionEventExt#setObjType(int)}
     * @param objId     {@link ActionEventExt#setObjId(String)}
     * @param authorId  {@link ActionEventExt#setAuthorId(String)}
     * @param rate      {@link ActionEventExt#setRate(int)}
     * @param procType  {@link ActionEventExt#setProcType(int)}
     * @param tagValues tag value
     */
    public static void trackActionEventV2(String eventId, int objType, String objId, String authorId, int rate, int procType, String... tagValues) {
        // A null varargs array becomes a null list, which later leaves the tag null.
        trackActionEventV2(eventId, objType, objId, authorId, rate, procType, null, tagValues != null ? Arrays.asList(tagValues) : null);
    }

    /**
     * @param eventId   eventId
     * @param objType   {@link ActionEventExt#setObjType(int)}
     * @param objId     {@link ActionEventExt#setObjId(String)}
     * @param authorId  {@link ActionEventExt#setAuthorId(String)}
     * @param rate      {@link ActionEventExt#setRate(int)}
     * @param procType  {@link ActionEventExt#setProcType(int)}
     * @param keyValues {@link ActionEventExt#setKeyValues(JsonObject)}
     * @param tagValues tag value
     */
    public static void trackActionEventV2(String eventId, int objType, String objId, String authorId, int rate, int procType, JsonObject keyValues, String... tagValues) {
        trackActionEventV2(eventId, objType, objId, authorId, rate, procType, keyValues, tagValues != null ? Arrays.asList(tagValues) : null);
    }

    /**
     * @param eventId   eventId
     * @param objType   {@link ActionEventExt#setObjType(int)}
     * @param objId     {@link ActionEventExt#setObjId(String)}
     * @param authorId  {@link ActionEventExt#setAuthorId(String)}
     * @param rate      {@link ActionEventExt#setRate(int)}
     * @param procType  {@link ActionEventExt#setProcType(int)}
     * @param tagValues tag value
     */
    public static void trackActionEventV2(String eventId, int objType, String objId, String authorId, int rate, int procType, List<String> tagValues) {
        trackActionEventV2(eventId, objType, objId, authorId, rate, procType, null, tagValues);
    }

    /**
     * @param eventId   eventId
     * @param objType   {@link ActionEventExt#setObjType(int)}
     * @param objId     {@link ActionEventExt#setObjId(String)}
     * @param authorId  {@link ActionEventExt#setAuthorId(String)}
     * @param rate      {@link ActionEventExt#setRate(int)}
     * @param procType  {@link ActionEventExt#setProcType(int)}
     * @param keyValues {@link ActionEventExt#setKeyValues(JsonObject)}
     * @param tagValues tag value
     */
    public static void trackActionEventV2(String eventId, int objType, String objId, String authorId, int rate, int procType, JsonObject keyValues, List<String> tagValues) {
        // Joins tags with commas, so ["a", "b"] gives "a,b". Null elements are appended as "null"
        // by StringBuilder, and a null or empty list leaves the tag null.
        String joinTagValue = null;
        if (tagValues != null && tagValues.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String value : tagValues) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(value);
            }
            joinTagValue = sb.toString();
        }

        ActionEventExt ext = new ActionEventExt();
        ext.setObjType(objType);
        ext.setObjId(objId);
        ext.setAuthorId(authorId);
        ext.setRate(rate);
        ext.setProcType(procType);
        ext.setTag(joinTagValue);
        ext.setKeyValues(keyValues);
        trackActionEventV2(eventId, ext);
    }

    /**
     * Uses the default flag, so the event waits for a normal flush.
     */
    public static void trackActionEventV2(String eventId, ActionEventExt extData) {
        trackActionEventV2(eventId, extData, FLAG_ADD_EVENT_REPORT_DEFAULT);
    }

    /**
     * Any Throwable, including one from a null extData, is logged and the event is lost; nothing
     * reaches the caller.
     */
    public static void trackActionEventV2(String eventId, ActionEventExt extData, @AddEventFlagDef int flag) {
        try {
            BiEventV2 event = new BiEventV2();
            event.setEventId(eventId);
            event.setExt(extData.asJson());
            get().postEventV2(event, flag);
        } catch (Throwable e) {
            get().mLogFilter.log(e.getMessage(), e);
        }
    }

    /**
     * @param eventId   eventId
     * @param tag       {@link PageEventExt#setTag(int)}
     * @param act       {@link PageEventExt#setAct(String)}
     * @param pos       {@link PageEventExt#setPos(String)}
     * @param refer     {@link PageEventExt#setRefer(String)}
     * @param tagValues tag value
     */
    public static void trackPageEventV2(String eventId, int tag, String act, String pos, String refer, String... tagValues) {
        // Passes 0, the default flag, and no key values.
        trackPageEventV2(eventId, tag, act, pos, refer, null, 0, tagValues != null ? Arrays.asList(tagValues) : null);
    }

    /**
     * @param eventId   eventId
     * @param tag       {@link PageEventExt#setTag(int)}
     * @param act       {@link PageEventExt#setAct(String)}
     * @param pos       {@link PageEventExt#setPos(String)}
     * @param refer     {@link PageEventExt#setRefer(String)}
     * @param flag      {@link BiManager#FLAG_ADD_EVENT_REPORT_FORCE}
     * @param tagValues tag value
     */
    public static void trackPageEventV2(String eventId, int tag, String act, String pos, String refer, @AddEventFlagDef int flag, String... tagValues) {
        trackPageEventV2(eventId, tag, act, pos, refer, null, flag, tagValues != null ? Arrays.asList(tagValues) : null);
    }


    /**
     * @param eventId   eventId
     * @param tag       {@link PageEventExt#setTag(int)}
     * @param act       {@link PageEventExt#setAct(String)}
     * @param pos       {@link PageEventExt#setPos(String)}
     * @param refer     {@link PageEventExt#setRefer(String)}
     * @param keyValues {@link PageEventExt#setKeyValues(JsonObject)}
     * @param tagValues tag value
     */
    public static void trackPageEventV2(String eventId, int tag, String act, String pos, String refer, JsonObject keyValues, String... tagValues) {
        trackPageEventV2(eventId, tag, act, pos, refer, keyValues, 0, tagValues != null ? Arrays.asList(tagValues) : null);
    }

    /**
     * @param eventId   eventId
     * @param tag       {@link PageEventExt#setTag(int)}
     * @param act       {@link PageEventExt#setAct(String)}
     * @param pos       {@link PageEventExt#setPos(String)}
     * @param refer     {@link PageEventExt#setRefer(String)}
     * @param keyValues {@link PageEventExt#setKeyValues(JsonObject)}
     * @param flag      {@link BiManager#FLAG_ADD_EVENT_REPORT_FORCE}
     * @param tagValues tag value
     */
    public static void trackPageEventV2(String eventId, int tag, String act, String pos, String refer, JsonObject keyValues, @AddEventFlagDef int flag, String... tagValues) {
        trackPageEventV2(eventId, tag, act, pos, refer, keyValues, flag, tagValues != null ? Arrays.asList(tagValues) : null);
    }

    /**
     * @param eventId   eventId
     * @param tag       {@link PageEventExt#setTag(int)}
     * @param act       {@link PageEventExt#setAct(String)}
     * @param pos       {@link PageEventExt#setPos(String)}
     * @param refer     {@link PageEventExt#setRefer(String)}
     * @param tagValues tag value
     */
    public static void trackPageEventV2(String eventId, int tag, String act, String pos, String refer, List<String> tagValues) {
        trackPageEventV2(eventId, tag, act, pos, refer, null, tagValues);
    }

    /**
     * @param eventId   eventId
     * @param tag       {@link PageEventExt#setTag(int)}
     * @param act       {@link PageEventExt#setAct(String)}
     * @param pos       {@link PageEventExt#setPos(String)}
     * @param refer     {@link PageEventExt#setRefer(String)}
     *                  {@link BiManager#FLAG_ADD_EVENT_REPORT_FORCE}
     * @param tagValues tag value
     */
    public static void trackPageEventV2(String eventId, int tag, String act, String pos, String refer, @AddEventFlagDef int flag, List<String> tagValues) {
        trackPageEventV2(eventId, tag, act, pos, refer, null, flag, tagValues);
    }
    /**
     * @param eventId   eventId
     * @param tag       {@link PageEventExt#setTag(int)}
     * @param act       {@link PageEventExt#setAct(String)}
     * @param pos       {@link PageEventExt#setPos(String)}
     * @param refer     {@link PageEventExt#setRefer(String)}
     *                  {@link BiManager#FLAG_ADD_EVENT_REPORT_FORCE}
     * @param tagValues tag value
     */
    public static void trackPageEventV2(String eventId, int tag, String act, String pos, String refer, JsonObject keyValues, List<String> tagValues) {
        trackPageEventV2(eventId, tag, act, pos, refer, keyValues, 0, tagValues);
    }

    /**
     * @param eventId   eventId
     * @param tag       {@link PageEventExt#setTag(int)}
     * @param act       {@link PageEventExt#setAct(String)}
     * @param pos       {@link PageEventExt#setPos(String)}
     * @param refer     {@link PageEventExt#setRefer(String)}
     *                  {@link BiManager#FLAG_ADD_EVENT_REPORT_FORCE}
     * @param keyValues {@link PageEventExt#setKeyValues(JsonObject)}
     * @param tagValues tag value
     */
    public static void trackPageEventV2(String eventId, int tag, String act, String pos, String refer, JsonObject keyValues, @AddEventFlagDef int flag, List<String> tagValues) {
        // Unlike action events, tag values go to PageEventExt as a list rather than joined into
        // one string.
        PageEventExt ext = new PageEventExt();
        ext.setTag(tag);
        ext.setAct(act);
        ext.setPos(pos);
        ext.setRefer(refer);
        ext.setKeyValues(keyValues);
        ext.setValue(tagValues);
        trackPageEventV2(eventId, ext, flag);
    }

    public static void trackPageEventV2(String eventId, PageEventExt extData) {
        trackPageEventV2(eventId, extData, FLAG_ADD_EVENT_REPORT_DEFAULT);
    }

    /**
     * Same guard as the action variant: failures while building or posting are logged and the
     * event is dropped.
     */
    public static void trackPageEventV2(String eventId, PageEventExt extData, @AddEventFlagDef int flag) {
        try {
            BiEventV2 event = new BiEventV2();
            event.setEventId(eventId);
            event.setExt(extData.asJson());
            get().postEventV2(event, flag);
        } catch (Throwable e) {
            get().mLogFilter.log(e.getMessage(), e);
        }
    }


    /**
     * Maps the active network's type: mobile and mobile DUN give NET_TYPE_MOBILE, and Wi-Fi gives
     * NET_TYPE_WIFI. No connectivity service, no active network, or any other type gives
     * NET_TYPE_UNKNOWN.
     */
    private static int getNetType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        return NET_TYPE_MOBILE;
                    case ConnectivityManager.TYPE_WIFI:
                        return NET_TYPE_WIFI;
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                        return NET_TYPE_MOBILE;
                }
            }
        }
        return NET_TYPE_UNKNOWN;
    }

    /**
     * Runs on the record thread. It moves posted events into the queues and then asks the report
     * thread to flush.
     */
    static class EventRecordHandler extends Handler {
        /**
         * Weak, so the handler itself does not keep the manager alive. Once the reference is
         * cleared, every message is ignored.
         */
        WeakReference<BiManager> managerRef;

        EventRecordHandler(Looper looper, BiManager manager) {
            super(looper);
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                BiManager manager = managerRef.get();
                if (manager != null) {
                    switch (msg.what) {
                        // Startup work: open a new session, call
                        // checkQueueFulledAndLoadMoreFromCache on the V1 and V2 queues, flush both
                        // at once, and start the self-repeating V2 forced-flush timer.
                        case WHAT_INIT:
                            manager.mLogFilter.log("do INIT");
                            refreshSession();
                            manager.mV1BiEventQueue.checkQueueFulledAndLoadMoreFromCache();
                            manager.mV2BiEventQueue.checkQueueFulledAndLoadMoreFromCache();
                            manager.mEventReportHandler.sendEmptyMessage(WHAT_REPORT_FLUSH_V1);
                            manager.mEventReportHandler.sendEmptyMessage(WHAT_REPORT_FLUSH_V2);
                            manager.mEventReportHandler.sendEmptyMessageDelayed(WHAT_REPORT_FORCE_FLUSH_V2, manager.mReportEventTimeWindow);
                            break;
                        case WHAT_RECORD_ADD_EVENT_V1:
                            // The instanceof check ignores a message whose obj is missing or of
                            // another type instead of failing on a cast.
                            if (msg.obj instanceof BiEventV1) {
                                BiEventV1 event = (BiEventV1) msg.obj;
                                // Adding a V1 event always asks for a normal flush; no forced V1
                                // flush is posted from here.
                                manager.mV1BiEventQueue.addNewEvent(event);
                                manager.mLogFilter.log("do add eventV1");
                                manager.mEventReportHandler.sendEmptyMessage(WHAT_REPORT_FLUSH_V1);
                            }
                            break;
                        case WHAT_RECORD_ADD_EVENT_V2:
                            if (msg.obj instanceof BiEventV2) {
                                BiEventV2 event = (BiEventV2) msg.obj;
                                manager.mV2BiEventQueue.addNewEvent(event);
                                manager.mLogFilter.log("do add eventV2");
                                // A forced add cancels the pending timed forced flush and runs one
                                // now. Since the forced flush re-posts itself, the window restarts
                                // from this moment.
                                if (msg.arg1 == FLAG_ADD_EVENT_REPORT_FORCE) {
                                    manager.mEventReportHandler.removeMessages(WHAT_REPORT_FORCE_FLUSH_V2);
                                    manager.mEventReportHandler.sendEmptyMessage(WHAT_REPORT_FORCE_FLUSH_V2);
                                } else {
                                    manager.mEventReportHandler.sendEmptyMessage(WHAT_REPORT_FLUSH_V2);
                                }
                            }
                            break;
                        case WHAT_RECORD_ADD_EVENT_V3:
                            if (msg.obj instanceof BiEventV3) {
                                BiEventV3 event = (BiEventV3) msg.obj;
                                manager.mV3BiEventQueue.addNewEvent(event);
                                manager.mLogFilter.log("do add eventV3");
                                if (msg.arg1 == FLAG_ADD_EVENT_REPORT_FORCE) {
                                    manager.mEventReportHandler.removeMessages(WHAT_REPORT_FORCE_FLUSH_V3);
                                    manager.mEventReportHandler.sendEmptyMessage(WHAT_REPORT_FORCE_FLUSH_V3);
                                } else {
                                    manager.mEventReportHandler.sendEmptyMessage(WHAT_REPORT_FLUSH_V3);
                                }
                            }
                            break;
                    }
                }
            } catch (Throwable e) {
                // Catching Throwable stops one bad message from propagating out of handleMessage
                // and ending the thread.
                Logger.error(e);
            }
        }
    }

    /**
     * Runs on the report thread and handles flushes, time syncs and heartbeats one message at a
     * time on its looper.
     */
    static class EventReportHandler extends Handler {
        WeakReference<BiManager> managerRef;

        EventReportHandler(Looper looper, BiManager manager) {
            super(looper);
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                BiManager manager = managerRef.get();
                if (manager != null) {
                    switch (msg.what) {
                        case WHAT_REPORT_FLUSH_V1:
                            manager.mLogFilter.log("do WHAT_REPORT_FLUSH_V1");
                            manager.mV1BiEventQueue.flushEvent(false);
                            break;
                        case WHAT_REPORT_FORCE_FLUSH_V1:
                            manager.mLogFilter.log("do WHAT_REPORT_FORCE_FLUSH_V1");
                            manager.mV1BiEventQueue.flushEvent(true);
                            break;
                        case WHAT_REPORT_FLUSH_V2:
                            manager.mLogFilter.log("do WHAT_REPORT_FLUSH_V2");
                            manager.mV2BiEventQueue.flushEvent(false);
                            break;
                        case WHAT_REPORT_FORCE_FLUSH_V2:
                            manager.mLogFilter.log("do WHAT_REPORT_FORCE_FLUSH_V2");
                            // After a forced V2 flush the message re-posts itself one window
                            // ahead, which keeps forced flushes periodic.
                            manager.mV2BiEventQueue.flushEvent(true);
                            sendEmptyMessageDelayed(WHAT_REPORT_FORCE_FLUSH_V2, manager.mReportEventTimeWindow);
                            break;
                        case WHAT_REPORT_FLUSH_V3:
                            manager.mLogFilter.log("do WHAT_REPORT_FLUSH_V3");
                            manager.mV3BiEventQueue.flushEvent(false);
                            break;
                        case WHAT_REPORT_FORCE_FLUSH_V3:
                            manager.mLogFilter.log("do WHAT_REPORT_FORCE_FLUSH_V3");
                            manager.mV3BiEventQueue.flushEvent(true);
                            // Same self-repeating pattern for V3, started only when a forced V3
                            // add first posts this code.
                            sendEmptyMessageDelayed(WHAT_REPORT_FORCE_FLUSH_V3, manager.mReportEventTimeWindow);
                            break;
                        case WHAT_SYNC_SERVER_TIME:
                            manager.mLogFilter.log("do WHAT_SYNC_SERVER_TIME");
                            manager.syncServerTime();
                            break;
                        case WHAT_REPORT_HEARD_BEAT:
                            manager.mLogFilter.log("do WHAT_REPORT_HEARD_BEAT");
                            // Skipped while the gate is closed. Otherwise it stamps an idle page
                            // event (tag 1, pos global, refer all), adds it straight to the V2
                            // queue on this thread without going through the record thread, and
                            // force-flushes it. It is armed only from the V2 finishFlushEvent
                            // while in the foreground.
                            if (manager.mConfigInit.get()) {
                                PageEventExt dif = new PageEventExt();
                                dif.setTag(1);
                                dif.setAct("idle");
                                dif.setPos("global");
                                dif.setRefer("all");

                                BiEventV2 eventV2DataV2 = new BiEventV2();
                                eventV2DataV2.setExt(dif.asJson());

                                manager.appendEventV2Env(eventV2DataV2);
                                manager.mV2BiEventQueue.addNewEvent(eventV2DataV2);
                                manager.mV2BiEventQueue.flushEvent(true);
                            }
                            break;
                    }
                }
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
    }
}
