package com.evneren.flash.ui.read.v3

import com.evneren.flash.data.repository.UserSpaceRepository
import com.evneren.flash.model.feed.FeedData

/**
 * The lists a user space hands to the reader: the works shown for each user id (refer 1) and the
 * list shown last (refer 2). Empty until a user space puts its list here.
 */
object UserSpaceLists {
    val works = mutableMapOf<String, List<FeedData>>()
    var shownList: List<FeedData> = emptyList()
}

internal fun UserSpaceRepository.getList(uid: String): List<FeedData> = UserSpaceLists.works[uid] ?: emptyList()

internal val UserSpaceRepository.dataList: List<FeedData>
    get() = UserSpaceLists.shownList
