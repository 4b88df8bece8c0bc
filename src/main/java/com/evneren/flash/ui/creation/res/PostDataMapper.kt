/*
 * Makes a work from post data with the given id and type. A video wins when present, otherwise the
 * image list is used. With neither, it throws, and Rx delivers that as an error.
 */
package com.evneren.flash.ui.creation.res

import com.evneren.flash.model.feed.PostData
import io.reactivex.functions.Function

internal class PostDataMapper(private val viewModel: ResSelectorViewModel, private val workId: String, private val workType: Int) : Function<PostData, Any> {
    override fun apply(t: PostData): Any {
        val videoData = t.video
        val imageList = t.imageList
        return if (videoData != null) viewModel.creationRepo.createVideoWork(videoData, workId, workType)
        else imageList?.let { viewModel.creationRepo.createImageWork(it, workId, workType) } ?: throw RuntimeException("获取数据失败")
    }
}
