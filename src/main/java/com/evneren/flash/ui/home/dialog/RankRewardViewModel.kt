/*
 * Keeps the current rank reward info and decides whether it can still be claimed. Both nested
 * consumers route a load result or a load error into updateRewardInfo. updateRewardInfo stores the
 * info, which the setter mirrors into rewardInfoData, and recomputes canClaim against a sign saved
 * in user preferences. markRewardRead writes that sign, so a later update carrying the same or an
 * older sign yields false.
 */
package com.evneren.flash.ui.home.dialog

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.Logger
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.TaskRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.activity.RankRewordInfo
import io.reactivex.functions.Consumer

/**
 * 榜单奖励数据ViewModel
 */
class RankRewardViewModel(
    val taskRepo: TaskRepository,
    private val userRepo: UserRepo
) : ViewModel() {

    val canClaim = MutableLiveData<Boolean>()
    internal val rewardInfoData = MutableLiveData<RankRewordInfo>()
    var firstLoad = true

    /**
     * The setter pushes every assignment to rewardInfoData with setValue, so assignments must
     * happen on the main thread.
     */
    private var rewardInfo: RankRewordInfo? = null
        set(value) {
            field = value
            rewardInfoData.value = value
        }

    class RankRewardConsumer(private val viewModel: RankRewardViewModel) : Consumer<Any> {
        override fun accept(t: Any) {
            // The cast throws if the emitted item is not a RankRewordInfo.
            updateRewardInfo(viewModel, t as RankRewordInfo)
        }
    }

    class RankRewardErrorConsumer(private val viewModel: RankRewardViewModel) : Consumer<Any> {
        override fun accept(t: Any) {
            Logger.errorWithThrowable("RankRewardViewModel", "loadData", t as Throwable)
            // A failed load clears the info, which drives canClaim to false.
            updateRewardInfo(viewModel, null)
        }

    }

    fun getRewardType(): String {
        // Returns an empty string when no info is loaded; otherwise "3" when both prices are
        // positive, "2" when only creatorPrice is, and "1" in every other case.
        val rewardInfo = rewardInfo ?: return ""
        return if (rewardInfo.creatorPrice > 0 && rewardInfo.readerPrice > 0) {
            "3"
        } else if (rewardInfo.creatorPrice > 0) {
            "2"
        } else {
            "1"
        }
    }

    fun onJumpClick(view: View) {
        AppRouter.openWebView(view.context, rewardInfo?.jumpUrl ?: return)
    }

    fun markRewardRead() {
        val sign = rewardInfo?.sign
        if (sign != null) {
            userRepo.getUserPrefs().edit().putString("rank_reward_last_read_date", sign).apply()
        }
    }

    companion object {
        private fun updateRewardInfo(viewModel: RankRewardViewModel, rewardInfo: RankRewordInfo?) {
            // Equal info skips the update, but a repeated null still sets canClaim so observers
            // get false again after a second error.
            if (viewModel.rewardInfo == rewardInfo) {
                if (rewardInfo == null) {
                    viewModel.canClaim.value = false
                }
                return
            }
            viewModel.rewardInfo = rewardInfo
            viewModel.canClaim.value = if (rewardInfo != null && rewardInfo.creatorPrice + rewardInfo.readerPrice > 0) {
                val sign = rewardInfo.sign
                val lastRead = viewModel.userRepo.getUserPrefs().getString("rank_reward_last_read_date", null) ?: ""
                // Example: a stored "20" with sign "15" gives 15 <= 20, so canClaim is false; sign
                // "25", nothing stored, or a non-numeric sign each leave canClaim true.
                val lastReadLong = lastRead.toLongOrNull() ?: 0
                val unRead = if (lastReadLong > 0) {
                    val id = sign.toLongOrNull() ?: 0
                    id > 0 && id <= lastReadLong
                } else false
                !unRead
            } else false
        }

    }
}
