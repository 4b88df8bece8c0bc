/*
 * A success handler that forwards a created work, with the held context, to openPublish.
 */
package com.evneren.flash.ui.creation.res

import android.content.Context
import com.evneren.flash.model.creation.WorksInfo
import io.reactivex.functions.Consumer

internal class WorksInfoPublishConsumer(private val viewModel: ResSelectorViewModel,
                                        private val context: Context) : Consumer<WorksInfo> {
    override fun accept(t: WorksInfo) {
        viewModel.openPublish(context, t)
    }
}
