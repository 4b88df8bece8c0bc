/*
 * Persists the current user's profile as one JSON string in a private preferences file, giving
 * ProfileStorage read and write access through a StringPreference delegate.
 */
package com.evneren.flash.config

import android.content.Context
import com.cyvario.data_sdk.api.ProfileStorage

/**
 * 读取当前的 用户信息
 */
class CurrentUserStore internal constructor(context: Context) : ProfileStorage {

    private val prefs = context.applicationContext.getSharedPreferences("chuman_flash_user", Context.MODE_PRIVATE)

    // 用户
    private val userPreference = StringPreference(prefs, "k_user")
    private var currentUser by userPreference

    /**
     * Returns null when nothing or only blank text is stored, because StringPreference maps blank
     * values to its null default.
     */
    override fun getSavedJson() = currentUser
    override fun saveJson(json: String) {
        currentUser = json
    }

    companion object
}
