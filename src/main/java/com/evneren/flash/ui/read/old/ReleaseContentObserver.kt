/*
 * Chooses how the fragment renders released content from its type code, and each of the codes 11
 * to 14 reads its own payload field. When that payload is missing, the branch shows a
 * non-retryable error in stateView instead. Any other type code does nothing.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.feed.ReleaseContentData
import com.evneren.flash.widget.GlobalStateView

/**
 * 发布内容监听器
 * 处理发布内容数据变化
 */
internal class ReleaseContentObserver(private val fragment: OldReadFragment) : Observer<ReleaseContentData> {

    override fun onChanged(value: ReleaseContentData) {
        when (value.type) {
            11 -> {
                val list = value.imgListObj
                if (list != null) {
                    // The material is passed as its deepCopy result, and a null material passes
                    // null.
                    fragment.showImageList(list, value.material?.deepCopy())
                } else {
                    fragment.view?.findViewById<GlobalStateView>(R.id.stateView)?.showError(showRetry = false)
                }
            }
            12 -> {
                val urlData = value.videoListObj
                val url = urlData?.videoUrl
                // A null videoListObj and a null or empty videoUrl both end in the error state.
                if (url.isNullOrEmpty()) {
                    fragment.view?.findViewById<GlobalStateView>(R.id.stateView)?.showError(showRetry = false)
                } else {
                    fragment.showVideoView(url)
                }
            }
            13 -> {
                val comicData = value.comicData
                if (comicData == null) {
                    fragment.view?.findViewById<GlobalStateView>(R.id.stateView)?.showError(showRetry = false)
                } else {
                    fragment.showComicView(comicData, value.material?.deepCopy())
                }
            }
            14 -> {
                // A missing movieJson shows the error and returns from onChanged at once.
                val movieJson = value.movieJson ?: run {
                    fragment.view?.findViewById<GlobalStateView>(R.id.stateView)?.showError(showRetry = false)
                    return
                }
                // Sets materialJson on the emitted movieJson object itself before it is shown.
                movieJson.materialJson = value.material?.deepCopy()
                fragment.showMovieView(movieJson)
            }
        }
    }
}
