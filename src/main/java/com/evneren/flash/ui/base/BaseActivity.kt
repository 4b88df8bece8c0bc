/*
 * Base activity for the app's screens. On creation it calls NotchHelper.enableNotch on the window,
 * applies ActivityUtils.fixTranslucent on Android O and later, and reinitializes PushConfig. On
 * every resume it reports a page-show event when both key and value are supplied.
 */
package com.evneren.flash.ui.base

import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import cn.almenex.common.utils.f.NotchHelper
import com.cyvario.app.base.InjectableActivity
import com.evneren.flash.config.PushConfig
import com.evneren.flash.utils.analytics.BiInfoSource
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.lib.ui.utils.ActivityUtils

abstract class BaseActivity: InjectableActivity(), BiInfoSource {
    lateinit var viewModelProviderFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchHelper.enableNotch(window)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityUtils.fixTranslucent(this)
        }
        PushConfig.reinit()
    }

    override fun onResume() {
        super.onResume()
        trackPage()
    }

    /**
     * The event is sent only when both key and value are non-null. The defaults below return null,
     * so a subclass reports nothing until it overrides both.
     */
    protected open fun trackPage() {
        BiTracker.trackPageShow(
            (this as? BiInfoSource)?.key ?: return,
            (this as? BiInfoSource)?.value ?: return
        )
    }

    override val key: String?
        get() = null

    override val value: String?
        get() = null
}
