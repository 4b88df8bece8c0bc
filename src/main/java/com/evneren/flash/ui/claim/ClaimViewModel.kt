/*
 * Holds a claim form and coordinates its screenshot upload, validation and submission through
 * ClaimRepo.applyWork. The nested Consumer classes are callbacks that write back into this
 * ViewModel's LiveData and form. One fills the form from a ClaimRecord, one handles a Throwable,
 * and one applies an originality check result. uploadInProgress and pendingSubmit tie submitting
 * to uploading: submit during an upload is deferred, and UploadCallbackListener runs it again when
 * the upload succeeds. uploadInProgress is only ever cleared here, so code that starts an upload
 * must set it for submit to wait.
 */
package com.evneren.flash.ui.claim

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.ServerHolder
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.repository.ClaimRepo
import com.evneren.flash.data.upload.QiniuUploader
import com.evneren.flash.data.upload.Uploader
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.model.claim.ClaimForm
import com.evneren.flash.model.claim.ClaimRecord
import com.evneren.flash.model.claim.ImageObj
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.ImageFileUtils
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.File
import java.net.URI

class ClaimViewModel(val claimRepo: ClaimRepo, private val uploaderManager: UploaderProvider, val currentUser: UserProfileRepository) : ViewModel() {
    /**
     * onCleared only cancels the upload if its handle has been stored here.
     */
    var disposable: Uploader.Cancellable? = null
    val uploaderState: Uploader = uploaderManager.defaultUploader()

    val claimForm = ClaimForm()

    val loading = MutableLiveData<Boolean>()
    val loadingData: LiveData<Boolean> = loading

    private val submitting = MutableLiveData<Boolean>()
    val submittingData: LiveData<Boolean> = submitting

    private val uploading = MutableLiveData<Boolean>()
    val uploadingData: LiveData<Boolean> = uploading

    /**
     * Set by CheckCallback to an empty string when the check passes and to an error message when
     * it fails; a non-blank value blocks both submit and canSubmit.
     */
    val description = MutableLiveData<String>()

    var uploadInProgress: Boolean = false
    private var pendingSubmit: Boolean = false

    val imageUrl = MutableLiveData<String>()
    val imageUrlData: LiveData<String> = imageUrl

    private val limitReached = MutableLiveData<Boolean>()
    val limitReachedData: LiveData<Boolean> = limitReached

    val status = MutableLiveData<Int>()
    val statusData: LiveData<Int> = status

    private val form = MutableLiveData<ClaimForm>()
    val formData: LiveData<ClaimForm> = form

    private val canSubmit = MutableLiveData<Boolean>()
    val canSubmitData: LiveData<Boolean> = canSubmit

    private val leftTimes = MutableLiveData<Int>()
    val leftTimesData: LiveData<Int> = leftTimes

    private val canReupload = MutableLiveData<Boolean>()
    val canReuploadData: LiveData<Boolean> = canReupload

    /**
     * The checks run in this order: number, share URL, check message, upload in progress, images.
     * For example, if the image list is empty but an upload is running, submit is deferred instead
     * of asking for a screenshot, because the upload fills the list before submit runs again.
     */
    fun submit() {
        if (claimForm.chumanNumber.isEmpty()) {
            ToastUtils.show("请输入漫号")
            return
        }
        if (claimForm.shareUrl.isEmpty()) {
            ToastUtils.show("请输入分享链接")
            return
        }
        if (!description.value.isNullOrBlank()) {
            ToastUtils.show(description.value)
            return
        }
        // Submit again once the running upload finishes
        if (uploadInProgress) {
            // submitting stays true while waiting, so observers keep showing a busy state.
            pendingSubmit = true
            submitting.value = true
            return
        }
        if (claimForm.imgList.isEmpty()) {
            ToastUtils.show("请上传截图")
            return
        }
        submitting.value = true
        // doOnError resets the flags and shows the error text; the empty error consumer in
        // subscribe keeps the error from being rethrown as unhandled.
        claimRepo.applyWork(claimForm)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                submitting.value = false
                ToastUtils.show(ExceptionUtils.getMessage(it, "提交失败"))
                uploading.value = false
            }
            .subscribe({
                submitting.value = false
                uploading.value = true
            }, {})
    }

    fun updateCanSubmit() {
        // Repeats submit's field checks, except the upload-in-progress check.
        canSubmit.value = (claimForm.chumanNumber.isNotEmpty() && claimForm.shareUrl.isNotEmpty() && claimForm.imgList.isNotEmpty()) && description.value.isNullOrBlank()
    }

    /**
     * Given a Throwable, it sets status to -1, clears the limit flag, ends loading and republishes
     * the form as it stands.
     */
    class SubmitSuccessListener(private val viewModel: ClaimViewModel) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            viewModel.status.value = -1
            viewModel.limitReached.value = false
            viewModel.loading.value = false
            viewModel.form.value = viewModel.claimForm
        }
    }

    class SubmitErrorListener(private val viewModel: ClaimViewModel) : Consumer<ClaimRecord> {
        override fun accept(t: ClaimRecord) {
            viewModel.claimForm.qq = t.qq ?: ""
            viewModel.claimForm.desc = t.desc ?: ""

            t.imgList?.also {
                t.imgList?.forEach { imageData ->
                    imageData.url?.also { url ->
                        if (url.isNotBlank()) {
                            val uri = URI.create(url)
                            var path = uri.path
                            if (path.startsWith('/')) {
                                path = path.substring(1)
                            }
                            (viewModel.claimForm.imgList as MutableList<ImageObj>).add(ImageObj(path, imageData.maxWidth, imageData.maxHeight))
                        }
                    }
                }
                viewModel.imageUrl.value = t.imgList?.firstOrNull()?.url ?: ""
            }
            viewModel.claimForm.chumanAcount = t.chumanAcount ?: ""
            viewModel.claimForm.chumanNumber = t.chumanNumber ?: ""
            viewModel.claimForm.shareUrl = t.shareUrl ?: ""
            viewModel.form.value = viewModel.claimForm
            viewModel.loading.value = false
            viewModel.leftTimes.value = t.status
            // Only status 2 sets the limit and status values. For example, with standardTimes 3:
            // leftTimes 3 gives status -1, leftTimes 1 gives 1, and leftTimes 0 gives 0 and sets
            // limitReached true.
            if (t.status == 2) {
                viewModel.limitReached.value = t.leftTimes == 0
                if (t.standardTimes == t.leftTimes) {
                    viewModel.status.value = -1
                } else {
                    viewModel.status.value = t.leftTimes
                }
            }
            // Reupload is allowed when status is not 0 and leftTimes > 0; for example, status 2
            // with leftTimes 0 gives false.
            viewModel.canReupload.value = t.status != 0 && t.leftTimes > 0
        }
    }

    /**
     * Turns the check result into description, then recomputes canSubmit, since description is one
     * of its inputs.
     */
    class CheckCallback(private val viewModel: ClaimViewModel) : Consumer<Boolean> {
        override fun accept(t: Boolean) {
            if (t) {
                viewModel.description.value = ""
            } else {
                viewModel.description.value = "输入的触漫号非原创者的触漫号"
            }
            viewModel.updateCanSubmit()
        }
    }

    /**
     * file is the local image being uploaded; it is read again for its bounds once the upload
     * succeeds.
     */
    class UploadCallbackListener(private val viewModel: ClaimViewModel, private val file: File) : Uploader.UploadListener {

        override fun onUploadProgress(key: String, data: Any, percent: Float) {
            Logger.debug("ClaimViewModel", "uploadSnapshat.onUploadProgress $percent")
        }

        override fun onUploadSuccess(key: String, data: Any) {
            // The width and height come from the local file, because the success callback provides
            // only the key.
            val options = ImageFileUtils.readImageBounds(file)
            (viewModel.claimForm.imgList as MutableList<ImageObj>).clear()
            (viewModel.claimForm.imgList as MutableList<ImageObj>).add(ImageObj(key, options.outWidth, options.outHeight))
            viewModel.imageUrl.postValue(ServerHolder.getUrls().toResourceUrl(key))

            viewModel.uploadInProgress = false

            viewModel.updateCanSubmit()
            // pendingSubmit and submitting are reset first so the repeated submit runs its checks
            // from scratch; with uploadInProgress now false it reaches applyWork instead of
            // deferring again.
            if (viewModel.pendingSubmit) {
                viewModel.pendingSubmit = false
                viewModel.submitting.value = false
                viewModel.submit()
            }
            Logger.info("ClaimViewModel", "uploadSnapshat.onUploadSuccess")
        }

        /**
         * A failed upload clears the preview URL and drops any pending submit without submitting,
         * and leaves imgList as it was.
         */
        override fun onUploadFailed(e: QiniuUploader.UploadException) {
            viewModel.uploadInProgress = false

            Logger.errorWithThrowable("ClaimViewModel", "uploadSnapshat.onUploadFailed", e)
            ToastUtils.show("图片上传失败")
            viewModel.imageUrl.postValue("")

            if (viewModel.pendingSubmit) {
                viewModel.submitting.value = false
                viewModel.pendingSubmit = false
            }
        }
    }

    override fun onCleared() {
        disposable?.cancel()
        super.onCleared()
    }
}
