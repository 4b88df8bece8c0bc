package com.evneren.flash.ui.read.viewmodel

import android.content.Context
import androidx.lifecycle.q
import b.a.Observable
import b.a.a.b.AndroidSchedulers
import b.a.b.Disposable
import b.a.d.Consumer
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.data.repository.VoteRepository
import com.evneren.flash.model.activity.VoteInfo
import com.evneren.flash.utils.ClickThrottle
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
    val ticketCountData: q<Int> = q()
    val remainTicketCountData: q<Int> = q()
    val titleData: q<String> = q()
    val voteNumData: q<String> = q()
    val rankData: q<String> = q()
    val visibleData: q<Boolean> = q()
    val enabledData: q<Boolean> = q()
    private val noTicketData: q<Boolean> = q()
    val alertMsgData: q<String> = q()

    // vote id
    private var voteId = ""

    // 节流
    private val throttle = ClickThrottle(2000L)

    init {
        visibleData.b(false)
    }

    fun isVoteStopped(): Boolean {
        return voteInfo?.isStopped == true
    }

    fun loadVote(id: String) {
        voteId = id
        // The id is stored before the throttle check, so a call dropped inside the 2000 ms window
        // still leaves the latest id for reload().
        if (throttle.isWithinInterval()) return

        voteRepository.fetchVoteInfo(voteId)
            .a(AndroidSchedulers.mainThread())
            .a(Consumer<Throwable> {
                visibleData.b(false)
                Logger.errorWithThrowable("ContentVoteVM", "loadVoteData", it)
            })
            .d(Consumer<VoteInfo> {
                voteInfo = it
                alertMsgData.b(it.alertMsg ?: "")
                visibleData.b(it.isVisible)
                enabledData.b(!it.isStopped)
                titleData.b(it.title ?: "")
                voteNumData.b("${it.voteNum}")
                // Ranks up to 999 are shown as the number, and anything from 1000 up becomes
                // "999+"; for example, 1500 shows as "999+".
                rankData.b(if (it.rank < 1000) "${it.rank}" else "999+")
                // Local ticket counter; vote() decrements it without waiting for the server.
                ticketCount = it.remainTicketCount
                remainTicketCountData.b(it.remainTicketCount)
            })
    }

    fun clearAlert() {
        alertMsgData.b("")
    }

    fun vote(uid: String) {
        val voteInfo = voteInfo ?: return
        if (voteInfo.userId == uid) {
            ToastUtils.show(R.string.msg_read_vote_self)
            return
        }

        // With no tickets left, the pending votes are sent immediately instead of waiting for the
        // timer.
        if (ticketCount <= 0) {
            ToastUtils.show(R.string.msg_read_vote_no_ticket)
            noTicketData.b(true)
            flushVotes()
            return
        }

        // The ticket count and vote number update on screen before the server confirms.
        --ticketCount
        ticketCountData.b(ticketCount)
        voteInfo.voteNum += 1
        pendingVoteCount += 1
        voteNumData.b("${voteInfo.voteNum}")

        // votes are sent together one second after the last tap
        voteDisposable?.dispose()
        voteDisposable = Observable.a(1L, TimeUnit.SECONDS)
            .a(AndroidSchedulers.mainThread())
            .d(Consumer<Long> {
                flushVotes()
            })
    }

    fun reload() {
        // Does nothing until loadVote() has set an id.
        if (voteId.isEmpty()) return
        loadVote(voteId)
    }

    fun flushVotes() {
        if (pendingVoteCount <= 0) return
        voteRepository.castVote(voteId, pendingVoteCount)
            .a(AndroidSchedulers.mainThread())
            .d(Consumer<Int> {
                // The ticket count returned by the server replaces the local counter.
                ticketCount = it
            })
        // The counter is reset as soon as the request is started, so taps made while it is in
        // flight are collected for the next flush.
        pendingVoteCount = 0
    }
}
