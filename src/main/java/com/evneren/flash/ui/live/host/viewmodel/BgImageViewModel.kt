/*
 * Loads the live-room background image list and handles uploading a new image. loadBgImages
 * fetches one page, takes the upload limits from the response, and builds the list in order: an
 * ADD entry on the first page, then the user's images, then the remaining images. It publishes
 * that list to bgImages. CompressCallback receives a compressed file, checks it against
 * maxUploadSize, uploads it under a random key, and passes the result through
 * LiveRepository.EditBgImageFunction. It then reloads the list with the returned URL so the new
 * image is flagged. uploading tracks whether an upload is running.
 */
package com.evneren.flash.ui.live.host.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.compress.BitmapCompresser
import com.fenvezo.player.util.ResourceLoader.toSecureUrl
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.data.repository.LiveRepository
import com.evneren.flash.data.upload.QiniuUploader
import com.evneren.flash.model.live.BgImage
import com.evneren.flash.utils.ClickThrottle
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils
import java.util.UUID

class BgImageViewModel(
    private val context: Context,
    private val liveRepo: LiveRepository,
    private val fileConfig: AppDirectories,
    private val isFirstPage: Boolean
) {
    /**
     * Set on the main thread after every successful load.
     */
    val bgImages = MutableLiveData<List<BgImage>>()
    val uploading = MutableLiveData<Boolean>()

    // in bytes
    @Suppress("JoinDeclarationAndAssignment")
    var maxUploadSize: Int
    /**
     * Defaults of 10 images and, from init, 1048576 bytes (1 MiB) apply until the first load
     * replaces them.
     */
    private var maxUploadCount: Int = 10
    /**
     * Updated by each load and read by canAddMore.
     */
    private var userImageCount: Int = 0

    internal val throttle = ClickThrottle(5000L)

    /**
     * Omitting isFirstPage means the list starts with the ADD entry.
     */
    constructor(context: Context, liveRepo: LiveRepository, fileConfig: AppDirectories) : this(context, liveRepo, fileConfig, true)

    init {
        maxUploadSize = 1048576
    }

    companion object {
        /**
         * An empty URL means no image is flagged as newly added.
         */
        fun reload(vm: BgImageViewModel) {
            vm.loadBgImages("")
        }
    }

    @SuppressLint("CheckResult")
    fun loadBgImages(newImageUrl: String) {
        throttle.isWithinInterval()
        // Requests the first page with up to 100 entries.
        liveRepo.liveApiService.getBackgroundImgList(mapOf("page" to "1", "pagesize" to "100"))
            .map(LiveRepository.BgImageListMapper)
            .subscribeOn(Schedulers.io())
            .map {
                maxUploadCount = it.maxUploadCount
                // The server value is multiplied by 1024 to get bytes; for example, 2048 becomes
                // 2097152.
                maxUploadSize = it.maxUploadSize * 1024
                // fall back to the defaults when the server gives no usable limits
                if (maxUploadCount <= 0) {
                    maxUploadCount = 10
                }
                if (maxUploadSize <= 0) {
                    maxUploadSize = 1048576
                }
                val out = ArrayList<BgImage>()
                // Only the first page gets the ADD placeholder at the head of the list.
                if (isFirstPage) {
                    out += BgImage.ADD
                }
                val userList = it.userList
                userImageCount = if (userList == null) {
                    0
                } else {
                    userList.forEach { image ->
                        val url = image.url
                        // The match is a substring test on the raw URL, done before toSecureUrl
                        // rewrites it.
                        if (url != null && !url.isEmpty() && newImageUrl.isNotEmpty() && url.contains(newImageUrl)) {
                            image.isNewAdded = true
                        }
                        image.url = url.toSecureUrl()
                        image.isUserImage = true
                    }
                    out.addAll(userList)
                    userList.size
                }
                // Images that are not the user's follow the user's own images, so the count of
                // user images excludes them.
                out.addAll(it.list)
                out
            }
            .observeOn(AndroidSchedulers.mainThread())
            .retry(3)
            .subscribe(Consumer {
                bgImages.value = it
            }, LoadErrorHandler)
    }

    /**
     * For example, with 10 user images and a limit of 10 it shows a toast and returns false.
     */
    fun canAddMore(): Boolean {
        if (userImageCount >= maxUploadCount) {
            ToastUtils.show("超过" + maxUploadCount + "张了，删一些再添加吧")
            return false
        }
        return true
    }

    private class ReloadConsumer(private val vm: BgImageViewModel): Consumer<String> {
        override fun accept(imageUrl: String) {
            vm.loadBgImages(imageUrl)
        }
    }

    class CompressCallback(private val vm: BgImageViewModel) : BitmapCompresser.DefaultCompressListener() {
        override fun onStart() {
            super.onStart()
            vm.uploading.postValue(false)
        }

        override fun onError(e: Throwable) {
            vm.uploading.postValue(false)
            ToastUtils.show("图片压缩失败")
        }

        override fun onCompressSuccess(info: BitmapCompresser.CompressInfo) {
            val target = info.resultPath
            if (target == null) {
                ToastUtils.show("图片压缩失败")
                return
            } else if (target.length() > vm.maxUploadSize) {
                ToastUtils.show("照片不得超过" + vm.maxUploadSize / 1024f / 1024f + "M")
                return
            } else {
                // Moves onto the main thread before uploading sets uploading to true and starts
                // the upload.
                Observable.just(target)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        vm.uploading.postValue(true)
                        vm.liveRepo.run {
                            // The random UUID gives every upload a distinct object key under the
                            // user's live_bg folder.
                            val key =
                                "user/" + currentUser.userProfile.userId + "/live_bg/" + UUID.randomUUID() + ".jpg"
                            // The upload feeds EditBgImageFunction; on success ReloadConsumer
                            // reloads with the resulting URL, and on either outcome doFinally
                            // clears uploading.
                            uploadManager.defaultUploader().uploadAsync(target, key)
                                .flatMap(LiveRepository.EditBgImageFunction(this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(UploadFinishAction(vm))
                                .subscribe(ReloadConsumer(vm), UploadErrorHandler)
                        }
                    })
            }
        }
    }

    /**
     * Uses a direct value assignment, which needs the main thread; it runs after
     * observeOn(mainThread).
     */
    private class UploadFinishAction(private val vm: BgImageViewModel) : Action {
        override fun run() {
            vm.uploading.value = false
        }
    }

    /**
     * The private constructor leaves INSTANCE as the only instance; the toast text falls back to
     * the given message when ExceptionUtils supplies none.
     */
    class DeleteErrorHandler private constructor(): Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ToastUtils.show(ExceptionUtils.getMessage(throwable, "删除失败"))
        }
        companion object {
            val INSTANCE = DeleteErrorHandler()
        }
    }

    /**
     * Ignores the delete result and reloads with no new-image flag.
     */
    class DeleteSuccessHandler(private val vm: BgImageViewModel) : Consumer<Any?> {
        override fun accept(any: Any?) {
            reload(vm)
        }
    }

    /**
     * Load failures are only logged, and bgImages keeps its previous value.
     */
    private object LoadErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.errorWithThrowable("BgImageVM", "loadBgImageList", throwable)
        }
    }

    private object UploadErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // Upload failures get a different toast from failures later in the chain.
            if (throwable is QiniuUploader.UploadException) {
                ToastUtils.show("上传失败")
            } else {
                ToastUtils.show("图片保存失败")
            }
        }
    }
}
