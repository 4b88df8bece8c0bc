/*
 * Bridges the app's messaging layer to the Tencent IM SDK: it initialises the SDK once, logs users
 * in with a signature from the token provider, joins and leaves groups, and sends and receives
 * custom messages. Login runs in stages: doLogin asks tokenProvider for a signature, LoginCallback
 * passes it to loginWithSig, and LoginTimCallback finishes the login on the SDK side. Outgoing
 * messages are serialised with toString into a custom element. Incoming custom elements are
 * decoded to strings and handed to MessageParseTask on the executor. Nested callbacks share the
 * object's state, mainly loginUserId and selfInfo.
 */
package com.evneren.flash.ui.live

import android.content.Context
import cn.almenex.common.utils.Logger
import com.evneren.flash.model.live.Message
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConnListener
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMGroupEventListener
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMGroupTipsElem
import com.tencent.imsdk.TIMGroupTipsType
import com.tencent.imsdk.TIMLogListener
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserStatusListener
import com.tencent.imsdk.TIMValueCallBack

object TIMMessageManager : IMMessageManager() {
    /**
     * App id given to TIMSdkConfig in initSdk.
     */
    private var sdkAppId: Int = 0

    private val timManager: TIMManager = TIMManager.getInstance()

    /** 是否已登录 **/
    override fun isLoggedIn(): Boolean {
            // Only the SDK's own login user counts here; the local loginUserId field is not
            // consulted.
            val loginUser = timManager.loginUser
            return !loginUser.isNullOrBlank()
        }

    /** 初始化sdk **/
    override fun initSdk(context: Context) {
        // Later calls return early, so the listeners and user config are set up only once.
        if (timManager.isInited) {
            return
        }
        timManager.addMessageListener(messageListener)
        // 配置SDK
        val config = TIMSdkConfig(sdkAppId)
        config.setLogListener(IMLogListener)
        // Console printing is off, so SDK log lines reach Logger only through IMLogListener.
        config.enableLogPrint(false)
        timManager.init(context, config)

        // Connection, user status and group event listeners are attached through a user config
        // that is applied after init.
        val config3 = TIMUserConfig()
        config3.setConnectionListener(ConnectionListener())
        config3.setUserStatusListener(UserStatusListener())
        config3.setGroupEventListener(GroupEventListener)
        timManager.userConfig = config3
    }

    /** 登录 **/
    override fun doLogin(userId: String, isVisitor: Boolean, callback: ImCallback?) {
        Logger.info("IMMessageMgr", "doLogin:$userId, isVisitor=$isVisitor")
        // Same user already logged in: reports success at once; a different user falls through and
        // logs in without logging out first.
        if (isLoggedIn()) {
            if (loginUserId == userId) {
                callback?.onSuccess()
                return
            }
        }
        // These fields are stored before the blank check, so a blank id still overwrites
        // loginUserId.
        loginUserId = userId
        connected = isVisitor
        if (userId.isBlank()) {
            callback?.onError(0, "userId不能为空")
            return
        }

        // The provider's result feeds LoginCallback, which starts the SDK login with the returned
        // signature.
        tokenProvider?.provideUserSig(LoginCallback(callback))
    }




    /** 登出 **/
    override fun doLogout(callback: ImCallback?) {
        Logger.info("IMMessageMgr", "logout")
        // Cleared first, so the stored id is gone even if the SDK logout then fails.
        loginUserId = ""
        if (timManager.loginUser.isNullOrBlank()) {
            callback?.onSuccess()
            return
        }
        timManager.logout(OperationCallback(callback, "退出"))
    }

    /** 加入群组 **/
    override fun joinGroup(groupId: String, callback: ImCallback) {
        Logger.info("IMMessageMgr", "joinGroup：$groupId")
        // Applies to join with an empty reason; the outcome is logged and forwarded by
        // OperationCallback.
        TIMGroupManager.getInstance().applyJoinGroup(groupId, "", OperationCallback(callback, "加群 $groupId"))
    }

    /** 退出群组 **/
    override fun leaveGroup(groupId: String) {
        // The result is only logged, because no caller callback is passed.
        TIMGroupManager.getInstance().quitGroup(groupId, OperationCallback(null, "退群 $groupId"))
    }

    /** 发送整个群组的消息 **/
    override fun sendGroupMessage(groupId: String, message: Message, callback: ImCallback?) {
        // A null conversation is reported with code 0 and nothing is sent.
        val conversation = timManager.getConversation(TIMConversationType.Group, groupId)
        if (conversation == null) {
            callback?.onError(0, "群组不存在")
        } else {
            val msg = TIMMessage()
            val customElem = TIMCustomElem()
            if (null != message.user) {
                message.user = selfInfo
            }
            // The payload is message.toString() as bytes; receivers turn it back into a string in
            // NewMessageListener.
            customElem.data = message.toString().toByteArray()
            msg.addElement(customElem)
            conversation.sendMessage(msg, SendGroupCallback(callback, message, groupId))
        }
    }

    /** 发送给某个用户的消息 **/
    override fun sendMessage(userId: String, message: Message, callback: ImCallback?) {
        val conversation = timManager.getConversation(TIMConversationType.C2C, userId)
        if (conversation == null) {
            callback?.onError(0, "用户不存在")
        } else {
            val msg = TIMMessage()
            val customElem = TIMCustomElem()
            customElem.data = message.toString().toByteArray()
            msg.addElement(customElem)
            // Sets the sender to the target user id.
            msg.sender = userId
            conversation.sendMessage(msg, SendC2CCallback(callback, message))
        }
    }


    /**
     * Expects the provider to pass the signature string as the first parameter; a missing or
     * non-String value throws here.
     */
    class LoginCallback(private val callback: ImCallback?) : ImCallback {
        override fun onSuccess(vararg params: Any?) {
            loginWithSig(params[0] as String, callback)
        }

        override fun onError(i: Int, s: String?) {
            callback?.onError(i, s)
        }
    }

    private fun loginWithSig(sig: String, callback: ImCallback?) {
        // Uses the loginUserId field, so the id from the latest doLogin call is the one logged in.
        timManager.login(loginUserId, sig, LoginTimCallback(callback, sig))
    }

    private var loginUserId: String = ""

    private val messageListener: TIMMessageListener = NewMessageListener


    class LoginTimCallback internal constructor(private val callback: ImCallback?, private val sig: String) : TIMCallBack {
        override fun onError(i: Int, s: String) {
            Logger.error("IMMessageMgr", "登录失败:$loginUserId， code = $i, msg = $s")
            if (6208 == i) {// 错误码 6208 时用同一签名再登录一次
                timManager.login(loginUserId, sig, OperationCallback(callback, "再次登录"))
            } else {
                callback?.onError(i, s)
            }
        }

        /**
         * Caller success is reported first, then selfInfo gets the user id and profile, then every
         * login state listener is told login succeeded.
         */
        override fun onSuccess() {
            callback?.onSuccess()
            selfInfo.userId = loginUserId
            currentUser?.userProfile?.let {
                updateSelfInfo(it.avatar, it.nickname)
            }
            for (listener in loginStateListeners) {
                listener.onLoginStateChanged(true)
            }
            Logger.info("IMMessageMgr", "登录成功:$loginUserId")
        }
    }

    /**
     * Implements both the plain and the value callback, so one class serves logout, join, quit and
     * re-login.
     */
    class OperationCallback(private val callback: ImCallback?, private val optionName: String) : TIMCallBack, TIMValueCallBack<Any?> {
        override fun onError(i: Int, s: String) {
            Logger.error("IMMessageMgr", optionName + " 失败：" + i + ", " + s)
            callback?.onError(i, s)
        }

        override fun onSuccess() {
            Logger.info("IMMessageMgr", "$optionName 成功")
            callback?.onSuccess()
        }

        override fun onSuccess(resultObj: Any?) {
            // The cast expects a String or null; null is forwarded as an empty string.
            val result = resultObj as String?
            Logger.info("IMMessageMgr", "$optionName 成功: $result")
            callback?.onSuccess(result ?: "")
        }
    }

    private object IMLogListener : TIMLogListener {

        // 3: DEBUG, 4: INFO, 5: WARN, 6: ERROR
        override fun log(level: Int, tag: String, msg: String) {
            // Levels outside 3–6 are dropped.
            when (level) {
                3 -> Logger.debug(tag, msg)
                4 -> Logger.info(tag, msg)
                5 -> Logger.warn(tag, msg)
                6 -> Logger.error(tag, msg)
            }
        }
    }

    /**
     * Only logs connection changes; nothing reconnects or changes state here.
     */
    internal class ConnectionListener : TIMConnListener {
        override fun onConnected() {
            Logger.info("IMMessageMgr", "TIM onConnected")
        }

        override fun onWifiNeedAuth(s: String) {
            Logger.info("IMMessageMgr", "TIM onWifiNeedAuth")
        }

        override fun onDisconnected(i: Int, s: String) {
            Logger.info("IMMessageMgr", "TIM onDisconnected")
        }
    }

    internal class UserStatusListener : TIMUserStatusListener {
        override fun onForceOffline() {
            Logger.error("IMMessageMgr", "onForceOffline")
        }

        /**
         * Logs in again with the stored id and no callback, so the result reaches no caller.
         */
        override fun onUserSigExpired() {
            Logger.error("IMMessageMgr", "onUserSigExpired，需要重新登录")
            login(loginUserId, null)
        }

    }

    private object GroupEventListener : TIMGroupEventListener {
        override fun onGroupTipsEvent(elem: TIMGroupTipsElem) {
            // Reads the acting user's device token from their custom profile info, using an empty
            // string if it is missing. Joins go to dispatchGroupEvent; quits and kicks go to
            // dispatchGroupEventWithFlag with false and true.
            val data = elem.opUserInfo?.customInfo?.get("deviceToken")
            val deviceToken = if (data != null) String(data) else ""
            when (elem.tipsType) {
                TIMGroupTipsType.Join -> {//加群通知
                    Logger.debug("IMMessageMgr", "有人进群:" + elem.opUser)
                    dispatchGroupEvent(elem.groupId, elem.opUser, deviceToken)
                }
                TIMGroupTipsType.Quit -> {//退群通知
                    Logger.debug("IMMessageMgr", "有人主动退群：" + elem.opUser)
                    val customInfo = elem.opUserInfo.customInfo
                    val value = customInfo["deviceToken"]
                    dispatchGroupEventWithFlag(elem.groupId, elem.opUser, deviceToken, false)
                }
                TIMGroupTipsType.Kick -> {//被踢通知
                    Logger.debug("IMMessageMgr", "有人被踢出群：" + elem.opUser)
                    dispatchGroupEventWithFlag(elem.groupId, elem.opUser, deviceToken, true)
                }
                else -> {
                }
            }
        }
    }

    class SendGroupCallback(private val callback: ImCallback?, private val message: Message, private val groupId: String) : TIMValueCallBack<TIMMessage> {
        override fun onError(i: Int, s: String) {
            callback?.onError(i, s)
            Logger.error("IMMessageMgr", "sendGroupMessage:code=$i, msg=$s")
        }

        /**
         * After a successful send, the message is echoed locally as a group message so the
         * sender's own view shows it. It is marked isSelf after the caller's callback has already
         * run.
         */
        override fun onSuccess(o: TIMMessage?) {
            callback?.onSuccess(message)
            message.user?.isSelf = true
            // 1: 群消息
            onReceiveMessage(1, groupId, message)
        }
    }

    /**
     * C2C sends are neither echoed locally nor logged on error.
     */
    class SendC2CCallback(private val callback: ImCallback?, private val message: Message) : TIMValueCallBack<TIMMessage> {
        override fun onError(i: Int, s: String) {
            callback?.onError(i, s)
        }

        override fun onSuccess(o: TIMMessage?) {
            callback?.onSuccess(message)
        }
    }

    private object NewMessageListener : TIMMessageListener {
        override fun onNewMessages(msgList: MutableList<TIMMessage>): Boolean {
            for (message in msgList) {
                // 1: 群消息, 2: 单聊消息
                val messageType = when (message.conversation.type) {
                    // Other conversation types skip the whole message, because continue applies to
                    // the outer loop.
                    TIMConversationType.Group -> 1
                    TIMConversationType.C2C -> 2
                    else -> continue
                }
                // The peer is the group id for group chats and the other user's id for C2C.
                val groupId = message.conversation.peer
                for (i in 0 until message.elementCount.toInt()) {
                    val element = message.getElement(i)
                    when (element.type) {
                        TIMElemType.Custom -> {
                            val data = (element as TIMCustomElem).data
                            val json = String(data)
                            // Each custom element is parsed off the SDK callback thread by its own
                            // task.
                            executor.execute(
                                MessageParseTask(TIMMessageManager, json, messageType, groupId)
                            )
                        }
                        else -> Logger.error("IMMessageMgr", "不支持其它消息")
                    }
                }
            }
            // Returns false for every batch, whatever was parsed.
            return false
        }
    }
}
