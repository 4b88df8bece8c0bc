/*
 * Posted with a delay by RemainCountObserver when the remaining count reaches zero; it sets the
 * tag input view to GONE.
 */
package com.evneren.flash.ui.profile.tag

import android.view.View
import android.widget.EditText
import com.evneren.flash.R

internal class ClearInputRunnable(private val observer: RemainCountObserver) : Runnable {
    override fun run() {
        observer.activity.findViewById<EditText>(R.id.tagInputView).apply {
            visibility = View.GONE
        }
    }
}
