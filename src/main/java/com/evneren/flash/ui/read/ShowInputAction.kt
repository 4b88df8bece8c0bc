/*
 * Invoking it only reads the fragment's commentViewModel property and returns nothing.
 */
package com.evneren.flash.ui.read

internal class ShowInputAction(private val fragment: ReadFragment) : () -> Unit {

    override fun invoke() {
        fragment.commentViewModel
    }
}
