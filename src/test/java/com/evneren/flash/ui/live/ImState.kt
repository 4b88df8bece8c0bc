package com.evneren.flash.ui.live

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * IMMessageManager.instance is a process-wide object, while each test has its own App: its first init keeps that
 * test's UserProfileRepository (later inits are ignored), so a later test's sign-in never reaches it and selfInfo
 * (the name on sent messages) comes from an earlier app's user. Logs the IM out and forgets that repository, as a
 * fresh process would have it.
 */
object ImState {
    fun forget() {
        val manager = IMMessageManager.instance
        manager.logout()
        IMMessageManager::class.java.getDeclaredField("currentUser").apply { isAccessible = true }.set(manager, null)
        IMMessageManager::class.java.getDeclaredField("loginInProgress").apply { isAccessible = true }.setBoolean(manager, false)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
