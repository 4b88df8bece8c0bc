package com.evneren.flash.ui.web

import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.lib.core.app.AppInfo
import com.evneren.lib.core.app.DeviceInfo
import org.json.JSONObject

class AppInfoWebApi(private val appPreference: AppPreferencesImpl) : BaseWebModule() {

    companion object {
        private const val MODEL = "product"
    }
    override val methodNames: Array<String>
        get() = arrayOf("getAppInfo", "getVersion", "getModel", "getAppChannel", "getInstallToken")

    override fun invoke(name: String, requestId: String, params: JSONObject): Any? {
        when (name) {
            "getVersion" -> return AppInfo.versionName
            "getModel" -> {
                return MODEL
            }
            "getAppChannel" -> {
                return appPreference.userToken ?: "default"
            }
            "getInstallToken" -> return appPreference.deviceId
            "getAppInfo" -> {
                val json = JSONObject()
                json.put("versionName", AppInfo.versionName)
                json.put("versionCode", AppInfo.versionCode)
                json.put("packageName", AppInfo.packageName)
                json.put("deviceId", DeviceInfo.deviceId)
                json.put("appDeviceId", DeviceInfo.deviceId2)
                json.put("dreampixDeviceId", DeviceInfo.deviceId3)
                json.put("channel", appPreference.userToken ?: "default")
                json.put("installToken", appPreference.deviceId)
                return json.toString()
            }
            else -> return null
        }
    }
}
