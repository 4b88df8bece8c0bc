/*
 * On click, asks the view model, reached through the observer's activity, to reload the live room.
 */
package com.evneren.flash.ui.live.guest

import android.view.View

class ReloadClickListener (val observer:StateMessageObserver):View.OnClickListener{
    override fun onClick(v: View?) {
        observer.activity.viewModel.reloadLive()
    }

}
