package com.evneren.flash.ui.profile

import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.utils.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ProfileEditViewModel {

    /**
     * Sends the profile form and always ends by clearing saving. saveResult receives a pair of
     * success flag and message.
     */
    class SaveProfileAction(
        private val viewModel: ProfileEditViewModel
    ) : () -> Unit {
        override fun invoke() {
                viewModel.run {
                    userRepo.run {
                        // The token is read at each invocation, so every save uses the currently
                        // stored token.
                        form.accessToken = tokenStorage.getToken().accessToken
                        this@SaveProfileAction.viewModel.saveTask =
                            apiService
                                .updateUser(form)
                                .subscribeOn(Schedulers.io())
                                .map(UserRepo.LogoutSuccessMapper(viewModel.userRepo))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(SaveProfileErrorHandler(this@SaveProfileAction))
                                .subscribe(SaveProfileResultHandler(this@SaveProfileAction))
                    }
                }

        }

        private class SaveProfileResultHandler(
            private val action: SaveProfileAction
        ) : Consumer<Boolean> {
            /**
             * The mapped Boolean picks the message: true gives "保存成功", false gives "保存失败".
             */
            override fun accept(t: Boolean) {
                action.viewModel.saveResult.postValue(
                    Pair(t, if (t) "保存成功" else "保存失败")
                )
                action.viewModel.saving.postValue(false)
            }
        }

        private class SaveProfileErrorHandler(
            private val action: SaveProfileAction
        ) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                action.viewModel.saving.postValue(false)
                action.viewModel.saveResult.postValue(
                    Pair(false, ExceptionUtils.getMessage(t, "保存失败"))
                )
            }
        }
    }

    /**
     * Only clears the saving flag and leaves saveResult untouched.
     */
    class ResetSaveStateAction(
        private val viewModel: ProfileEditViewModel
    ) : () -> Unit {
        override fun invoke() {
            viewModel.saving.postValue(false)
        }
    }
}
