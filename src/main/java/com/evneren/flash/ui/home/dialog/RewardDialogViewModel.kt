/*
 * Holds the newest copper activity alert from TaskRepository in alertData and derives the popup's
 * view state from it through Transformations.map. The constructor subscribes to the alert stream
 * and, if the user profile is not yet valid, listens for a valid one. It then requests a refresh,
 * and refreshAlerts can be called again at any time. All subscriptions live in one
 * CompositeDisposable that is released in onCleared.
 */
package com.evneren.flash.ui.home.dialog

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.R
import com.evneren.flash.data.repository.TaskRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.activity.CopperActAlertData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * 新人礼金数据ViewModel
 */
class RewardDialogViewModel(
    private val taskRepo: TaskRepository,
    internal val userRepo: UserRepo,
    private val context: Context,
    private val currentUser: UserProfileRepository
) : ViewModel() {


    internal val alertData = MutableLiveData<CopperActAlertData?>()

    /**
     * Each mapped LiveData recomputes only while it is observed; a null alert maps to false, to 0,
     * or to the logged-in button text.
     */
    val hasAlert: LiveData<Boolean> = Transformations.map(alertData) { data ->
        data != null
    }

    val copperNum: LiveData<Int> = Transformations.map(alertData) { data ->
        data?.copperNum ?: 0
    }

    val isLoginedAlert: LiveData<Boolean> = Transformations.map(alertData) { data ->
        data?.objType == 2
    }

    val isUnloginAlert: LiveData<Boolean> = Transformations.map(alertData) { data ->
        data?.objType == 1
    }

    val isUnloginSubtitle: LiveData<Boolean> = Transformations.map(alertData) { data ->
        data?.objType == 1
    }

    val buttonText: LiveData<CharSequence> = Transformations.map(alertData) { data ->
        if (data?.let { it.objType == 1 } == true) {
            context.getString(R.string.text_reward_dialog_button_unlogin)
        } else {
            context.getString(R.string.text_reward_dialog_button_logined)
        }
    }

    private val disposables = CompositeDisposable()




    init {
        val copperActAlertRefresh = taskRepo.observeCopperActAlerts()
                .observeOn(AndroidSchedulers.mainThread())
        disposables.add(
                copperActAlertRefresh
                .doOnSubscribe {
                    // Clears any previous alert when the subscription starts.
                    alertData.value = null
                }
                .subscribe { datas ->
                    val data = datas.firstOrNull()
                    // Only the first alert of each emission is kept; an empty list clears the
                    // alert.
                    if (data != null) {
                        alertData.value = data
                    } else {
                        alertData.value = null
                    }
                }
        )

        // Only a profile that is not yet valid at construction gets this listener, which requests
        // a refresh once an update brings a valid profile.
        if (!currentUser.getUserProfile().isValid) {
            disposables.add(
                    currentUser
                            .observeChanges(UserProfileRepository.Update)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                if (it.action == UserProfileRepository.Update && it.userProfile.isValid) {
                                    refreshAlerts()
                                }
                            }
            )
        }

        // Runs after the subscriptions above are in place.
        refreshAlerts()
    }

    fun refreshAlerts() {
        // Pushes true on the repository's refreshSignal.
        taskRepo.refreshSignal.onNext(true)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every subscription added in init.
        disposables.dispose()
    }
}
