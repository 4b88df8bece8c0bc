package com.evneren.flash.config

import android.app.Application

/**
 * Sets up the licence of the live-streaming SDK (Tencent LiteAV). The SDK and its licence key are
 * not part of this build, so there is nothing to set.
 */
object LiveLicense {
    @JvmStatic
    fun setupLicence(app: Application) {
    }
}
