package com.evneren.flash.ui.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.dialog.DateFormats
import com.evneren.flash.model.UserProfileEditForm
import com.evneren.flash.utils.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

/**
 * The profile being edited: draft starts from the stored user and takes the pickers' values;
 * save checks a changed nickname first (check_nickname and its disabled words) and then sends
 * draft as form to api/user/edit_profile.
 */
class ProfileEditViewModel(
    private val currentUser: UserProfileRepository,
    val userRepo: UserRepo
) : ViewModel() {

    private val user = currentUser.getUserProfile()

    val draft = UserProfileEditForm(
        nickname = user.nickname,
        sex = user.sex,
        birthday = user.birthday,
        province = user.province,
        city = user.city,
        signature = user.signature
    )

    /** What SaveProfileAction sends: the draft at the time the save passed its checks. */
    var form = UserProfileEditForm()

    var pickedBirthday: String? = user.birthday

    /**
     * The signature the screen starts with: the stored user's (api/user/profile).
     */
    val signature: String? = user.signature

    val userName = MutableLiveData<String>(user.showId)
    val nickname = MutableLiveData<String>(user.nickname)
    val nicknameError = MutableLiveData<String>()
    val gender = MutableLiveData<String>(genderFromSex(user.sex))
    val age = MutableLiveData<String>(ageFromBirthday(user.birthday))
    val city = MutableLiveData<String>(listOf(user.province, user.city).filter { !it.isNullOrBlank() }.joinToString(" "))
    val saveResult = MutableLiveData<Pair<Boolean, String>>()
    val saveState = MutableLiveData<Boolean>()

    /** The nickname check of a save in flight; cancelling the progress dialog disposes it. */
    var loadingTask: Disposable? = null
    var saveTask: Disposable? = null
    private var nicknameTask: Disposable? = null

    fun updateSignature(text: String) {
        draft.signature = if (text.isEmpty() && signature == null) null else text
    }

    /** Takes the typed nickname into the draft and shows why it cannot be used, if it cannot. */
    fun saveNickname() {
        val name = nickname.value
        draft.nickname = name
        if (name.isNullOrBlank() || name == user.nickname) return
        nicknameTask?.dispose()
        nicknameTask = userRepo.checkNicknameAvailable(name)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { nicknameError.postValue(nicknameMessage(it)) }, Consumer { })
    }

    /**
     * Runs onChecked once the draft's nickname may be used (unchanged, or free at the server), with
     * form set from the draft; otherwise shows the reason and runs onFailed.
     */
    fun save(onChecked: () -> Unit, onFailed: () -> Unit) {
        val name = draft.nickname ?: ""
        if (name == user.nickname) {
            form = draft.copy()
            onChecked()
            return
        }
        loadingTask?.dispose()
        loadingTask = userRepo.checkNicknameAvailable(name)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                if (it == 0) {
                    form = draft.copy()
                    onChecked()
                } else {
                    nicknameError.postValue(nicknameMessage(it))
                    onFailed()
                }
            }, Consumer {
                saveResult.postValue(Pair(false, ExceptionUtils.getMessage(it, "保存失败")))
                onFailed()
            })
    }

    override fun onCleared() {
        loadingTask?.dispose()
        saveTask?.dispose()
        nicknameTask?.dispose()
        super.onCleared()
    }

    companion object {
        /** 1: a disabled word, 2: taken (see UserRepo.checkNicknameAvailable); 0 shows no error. */
        private fun nicknameMessage(status: Int): String = when (status) {
            1 -> "昵称包含敏感词"
            2 -> "昵称已被使用"
            else -> ""
        }

        /** The label of sex 1, 2 and 3 in the sex picker; any other value shows nothing. */
        fun genderFromSex(sex: Int): String = when (sex) {
            1 -> "男"
            2 -> "女"
            3 -> "映映怪"
            else -> ""
        }

        /** Whole years from a yyyy-MM-dd birthday to today, e.g. "20岁"; null when there is none. */
        fun ageFromBirthday(birthday: String?): String? {
            if (birthday.isNullOrBlank()) return null
            val date = try {
                DateFormats.FORMATTER.parse(birthday)
            } catch (e: Exception) {
                null
            } ?: return null
            val born = Calendar.getInstance().apply { time = date }
            val now = Calendar.getInstance()
            var years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
            if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) ||
                (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) &&
                    now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))
            ) years--
            return "${years.coerceAtLeast(0)}岁"
        }
    }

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
                                .editProfile(form)
                                .subscribeOn(Schedulers.io())
                                .map(UserRepo.LogoutSuccessMapper(viewModel.userRepo))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(SaveProfileResultHandler(this@SaveProfileAction), SaveProfileErrorHandler(this@SaveProfileAction))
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
                action.viewModel.saveState.postValue(false)
            }
        }

        private class SaveProfileErrorHandler(
            private val action: SaveProfileAction
        ) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                action.viewModel.saveState.postValue(false)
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
            viewModel.saveState.postValue(false)
        }
    }
}
