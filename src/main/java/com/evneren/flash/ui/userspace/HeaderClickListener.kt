/*
 * Forwards an avatar tap, with the tapped view, to the fragment's pickAvatar.
 */
package com.evneren.flash.ui.userspace

import android.view.View

internal class HeaderClickListener(private val observer: UserSpaceStateObserver) : View.OnClickListener {

    override fun onClick(view: View) {
        observer.fragment.pickAvatar(view)
    }
}
