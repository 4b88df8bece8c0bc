/*
 * Builds share models from a room's studio info for the host and for a viewer. Both methods return
 * null as soon as studioInfo, title, shareUrl or coverImage is null, and drop the half-filled
 * model. They differ only in the fixed content text.
 */
package com.evneren.flash.ui.live.common

import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.utils.ShareUtil

object LiveShareHelper {
    @JvmStatic
    fun buildLiveShare(liveInfo: LiveInfo): ShareUtil.ShareModel? {
        val studioInfo = liveInfo.studioInfo ?: return null
        val shareModel = ShareUtil.ShareModel()
        // The early return here and on the next lines means callers get either a complete model or
        // null.
        shareModel.title = studioInfo.title ?: return null
        shareModel.content = "我正在星河直播，二次元直播，给你全新体验，快来为我打call"
        shareModel.shareUrl = studioInfo.shareUrl ?: return null
        shareModel.imageUrl = studioInfo.coverImage ?: return null
        return shareModel
    }

    @JvmStatic
    fun buildWatchShare(liveInfo: LiveInfo): ShareUtil.ShareModel? {
        val studioInfo = liveInfo.studioInfo ?: return null
        val shareModel = ShareUtil.ShareModel()
        shareModel.title = studioInfo.title ?: return null
        shareModel.content = "我正在星河看直播，二次元直播，全新体验，快来试试吧"
        shareModel.shareUrl = studioInfo.shareUrl ?: return null
        shareModel.imageUrl = studioInfo.coverImage ?: return null
        return shareModel
    }
}
