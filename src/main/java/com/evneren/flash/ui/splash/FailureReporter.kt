/*
 * Error callback that pushes STATE_ERROR into the view model's state stream and ignores the error
 * itself.
 */
package com.evneren.flash.ui.splash

import io.reactivex.functions.Consumer

class FailureReporter (private val viewModel: LauncherViewModel) : Consumer<Any> {
    override fun accept(t: Any?) {
        LauncherViewModel.getStateSubject(viewModel).onNext(LauncherViewModel.STATE_ERROR)
    }
}
