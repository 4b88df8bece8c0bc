/*
 * Shows another user's profile summary in a bottom sheet, with follow, report and open-space
 * actions. It shares the activity-scoped UserSpaceViewModel, copies its arguments into it in
 * onAttach, and reloads only when the user id changed. It then renders spaceInfo, the follow
 * button's enabled state and error messages as they arrive. Hosts can replace the follow and
 * report behavior, add to the open-space action and hear of dismissal through the public listener
 * fields. Without those listeners, the dialog follows and reports on its own and sends signed-out
 * users to login.
 */
package com.evneren.flash.ui.user

import android.content.Context
import android.content.DialogInterface
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.utils.formatCount
import kotlinx.android.synthetic.main.fragment_user_info_dialog.*

class UserInfoDialog : ViewModelFragment() {

    companion object

    private lateinit var viewModel: UserSpaceViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity, so the same view model and its loaded data survive across
        // showings of this dialog.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(UserSpaceViewModel::class.java)
        // Without arguments, the view model keeps its previous user and nothing is reloaded.
        arguments?.let {
            val lastUserId = viewModel.userId
            viewModel.userId = it.getString("uid") ?: ""
            viewModel.nickname = it.getString("id") ?: ""
            viewModel.retryCount = it.getInt("type", 0)
            viewModel.avatarUrl = it.getString("sub_type") ?: ""

            // Comparing against the previous id skips the reload when the dialog is reopened for
            // the same user.
            if (lastUserId != viewModel.userId) {
                viewModel.loadSpaceInfo()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext())
        // Clears the bottom-sheet container's background so the layout's own background shows;
        // this is repeated in onActivityCreated after the content view is attached.
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_user_info_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.spaceInfo.observe(this, Observer {
            stateView.setState(0)
            // Glide decodes at the view's layout width, then center-crops and rounds the corners.
            userAvatarView.let { imageView ->
                Glide.with(this)
                    .load(it.avatar)
                    .override(imageView.layoutParams.width)
                    .transform(
                        CenterCrop(),
                        RoundedCornersTransformation(Color.WHITE)
                    )
                    .placeholder(R.drawable.img_avatar_no_border)
                    .error(R.drawable.img_avatar_no_border)
                    .into(imageView)
            }
            userNameView.text = it.nickname
            // A null or blank signature shows a fixed placeholder sentence instead.
            if (it.signature.isNullOrBlank()) {
                userDescView.text = "Ta还没有个性签名哦"
            } else {
                userDescView.text = it.signature
            }
            lemonIdView.text = getString(R.string.label_user_id, it.showId)
            val userTags = it.getTagList()
            // The tag row is hidden when the list is empty, and renderTags still clears any tags
            // left from an earlier emission.
            userTagsLayout.isVisible = userTags.isNotEmpty()
            renderTags(userTags)
            fansCountView.text = it.fansNum.formatCount()
            followCountView.text = it.followNum.formatCount()
            lemonCountView.text = it.releaseContentNum.formatCount()
            val isFollowed = it.isFollowed == 0
            btnFollow.setText(if (isFollowed) R.string.text_follow else R.string.text_followed)
        })
        viewModel.followed.observe(this, Observer {
            btnFollow.isEnabled = it
        })
        // The host callback runs first, and the view model's user space is then opened as well
        // whenever userId is non-empty.
        btnShowUserSpace.setOnClickListener { v ->
            onShowSpaceClickListener?.invoke(v)
            viewModel.run {
                val context = requireContext()
                if (userId.isNotEmpty()) {
                    AppRouter.openUserSpace(context, userId)
                }
            }
        }
        btnFollow.setOnClickListener { v ->
            onFollowClickListener?.invoke(v) ?: viewModel.run {
                val context = requireContext()
                // A signed-out user is sent to login instead of following.
                if (userRepo.isLoggedIn()) {
                    // The follow result is observed on the main thread and handed to a
                    // FollowConsumer built with the view model.
                    relationshipRepo.follow(userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(UserSpaceViewModel.FollowConsumer(this))
                } else {
                    AppRouter.postLoginDelayed(context)
                }
            }
        }
        btnReport.setOnClickListener { v ->
            onReportClickListener?.invoke(v) ?: viewModel.run {
                val context = requireContext()
                if (userRepo.isLoggedIn()) {
                    AppRouter.openReport(context, nickname, retryCount, avatarUrl)
                } else {
                    AppRouter.postLoginDelayed(context)
                }
            }
        }
        // Retry reloads the space info and shows the loading state until an observer above
        // replaces it with content or an error.
        stateView.onReloadClickListener = View.OnClickListener {
            viewModel.loadSpaceInfo()
            stateView.showLoading()
        }
        viewModel.errorMessage.observe(this, Observer {
            stateView.showError(it)
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    private fun renderTags(tags: List<String>) {
        val inflater = LayoutInflater.from(requireContext())
        // Cleared first so each emission replaces the tags instead of appending to them.
        userTagsLayout.removeAllViews()

        // Each tag inflates its own TextView with the row as parent for layout params but not
        // attached, then it is added explicitly.
        tags.forEach { tag ->
            userTagsLayout.addView(
                (inflater.inflate(
                    R.layout.item_user_space_user_tag,
                    userTagsLayout,
                    false
                ) as TextView).apply {
                    text = tag
                }
            )
        }
    }

    // Public hooks set by the host; a null value means the dialog's default behavior is used.
    var onFollowClickListener: ((View) -> Unit)? = null
    var onShowSpaceClickListener: ((View) -> Unit)? = null
    var onDismissListener: (() -> Unit)? = null
    var onReportClickListener: ((View) -> Unit)? = null
}
