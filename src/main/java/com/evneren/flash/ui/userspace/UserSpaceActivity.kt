/*
 * Opens a user's space screen and decides from the "id" extra whether it is the viewer's own space
 * or another user's. It passes that id to the view model and subscribes the view model's observers
 * to profile changes and refreshes of the current user. The self-or-guest choice also sets the
 * analytics event names stored in the intent and the page-show event that trackPage sends. The
 * subscriptions stay active until onDestroy clears them.
 */
package com.evneren.flash.ui.userspace

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.R
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiTracker
import io.reactivex.disposables.CompositeDisposable

class UserSpaceActivity : BaseActivity() {
    private lateinit var userSpaceViewModel: UserSpaceViewModel
    /**
     * Copied from the view model once setup finishes, so trackPage reads the same decision.
     */
    private var isSelfSpace: Boolean = false
    private val userSubscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val id = intent.getStringExtra("id")
        userSpaceViewModel = createViewModel()
        // No id, or the signed-in user's own id, opens the user's own space
        userSpaceViewModel.isSelf = (id.isNullOrBlank()) || userSpaceViewModel.currentUser.getUserProfile().userId == id
        // A blank but non-null id is still stored and refreshed, even though isSelf is true for
        // it.
        if (id != null) {
            userSpaceViewModel.userId = id
            userSpaceViewModel.refreshDefault()
        }
        userSubscriptions.add(userSpaceViewModel.currentUser.observeChanges(11)
                .distinctUntilChanged()
                .map(UserSpaceViewModel.ExtractValueMapper)
                .subscribe(UserSpaceViewModel.ProfileLoadObserver(userSpaceViewModel)))
        // Refresh events arrive on the main thread and pass SelfProfileFilter before
        // RefreshObserver sees them.
        userSubscriptions.add(userSpaceViewModel.currentUser.observeChanges(UserProfileRepository.Refresh)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(UserSpaceViewModel.ExtractValueMapper)
                .filter(UserSpaceViewModel.SelfProfileFilter(userSpaceViewModel))
                .subscribe(UserSpaceViewModel.RefreshObserver(userSpaceViewModel)))

        isSelfSpace = userSpaceViewModel.isSelf
        setContentView(R.layout.activity_user_space)
        if (isSelfSpace) {
            intent.putExtra("__bi_quit_event_name__", "quit_002")
            intent.putExtra("__bi_display_event_name__", "disp_002")
        } else {
            intent.putExtra("__bi_quit_event_name__", "quit_018")
            intent.putExtra("__bi_display_event_name__", "disp_018")
        }
    }

    override fun onDestroy() {
        // Disposes every subscription added in onCreate.
        userSubscriptions.clear()
        super.onDestroy()
    }

    private fun createViewModel(): UserSpaceViewModel =
            ViewModelProviders.of(this, viewModelProviderFactory).get(UserSpaceViewModel::class.java)

    override fun trackPage() {
        if (isSelfSpace) {
            BiTracker.trackPageShow("personal_space_master", "300")
        } else {
            // The guest event also reports the viewed user's id.
            BiTracker.trackPageShow("personal_space_guest", "350", userSpaceViewModel.userId)
        }
    }
}
