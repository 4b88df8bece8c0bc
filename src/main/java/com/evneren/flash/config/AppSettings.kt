/*
 * Declares accessors for app-wide values; only device id and nickname also have setters, and
 * channel, install token and download QR code may be null.
 */
package com.evneren.flash.config

interface AppSettings {
    fun getUserToken2(): String

    fun getDeviceId(): String
    fun setDeviceId(value: String)

    fun getNickname(): String
    fun setNickname(value: String)

    fun getAvatarUrl(): String

    fun getChannel2(): String

    fun getVersionCode(): Int

    fun getInstallTime(): Long

    fun getServerUrl(): String

    fun getLanguage(): String
    fun getChannel(): String?
    fun getInstallToken(): String?
    val downloadQrCode: String?
}
