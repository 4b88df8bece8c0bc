/*
 * Receives callbacks from the push SDK through GTIntentService. Lifecycle overrides only log and
 * then delegate to the base class. Most message callbacks are only logged. Only two reach app
 * code: transparent payload messages go to PushLib.onReceiveMessageData, and the client id goes to
 * PushLib.onReceiveClientId. A null message is dropped before anything is logged or forwarded.
 */
package com.evneren.lib.push

import android.content.Context
import android.content.Intent
import android.util.Log
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

class LMPushIntentService : GTIntentService() {

    companion object {
        private const val TAG = "LMPushIntentService"
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun stopService(name: Intent?): Boolean {
        Log.d(TAG, "stopService")
        return super.stopService(name)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage?) {
        val message = msg ?: return
        val messageId = message.messageId
        val playload = message.payload
        // The payload bytes are decoded with the platform default charset, and only for the log
        // line.
        Log.d(TAG, "onReceiveMessageData:msg=" + messageId + ", playload=" + String(playload))
        // The message object, not the decoded string, goes to PushLib.
        PushLib.onReceiveMessageData(context, message)
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage?) {
        // Notification arrivals are logged only. They are not forwarded, and clicks are handled
        // elsewhere.
        val message = msg ?: return
        Log.d(
            TAG,
            "onNotificationMessageArrived:msg=${message.taskId}, ${message.title}, ${message.content}"
        )
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {
        Log.d(TAG, "onReceiveServicePid:pid=$pid")
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage?) {
        Log.d(TAG, "onNotificationMessageClicked:pid=$msg")
    }

    override fun onReceiveCommandResult(context: Context, cmd: GTCmdMessage?) {
        Log.d(TAG, "onReceiveCommandResult:pid=$cmd")
    }

    override fun onReceiveClientId(context: Context, clientid: String?) {
        Log.d(TAG, "onReceiveClientId:id=$clientid")
        // A null client id is passed on as an empty string, so PushLib always receives a non-null
        // value.
        PushLib.onReceiveClientId(clientid ?: "")
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        Log.d(TAG, "onReceiveOnlineState:online=$online")
    }
}
