/*
 * Posts each received string to searchKeyword. Then, only if the weakly held context is still
 * alive, it imports that string as a single image path.
 */
package com.evneren.flash.ui.creation.res

import android.content.Context
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

internal class KeywordSearchConsumer(private val viewModel: ResSelectorViewModel,
                                     private val reference: WeakReference<Context>) : Consumer<String> {
    override fun accept(t: String) {
        viewModel.searchKeyword.postValue(t)
        val context = reference.get() ?: return

        viewModel.importImages(context, listOf(t))
    }
}
