/*
 * Builds a share image for a feed item, saves it to a file and passes that file to ShareUtil, then
 * records the outcome. shareImage runs the build and save on an IO thread and delivers the file on
 * the main thread to ShareFileConsumer, which calls ShareUtil.share with this ViewModel's
 * ShareCallback. A build or save error shows a toast through ShareFailureConsumer. The callback
 * fires shareSuccessEvent on success and reports the channel on success, cancel and failure.
 * feedData and userProfile should be set before sharing, and only the latest share pipeline stays
 * alive until onCleared.
 */
package com.evneren.flash.ui.read.shareimage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.ImageShareRepository
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.ShareUtil
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class ShareImageViewModel(
    private val feedRepo: FeedRepository,
    private val imageDownloadRepo: ImageShareRepository
) : ViewModel() {
    /**
     * Set by the caller; when null, the share is built as not original and reports use an empty
     * id, type 0 and the string "null" as package id.
     */
    internal var feedData: FeedData? = null
    internal var imageData: ImageData? = null
    internal var userProfile: UserProfile? = null
    private var disposable: Disposable? = null
    val shareSuccessEvent = EventLiveData<Boolean>()
    val imageLiveData = MutableLiveData<ImageData>()
    private val shareCallback = ShareCallback()

    /**
     * Runs on the main thread after the image is saved and hands its absolute path to ShareUtil,
     * so ShareCallback receives the channel's result.
     */
    internal class ShareFileConsumer(private val viewModel: ShareImageViewModel, private val shareType: String) : Consumer<File> {
        override fun accept(file: File) {
            val shareModel = ShareUtil.ShareModel()
            shareModel.imageUrl = file.absolutePath
            ShareUtil.share(
                shareType,
                shareModel,
                viewModel.shareCallback
            )
        }
    }

    /**
     * Receives the stream's error and keeps no state, so one shared object serves every share.
     */
    object ShareFailureConsumer : Consumer<Any> {
        override fun accept(o: Any) {
            ToastUtils.show("图片分享失败，请重试")
        }
    }


    /** Reports the channel the user picked. */
    internal fun report(shareType: String) {
        reportShare(shareType)
    }

    /**
     * Draws the poster (or the watermarked original) for [image], saves it and shares the file on
     * the [shareType] channel.
     */
    internal fun shareImage(image: ImageData, shareType: String) {
        // Cancels a share still being built, so only the latest request reaches ShareUtil.
        disposable?.dispose()
        disposable = imageDownloadRepo.buildImage(image, -1, -1, userProfile, feedData?.isOriginal ?: false)
            .map(ImageShareRepository.SaveBitmapMapper(imageDownloadRepo))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ShareFileConsumer(this, shareType), ShareFailureConsumer)
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    private fun getFeedId(): String {
        return feedData?.id ?: ""
    }

    private fun getShareType(): Int {
        return feedData?.type ?: 0
    }

    private fun reportShare(shareType: String?) {
        // Callbacks may pass a null channel, and such results go unreported.
        if (shareType == null) return
        BiUtil.trackShare(
            "share_004",
            shareType,
            getShareType().toString(),
            getFeedId(),
            arrayOf(feedData?.recPackageId ?: "null")
        )
    }

    /**
     * An inner class so it can post to shareSuccessEvent; every outcome is reported, but only
     * success fires the event.
     */
    inner class ShareCallback : ShareUtil.DefaultShareCallback() {
        override fun onShareActionSuccess(shareType: String?, values: HashMap<String, String>?) {
            super.onShareActionSuccess(shareType, values)
            shareSuccessEvent.setValue(true)
            reportShare(shareType)
        }

        override fun onShareActionCancel(shareType: String?) {
            super.onShareActionCancel(shareType)
            reportShare(shareType)
        }

        override fun onShareActionFail(shareType: String?, errCode: Int, throwable: Throwable?) {
            super.onShareActionFail(shareType, errCode, throwable)
            reportShare(shareType)
        }
    }
}
