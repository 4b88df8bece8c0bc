/*
 * Lets a lambda serve as the click handler of a span in styled text and receive the clicked view.
 */
package com.evneren.flash.utils.span

import android.text.style.ClickableSpan
import android.view.View

class ClickableTextSpan(onClickBlock: (View) -> Unit) : ClickableSpan() {
    private val clickAction: (View) -> Unit = onClickBlock

    override fun onClick(widget: View) {
        clickAction(widget)
    }
}
