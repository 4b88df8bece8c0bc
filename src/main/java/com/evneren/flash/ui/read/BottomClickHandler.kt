/*
 * Passes the clicked view to the fragment, which shows its bottom menu from it.
 */
package com.evneren.flash.ui.read

import android.view.View

internal class BottomClickHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        fragment.showBottomMenu(view)
    }
}
