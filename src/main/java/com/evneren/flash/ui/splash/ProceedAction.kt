/*
 * Success callback that moves the view model into startMain, whatever value arrives.
 */
package com.evneren.flash.ui.splash

import io.reactivex.functions.Consumer

class ProceedAction(private val viewModel: LauncherViewModel) : Consumer<Any> {
    override fun accept(t: Any?) {
        LauncherViewModel.proceedToMain(viewModel)
    }
}
