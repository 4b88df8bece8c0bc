/*
 * Inflates a panel layout whose root must be a BasePanel. It passes false so the caller decides
 * when to add the panel to parent.
 */
package com.evneren.flash.ui.creation.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object PanelFactory {
    @JvmStatic
    fun createPanel(context: Context, @LayoutRes layoutId: Int, parent: ViewGroup): BasePanel {
        // A root that is not a BasePanel throws ClassCastException.
        return LayoutInflater.from(context).inflate(layoutId, parent, false) as BasePanel
    }
}
