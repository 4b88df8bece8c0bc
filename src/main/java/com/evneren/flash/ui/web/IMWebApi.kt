/*
 * Bridges an instant-messaging layer to JavaScript in a web page. Page calls reach doInvoke, which
 * posts init or send work through the web interface and always returns null. Send results
 * therefore reach the page asynchronously: the send callbacks call named JS functions, echoing
 * peer, extra and data on success or passing the error code and message on failure. Between
 * onAttach and onDetach, a listener registered with TIMMessageManager forwards incoming group
 * messages and member events to the page.
 */
package com.evneren.flash.ui.web

import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.api.UserProfileRepository
import com.google.gson.JsonParser
import com.evneren.flash.model.live.Message
import com.evneren.flash.model.live.UnknownMessage
import com.evneren.flash.ui.live.IMMessageManager
import com.evneren.flash.ui.live.TIMMessageManager
import org.json.JSONObject

class IMWebApi(
    private val currentUser: UserProfileRepository,
    private val userSigProvider: IMMessageManager.UserSigProvider
) : BaseWebModule() {

    companion object {
        private const val TAG = "IMWebApi"
        private const val JS_NAME = "IM"
    }

    /**
     * Echoes peer, extra and the caller's original data back unchanged, since doInvoke gave the
     * page no return value for the send.
     */
    class GroupSendCallback(
        private val webApi: IMWebApi,
        private val peer: String,
        private val extra: String,
        private val data: Any?
    ) :
        IMMessageManager.ImCallback {
        override fun onSuccess(vararg params: Any?) {
            webApi.webInterface?.callWebMethod("${JS_NAME}_sendGroupMessageSuccess", arrayOf(peer, extra, data)) {}
        }

        override fun onError(code: Int, errorMessage: String?) {
            webApi.webInterface?.callWebMethod("${JS_NAME}_sendGroupMessageError", arrayOf(peer, extra, code, errorMessage)) {}
        }
    }

    /**
     * Same shape as GroupSendCallback, but it calls the C2C success and error functions;
     * sendC2CMessage uses it.
     */
    class C2CSendCallback(
        private val webApi: IMWebApi,
        private val peer: String,
        private val extra: String,
        private val data: Any?
    ) :
        IMMessageManager.ImCallback {
        override fun onSuccess(vararg params: Any?) {
            webApi.webInterface?.callWebMethod("${JS_NAME}_sendC2CMessageSuccess", arrayOf(peer, extra, data)) {}
        }

        override fun onError(code: Int, errorMessage: String?) {
            webApi.webInterface?.callWebMethod("${JS_NAME}_sendC2CMessageError", arrayOf(peer, extra, code, errorMessage)) {}
        }
    }

    override fun getMethodNames(): Array<String>
        = arrayOf("${JS_NAME}_init", "${JS_NAME}_sendGroupMessage", "")


    /**
     * Held in a field so that the same object is passed to both addMessageListener and
     * removeMessageListener; events are dropped without error while webInterface is null.
     */
    private val messageListener = object : IMMessageManager.MessageListener {

        override fun onMessage(groupId: String, message: Message) {
            Logger.debug(TAG, "onReceiveGroupMessage,$groupId, msg=$message")
            // JSONObject parses the message's toString() output; text that is not a JSON object
            // makes the constructor throw JSONException.
            webInterface?.callWebMethod("${JS_NAME}_receiveGroupMessage", arrayOf(groupId, JSONObject(message.toString()))) {}
        }

        override fun onMemberEnter(groupId: String, uid: String, deviceToken: String) {
            Logger.debug(TAG, "onMemberJoinGroup,$groupId, $uid, $deviceToken")
            webInterface?.callWebMethod("${JS_NAME}_receiveMemberJoinMessage", arrayOf(groupId, uid, deviceToken)) {}
        }

        override fun onMemberStatus(groupId: String, uid: String, deviceToken: String, enter: Boolean) {
            Logger.debug(TAG, "onMemberQuiteGroup,$groupId, $uid, $deviceToken")
            // Passes the enter flag through, so the page can tell a member entering from one
            // leaving.
            webInterface?.callWebMethod("${JS_NAME}_receiveMemberQuitMessage", arrayOf(groupId, uid, deviceToken, enter)) {}
        }

        override fun onMessageRevoked(uid: String, message: Message) {
            Logger.debug(TAG, "onReceiveC2CMessage,uid=$uid,msg= $message")
            webInterface?.callWebMethod("", arrayOf(uid, JSONObject(message.toString()))) {}
        }
    }

    /**
     * The argument is not stored here; the listener reads the inherited webInterface property.
     */
    override fun onAttach(webInterface: WebInterface) {
        TIMMessageManager.addMessageListener(messageListener)
    }

    override fun onDetach() {
        TIMMessageManager.removeMessageListener(messageListener)
    }

    override fun doInvoke(name: String, requestId: String, params: JSONObject): Any? {
        // Without a context, nothing is dispatched and null is returned.
        val context = context ?: return null
        Logger.debug(TAG, "invoke:$name, params=$params")
        // Work is posted rather than run inline, and null is returned in every case.
        when (name) {
            "${JS_NAME}_init" -> webInterface?.post { TIMMessageManager.init(context, currentUser, userSigProvider) }
            "${JS_NAME}_sendGroupMessage" -> webInterface?.post { sendGroupMessage(params) }
            "" -> webInterface?.post { sendC2CMessage(params) }
        }
        return null
    }

    /**
     * This Gson parser is shared by both send methods to turn the data field into a JsonObject.
     */
    private val jsonParser = JsonParser()

    private fun sendGroupMessage(params: JSONObject) {
        // getString and get throw JSONException when a key is absent, so groupId, type and data
        // are all required.
        val peer = params.getString("groupId")
        val type = params.getString("type")
        val extra = params.getString("")
        val data = params.get("data")
        // If data is not a JSON object, dataJson becomes null and the message is still sent. For
        // example, 5 parses to a primitive, and asJsonObject then throws IllegalStateException.
        val dataJson = try {
            jsonParser.parse(data.toString()).asJsonObject
        } catch (e: Exception) {
            null
        }
        val msg = UnknownMessage(
            type, TIMMessageManager.selfInfo,
            data = dataJson
        )
        // The callback receives the raw data, not dataJson, so the page gets back exactly what it
        // sent.
        TIMMessageManager.sendGroupMessage(peer, msg, GroupSendCallback(this, peer, extra, data))
    }

    private fun sendC2CMessage(params: JSONObject) {
        // Mirrors sendGroupMessage but addresses a single user by userId and sends through
        // sendMessage with a C2CSendCallback.
        val peer = params.getString("userId")
        val type = params.getString("type")
        val extra = params.getString("")
        val data = params.get("data")
        val dataJson = try {
            jsonParser.parse(data.toString()).asJsonObject
        } catch (e: Exception) {
            null
        }
        val msg = UnknownMessage(
            type, TIMMessageManager.selfInfo,
            data = dataJson
        )
        TIMMessageManager.sendMessage(peer, msg, C2CSendCallback(this, peer, extra, data))
    }

}
