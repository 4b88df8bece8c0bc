/*
 * Loads a work's vote details into LiveData for the reading screen and handles voting with local,
 * optimistic counts: each tap spends a ticket and raises the shown vote number at once, while taps
 * are batched and sent to the server by flushVotes. ticketCount and pendingVoteCount are the local
 * state shared by vote and flushVotes, and loadVote resets ticketCount from the server.
 */
package com.evneren.flash.ui.read.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.data.repository.VoteRepository
import com.evneren.flash.model.activity.VoteInfo
import com.evneren.flash.utils.ClickThrottle
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils
import java.util.concurrent.TimeUnit

class VoteViewModel(
    private val voteRepository: VoteRepository,
    private val context: Context
) {

    var voteInfo: VoteInfo? = null
        private set

    // 投票券数量
    private var ticketCount = 0

    // 待投票
    private var pendingVoteCount = 0

    private var voteDisposable: Disposable? = null

    // Live Data
    val ticketCountData: MutableLiveData<Int> = MutableLiveData()
    val remainTicketCountData: MutableLiveData<Int> = MutableLiveData()
    val titleData: MutableLiveData<String> = MutableLiveData()
    val voteNumData: MutableLiveData<String> = MutableLiveData()
    val rankData: MutableLiveData<String> = MutableLiveData()
    val visibleData: MutableLiveData<Boolean> = MutableLiveData()
    val enabledData: MutableLiveData<Boolean> = MutableLiveData()
    private val noTicketData: MutableLiveData<Boolean> = MutableLiveData()
    val alertMsgData: MutableLiveData<String> = MutableLiveData()

    // vote id
    private var voteId = ""

    // 节流
    private val throttle = ClickThrottle(2000L)

    init {
        // The vote panel stays hidden until loadVote reports otherwise.
        visibleData.postValue(false)
    }

    fun isVoteStopped(): Boolean {
        return voteInfo?.isStopped == true
    }

    /** The work is shown in a vote that still runs. */
    fun isUserCanVote(): Boolean {
        return voteInfo?.let { it.isVisible && !it.isStopped } == true
    }

    fun loadVote(id: String) {
        // The id is stored before the throttle check, so a throttled call still lets reload use
        // the latest id.
        voteId = id
        if (throttle.isWithinInterval()) return

        voteRepository.fetchVoteInfo(voteId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(Consumer<Throwable> {
                visibleData.postValue(false)
                Logger.errorWithThrowable("ContentVoteVM", "loadVoteData", it)
            })
            .subscribe(Consumer<VoteInfo> {
                voteInfo = it
                alertMsgData.postValue(it.alertMsg ?: "")
                visibleData.postValue(it.isVisible)
                enabledData.postValue(!it.isStopped)
                titleData.postValue(it.title ?: "")
                voteNumData.postValue("${it.voteNum}")
                // Ranks of 1000 and up show as "999+", e.g. 999 stays "999" and 1000 becomes
                // "999+".
                rankData.postValue(if (it.rank < 1000) "${it.rank}" else "999+")
                ticketCount = it.remainTicketCount
                remainTicketCountData.postValue(it.remainTicketCount)
            }, Consumer<Throwable> { })
    }

    fun clearAlert() {
        alertMsgData.postValue("")
    }

    fun vote(uid: String) {
        val voteInfo = voteInfo ?: return
        if (voteInfo.userId == uid) {
            ToastUtils.show(R.string.msg_read_vote_self)
            return
        }

        // With no tickets left, votes still pending are sent at once instead of waiting for the
        // timer.
        if (ticketCount <= 0) {
            ToastUtils.show(R.string.msg_read_vote_no_ticket)
            noTicketData.postValue(true)
            flushVotes()
            return
        }

        // The shown counts change before the server confirms them.
        --ticketCount
        ticketCountData.postValue(ticketCount)
        voteInfo.voteNum += 1
        pendingVoteCount += 1
        voteNumData.postValue("${voteInfo.voteNum}")

        // votes are sent together one second after the last tap
        voteDisposable?.dispose()
        // E.g. three taps each within a second of the last restart the timer each time and end in
        // one castVote with a count of 3.
        voteDisposable = Observable.timer(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> {
                flushVotes()
            })
    }

    fun reload() {
        if (voteId.isEmpty()) return
        loadVote(voteId)
    }

    fun flushVotes() {
        if (pendingVoteCount <= 0) return
        val count = pendingVoteCount
        voteRepository.castVote(voteId, count)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Int> {
                // The count the server returns replaces the local ticket count.
                ticketCount = it
            }, Consumer<Throwable> {
                // Only votes that did not reach the server go to the next flush; refused ones stay refused.
                if (ExceptionUtils.isNetworkException(it)) pendingVoteCount += count
                Logger.errorWithThrowable("ContentVoteVM", "flushVotes", it)
            })
        // pendingVoteCount is cleared as soon as the request starts, so taps made while it is in
        // flight collect for the next flush instead of being sent twice.
        pendingVoteCount = 0
    }
}
