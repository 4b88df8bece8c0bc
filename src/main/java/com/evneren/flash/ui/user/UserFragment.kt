/*
 * Shows an account page for the user. It reads the profile and tags from a UserSpaceViewModel
 * scoped to this fragment, and each button routes to another screen through AppRouter, with some
 * clicks also logged for analytics. The view model is created in onAttach and observed from
 * onViewCreated with the view lifecycle. It is asked to reload whenever the page is reported
 * visible. A loading dialog is created with each view, then dismissed and released when the view
 * is destroyed.
 */
package com.evneren.flash.ui.user

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import kotlinx.android.synthetic.main.fragment_user.*

class UserFragment : ViewModelSupportFragment() {

    companion object

    // Set only when the attaching context implements Host, and cleared in onDetach so no context
    // is held after detaching.
    private var host: Host? = null
    private var loadingDialog: LoadingDialog? = null
    private lateinit var viewModel: UserSpaceViewModel

    interface Host {
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        host = context as? Host
        // Scoped to this fragment, so the view model lives as long as the fragment rather than the
        // hosting activity.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(UserSpaceViewModel::class.java)
    }

    override fun onDetach() {
        host = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(context!!)
        viewModel.userProfile.observe(viewLifecycleOwner, Observer { userProfile ->
            if (userProfile.nickname.isNullOrBlank()) {
                userName.text = getString(R.string.label_user_id, userProfile.showId)
            } else {
                userName.text = userProfile.nickname
            }
            if (userProfile.avatar.isNullOrEmpty()) {
                userAvatar.setImageResource(R.drawable.img_avatar)
            } else {
                // The corner radius is 4 dp converted to pixels, so a density of 2.0 gives 8 px;
                // the default avatar shows while loading and on failure.
                Glide.with(this)
                        .load(with(ResourceLoader) { userProfile.avatar.toOriginalUrl() })
                        .transform(RoundedCornersTransformation(Color.WHITE, 4f * resources.displayMetrics.density))
                        .error(R.drawable.img_avatar)
                        .placeholder(R.drawable.img_avatar)
                        .into(userAvatar)
            }
        })
        // Tags are joined with the ideographic comma, so ["a", "b"] becomes "a、b".
        viewModel.userTags.observe(viewLifecycleOwner, Observer { tags ->
            tagsView.text = tags.joinToString("、")
        })
        userAvatar.setOnClickListener {
            AppRouter.openSelfUserSpace(this)
        }

        btnShareApp.setOnClickListener {
            AppRouter.startAppShare(requireContext())
            BiRules.trackEvent("click,account,share_app,101")
        }

        btnOpenFeedback.setOnClickListener {
            AppRouter.startFeedback(context!!)
            if(host == null){
            }
        }

        btnAbout.setOnClickListener {
            AppRouter.startAbout(context!!)
            if(host != null){

            }
        }

        btnOpenProfileEdit.setOnClickListener {
            AppRouter.startProfileEdit(context!!)
            BiTracker.trackPageClickWithExtra("101", "account", "user_profile")
        }
        tagsView.setOnClickListener {
            BiTracker.trackPageClickWithExtra("101", "account", "user_interest")
            AppRouter.openTagSetting(this)
        }
    }

    override fun onDestroyView() {
        // Dismissed before the view is torn down so the dialog does not outlive the window it was
        // shown in.
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads the space info every time the page becomes visible, not only on first display.
        if (isVisibleToUser) {
            viewModel.loadSpaceInfo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
