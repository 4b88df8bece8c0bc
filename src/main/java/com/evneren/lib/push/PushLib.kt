/*
 * Wraps a third-party push SDK in one shared object: initialize stores the Application, app id and
 * device id and starts the SDK services, and most other calls check that stored Application first.
 * Incoming transmit messages are parsed into PushNofity and shown as local notifications. The
 * click intent of each notification carries job, task and message ids, an online flag and the
 * payload under fixed extra keys, which the public getters read back. Display events, click events
 * and client id binding become form maps handed to pushReporter, which by default POSTs them as
 * JSON on a background pool. The uid, the last received client id, the notification counter and
 * the message receivers live here and are shared by all callers.
 */
package com.evneren.lib.push

import com.evneren.flash.R
import com.evneren.flash.push.PushNofity
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.igexin.sdk.IUserLoggerInterface
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTTransmitMessage
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

private const val TAG = "PushLib"

/**
 * 为APP提供主动推送
 *
 */
object PushLib {
    private const val KEY_GT_MSG_ID = "gt_messageId"
    private const val KEY_GT_TASK_ID = "gt_taskId"
    private const val KEY_JOB_ID = "jobId"
    private const val KEY_ONLINE = "online"
    private const val KEY_DATA = "data"
    private const val PROD_HOST = "https://api.push.example"
    private const val DEV_HOST =
        "https://dev-api.push.example"
    const val PATH_BIND_CID = "/api/v1/user/bind"
    const val PATH_BEHAVIOUR = "/api/v1/user/behaviour"

    val clientId: String
        get() {
            // Before initialize there is no Application to pass, so empty means "no client id".
            // Any SDK exception also maps to empty, and bindClientId skips binding on empty.
            if (app == null) return ""
            return kotlin.runCatching { PushManager.getInstance().getClientid(app) ?: "" }.getOrDefault("")
        }

    val isPushTurnedOn: Boolean
        get() = if (app == null) false else PushManager.getInstance().isPushTurnedOn(app)

    //接收客户端id用于绑定uid
    var onReceiveClientId: ((String) -> Unit)? = null
        set(value) {
            field = value
            // Registering after the SDK already has a client id calls the callback at once with
            // that id, so late registration does not miss it. Assigning null only clears the
            // callback.
            if (clientId.isNotEmpty() && value != null) {
                value(clientId)
            }
        }

    /**
     * 接收上报数据，用于行为数据与应用解耦
     */
    var pushReporter: ((String, Map<String, Any>) -> Unit)? = DefaultPushReporter()
        set(value) {
            // bindClientId itself returns early when the reporter is null, so assigning null
            // simply stops reporting.
            field = value
            //如果已经接收了客户端id，这里返回后立即进行通知
            if (receivedClientId.isNotEmpty()) bindClientId()
        }

    var onNotifyShow: ((String, String, PushNofity) -> Unit)? = null

    //点击在线的通知事件
    var onOnlinePushClick: ((Context, Intent) -> Unit)? = null

    var enableLog = false
        set(value) {
            field = value
            // Before initialize the flag is only stored; initialize calls setupLogger afterwards
            // and applies it then.
            if (app != null) setupLogger()
        }

    /**
     * DefaultPushReporter reads this on every request to choose DEV_HOST or PROD_HOST, so changing
     * it affects later reports only.
     */
    var isDebug = false

    /**
     * Incremented for each notification, so the first id is 1. It serves as both the notification
     * id and the PendingIntent request code, which keeps each notification's PendingIntent
     * distinct so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
     */
    private val notifyId = AtomicInteger(0)
    /**
     * Consulted in insertion order by dispatchMessage. Removal matches by equality, so the same
     * lambda instance that was added must be passed.
     */
    private val messageDataReceivers: MutableList<(Context, String) -> Boolean> = mutableListOf()

    private var app: Application? = null
    var appId: String = ""
        private set
    /**
     * Set only after a successful bindAlias and cleared only after a successful unbind;
     * bindClientId adds it to the bind form when non-empty.
     */
    private var uid: String = ""
        private set

    var deviceId: String = ""

    /**
     * 已经接收了客户ID，但可能没有进行通知
     */
    private var receivedClientId = ""

    private val loggerInterface = object : IUserLoggerInterface {
        override fun log(log: String?) {
            Log.d(TAG, log)
        }
    }

    /**
     * @param context 通过activity或application传入
     * @param appId APP申请ID
     */
    fun initialize(context: Context, appId: String, deviceId: String) {
        // Storing the application context means no Activity is retained by this object. The cast
        // throws if applicationContext is not an Application.
        app = context.applicationContext as Application
        this.appId = appId
        this.deviceId = deviceId
        val pushManager = PushManager.getInstance()
        pushManager.initialize(context, LMPushService::class.java)
        pushManager.registerPushIntentService(context, LMPushIntentService::class.java)
        // Must come after app is assigned, because the SDK logger is installed against it.
        setupLogger()
    }

    private fun setupLogger() {
        if (enableLog) PushManager.getInstance().setDebugLogger(app, loggerInterface)
    }

    /**
     * 开始推送通知。调用initialize后一般没有必要执行此操作
     */
    fun turnOnPush() {
        if (app == null) {
            Log.e(TAG, "turnOnPush: not initialize")
            return
        }
        PushManager.getInstance().turnOnPush(app)
    }

    /**
     * 停止推送通知。
     */
    fun turnOffPush() {
        if (app == null) {
            Log.e(TAG, "turnOffPush: not initialize")
            return
        }
        PushManager.getInstance().turnOffPush(app)
    }

    /**
     * 绑定自己的uid
     */
    fun bindUid(uid: String): Boolean {
        if (app == null) {
            Log.e(TAG, "bindUid: not initialize")
            return false
        }
        val result = PushManager.getInstance().bindAlias(app, uid)
        if (result) {
            this.uid = uid
        }
        // Runs even when bindAlias fails, in which case the form carries the previous uid or none.
        bindClientId()
        return result
    }

    /**
     * 解绑uid
     */
    fun unbindUid(): Boolean {
        if (app == null) {
            Log.e(TAG, "unbindUid: not initialize")
            return false
        }
        // Nothing was bound, so false is returned without calling the SDK.
        if (uid.isEmpty()) return false
        val result = PushManager.getInstance().unBindAlias(app, uid, true)
        if (result) {
            this.uid = ""
        }
        return result
    }

    fun addMessageReceiver(receiver: (Context, String) -> Boolean) {
        messageDataReceivers.add(receiver)
    }

    fun removeMessageReceiver(receiver: (Context, String) -> Boolean) {
        messageDataReceivers.remove(receiver)
    }

    /**
     * The trimmed extra is resolved in steps. Blank gives null, and JSON objects or http(s) URLs
     * are returned unchanged. Anything else is treated as Base64 of UTF-8 text, so "aGk=" yields
     * "hi". Invalid Base64 throws, which is caught, logged, and returns null.
     */
    fun getPushData(intent: Intent): String? = runCatching {
        intent.getStringExtra(KEY_DATA)?.let {
            val data = it.trim()
            if (data.isEmpty()) {
                null
            } else if (data.startsWith("{") || data.startsWith("http://") || data.startsWith("https://")) {
                data
            } else {
                Base64.decode(data, Base64.NO_WRAP)?.toString(Charsets.UTF_8) ?: data
            }
        }
    }.onFailure {
        Log.e(TAG, "getPushData error", it)
    }.getOrNull()

    fun getPushJobId(intent: Intent) = intent.getStringExtra(KEY_JOB_ID)

    fun getGTTaskId(intent: Intent) = intent.getStringExtra(KEY_GT_TASK_ID)

    fun getGTMessageId(intent: Intent) = intent.getStringExtra(KEY_GT_MSG_ID)

    /**
     * Defaults to false when the extra is absent, that is, for intents not built by
     * getOnlineNotificationClickIntent.
     */
    fun isOnline(intent: Intent) = intent.getBooleanExtra(KEY_ONLINE, false)

    internal fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        runCatching {
            val body = String(msg.payload)
            var noti: PushNofity? = null
            // A parse failure is swallowed and leaves noti null, which leads to the error-log
            // branch below.
            runCatching { noti = PushNofity.parse(body) }
            if (enableLog) Log.d(TAG, "onReceiveMessageData:noti=$noti")
            // Both title and content are required. A missing messageId becomes "0". A missing
            // taskId becomes "", which makes showNotification skip the SDK feedback.
            if (noti != null && noti?.title != null && noti?.content != null) {
                showNotification(context, noti!!, msg.messageId ?: "0", msg.taskId ?: "")
            } else {
                Log.e(TAG, "onReceiveMessageData:数据异常：$body")
            }
        }.onFailure {
            Log.e(TAG, "onReceiveMessageData", it)
        }
    }

    //在线推送通知的点击事件中转
    private fun getOnlineNotificationClickIntent(context: Context, nofity: PushNofity): Intent {
        val intent = Intent(context, PushDispatchActivity::class.java)
        val jobId = nofity.taskId
        // A Map payload is stored as a JSON object string, so getPushData returns it unchanged.
        // Other values use toString, and getPushData may Base64-decode them when they are neither
        // JSON nor a URL.
        val data = nofity.payload
        intent.putExtra(KEY_JOB_ID, jobId)
        intent.putExtra(KEY_ONLINE, true)
        if (data != null) {
            intent.putExtra(
                KEY_DATA,
                if (data is Map<*, *>) JSONObject(data).toString() else data.toString()
            )
        }
        if (context !is Activity) {
            // Starting an Activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    /**
     * The order is: report the display, send SDK feedback and call onNotifyShow, then build and
     * post the notification. Both defaults are "0", which is non-empty, so direct callers get
     * feedback sent unless they pass an empty id.
     */
    fun showNotification(context: Context, notify: PushNofity, msgId: String = "0", taskId: String = "0") {
        //上报数据看是否在线展示
        postNotifyShow(notify)
        if (taskId.isNotEmpty() && msgId.isNotEmpty()) {
            PushManager.getInstance().sendFeedbackMessage(context, taskId, msgId, 90007)
            onNotifyShow?.invoke(taskId, msgId, notify)
        } else if (enableLog) {
            Log.w(TAG, "showNotification:empty, taskId=$taskId, msgId=$msgId")
        }
        val id = notifyId.incrementAndGet()
        val clickIntent = getOnlineNotificationClickIntent(context, notify)
        clickIntent.putExtra(KEY_GT_TASK_ID, taskId)
        clickIntent.putExtra(KEY_GT_MSG_ID, msgId)
        val pendingIntent = PendingIntent.getActivity(context, id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        var channelId = notify.channelId ?: "Default"
        val notificationManager = NotificationManagerCompat.from(context)
        // On API 26 and above, a missing requested channel leads to creating the "Default" channel
        // and posting there instead, so an unknown channelId never blocks the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(NotificationChannel(
                "Default",
                "Default",
                NotificationManager.IMPORTANCE_DEFAULT
            ))
            channelId = "Default"
        }
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(notify.title ?: "")
            .setContentText(notify.content ?: "")
            .setSmallIcon(R.drawable.push_small)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.push))
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setColor(Color.WHITE)
        notify.ticker?.let {
            if (it.isNotEmpty()) {
                notificationBuilder.setTicker(notify.ticker)
            }
        }
        // Every notification shares this tag, so only the incrementing id keeps each one separate
        // instead of replacing the previous one.
        notificationManager.notify("触映", id, notificationBuilder.build())
    }

    fun postNotifyClick(intent: Intent) {
        val key = "__clicked"
        // The marker is written into the intent itself, so handling the same Intent object again
        // reports nothing twice. A fresh copy of the intent would report again.
        if (intent.getBooleanExtra(key, false)) return
        intent.putExtra(key, true)
        val taskId = getGTTaskId(intent) ?: ""
        val msgId = getGTMessageId(intent) ?: ""
        val isOnline = isOnline(intent)
        val jobId = getPushJobId(intent) ?: ""
        // The behaviour report needs only a job id, while the SDK feedback needs both the task id
        // and the message id.
        if (jobId.isNotEmpty()) {
            postUserBehaviour("msgClick", isOnline, jobId)
        }
        if (taskId.isNotEmpty() && msgId.isNotEmpty()) {
            PushManager.getInstance().sendFeedbackMessage(app, taskId, msgId, 90008)
        } else if (enableLog) {
            Log.w(TAG, "postNotifyClick:empty, taskId=$taskId, msgId=$msgId")
        }
    }

    private fun postNotifyShow(nofity: PushNofity) {
        val jobId = nofity.taskId ?: ""
        // A display is always reported as online, whichever path called showNotification.
        postUserBehaviour("msgDisplay", true, jobId)
    }

    //统计数据上报
    /**
     * @param key 统计数据唯一标识：msgClick(消息点击)或msgDisplay(消息展示)
     * @param online 是否在线推送
     * @param jobId 推送任务ID
     */
    private fun postUserBehaviour(key: String, online: Boolean, jobId: String) {
        // Failures while building the form or inside the reporter are caught, so reporting can
        // never interrupt showing a notification.
        kotlin.runCatching {
            val aData = getUserBehaviourFormData(key, online, jobId)
            pushReporter?.invoke(PATH_BEHAVIOUR, aData)
        }.onFailure {
            if (enableLog) Log.e(TAG, "postUserBehaviour", it)
        }
    }

    /**
     * 返回用户行为的表单参数
     */
    private fun getUserBehaviourFormData(key: String, online: Boolean, jobId: String): Map<String, Any> {
        // ts is in seconds, so 1700000000123 ms becomes 1700000000. The brand is uppercased with
        // the default locale, and cid is read fresh from the SDK.
        return mapOf("ts" to System.currentTimeMillis() / 1000L,
            "appKey" to appId,
            "deviceBrand" to Build.BRAND.uppercase(Locale.getDefault()),
            "deviceModel" to Build.MODEL,
            "data" to mapOf("type" to key,
                "isOnline" to (if (online) 1 else 0),
                "jobId" to jobId,
                "cid" to clientId))
    }

    //将消息数据分发给接收者，有接收者处理时返回true
    fun dispatchMessage(context: Context, string: String): Boolean {
        // The first receiver that returns true stops the loop, so later receivers are not called.
        // An empty list returns false.
        for (receiver in messageDataReceivers) {
            if (receiver(context, string)) return true
        }
        return false
    }

    internal fun onReceiveClientId(id: String) {
        // A repeated id neither calls the callback again nor re-binds.
        if (receivedClientId == id) return
        receivedClientId = id
        onReceiveClientId?.invoke(id)
        bindClientId()
    }

    //将clienId告诉后台
    private fun bindClientId() {
        if (pushReporter == null) return
        // Uses the SDK's current client id rather than receivedClientId, so nothing is sent until
        // the SDK reports one.
        if (clientId.isEmpty()) return
        val data = mutableMapOf<String, Any>(
            "cid" to clientId,
            "app" to appId,
            "device_id" to deviceId
        )
        if (uid.isNotEmpty()) {
            data["uid"] = uid
        }
        kotlin.runCatching {
            pushReporter?.invoke(PATH_BIND_CID, data)
        }.onFailure {
            if (enableLog) Log.e(TAG, "bindClientId error", it)
        }
    }

    private class DefaultPushReporter : (String, Map<String, Any>) -> Unit {
        private val executer by lazy { Executors.newCachedThreadPool() }

        override fun invoke(path: String, form: Map<String, Any>) {
            // Each report is queued on a cached pool created on first use, and the caller returns
            // immediately. The server response is only logged.
            executer.execute {
                var output: OutputStream? = null
                var input: InputStream? = null
                runCatching {
                    val apiUrl = if (isDebug) DEV_HOST else PROD_HOST
                    val connection = URL("$apiUrl$path").openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doInput = true
                    connection.doOutput = true
                    connection.useCaches = false
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.setRequestProperty("Accept", "application/json")
                    connection.connect()
                    output = connection.outputStream
                    val writer = BufferedWriter(OutputStreamWriter(output, Charsets.UTF_8), 8192)
                    // JSONObject converts the nested "data" map of the behaviour form into a
                    // nested JSON object.
                    val jsonAData = JSONObject(form).toString()
                    writer.write(jsonAData)
                    writer.flush()
                    output!!.flush()
                    // Reading the input stream completes the exchange. For HTTP error statuses it
                    // throws, and the failure is logged below.
                    input = connection.inputStream
                    if (enableLog) Log.i(TAG, "DefaultPushReporter:result=${input!!.readBytes().toString(Charsets.UTF_8)}")
                }.onFailure {
                    if (enableLog) Log.e(TAG, "DefaultPushReporter", it)
                }
                // The closes run outside the request's runCatching, and each is wrapped
                // separately, so a close failure is swallowed and does not skip the other close.
                output?.runCatching { close() }
                input?.runCatching { close() }
            }
        }
    }
}
