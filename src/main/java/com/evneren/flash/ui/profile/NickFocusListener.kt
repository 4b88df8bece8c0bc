/*
 * Records one analytics click each time the nickname field gains focus; losing focus records
 * nothing.
 */
package com.evneren.flash.ui.profile

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal object NickFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            BiUtil.trackClick("click_086", v)
        }
    }
}
