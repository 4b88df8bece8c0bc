/*
 * Keeps a LiveData list of the income switches whose status is 1, refreshed from the user
 * repository. Profile changes and network recovery both call refreshSwitches. That method does
 * nothing until isActive is set true, and unless forced it skips calls that fall inside the
 * 5-second throttle. Each successful fetch stores the latest UserRes and posts the filtered
 * switches. Subscriptions share one CompositeDisposable, and the network listener is removed in
 * onCleared.
 */
package com.evneren.flash.ui.userspace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import cn.almenex.common.network.NetType
import cn.almenex.common.network.NetTypeListener
import cn.almenex.common.network.NetworkMonitor
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.R
import com.evneren.flash.data.repository.UnreadRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.UserRes
import com.evneren.flash.model.WithdrawSwitch
import com.evneren.flash.utils.ClickThrottle
import java.util.ArrayList

open class WithdrawSwitchViewModel(
        private val userRepo: UserRepo,
        private val currentUser: UserProfileRepository,
        private val unReadModuleRepo: UnreadRepository
) : ViewModel(), NetTypeListener {

    val withdrawSwitches = MutableLiveData<List<WithdrawSwitch>>()
    var isLiveAnchorAllowed = false
        private set(v) {
            field = v
        }

    var isActive = false

    /** The last resources answer (balances and switches). */
    var userRes: UserRes? = null
        private set

    private val disposables = CompositeDisposable()
    private val throttle = ClickThrottle(5000L)

    init {
        disposables.add(currentUser.observeChanges(UserProfileRepository.All).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    val profile = it.userProfile
                    // Live anchoring is allowed only when the profile marks the user as an anchor
                    // who is not banned. The refresh is forced for every action except Refresh.
                    isLiveAnchorAllowed = profile.isLiveAnchor == 1 && profile.isAnchorBan == 0
                    refreshSwitches(it.action != UserProfileRepository.Refresh)
                })
        NetworkMonitor.register(this)
    }

    override fun onNetTypeChanged(type: NetType, oldType: NetType) {
        // Only a change away from having no connection triggers a forced refresh.
        if (oldType == NetType.NONE) {
            refreshSwitches(true)
        }
    }

    fun refreshSwitches(force: Boolean = false) {
        // isActive starts false, so profile emissions that arrive before the owner activates the
        // model are dropped, not queued.
        if (!isActive) {
            return
        }
        if (!force && throttle.isWithinInterval()) {
            return
        }
        userRepo.refreshUserProfile()
        val disposable = userRepo.getUserRes().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ userRes ->
                    this.userRes = userRes
                    // The list is rebuilt on each fetch. It holds judgeSwitch before
                    // releaseMotivateSwitch when both have status 1, and it is empty when neither
                    // does.
                    withdrawSwitches.postValue(ArrayList<WithdrawSwitch>().apply {
                        val judgeSwitch = userRes.judgeSwitch
                        if (judgeSwitch?.status == 1) {
                            judgeSwitch.titleRes = R.string.text_challenge_income
                            add(judgeSwitch)
                        }
                        val releaseMotivateSwitch = userRes.releaseMotivateSwitch
                        if (releaseMotivateSwitch?.status == 1) {
                            releaseMotivateSwitch.titleRes = R.string.text_creation_income
                            add(releaseMotivateSwitch)
                        }
                    })
                }, { })
        disposables.add(disposable)
    }

    override fun onCleared() {
        NetworkMonitor.unregister(this)
        // clear disposes the profile subscription and every fetch still in flight.
        disposables.clear()
        super.onCleared()
    }

}
