/*
 * Keeps the avatar shown on the profile screen and an uploading flag as LiveData. The avatar
 * starts from the stored profile and then follows each profile change. uploadAvatar previews the
 * local file at once and uploads it under a timestamped key. On success, submitAvatar sends that
 * key with the access token to the server. The nested handlers finish the save: success and error
 * clear the uploading flag, and doFinally clears updateTask. onCleared cancels whatever is still
 * running.
 */
package com.evneren.flash.ui.profile

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenvezo.player.util.ResourceLoader
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.upload.QiniuUploader
import com.evneren.flash.data.upload.Uploader
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.utils.ExceptionUtils
import cn.almenex.common.utils.Logger
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class AvatarViewModel(
    private val userRepo: UserRepo,
    private val currentUser: UserProfileRepository,
    uploaderManager: UploaderProvider
) : ViewModel() {

    private val uploader = uploaderManager.defaultUploader()

    val uploading = MutableLiveData<Boolean>()

    internal val avatarUrl = MutableLiveData<String?>()

    var uploadTask: Uploader.Cancellable? = null

    var updateTask: Disposable? = null

    private var uploadedKey: String? = null

    private var userSubscription: Disposable? = null

    init {
        val currentUserValue = currentUser.getUserProfile()
        // Set synchronously so an observer attached right after construction already sees the
        // stored avatar.
        avatarUrl.value = with(ResourceLoader) { currentUserValue.avatar.toOriginalUrl() }

        // Every profile emission replaces the avatar; postValue is used because emissions may not
        // arrive on the main thread.
        userSubscription = UserProfileRepository
            .observeAll(currentUser)
            .subscribe { avatarUrl.postValue(with(ResourceLoader) { it.userProfile.avatar.toOriginalUrl() }) }

    }

    fun uploadAvatar(path: String) {
        uploading.postValue(true)
        // Captured before the local preview so a failed upload can put the previous image back.
        val preImg = avatarUrl.value

        avatarUrl.postValue("file://${path}")

        // For example, userId 42 at time 123 gives "user/42/avatar/123.jpg", so each upload gets
        // its own key.
        var key = "user/${currentUser.getUserProfile().userId}/avatar/${System.currentTimeMillis()}.jpg"

        uploadTask = uploader.upload(File(path), key, object : Uploader.UploadListener {
            override fun onUploadFailed(e: QiniuUploader.UploadException) {
                ToastUtils.show("头像上传失败")
                Logger.debug("AvatarViewModel", "${e.code}, ${e.message}")
                uploading.postValue(false)
                avatarUrl.postValue(preImg)
            }

            override fun onUploadProgress(key: String, data: Any, progress: Float) {
                Log.i("AvatarUpdateViewModel", "onUploadProgress:$progress :$key")
            }

            // uploading stays true here and is cleared only by the save's success or error
            // handler.
            override fun onUploadSuccess(key: String, data: Any) {
                uploadedKey = key
                submitAvatar(key)
                avatarUrl.postValue(with(ResourceLoader) { key.toOriginalUrl() })
            }

        })
    }

    private fun submitAvatar(key: String) {
        val params = mapOf(
            "avatar" to key,
            "access_token" to userRepo.tokenStorage.getToken().accessToken
        )

        // The request runs on the io scheduler and its result is handled on the main thread;
        // doFinally runs after whichever handler fires.
        updateTask = userRepo.apiService
            .uploadAvatar(params)
            .map(UserRepo.SuccessFlagMapper(userRepo))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(AvatarSaveCompleteHandler(this))
            .subscribe(AvatarSaveSuccessHandler(this), AvatarSaveErrorHandler(this))
    }

    private class AvatarSaveErrorHandler(
        private val viewModel: AvatarViewModel
    ) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtils.show(ExceptionUtils.getMessage(t, "保存头像失败"))
            viewModel.uploading.postValue(false)
        }
    }

    private class AvatarSaveSuccessHandler(
        private val viewModel: AvatarViewModel
    ) : Consumer<Any> {
        override fun accept(t: Any) {
            ToastUtils.show("保存头像成功")
            viewModel.uploading.postValue(false)
        }
    }

    private class AvatarSaveCompleteHandler(
        private val viewModel: AvatarViewModel
    ) : Action {
        override fun run() {
            // Drops the finished save so the field only ever holds a save that is still running.
            viewModel.updateTask = null
        }
    }

    override fun onCleared() {
        // Both the upload and the save are stopped so neither callback posts to a cleared
        // ViewModel.
        uploadTask?.cancel()
        uploadTask = null
        updateTask?.dispose()
        updateTask = null
        userSubscription?.dispose()
        userSubscription = null
        super.onCleared()
    }
}
