/*
 * On any error, resets followLive to 0 with setValue, so it must run on the main thread.
 */
package com.evneren.flash.ui.read.v3

import io.reactivex.functions.Consumer

internal class FollowResetConsumer(private val viewModel: ReadViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        viewModel.followLive.value = 0
    }
}
