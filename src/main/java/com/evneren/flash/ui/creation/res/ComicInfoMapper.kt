/*
 * Turns fetched comic data into createComicWork's result, which selectWork then casts to an
 * Observable of WorksInfo.
 */
package com.evneren.flash.ui.creation.res

import com.evneren.flash.model.feed.ComicInfoData
import io.reactivex.functions.Function

internal class ComicInfoMapper(private val viewModel: ResSelectorViewModel) : Function<ComicInfoData, Any> {
    override fun apply(t: ComicInfoData): Any {
        return viewModel.creationRepo.createComicWork(t)
    }
}
