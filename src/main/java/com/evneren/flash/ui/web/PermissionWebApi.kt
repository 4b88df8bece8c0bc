package com.evneren.flash.ui.web

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import org.json.JSONObject

/**
 * JS `checkPermission(p)` / `requestPermission(p)`: p is a permission name with or without the
 * "android.permission." prefix; the answer to a request comes back through the host as
 * `onRequestPermissionsResult`.
 */
class PermissionWebApi(host: HostCallbacks) : HostedWebHandler(host) {

    override fun getMethodNames(): Array<String> = arrayOf("checkPermission", "requestPermission")

    private fun fullName(permission: String): String =
        if (permission.contains('.')) permission else "android.permission.$permission"

    override fun doInvoke(methodName: String, callId: String, data: JSONObject): Any? {
        val permission = data.optString("permission")
        if (permission.isEmpty()) return false
        val context = context ?: return false
        return when (methodName) {
            "checkPermission" ->
                ContextCompat.checkSelfPermission(context, fullName(permission)) == PackageManager.PERMISSION_GRANTED
            "requestPermission" -> {
                val host = getHost() ?: return false
                webInterface?.post { host.setMenuItems(arrayOf(fullName(permission))) }
                true
            }
            else -> null
        }
    }
}
