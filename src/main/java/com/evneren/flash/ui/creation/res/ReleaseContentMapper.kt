/*
 * The fallback mapper in selectWork for feed types with no dedicated fetch; it passes release
 * content to createWorkFromRelease.
 */
package com.evneren.flash.ui.creation.res

import com.evneren.flash.model.feed.ReleaseContentData
import io.reactivex.functions.Function

internal class ReleaseContentMapper(private val viewModel: ResSelectorViewModel) : Function<ReleaseContentData, Any> {
    override fun apply(t: ReleaseContentData): Any {
        return viewModel.creationRepo.createWorkFromRelease(t)
    }
}
