package com.evneren.flash.ui.userspace

import com.evneren.flash.model.feed.FeedData
import io.reactivex.Observable

/**
 * What the works pages follow to reload after a work of the user changes (CreationRepository's
 * observeDataChanges: the work, and whether it was added).
 */
interface WorksChangeSource {
    fun observeDataChanges(): Observable<Pair<FeedData?, Boolean>>
}
