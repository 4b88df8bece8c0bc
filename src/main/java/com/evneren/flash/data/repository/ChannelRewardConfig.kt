/*
 * Maps the channel name stored as userToken2 to a splash delay and an icon resource, both gated by
 * enabled.
 */
package com.evneren.flash.data.repository

import com.evneren.flash.R
import com.evneren.flash.config.AppPreferencesImpl

class ChannelRewardConfig(private val appPreference: AppPreferencesImpl) {


    private val channel: String
        get() {
            // With no stored value the name is "default", which neither map holds, so both lookups
            // yield 0.
            return appPreference.userToken2 ?: "default"
        }

    private var enabled = false

    fun getDelay(): Long {
        // While enabled is false every channel gets 0; once enabled, "xiaomi" gives 1000 ms and an
        // unknown name 0.
        if (!enabled) return 0L
        return delayByChannel[channel] ?: 0L
    }

    private val iconResByChannel = mapOf(
        "xiaomi" to R.drawable.img_channel_mi,
        "huawei" to R.drawable.img_channel_huawei,
        "meizu" to R.drawable.img_channel_meizu
    )

    private val delayByChannel = mapOf(
        "xiaomi" to 1000L,
        "huawei" to 500L,
        "meizu" to 500L
    )

    /**
     * The splash-screen channel artwork, 0 when there is none.
     */
    val channelImage: Int
        get() = getIconRes()

    fun getIconRes(): Int {
        if (!enabled) return 0
        return iconResByChannel[channel] ?: 0
    }
}
