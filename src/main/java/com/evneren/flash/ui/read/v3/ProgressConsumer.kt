/*
 * Posts each value to guideTimerLive, persists it as slideGuideShown, then starts the five-second
 * read timer.
 */
package com.evneren.flash.ui.read.v3

import io.reactivex.functions.Consumer

internal class ProgressConsumer(private val viewModel: ReadViewModel) : Consumer<Int> {
    override fun accept(t: Int) {
        viewModel.guideTimerLive.postValue(t)
        viewModel.slideGuideShown = t
        viewModel.startReadTimer()
    }
}
