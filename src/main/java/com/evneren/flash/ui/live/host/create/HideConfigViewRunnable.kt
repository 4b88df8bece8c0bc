/*
 * Posted to a config view so it is set to GONE later.
 */
package com.evneren.flash.ui.live.host.create

import android.view.View

internal class HideConfigViewRunnable(private val view: View): Runnable {
    override fun run() {
        view.visibility = View.GONE
    }
}
