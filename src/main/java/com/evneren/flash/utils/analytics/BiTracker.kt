/*
 * Wraps BiManager to report page, feed and app enter/leave events, and observes activity
 * lifecycles to time those enter/leave events. The lifecycle callbacks share isInBackground,
 * hasEnterApp and one handler. A start reports enter once. A pause marks the app as in the
 * background and schedules IdleCheckTask for 30 seconds later, so leave is reported only if no
 * start or resume cancels it first. setConfig stores the app key and channel and forwards device
 * identifiers to BiManager. Reflection reaches BiManager internals to size the report queue and to
 * build the environment JSON in getEventV2Data.
 */
package com.evneren.flash.utils.analytics

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.core.app.ActivityCompat
import cn.almenex.common.utils.Logger
import com.google.gson.JsonObject
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.model.feed.FeedData
import com.evneren.lib.bi.BiEventQueue
import com.evneren.lib.bi.BiEventV2
import com.evneren.lib.bi.BiManager
import com.evneren.lib.bi.BiManagerV3
import com.evneren.lib.core.app.AppInfo
import com.evneren.lib.core.app.DeviceInfo
import com.evneren.lib.bi.JsonHelper as JsonUtils

object BiTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Kept as one shared instance so that removeCallbacks in the lifecycle methods and in
     * trackAppLeave matches the instance that onActivityPaused posted.
     */
    private object IdleCheckTask: Runnable {
        override fun run() {
            // 退到后台超过30秒，再上报 leave
            if (isInBackground) {
                trackAppLeave()
            }
        }
    }

    /**
     * Set to true on pause and to false on start or resume; other classes can read it but only
     * this object writes it.
     */
    var isInBackground = false
        private set
    /**
     * Handler() binds to the looper of the thread that first initializes this object, so that
     * thread must have a looper.
     */
    val handler : Handler =  Handler()
    private val idleRunnable: Runnable = IdleCheckTask
    /**
     * Once setConfig finds a non-blank dreampix device id, this becomes true and onActivityResumed
     * stops re-running setConfig.
     */
    private var debugEnabled = false
    override fun onActivityResumed(activity: Activity?) {
        activity ?: return
        handler.removeCallbacks(idleRunnable)
        isInBackground = false
        // On API 23 and above, every resume re-applies the stored app key and channel, but only
        // while storage permission is granted.
        if (Build.VERSION.SDK_INT >= 23 && !debugEnabled) {
            val permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
            if (permission == PackageManager.PERMISSION_GRANTED) {
                val appid = appKey
                var app_channel = channel
                setConfig(appid, app_channel, null)
            }
        }
    }

    /**
     * Maps share-platform names from several naming schemes onto one label; for example,
     * "WeChatTimeLine" and "moment" both give "pengyouquan".
     */
    internal val platformMap = mapOf("pengyouquan" to "pengyouquan",
        "QQkongjian" to "QQkongjian",
        "QQ" to "QQ",
        "weixin" to "weixin",
        "moment" to "pengyouquan",
        "qq" to "QQ",
        "qzone" to "QQkongjian",
        "weibo" to "weibo",
        "link" to "link",
        "WeChatSession" to "weixin",
        "WeChatFavorite" to "weixin",
        "WeChatTimeLine" to "pengyouquan",
        "QSession" to "QQ",
        "Qzone" to "QQkongjian",
        "link" to "link")

    /**
     * Translates FeedData.type into the type code sent by trackFeedEvent; several inputs share an
     * output (7 and 8 both give 19), and unlisted types become 0.
     */
    private val feedTypeMap = mapOf(
        2 to 22,
        4 to 4,
        7 to 19,
        8 to 19,
        9 to 101,
        10 to 101,
        13 to 201,
        14 to 202,
        12 to 203,
        11 to 204,
        51 to 205,
    )

    /**
     * getClassLabel looks this up by the object's exact runtime class, so a subclass of a
     * registered class gets null.
     */
    private val classLabelMap = mutableMapOf<Class<out Any>, String>()

    private val classLabelCache = mutableMapOf<Class<out Any>, String>()

    /**
     * setConfig overwrites appKey and channel only after both pass its empty checks; setAppKey
     * replaces appKey alone.
     */
    private var appKey = "YOUR_APP_KEY"
    private var channel = ""

    /**
     * The parameter order is pos then id, the reverse of trackPageShow; subPos is sent as an empty
     * string.
     */
    fun trackSimplePageShow(pos: String, id: String, vararg values: String) {
        BiManager.trackPageEventV2(id, 1, "show", pos, "", *values)
    }

    fun trackPageShow(id: String, pos: String, subPos: String? = null, vararg values: String) {
        // values 不会透传
        BiManager.trackPageEventV2(id, 1, "show", pos, subPos)
    }

    /**
     * 通用页面展示事件（支持 keyValueMap 与 values 透传）
     */
    fun trackPageShowWithParams(
        id: String,
        pos: String,
        subPos: String?,
        keyValueMap: Map<String, Any>,
        vararg values: String
    ) {
        // keyValueMap goes through toJsonObject to become the event's JSON extra data.
        BiManager.trackPageEventV2(id, 1, "show", pos, subPos, toJsonObject(keyValueMap), *values)
    }

    /**
     * 通用页面动作事件（点击/曝光等，透传 extData 与 values）
     */
    fun trackPageActionWithParams(
        id: String,
        action: String,
        pos: String,
        subPos: String?,
        keyValueMap: Map<String, Any>,
        vararg values: String
    ) {
        BiManager.trackPageEventV2(id, 1, action, pos, subPos, toJsonObject(keyValueMap), *values)
    }

    /**
     * Numbers, strings, booleans and chars keep their JSON types; anything else is stored as its
     * toString() text, so the list [1, 2] becomes the string "[1, 2]".
     */
    fun toJsonObject(map: Map<String, Any>): JsonObject {
        val obj = JsonObject()
        map.forEach { (k, v) ->
            when (v) {
                is Number -> obj.addProperty(k, v)
                is String -> obj.addProperty(k, v)
                is Boolean -> obj.addProperty(k, v)
                is Char -> obj.addProperty(k, v)
                else -> obj.addProperty(k, v.toString())
            }
        }
        return obj
    }

    /**
     * Arrays.copyOf pads with nulls, so the single value "a" is sent as ["a", null, null], and a
     * fourth value is dropped.
     */
    fun trackPageLike(id: String, pos: String, objId: String?, keyValueMap: Map<String, Any>, vararg values: String) {
        // values 固定截取/补齐为 3 个
        BiManager.trackPageEventV2(id, 1, "like", pos, objId, toJsonObject(keyValueMap), *java.util.Arrays.copyOf(values, 3))
    }

    /**
     * Comment events carry no sub-position, so null is passed in that slot.
     */
    fun trackPageComment(id: String, pos: String, keyValueMap: Map<String, Any>, vararg values: String) {
        // values 固定截取/补齐为 3 个
        BiManager.trackPageEventV2(id, 1, "comment", pos, null, toJsonObject(keyValueMap), *java.util.Arrays.copyOf(values, 3))
    }

    /**
     * Unlike trackPageClickWithExtra, this attaches keyValueMap as JSON extra data.
     */
    fun trackPageClick(id: String, pos: String, subPos: String?, keyValueMap: Map<String, Any>, vararg values: String) {
        BiManager.trackPageEventV2(id, 1, "click", pos, subPos, toJsonObject(keyValueMap), *values)
    }

    /**
     * 简单页面点击事件上报（无额外 extData）
     */
    fun trackPageClickWithExtra(id: String, pos: String, subPos: String?, vararg values: String) {
        BiManager.trackPageEventV2(id, 1, "click", pos, subPos, *values)
    }

    /**
     * 上报 feed 行为事件，附带 key1/key2 以及可选的 act_id/scene_id
     */
    fun trackFeedEvent(
        eventId: String,
        feedData: FeedData,
        position: Int = 0,
        key2: Int = 201,
        actId: String = FeedRepository.getActId(),
        sceneId: String = "2001"
    ) {
        val type = feedTypeMap[feedData.type] ?: 0
        // key1 is always 0; act_id and scene_id are added together only when actId is non-empty,
        // so an empty actId also drops sceneId. The default actId is read from FeedRepository on
        // each call.
        val actEx = JsonObject().apply {
            addProperty("key1", 0)
            addProperty("key2", key2)
            if (actId.isNotEmpty()) {
                addProperty("act_id", actId)
                addProperty("scene_id", sceneId)
            }
        }

        // Tags are split on commas without trimming, so "a, b" gives "a" and " b"; null tags pass
        // through as null.
        BiManager.trackActionEventV2(eventId, type, feedData.id, feedData.authorId, position, 0, actEx, feedData.tags?.split(","))
    }

    /**
     * Both getters return the maps as read-only Map views.
     */
    fun getPlatformMap(): Map<String, String> {
        return platformMap
    }

    fun getFeedTypeMap(): Map<Int, Int> {
        return feedTypeMap
    }

    /**
     * Unlike trackFeedEvent, this includes both keys even when their values are empty.
     */
    fun buildActParams(actId: String, sceneId: String): Map<String, String> = mapOf(
        "act_id" to actId,
        "scene_id" to sceneId
    )

    fun trackEvent(
        eventId: String,
        type: Int,
        objId: String,
        authorId: String?,
        tags: List<String>?,
        key2: Int
    ) {
        // Builds the same key1/key2 extra data as trackFeedEvent but never adds act_id or
        // scene_id, and the position is fixed at 0.
        val actEx = JsonObject().apply {
            addProperty("key1", 0)
            addProperty("key2", key2)
        }
        BiManager.trackActionEventV2(eventId, type, objId, authorId, 0, 0, actEx, tags)
    }


    fun getClassLabel(obj: Any): String? {
        return classLabelMap[obj.javaClass]
    }

    /**
     * Makes enter and leave alternate: enter is sent only while this is false, and leave only
     * while it is true.
     */
    private var hasEnterApp = false
    /**
     * Called by IdleCheckTask or directly. The flag is cleared first, so repeated calls send a
     * single leave, and the next onActivityStarted sends a fresh enter.
     */
    fun trackAppLeave() {
        if (!hasEnterApp) return
        hasEnterApp = false
        handler.removeCallbacks(idleRunnable)
        BiManager.trackActionEventV2("leave", 0, "", null, 0, 0)
    }

    /**
     * Cancels any pending idle check, so moving between activities never reports leave.
     */
    override fun onActivityStarted(activity: Activity?) {
        handler.removeCallbacks(idleRunnable)
        isInBackground = false
        if (!hasEnterApp) {
            hasEnterApp = true
            BiManager.trackActionEventV2("enter", 0, "", null, 0, 0)
        }
    }

    /**
     * Each pause restarts the 30-second timer instead of stacking a second one.
     */
    override fun onActivityPaused(activity: Activity?) {
        isInBackground = true
        handler.removeCallbacks(idleRunnable)
        handler.postDelayed(idleRunnable, 30 * 1000)
    }

    /**
     * The remaining lifecycle callbacks do nothing.
     */
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    /**
     * Skips setConfig's empty check and passes the key straight to BiManager.
     */
    fun setAppKey(appKey: String) {
        this.appKey = appKey
        BiManager.setAppKey(appKey)
    }

    fun setConfig(appKey: String, channel: String, appSecret: String?) {
        if (appKey.isEmpty()) {
            Logger.error("BIConst", "setConfig: appKey is empty")
            return
        }

        if (channel.isEmpty()) {
            Logger.error("BIConst", "setConfig: channel is empty")
            return
        }

        this.appKey = appKey
        this.channel = channel

        val dreampixDeviceId = DeviceInfo.getDreampixDeviceId()
        // A non-blank dreampix id turns debugEnabled on, which stops later resumes from calling
        // setConfig.
        debugEnabled = !dreampixDeviceId.isNullOrBlank()
        val version = AppInfo.getVersionName()
        // The mode string is always "release", whatever debugEnabled is.
        BiManagerV3.setDebugOrNot("release")
        // A null or empty secret selects the BiManager.setConfig overload that takes no secret.
        if (appSecret.isNullOrEmpty()) {
            BiManager.setConfig(
                appKey, version, 0,
                channel,
                DeviceInfo.getDeviceId2(),
                DeviceInfo.getLocalDeviceId(),
                dreampixDeviceId
            )
        } else {
            BiManager.setConfig(
                appKey, version, 0,
                channel,
                DeviceInfo.getDeviceId2(),
                DeviceInfo.getLocalDeviceId(),
                dreampixDeviceId,
                appSecret
            )
        }
    }

    /**
     * Sends the three stored device ids again together with the new oaid.
     */
    fun setDeviceId(oaid: String) {
        val deviceId3 = DeviceInfo.getDreampixDeviceId()
        BiManager.setDeviceId(
            DeviceInfo.getDeviceId2(),
            DeviceInfo.getLocalDeviceId(),
            deviceId3,
            oaid
        )
    }

    /**
     * After the public call, reflection also sets the max report size on BiManager's private V3
     * queue. If the field is missing, the error is logged and the public setting still stands; a
     * value that is not a BiEventQueue is skipped through the safe cast.
     */
    fun setReportConfig(reportSize: Int, reportInterval: Long) {
        BiManager.setBiReportConfig(reportSize, reportInterval)
        try {
            val field = BiManager::class.java.getDeclaredField("mV3BiEventQueue")
            field.isAccessible = true
            val queue = field.get(BiManager.get()) as? BiEventQueue<*>
            queue?.setMaxReportEventSize(reportSize)
        } catch (e: Exception) {
            Log.e("BIConst", "setBiReportConfig", e)
        }
    }

    /**
     * 读取 bi 埋点的全量环境数据并封装为 json 字符串
     * @return string   bi埋点原始全量环境json字符串
     */
    fun getEventV2Data(): String {
        // Any Throwable, including a missing private method, falls back to the JSON of a default
        // BiExternalData.
        return try {
            // 通过反射调用私有方法 appendEventV2Env 构建环境数据
            val manager: BiManager = BiManager.get()
            val method = BiManager::class.java.getDeclaredMethod("appendEventV2Env", BiEventV2::class.java)
            method.isAccessible = true
            // A new event is created so the private method can fill it with the current config and
            // environment without reporting anything.
            val ev = BiEventV2()
            method.invoke(manager, ev) // 将配置/环境写入 ev

            val deviceId3: String = ev.appDeviceId ?: ""
            val deviceId4 = ev.dreampixDeviceId
            val oaid: String?= ev.oaid
            val os = ev.system
            val manufacturer = ev.deviceBrand
            val model = ev.deviceModel
            // rid is the network type written as text.
            val rid: String = ev.netType.toString()
            val appkey = ev.appKey
            val channel = ev.channel
            // The version comes from AppInfo instead of the event, and becomes empty when it is
            // null.
            val version: String = AppInfo.getVersionName() ?: ""
            val deviceTime: String = ev.time.toString()
            val syncTime: String = ev.syncTime.toString()
            val xUserId = ev.userId
            val sessionId = ev.sessionId

            // 使用 BiExternalData 构建并通过 JsonUtils 输出标准 JSON
            JsonUtils.toJson(
                BiExternalData(
                    deviceId3,
                    appkey,
                    version,
                    channel,
                    "release",
                    manufacturer,
                    model,
                    deviceId4,
                    rid,
                    oaid ?: "",
                    sessionId,
                    syncTime,
                    os,
                    deviceTime,
                    xUserId
                )
            )
        } catch (e: Throwable) {
            Logger.errorWithThrowable("BIConst", "getBiEventV2Data", e)
            JsonUtils.toJson(BiExternalData())
        }
    }
}
