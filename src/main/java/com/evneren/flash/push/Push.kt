/*
 * A singleton that wraps the push SDK's PushManager and holds the Application, app id, device id
 * and bound uid. It turns each transmitted message into either a direct start of
 * PushDispatchActivity or a system notification that opens it. initialize must run first: until
 * then app is null, so clientId is empty, isPushTurnedOn is false, and the on/off and bind calls
 * log an error or return false. LMPushIntentService feeds SDK events in through
 * onReceiveMessageData and onReceiveClientId. The client id is then passed to clientIdBinder
 * together with the app id, device id and uid.
 */
package com.evneren.flash.push

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import cn.almenex.common.utils.Logger
import com.igexin.sdk.IUserLoggerInterface
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTTransmitMessage
import com.evneren.flash.R
import org.json.JSONObject

object Push {

    const val KEY_MSG_ID = "messageId"
    const val KEY_TASK_ID = "taskId"
    const val KEY_DATA = "data"
    const val KEY_ONLINE = "online"

    /**
     * Converts a payload string into an instance of the given class; onReceiveMessageData uses it
     * for PushNofity. While it is null, every transmitted message takes the direct-launch path.
     */
    var objectParser: ((Class<*>, String) -> Any?)? = null

    var appId = ""
        private set
    var deviceId = ""

    private var uid = ""
    /**
     * Asked from the SDK on every read rather than cached; it is empty before initialize or while
     * the SDK has no id yet.
     */
    val clientId: String
        get() {
            if (app == null) return ""
            return PushManager.getInstance().getClientid(app) ?: ""
        }

    /**
     * Incremented before each notification, so the first one gets id 1; the same value is the
     * PendingIntent request code.
     */
    var notifyId = 0

    /**
     * Called with taskId, msgId and the notification, but only when both ids are non-empty.
     */
    var onNotifyShow: ((String, String, PushNofity) -> Unit)? = null

    /**
     * Read by dispatchMessage in insertion order; the init block creates the list.
     */
    private lateinit var messageDataReceivers: MutableList<(Context, String) -> Boolean>

    var onReceiveClientId: ((String) -> Unit)? = null
        set(value) {
            // Setting a listener fires it at once if the SDK already has a client id, so a late
            // subscriber still gets it; later ids arrive through onReceiveClientId.
            field = value
            if (clientId.isNotEmpty()) {
                value?.invoke(clientId)
            }
        }
    var clientIdBinder: ((Map<String, String>) -> Unit)? = null
        set(value) {
            field = value
            // Binds right away only if LMPushIntentService has already delivered an id; otherwise
            // binding waits for onReceiveClientId.
            if (receivedClientId.isNotEmpty()) {
                bindClientId()
            }
        }

    /**
     * The last id from the SDK callback; only the clientIdBinder setter reads it, to tell whether
     * an id has arrived yet.
     */
    private var receivedClientId = ""

    private var app: Application? = null

    var enableLog: Boolean = false
        set(value) {
            field = value
            // Before initialize there is no Application to register the logger with, and
            // initialize calls setupLogger itself.
            if (app == null) return
            setupLogger()
        }

    private val loggerInterface: IUserLoggerInterface = object : IUserLoggerInterface {
        override fun log(message: String?) {
            // The flag is checked for each message, so turning logging off takes effect even
            // though this logger stays registered.
            if (enableLog) Log.d("Push", message)
        }
    }

    init {
        messageDataReceivers = ArrayList()
    }

    val isPushTurnedOn: Boolean
        get() {
            val theApp = app ?: return false
            return PushManager.getInstance().isPushTurnedOn(theApp)
        }

    fun initialize(context: Context, appId: String, deviceId: String) {
        // Set first so the SDK calls below, clientId and isPushTurnedOn have an Application; the
        // cast throws if the application context is not an Application.
        app = context.applicationContext as Application
        this.appId = appId
        this.deviceId = deviceId

        // Starts the SDK with LMPushService and routes its callbacks to LMPushIntentService.
        PushManager.getInstance().apply {
            initialize(context, LMPushService::class.java)
            registerPushIntentService(context, LMPushIntentService::class.java)
        }

        setupLogger()
    }

    private fun setupLogger() {
        PushManager.getInstance().setDebugLogger(app, loggerInterface)
    }

    fun turnOnPush() {
        val theApp = app ?: run {
            Log.e("Push", "turnOnPush: not initialize")
            return
        }
        PushManager.getInstance().turnOnPush(theApp)
    }

    fun turnOffPush() {
        val theApp = app ?: run {
            Log.e("Push", "turnOffPush: not initialize")
            return
        }
        PushManager.getInstance().turnOffPush(theApp)
    }

    fun bindUid(uid: String): Boolean {
        val theApp = app ?: run {
            Log.e("Push", "bindUid: not initialize")
            return false
        }
        // The uid is kept only on success, but bindClientId runs either way. After a failed bind,
        // the map carries whatever uid was stored before, or no uid at all.
        val bindResult = PushManager.getInstance().bindAlias(theApp, uid)
        if (bindResult) {
            this.uid = uid
        }
        bindClientId()
        return bindResult
    }

    fun unbindUid(): Boolean {
        val theApp = app ?: run {
            Log.e("Push", "unbindUid: not initialize")
            return false
        }
        // Nothing to unbind when no bind has succeeded; uid is cleared only when the SDK reports
        // success.
        if (uid.isEmpty()) return false
        val unbindResult = PushManager.getInstance().unBindAlias(theApp, uid, true)
        if (unbindResult) {
            uid = ""
        }
        return unbindResult
    }

    fun addMessageReceiver(receiver: (Context, String) -> Boolean) {
        messageDataReceivers += receiver
    }

    /**
     * Removes the first element equal to receiver, so callers must pass the same function instance
     * they added.
     */
    fun removeMessageReceiver(receiver: (Context, String) -> Boolean) {
        messageDataReceivers -= receiver
    }

    /**
     * JSON objects and URLs pass through unchanged. Anything else is Base64-decoded (NO_WRAP), and the raw
     * string is returned when that gives null.
     */
    fun getPushData(intent: Intent): String? {
        val pushData = intent.getStringExtra(KEY_DATA) ?: return null
        if (pushData.startsWith("{")
                || pushData.startsWith("http://")
                || pushData.startsWith("https://")) {
            return pushData
        }
        return runCatching { Base64.decode(pushData, Base64.NO_WRAP) }.getOrNull()?.let { String(it) } ?: pushData
    }

    internal fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // Any exception from parsing, the launch or the notification is caught here and logged.
        runCatching {
            // The payload bytes are decoded with Kotlin's default charset, UTF-8.
            val payload = String(msg.payload)

            val noti = objectParser?.invoke(PushNofity::class.java, payload) as? PushNofity
            Logger.debug("Push", "onReceiveMessageData:noti=$noti")
            // With no noti, or one whose title, content and payload are all null, the raw payload
            // starts PushDispatchActivity. With both title and content set, a notification is
            // shown. Anything else, such as a payload field alone or a title without content, is
            // only logged. Missing ids become "0" for the direct start, but taskId becomes "" for
            // the notification, which makes showNotification skip feedback.
            if (noti?.title == null && noti?.content == null && noti?.payload == null) {
                context.startActivity(pushIntent(context, payload,
                        msg.messageId ?: "0", msg.taskId ?: "0"))

            } else if (noti?.title != null && noti.content != null) {
                showNotification(context, noti,
                        msg.messageId ?: "0", msg.taskId ?: "")

            } else {
                Log.e("Push", "onReceiveMessageData:数据异常：$payload")
            }
        }.onFailure {
            Log.e("Push", "onReceiveMessageData", it)
        }
    }

    /**
     * A null payload leaves KEY_DATA unset, so getPushData returns null. A Map is written as JSON
     * text, for example mapOf("a" to 1) becomes {"a":1}; any other value is written via toString.
     */
    private fun pushIntent(context: Context, payload: Any?, msgId: String, taskId: String) =
            Intent(context, PushDispatchActivity::class.java).apply {
                putExtra(KEY_MSG_ID, msgId)
                putExtra(KEY_TASK_ID, taskId)
                if (payload != null) {
                    when (payload) {
                        is Map<*, *> -> putExtra(KEY_DATA, JSONObject(payload).toString())
                        else -> putExtra(KEY_DATA, payload.toString())
                    }
                }
                putExtra(KEY_ONLINE, true)
                // Starting an activity from a service or application context needs NEW_TASK
                // because that context has no task of its own.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }

    internal fun showNotification(context: Context, notify: PushNofity, msgId: String, taskId: String) {

        // Feedback and onNotifyShow need both ids, but the notification is still posted when
        // either id is empty.
        if (taskId.isNotEmpty() && msgId.isNotEmpty()) {
            // Reports code 90007 for this task and message; postNotifyClick later sends 90008 for
            // the same pair.
            PushManager.getInstance().sendFeedbackMessage(context, taskId, msgId, 90007)
            onNotifyShow?.invoke(taskId, msgId, notify)

        } else Logger.warn("Push", "showNotification:empty, taskId=$taskId, msgId=$msgId")

        val intent = pushIntent(context, notify.payload, msgId, taskId)
        notifyId += 1
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and extras.
        val pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val channel = notify.channelId ?: "Default"

        val manager = NotificationManagerCompat.from(context)
        var channelUse = channel
        // On API 26 and above, a channelId that has no existing channel falls back to "Default",
        // which is created here. Below 26, the system ignores the channel id.
        if (Build.VERSION.SDK_INT>=26 && manager.getNotificationChannel(channel)==null){
            channelUse = "Default"
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(NotificationChannel(channelUse, channelUse, NotificationManager.IMPORTANCE_DEFAULT))
            }
        }
        val builder = NotificationCompat.Builder(context, channelUse)
                .setContentTitle(notify.title ?: "")
                .setContentText(notify.content ?: "")
                .setSmallIcon(R.drawable.push_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.push))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(-1)

        // A null or empty ticker leaves the ticker unset.
        if (notify.ticker.orEmpty().isNotEmpty()) {
            builder.setTicker(notify.ticker ?: "")
        }

        val notification = builder.build()
        val extras = NotificationCompat.getExtras(notification)
        // Reads the side-channel flag from the built notification's extras; both branches post
        // with the same tag and id.
        val useSideChannel = extras != null && extras.getBoolean("android.support.useSideChannel")
        // Every notification shares this tag, so notifyId alone tells them apart, and posting a
        // repeated id replaces the earlier notification.
        val tag = "柠檬精"
        if (useSideChannel) {
            notifySideChannel(manager, tag, notifyId, notification)
        } else manager.notify(tag, notifyId, notification)
    }

    fun postNotifyClick(taskId: String, msgId: String) {
        if (taskId.isNotEmpty() && msgId.isNotEmpty()) {
            // Uses the same two-id guard as showNotification; PushDispatchActivity calls this
            // whenever it handles an intent.
            PushManager.getInstance().sendFeedbackMessage(app, taskId, msgId, 90008)
        } else Logger.warn("Push", "postNotifyClick:empty, taskId=$taskId, msgId=$msgId")
    }

    /**
     * Stops at the first receiver that returns true and reports true; returns false when no
     * receiver handles the string or none is registered.
     */
    fun dispatchMessage(context: Context, string: String): Boolean {
        for (receiver in messageDataReceivers) {
            if (receiver.invoke(context, string)) return true
        }
        return false
    }

    internal fun onReceiveClientId(id: String) {
        // The listener runs first, then the id is stored for the clientIdBinder setter, then
        // binding is tried. An empty id is stored too, since bindClientId checks the SDK's
        // clientId rather than this argument.
        onReceiveClientId?.invoke(id)
        receivedClientId = id
        bindClientId()
    }

    private fun bindClientId() {
        // Nothing is sent without a binder or while the SDK has no client id. With no uid bound,
        // the map has three keys: cid, app and device_id. A bound uid adds a fourth key.
        // Exceptions from the binder are logged and not rethrown.
        if (clientIdBinder == null) return
        if (clientId.isEmpty()) return
        val args = mutableMapOf(
                "cid" to clientId,
                "app" to appId,
                "device_id" to deviceId
        )
        if (uid.isNotEmpty()) {
            args["uid"] = uid
        }
        try {
            clientIdBinder?.invoke(args)
        } catch (e: Throwable) {
            Log.e("Push", "bindClientId error", e)
        }
    }

    // Hands the notification to the side-channel listener service instead of posting it directly
    private fun notifySideChannel(manager: NotificationManagerCompat, tag: String,
                                  id: Int, notification: Notification) {
        // NotificationManagerCompat queues a notification that asks for the side channel to the
        // side-channel listener service itself (creating its manager once, under its lock).
        manager.notify(tag, id, notification)
    }
}
