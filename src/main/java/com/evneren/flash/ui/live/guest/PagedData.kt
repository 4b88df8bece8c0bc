/*
 * One page of gifts, which GiftPageAdapter binds to a single grid.
 */
package com.evneren.flash.ui.live.guest

import com.evneren.flash.model.live.GiftInfo

/**
 * 礼物分页数据
 */
internal data class PagedData(var list: List<GiftInfo>) {
    companion object
}
