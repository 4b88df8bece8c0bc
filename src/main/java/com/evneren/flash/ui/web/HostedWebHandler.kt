package com.evneren.flash.ui.web

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Base class for modules that operate within a hosting context.
 * Provides access to host callback interface for UI manipulation.
 */
abstract class HostedWebHandler(host: HostCallbacks) : BaseWebModule() {

    interface HostCallbacks {
        fun getHostActivity(): Activity?
        fun getTopPadding(): Int
        fun setTitleBarVisible(visible: Boolean)
        fun setMenuItems(items: Array<String>)
        fun isLoggedIn(): Boolean
        fun setScreenOrientation(orientation: Int)
        fun finishHost()
        fun reloadPage()
    }

    /**
     * Held weakly so this module does not keep the host alive; getHost returns null once it is
     * collected.
     */
    private val hostRef = WeakReference(host)

    fun getHost(): HostCallbacks? = hostRef.get()
}
