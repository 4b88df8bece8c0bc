package com.evneren.flash.ui.misc

import android.view.View
import com.evneren.flash.widget.GlobalStateView

/** Hides the state view (its state 0), as the web, report and wallet screens call it. */
fun GlobalStateView.hide() = setState(0)

/** Shows the empty state (its state 2), as the feedback replies call it. */
fun GlobalStateView.showEmpty() = setState(2)

/** Sets the action of the state view's reload button. */
fun GlobalStateView.setOnReloadClickListener(listener: (View) -> Unit) {
    onReloadClickListener = View.OnClickListener(listener)
}
