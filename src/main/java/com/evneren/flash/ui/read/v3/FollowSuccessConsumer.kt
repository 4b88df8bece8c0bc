/*
 * On success, sets followLive to 1 with setValue, which needs the main thread, then toasts the
 * follow-success string resource.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.R
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.functions.Consumer

internal class FollowSuccessConsumer(private val viewModel: ReadViewModel) : Consumer<Any> {
    override fun accept(t: Any?) {
        viewModel.followLive.value = 1
        ToastUtils.show(R.string.follow_success)
    }
}
