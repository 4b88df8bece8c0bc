/*
 * Holds the BI external parameters as a Gson-mapped record. Each private property carries a
 * @SerializedName annotation, so Gson reads and writes it under that JSON key, for example
 * debugOrNot as "debug_or_not". Every field defaults to an empty string, so an instance can be
 * built from any subset of named arguments.
 */
package com.evneren.flash.utils.analytics

import com.google.gson.annotations.SerializedName

/** BI需要的外部参数结构 */
data class BiExternalData(
    @SerializedName("appDeviceId")
    private val appDeviceId: String = "",
    @SerializedName("appKey")
    private val appKey: String = "",
    @SerializedName("appVersion")
    private val appVersion: String = "",
    @SerializedName("channel")
    private val channel: String = "",
    @SerializedName("debug_or_not")
    private val debugOrNot: String = "",
    @SerializedName("deviceBrand")
    private val deviceBrand: String = "",
    @SerializedName("deviceModel")
    private val deviceModel: String = "",
    @SerializedName("dreampixDeviceId")
    private val dreampixDeviceId: String = "",
    @SerializedName("netType")
    private val netType: String = "",
    @SerializedName("secondary_device_id")
    private val secondaryDeviceId: String = "",
    @SerializedName("session_id")
    private val sessionId: String = "",
    @SerializedName("sync_time")
    private val syncTime: String = "",
    @SerializedName("system")
    private val system: String = "",
    @SerializedName("time")
    private val time: String = "",
    @SerializedName("userId")
    private val userId: String = ""
) {
    /**
     * The empty companion object lets other code declare extension functions on
     * BiExternalData.Companion.
     */
    companion object
}
