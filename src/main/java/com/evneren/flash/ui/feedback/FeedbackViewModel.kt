/*
 * Holds the feedback form state (star rating, text, submit enabled, submit state, error message)
 * shared by the activity and dialog front ends, and sends the feedback through FeedbackRepository.
 * Submit is enabled when the text is non-blank or the rating is above 0. submitFeedback moves the
 * state to SUBMITTING and, for a logged-out user, opens login instead of sending. A subscription
 * to user-profile changes then resends while the state is still SUBMITTING and text is present.
 * The subscription is disposed in onCleared.
 */
package com.evneren.flash.ui.feedback

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.exception.ApiException
import com.evneren.flash.R
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.FeedbackRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.utils.debounce.ErrorConsumer
import java.net.SocketTimeoutException

class FeedbackViewModel(
    private val userRepo: UserRepo,
    private val feedbackRepo: FeedbackRepository,
    currentUser: UserProfileRepository,
    appPreference: AppPreferencesImpl,
    context: Context
) : ViewModel() {
    private val disposable: Disposable
    internal val starRating = MutableLiveData<Int>()
    internal var feedbackContent: String = ""
    internal val submitState = MutableLiveData<Int>()
    internal var errorMessage: String = ""
    private val networkErrorText: String =
        context.resources.getString(R.string.error_msg_network)
    internal val submitEnabled = MutableLiveData<Boolean>()

    init {
        FeedbackRepository.markShown(appPreference)
        starRating.value = 0
        // observeForever fires at once with the initial 0, so submitEnabled starts as false while
        // the text is empty.
        starRating.observeForever {
            submitEnabled.value = feedbackContent.isNotBlank() || ((it ?: 0) > 0)
        }
        // Resumes a submit that was interrupted by the login prompt: when the user changes while
        // the state is SUBMITTING and text is present, the send is retried.
        disposable = currentUser.observeChanges(9).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                submitState.value ?: return@subscribe
                if (submitState.value == SUBMIT_STATE_SUBMITTING
                    && feedbackContent.isNotEmpty()
                ) {
                    submitFeedback()
                }
            }
    }

    fun onFeedbackTextChanged(text: String) {
        feedbackContent = text
        submitEnabled.value = text.isNotBlank() || ((starRating.value ?: 0) > 0)
    }

    fun submitFeedback() {
        val starCount = starRating.value ?: 0
        // With no stars and empty text there is nothing to send, and the state stays as it was.
        if (starCount == 0 && feedbackContent.isEmpty()) {
            return
        }
        // SUBMITTING is posted before the login check, so a logged-out user still sees the loading
        // state, and the user-change subscription can resume the send.
        submitState.postValue(SUBMIT_STATE_SUBMITTING)
        if (userRepo.isLoggedIn().not()) {
            AppRouter.openLogin()
            return
        }
        feedbackRepo.sendFeedback(
            starCount, feedbackContent
        ).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it) {
                submitState.postValue(SUBMIT_STATE_SUCCESS)
            } else {
                submitState.postValue(SUBMIT_STATE_ERROR)
            }
        }, {
            // Errors matched by ErrorConsumer.matchesApiError leave errorMessage and submitState
            // unchanged. API errors report their own message, timeouts report the network error
            // string, and anything else reports a generic failure text.
            if (!ErrorConsumer.matchesApiError(it)) {
                errorMessage = when (it) {
                    is ApiException -> it.errorMessage
                    is SocketTimeoutException -> networkErrorText
                    else -> "提交失败"
                }
                submitState.postValue(SUBMIT_STATE_ERROR)
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }

    companion object {
        const val SUBMIT_STATE_SUCCESS = 2
        const val SUBMIT_STATE_SUBMITTING = 1
        const val SUBMIT_STATE_ERROR = 3
    }
}
