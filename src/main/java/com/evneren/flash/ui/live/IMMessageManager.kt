/*
 * Forms an abstract base for an IM client. It keeps the user's own info, login state, and global
 * and per-group message listeners, while subclasses supply SDK setup, the real login and logout,
 * and sending. init must be called first: it stores the profile repository and signature provider,
 * initialises the SDK, and subscribes to profile changes that drive logout and re-login. Incoming
 * message JSON is parsed by MessageParseTask off the main thread. The result is then posted to the
 * main looper, where group listeners for the peer are notified before global ones.
 */
package com.evneren.flash.ui.live

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.fenvezo.player.util.JsonGetters
import com.cyvario.data_sdk.api.UserProfileChange
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.model.live.Message
import com.evneren.lib.core.app.DeviceInfo

import cn.almenex.common.utils.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.Executors

abstract class IMMessageManager {

    companion object {
        /**
         * A single worker thread, so tasks submitted here run one at a time, in submission order.
         */
        val executor = Executors.newSingleThreadExecutor()
        val gson = JsonGetters.getGson()

        /** The IM implementation the app uses (Tencent TIM). */
        @JvmStatic
        val instance: IMMessageManager
            get() = TIMMessageManager

        /**
         * For a valid profile, the avatar, nickname and userId are stored before login, so
         * selfInfo already names the user while the login runs. Otherwise the method falls back to
         * a visitor login with the device id.
         */
        fun handleUserProfile(manager: IMMessageManager, userProfile: UserProfile) {
            if (userProfile.isValid) {
                Logger.info("IMMessageMgr", "用户已登录，开始登录IM")
                manager.updateSelfInfo(userProfile.avatar, userProfile.nickname)
                manager.selfInfo.userId = userProfile.userId
                manager.login(userProfile.userId, null)
            } else {
                Logger.info("IMMessageMgr", "用户未登录，游客登录IM")
                manager.visitorLogin(null)
            }
        }
    }

    interface ImCallback {

        /**
         * The login wrappers pass these values on to the caller's callbacks unchanged.
         */
        fun onSuccess(vararg any: Any?)

        fun onError(errorCode: Int, errorMsg: String?)

    }

    interface UserSigProvider {
        fun provideUserSig(callback: ImCallback)
    }

    // 登录状态监听器接口
    interface LoginStateListener {
        fun onLoginStateChanged(isLoggedIn: Boolean)
    }

    // 消息监听器接口
    interface MessageListener {

        // 默认空实现
        fun onMessage(uid: String, message: Message) {
        }

        fun onMessageRevoked(uid: String, message: Message)

        // 默认空实现
        fun onMemberEnter(groupId: String, uid: String, deviceToken: String) {
        }

        // 默认空实现
        fun onMemberLeave(groupId: String, uid: String, deviceToken: String) {
        }

        fun onMemberStatus(groupId: String, uid: String, deviceToken: String, isOnline: Boolean)

    }

    /**
     * Its userId is compared with each parsed message's sender to set isSelf. logout clears it.
     */
    val selfInfo = Message.UserInfo()

    protected var tokenProvider: UserSigProvider? = null

    protected var currentUser: UserProfileRepository? = null

    var connected: Boolean = false

    private var loginDisposable: Disposable? = null

    // 防止并发登录
    @Volatile
    private var loginInProgress = false
    /**
     * Counts failed attempts of the login currently running. It is reset on success or on the
     * final failure.
     */
    private var retryCount = 0
    private val messageListeners = mutableListOf<MessageListener>()
    protected val loginStateListeners = mutableListOf<LoginStateListener>()
    private val groupListeners = LinkedHashMap<String, MutableSet<MessageListener>>()
    /**
     * Holds callbacks from login calls made while another login was running. They receive the same
     * result as that login.
     */
    private var pendingCallbacks = mutableListOf<ImCallback>()
    private val mainHandler = Handler(Looper.getMainLooper())

    // 检查是否已登录
    abstract fun isLoggedIn(): Boolean

    /**
     * 登录（带并发控制）
     */
    fun login(userId: String, callback: ImCallback?) {
        // While a login is running, a second call only queues its callback, and its userId is not
        // used.
        if (loginInProgress) {
            callback?.let { pendingCallbacks.add(it) }
            return
        }

        loginInProgress = true
        doLogin(userId, false, object : ImCallback {

            override fun onSuccess(vararg any: Any?) {
                loginInProgress = false
                retryCount = 0
                callback?.onSuccess(*any)
                pendingCallbacks.forEach { it.onSuccess(*any) }
                pendingCallbacks.clear()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                // Codes 7501 to 7508 end the login at once, and short-circuiting leaves the
                // counter untouched. Any other code retries until the third failure. For example,
                // three failures with code 6012 give retryCount 1 then retry, 2 then retry, and 3
                // then report, so three doLogin calls in all.
                if (errorCode in 7501..7508 || ++retryCount >= 3) {
                    loginInProgress = false
                    retryCount = 0
                    callback?.onError(errorCode, errorMsg)
                    pendingCallbacks.forEach { it.onError(errorCode, errorMsg) }
                    pendingCallbacks.clear()
                } else {
                    // Passing this lets the same wrapper handle the retry's result and keep
                    // counting.
                    doLogin(userId, false, this)
                }
            }
        })
    }


    /**
     * Visitor login skips the concurrency guard and the pending callbacks that login uses.
     */
    fun visitorLogin(callback: ImCallback?) {
        val userId = DeviceInfo.getDeviceId2()

        Logger.info("IMMessageMgr", "visitorLogin：游客登录：$userId")

        // 先尝试游客登录
        doLogin(userId, true, object : ImCallback {
            override fun onSuccess(vararg any: Any?) {
                callback?.onSuccess(*any)
            }
            override fun onError(errorCode: Int, errorMsg: String?) {
                callback?.onError(errorCode, errorMsg)
                // The callback gets onError first. For codes outside 7501 to 7508, a normal login
                // with the same id then reports to that same callback, so onSuccess may follow an
                // onError.
                if (errorCode !in 7501..7508) {
                    // 使用普通登录
                    doLogin(userId, false, callback)
                }
            }
        })

    }

    /**
     * Only the first call takes effect, because later calls see currentUser already set and
     * return.
     */
    fun init(context: Context, currentUser: UserProfileRepository, userSigProvider: UserSigProvider) {
        if (this.currentUser != null) {
            Logger.debug("IMMessageMgr", "已初始化")
            return
        }
        this.currentUser = currentUser
        this.tokenProvider = userSigProvider
        initSdk(context)

        // Disposes any earlier subscription before a new one replaces it.
        loginDisposable?.dispose()
        loginDisposable = UserProfileRepository.observeAll(currentUser)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { change: UserProfileChange ->
                val userProfile = change.userProfile
                // The subscriber branches on action: Update and Load log out and then log in
                // again, ResetProfile logs out, and Refresh only updates the avatar and nickname.
                // Any other action is ignored.
                val action = change.action
                // 1、8：退出IM后按当前用户重新登录；2：退出IM；4：更新自己的资料
                if (action == UserProfileRepository.Update || action == UserProfileRepository.Load) {
                    // The profile is handled in both the success and the error branch, so a failed
                    // logout still leads to a new login.
                    doLogout(object : ImCallback {
                        override fun onSuccess(vararg any: Any?) {
                            handleUserProfile(this@IMMessageManager, userProfile)
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            handleUserProfile(this@IMMessageManager, userProfile)
                        }
                    })
                } else if (action == UserProfileRepository.ResetProfile) {
                    Logger.info("IMMessageMgr", "用户已退出，开始退出IM")
                    logout()
                } else if (action == UserProfileRepository.Refresh) {
                    updateSelfInfo(userProfile.avatar, userProfile.nickname)
                }
            }
    }

    protected abstract fun doLogout(callback: ImCallback?)

    /**
     * Null values are stored as empty strings.
     */
    fun updateSelfInfo(avatar: String?, nickName: String?) {
        selfInfo.avatar = avatar ?: ""
        selfInfo.nickname = nickName ?: ""
    }

    /**
     * 登出
     */
    fun logout() {
        // Listeners are told the user is logged out before selfInfo is cleared and before the SDK
        // logout starts.
        loginStateListeners.forEach { it.onLoginStateChanged(false) }

        selfInfo.userId = ""
        // This copies the userId that was just cleared, so the nickname ends up empty too.
        selfInfo.nickname = selfInfo.userId
        selfInfo.avatar = ""

        // Passing null means nothing here learns whether the SDK logout succeeded.
        doLogout(null)
    }

    // SDK 初始化
    protected abstract fun initSdk(context: Context)

    /**
     * 加入群聊
     *
     * @param groupId 群聊ID
     */
    abstract fun joinGroup(groupId: String, callback: ImCallback)

    /**
     * 离开群聊
     *
     * @param groupId  群聊ID
     * @param callback 回调
     */
    abstract fun leaveGroup(groupId: String)

    /**
     * 发送消息
     */
    abstract fun sendMessage(identifier: String, message: Message, callback: ImCallback?)

    /**
     * 发送群消息
     */
    abstract fun sendGroupMessage(groupId: String, message: Message, callback: ImCallback?)

    /**
     * 执行登录的具体操作
     */
    protected abstract fun doLogin(userId: String, booleanVisitor: Boolean, callback: ImCallback?)

    /**
     * 添加消息监听器
     *
     * @param listener 消息监听器
     */
    fun addMessageListener(listener: MessageListener) {
        // Duplicates are skipped, and listeners are called in the order they were added.
        if (messageListeners.contains(listener)) {
            return
        }
        messageListeners.add(listener)
    }

    /**
     * 添加群消息监听器
     *
     * @param groupId  群ID
     * @param listener 消息监听器
     */
    fun addGroupListener(groupId: String, listener: MessageListener) {
        // A LinkedHashSet is created on a group's first listener. It drops duplicates and keeps
        // insertion order.
        var listeners: MutableSet<MessageListener>? = groupListeners[groupId]
        if (listeners == null) {
            listeners = LinkedHashSet()
            groupListeners[groupId] = listeners
        }
        listeners.add(listener)
    }

    /**
     * 添加登录状态监听
     *
     * @param l 登录状态监听器
     */
    fun addLoginStateListener(l: LoginStateListener) {
        // There is no duplicate check: a listener added twice is notified twice, and one remove
        // call takes out only its first entry.
        loginStateListeners.add(l)
    }

    /**
     * 移除登录状态监听
     *
     * @param l 登录状态监听器
     */
    fun removeLoginStateListener(l: LoginStateListener) {
        loginStateListeners.remove(l)
    }

    fun removeMessageListener(listener: MessageListener) {
        messageListeners.remove(listener)
    }

    fun removeGroupListener(groupId: String, listener: MessageListener) {
        // The group's set stays in the map even after it becomes empty.
        groupListeners[groupId]?.let { it.remove(listener) }
    }

    protected fun onReceiveMessage(imType: Int, peer: String, message: Message) {
        Logger.debug("IMMessageMgr", "onReceiveMessage:$message")
        // Type 1 is a new message, which goes to the peer's group listeners and then to global
        // listeners. Type 2 is a revoke, which goes to global listeners only. Other types are
        // dropped.
        if (imType == 1) {
            groupListeners[peer]?.let { listeners ->
                for (listener in listeners) {
                    listener.onMessage(peer, message)
                }
            }
            for (listener in messageListeners) {
                listener.onMessage(peer, message)
            }
        } else if (imType == 2) {

            for (listener in messageListeners) {
                listener.onMessageRevoked(peer, message)
            }
        }
    }

    /**
     * 收到了群聊成员变化
     *
     * @param groupId     群聊ID
     * @param uid         成员ID
     * @param deviceToken 成员设备Token
     */
    protected fun dispatchGroupEvent(groupId: String, uid: String, deviceToken: String) {
        // Group listeners are called before global ones. A listener registered both ways receives
        // the event twice.
        groupListeners[groupId]?.let { listeners ->
            for (listener in listeners) {
                listener.onMemberEnter(groupId, uid, deviceToken)
            }
        }
        for (listener in messageListeners) {
            listener.onMemberEnter(groupId, uid, deviceToken)
        }
    }

    /**
     * Follows the same order as dispatchGroupEvent, but calls onMemberStatus with the online flag.
     */
    protected fun dispatchGroupEventWithFlag(groupId: String, uid: String, deviceToken: String, online: Boolean) {
        groupListeners[groupId]?.let { listeners ->
            for (listener in listeners) {
                listener.onMemberStatus(groupId, uid, deviceToken, online)
            }
        }
        for (listener in messageListeners) {
            listener.onMemberStatus(groupId, uid, deviceToken, online)
        }
    }

    // 解析消息，并在主线程分发
    internal class MessageParseTask(
        private val manager: IMMessageManager,
        private val messageJson: String,
        private val type: Int,
        private val peer: String
    ) : Runnable {
        /**
         * Parsing and the isSelf check run on the thread that executes the task. Only the listener
         * dispatch is posted to the main looper.
         */
        override fun run() {
            try {
                Logger.debug("IMMessageMgr", "parseNewMessage: msg=$messageJson")
                val message: Message = Message.parse(gson, messageJson)
                // When the message has no user, the safe call skips the assignment.
                message.user?.isSelf = message.user?.userId == manager.selfInfo.userId
                manager.mainHandler.post {
                    manager.onReceiveMessage(type, peer, message)
                }
            } catch (t: Throwable) {
                // A message that fails to parse is logged and dropped, and no listener is told.
                Logger.errorWithThrowable("IMMessageMgr", "解析消息失败:$messageJson", t)
            }
        }
    }

}
