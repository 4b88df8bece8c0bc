/*
 * Tracks match state in LiveData that is driven by messages from the IMMessageManager singleton.
 * On construction it registers a DubMatchListener. When a DubMatchMessage is revoked, a successful
 * one leads to onMatchTimeout and any other leads to onMatchCancelled. Both of these post IDLE and
 * dispose any held subscription. postValue lets those callbacks arrive on any thread.
 */
package com.evneren.flash.ui.emojidub.home

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.repository.DubRepository
import com.evneren.flash.model.emojidub.DubMatchMessage
import com.evneren.flash.model.live.Message
import com.evneren.flash.ui.live.IMMessageManager

class DubMatcher(
    private val currentUser: UserProfileRepository,
    private val emojiDubRepo: DubRepository
) {
    private val liveManager: IMMessageManager = IMMessageManager.instance
    internal val matchStatus = MutableLiveData<Int>()
    internal val matchTime = MutableLiveData<Long>()
    /**
     * Set back to null after disposal so that a repeated dispose does nothing.
     */
    private var subscription: Disposable? = null

    companion object {
        const val IDLE = 0
        const val FINISHED = 2
    }

    init {
        liveManager.addMessageListener(DubMatchListener(this))
    }

    /**
     * Holds the matcher strongly and is registered on the singleton, which keeps the matcher
     * reachable from it.
     */
    private class DubMatchListener(private val dubMatcher: DubMatcher
    ) : IMMessageManager.MessageListener {
        override fun onMessageRevoked(uid: String, message: Message) {
            if (message is DubMatchMessage) {
                // A null data field, like false, takes the cancel branch.
                if (message.data?.success == true) {
                    dubMatcher.onMatchTimeout()
                } else {
                    dubMatcher.onMatchCancelled()
                }
            }
        }

        override fun onMessage(groupId: String, message: Message) {
        }

        override fun onMemberStatus(groupId: String, uid: String, deviceToken: String, isOnline: Boolean) {
        }
    }

    private fun onMatchCancelled() {
        matchStatus.postValue(IDLE)
        disposeSubscription()
    }

    private fun onMatchTimeout() {
        matchStatus.postValue(IDLE)
        disposeSubscription()
    }

    private fun disposeSubscription() {
        if (subscription == null) return
        subscription?.dispose()
        subscription = null
    }
}
