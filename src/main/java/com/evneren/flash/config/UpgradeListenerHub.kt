/*
 * Relays upgrade state callbacks to every registered listener, logging each event first. The set
 * is copied on write, so a listener can register or unregister during dispatch without breaking
 * the loop, and that change takes effect from the next event.
 */
package com.evneren.flash.config

import cn.almenex.common.utils.Logger
import com.tencent.bugly.beta.upgrade.UpgradeStateListener
import java.util.concurrent.CopyOnWriteArraySet

object UpgradeListenerHub : UpgradeStateListener {

    /**
     * Set semantics: adding an equal listener twice has no effect, and it is still notified only
     * once per event.
     */
    private val listeners : CopyOnWriteArraySet<UpgradeStateListener> = CopyOnWriteArraySet()

    override fun onUpgrading(value: Boolean) {
        Logger.d("UpgradeStateListener", "onUpgrading:" + value)
        for(item in listeners) {
            item.onUpgrading(value)
        }
    }

    override fun onUpgradeSuccess(value: Boolean) {
        Logger.d("UpgradeStateListener", "onUpgradeSuccess:" + value)
        for(item in listeners) {
            item.onUpgradeSuccess(value)
        }
    }

    override fun onDownloadCompleted(value: Boolean) {
        Logger.d("UpgradeStateListener", "onDownloadCompleted:" + value)
        for(item in listeners) {
            item.onDownloadCompleted(value)
        }
    }

    override fun onUpgradeNoVersion(value: Boolean) {
        Logger.d("UpgradeStateListener", "onUpgradeNoVersion:" + value)
        for(item in listeners) {
            item.onUpgradeNoVersion(value)
        }
    }

    override fun onUpgradeFailed(value: Boolean) {
        Logger.d("UpgradeStateListener", "onUpgradeFailed:" + value)
        for(item in listeners) {
            item.onUpgradeFailed(value)
        }
    }
    /**
     * Listeners stay referenced until removeListener is called with an equal instance.
     */
    fun addListener(listener: UpgradeStateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: UpgradeStateListener) {
        listeners.remove(listener)
    }
}
