package com.evneren.flash.data.repository

import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.config.AppRouter

/**
 * Share settings that come with the app config: the QR code printed on share posters is the
 * config's `download_qrcode`, which ConfigRepository stores in the app preferences.
 */
class ShareConfig private constructor() {
    val defaultQrCode: String?
        get() = AppPreferencesImpl(AppRouter.getAppContext()).downloadQrCode

    companion object {
        private val shared by lazy { ShareConfig() }

        @JvmStatic
        fun getInstance(): ShareConfig = shared
    }
}
