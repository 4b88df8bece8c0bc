package com.evneren.flash.ui.userspace

import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.repository.UnreadRepository
import com.evneren.flash.data.repository.UserRepo

/**
 * The wallet area of one's own space: the withdraw switches of WithdrawSwitchViewModel, refreshed
 * only while the wallet is shown.
 */
class WalletViewModel(
        userRepo: UserRepo,
        currentUser: UserProfileRepository,
        unReadModuleRepo: UnreadRepository
) : WithdrawSwitchViewModel(userRepo, currentUser, unReadModuleRepo) {

    /** The switches are refreshed only while this is true. */
    var walletVisible: Boolean
        get() = isActive
        set(value) {
            isActive = value
        }

    /** The page the wallet button opens in the browser: the withdraw switch's page in the last resources answer. */
    val walletUrl: String
        get() = userRes?.withdrawSwitch?.jumpUrl.orEmpty()

    fun refresh(force: Boolean) {
        refreshSwitches(force)
    }

    /** Bypasses the throttle, e.g. on return from the wallet page. */
    fun refreshSwitchesNow() {
        refreshSwitches(true)
    }
}
