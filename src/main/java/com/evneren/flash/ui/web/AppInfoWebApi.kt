/*
 * Exposes app and device details to web pages through the bridge module. getMethodNames lists the
 * names a page may call, and doInvoke maps each name to a value, returning null for any other
 * name.
 */
package com.evneren.flash.ui.web

import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.lib.core.app.AppInfo
import com.evneren.lib.core.app.DeviceInfo
import org.json.JSONObject

class AppInfoWebApi(private val appPreference: AppPreferencesImpl) : BaseWebModule() {

    companion object {
        private const val MODEL = "product"
    }
    override fun getMethodNames(): Array<String>
        = arrayOf("getAppInfo", "getVersion", "getModel", "getAppChannel", "getInstallToken")

    override fun doInvoke(name: String, requestId: String, params: JSONObject): Any? {
        when (name) {
            "getVersion" -> return AppInfo.getVersionName()
            "getModel" -> {
                return MODEL
            }
            "getAppChannel" -> {
                // If userToken is null, the channel falls back to the literal "default";
                // getAppInfo applies the same fallback to its channel field.
                return appPreference.userToken ?: "default"
            }
            "getInstallToken" -> return appPreference.deviceId
            "getAppInfo" -> {
                // Builds one JSON object from the AppInfo, DeviceInfo and preference values and
                // returns it serialized, so the page receives a string rather than a JSONObject.
                val json = JSONObject()
                json.put("versionName", AppInfo.getVersionName())
                json.put("versionCode", AppInfo.getVersionCode())
                json.put("packageName", AppInfo.getPackageName())
                json.put("deviceId", DeviceInfo.getDeviceId2())
                json.put("appDeviceId", DeviceInfo.getLocalDeviceId())
                json.put("dreampixDeviceId", DeviceInfo.getDreampixDeviceId())
                json.put("channel", appPreference.userToken ?: "default")
                json.put("installToken", appPreference.deviceId)
                return json.toString()
            }
            else -> return null
        }
    }
}
