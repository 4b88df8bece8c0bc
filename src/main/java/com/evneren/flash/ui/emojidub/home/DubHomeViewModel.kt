/*
 * Links a DubMatcher and the shared IMMessageManager to the dub home screen. The matcher's status
 * LiveData is mapped to a boolean and merged into a status text through a MediatorLiveData; the
 * match-time source is also attached to that MediatorLiveData. In init, the IM singleton is
 * initialised and roomListener is registered, and onCleared unregisters it.
 */
package com.evneren.flash.ui.emojidub.home

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.DubRepository
import com.evneren.flash.model.emojidub.DubMatchMessage
import com.evneren.flash.model.live.Message
import com.evneren.flash.ui.live.IMMessageManager

class DubHomeViewModel(
    private val appContext: Context,
    private val currentUser: UserProfileRepository,
    private val tokenStorage: TokenStore,
    private val emojiDubRepo: DubRepository,
    private val userSigProvider: IMMessageManager.UserSigProvider
) : ViewModel() {

    private val dubMatcher = DubMatcher(currentUser, emojiDubRepo)
    /**
     * Computed lazily while observed: IDLE maps to true and any other value maps to false.
     */
    private val matchStatus: LiveData<Boolean> = Transformations.map(dubMatcher.matchStatus) {
        it == DubMatcher.IDLE
    }
    /**
     * Forwards source changes only while it has an active observer.
     */
    private val statusMessage = MediatorLiveData<String>()
    private val roomListener =
        object : IMMessageManager.MessageListener {
            override fun onMessageRevoked(uid: String, message: Message) {
                if (message is DubMatchMessage) {
                    // A revoked match message with null data or a null roomId is ignored;
                    // otherwise the game opens for that room using the application context.
                    message.data?.roomId?.let { roomId ->
                        AppRouter.openDubGame(appContext, roomId)
                    }
                }
            }

            override fun onMessage(groupId: String, message: Message) {
            }

            override fun onMemberStatus(groupId: String, uid: String, deviceToken: String, isOnline: Boolean) {
            }
        }

    init {
        // IDLE and FINISHED post the same text, and any other status value posts nothing.
        statusMessage.addSource(dubMatcher.matchStatus) { status ->
            when (status) {
                DubMatcher.IDLE -> statusMessage.postValue("开始匹配")
                DubMatcher.FINISHED -> statusMessage.postValue("开始匹配")
            }
        }
        // Observed without a callback so the match time source stays active
        statusMessage.addSource(dubMatcher.matchTime) { matchTime ->
        }

        IMMessageManager.instance.init(appContext, currentUser = currentUser, userSigProvider = userSigProvider)
        IMMessageManager.instance.addMessageListener(roomListener)
    }

    override fun onCleared() {
        // The singleton would otherwise keep a reference to this listener, and through it to this
        // view model and appContext, after the view model is cleared.
        IMMessageManager.instance.removeMessageListener(roomListener)
        super.onCleared()
    }
}
