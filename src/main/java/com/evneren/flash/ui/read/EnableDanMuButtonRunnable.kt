/*
 * Enables the danmu button when the fragment has a view containing it, else does nothing.
 */
package com.evneren.flash.ui.read

import android.widget.ImageView
import com.evneren.flash.R

internal class EnableDanMuButtonRunnable(private val fragment: ReadFragment) : Runnable {
    override fun run() {
        fragment.view?.findViewById<ImageView?>(R.id.btnDanMu)?.apply {
            isEnabled = true
        }
    }
}
