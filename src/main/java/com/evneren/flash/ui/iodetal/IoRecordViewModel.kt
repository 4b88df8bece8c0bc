/*
 * Exposes a paged list of UserIORecord records loaded from the repository, and refreshes it on
 * request once a page value is set.
 */
package com.evneren.flash.ui.iodetal

import androidx.lifecycle.ViewModel

import com.evneren.flash.data.repository.UserSpaceRepository
import com.evneren.flash.model.user.UserIORecord
import com.evneren.flash.ui.base.PagedListData

class IoRecordViewModel constructor(
    private val repo: UserSpaceRepository
) : ViewModel() {

    var page = 0
    val paging: PagedListData<UserIORecord> = PagedListData(loader = { page, pageSize ->
        repo.fetchIoRecords(this.page, page, pageSize)
    })

    fun loadMore() {
        if (page == 0) return
        paging.refresh()
    }


}
