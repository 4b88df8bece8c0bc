/*
 * Receives the push SDK's service callbacks, which Push.initialize registers. Lifecycle events,
 * online state, process id, command results, and notification arrivals or clicks are only logged.
 * Transmitted message data is passed to Push.onReceiveMessageData, and a new client id is passed
 * to Push.onReceiveClientId.
 */
package com.evneren.flash.push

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

    override fun stopService(intent: Intent?): Boolean {
        Log.d(TAG, "stopService")
        return super.stopService(intent)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage?) {
        // A null message is dropped without any log line.
        msg?.run {
            val sb = StringBuilder().apply {
                append("onReceiveMessageData:msg=").append(messageId)
                append(", playload=").append(String(payload))
            }.toString()
            Log.d(TAG, sb)
            // Push decides whether this message starts PushDispatchActivity directly, shows a
            // notification or is only logged.
            Push.onReceiveMessageData(context, msg)
        }
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage?) {
        msg?.run {
            val sb = StringBuilder().apply {
                append("onNotificationMessageArrived:msg=").append(taskId)
                append(", ").append(title)
                append(", ").append(content)
            }
            Log.d(TAG, sb.toString())
        }
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {
        Log.d(TAG, "onReceiveServicePid:pid=$pid")
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage?) {
        Log.d(TAG, "onNotificationMessageClicked:pid=$msg")
    }

    override fun onReceiveCommandResult(context: Context, msg: GTCmdMessage?) {
        Log.d(TAG, "onReceiveCommandResult:pid=$msg")
    }

    override fun onReceiveClientId(context: Context, clientId: String?) {
        Log.d(TAG, "onReceiveClientId:id=$clientId")
        // A null id becomes an empty string, so Push's listener always receives a String; Push
        // stores it but bindClientId checks the SDK's own client id.
        Push.onReceiveClientId(clientId ?: "")
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        Log.d(TAG, "onReceiveOnlineState:online=$online")
    }

}
