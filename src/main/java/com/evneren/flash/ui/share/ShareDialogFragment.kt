/*
 * Shows a bottom-sheet dialog for one feed item, with rows of share-channel buttons and action
 * buttons (create, claim, report, delete). onAttach finds the feed in the activity-scoped
 * ReadRecViewModel, or else in the "data" argument, and asks ShareViewModel to check claim rights.
 * onViewCreated gives every child of the two button rows one of two click listeners, chosen by the
 * child's tag. It also observes the view model's LiveData to show or hide buttons and to react to
 * share and delete results. Share clicks read the "data" argument, while action clicks use
 * feedData, which the currentFeed observer can replace.
 */
package com.evneren.flash.ui.share

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.FeedbackRepository
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.ui.read.ReadRecViewModel
import com.evneren.flash.utils.ShareUtil
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.lib.core.utils.ToastUtils
import com.evneren.flash.utils.ShareUtil.ShareModel
import com.google.android.material.bottomsheet.BottomSheetDialog

class ShareDialogFragment : ViewModelFragment() {

    companion object

    var onDismissCallback: (() -> Unit)? = null

    private lateinit var viewModel: ShareViewModel
    private var feedData: FeedData? = null
    private var readViewModel: ReadRecViewModel? = null
    /**
     * Set only by the delete confirmation. The deleteResult observer ignores values while this is
     * false, so a result the activity-scoped view model already holds, and replays on observe,
     * cannot finish the activity on its own.
     */
    private var deleteRequested = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity, so this instance and its LiveData outlive the dialog and are
        // shared with the activity's other fragments.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)
            .get(ShareViewModel::class.java)
        // If getting ReadRecViewModel throws, the exception is swallowed and readViewModel stays
        // null, which selects the shareEnabled branch in onViewCreated.
        try {
            readViewModel =
                ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(ReadRecViewModel::class.java)
            readViewModel?.let {
                // A ReadRecViewModel with no feedData closes the dialog and returns early, so the
                // argument fallback and verifyUnClaim are skipped.
                feedData = it.feedData ?: kotlin.run {
                    dismissAllowingStateLoss()
                    return
                }
            }

        } catch (ex: Exception) {
        }
        // Used when there is no ReadRecViewModel, or when getting it threw before feedData was
        // set.
        if (feedData == null) {
            feedData = arguments?.getParcelable("data")
        }
        val f = feedData
        //验证认领权限
        if (f != null) {
            viewModel.verifyUnClaim(f)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share, container, false)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached; theme is the fragment's own dialog
        // theme.
        return BottomSheetDialog(context!!, theme)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //取消按钮
        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        //更多渠道
        val shareButtonLayout = requireView().findViewById<LinearLayout>(R.id.shareButtonLayout)
        // The range is empty when the row has no children. Each child shares one listener, which
        // tells them apart by the view's tag.
        for (i in 0..(shareButtonLayout.childCount - 1)) {
            val child = shareButtonLayout.getChildAt(i)
            child.setOnClickListener(shareClickListener)
        }
        val actionLayout = requireView().findViewById<LinearLayout>(R.id.actionLayout)
        for (i in 0..(actionLayout.childCount - 1)) {
            val child = actionLayout.getChildAt(i)
            child.setOnClickListener(actionClickListener)
        }

        viewModel.successState.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.claimActionButton).isVisible = it
        })
        // On success the whole host activity finishes, not just this dialog; on failure a toast is
        // shown and the dialog stays open.
        viewModel.deleteResult.observe(this, Observer {
            if (!deleteRequested) return@Observer
            deleteRequested = false
            if (it) {
                activity?.finish()
            } else {
                ToastUtils.show("删除失败")
            }
        })
        // The dialog closes only when the share listener reports success; a failed share leaves it
        // open.
        viewModel.shareResult.observe(this, Observer {
            if (it) {
                dismissAllowingStateLoss()
            }
        })
        // With a ReadRecViewModel, the creation button follows the current feed's allowCopy. The
        // delete button shows when the feed's author id equals the logged-in user's id. Otherwise
        // only the creation button is driven, by shareEnabled, and delete keeps its layout
        // visibility.
        if (readViewModel != null) {
            readViewModel?.currentFeed?.observe(this, Observer {
                feedData = it
                requireView().findViewById<TextView>(R.id.actionButtonCreation).isVisible =
                    it.allowCopy //原创结构可再创作
                requireView().findViewById<TextView>(R.id.deleteActionButton).isVisible =
                    it.userInfo?.userId == viewModel.currentUser.userProfile.userId //自己的可删除
            })
        } else {
            viewModel.shareEnabled.observe(this, Observer {
                requireView().findViewById<TextView>(R.id.actionButtonCreation).isVisible =
                    it //原创结构可再创作
            })
        }


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //移除背景色
        dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(android.R.color.transparent)
    }


    private val shareClickListener = View.OnClickListener {

        // Read from the arguments, not from feedData, so when the feed came only from
        // ReadRecViewModel and no "data" argument was given, a share click does nothing.
        val data = arguments?.getParcelable("data") as FeedData?
        if (data != null) {
            val tag = it.tag.toString()

            FeedbackRepository.addToShownList(viewModel.appPreference, "share")
            data.isNeedShareBeforeDownload = false
            // A tag with no entry in the platform map skips the share count and tracking, but
            // still reaches the channel switch below.
            val tagMap = BiTracker.getPlatformMap()[tag]
            if (tagMap != null) {
                //分享次数和bi
                viewModel.feedRepository.shareFeed(data.type, data.id, tagMap).subscribe()
                BiTracker.trackPageClick(
                    "201",
                    "draw",
                    "share_channel",
                    viewModel.defaultParams,
                    tagMap,
                    data.id,
                    data.type.toString(),
                    data.recPackageId ?: "null"
                )
            }

            // Tags matching no branch share nothing, and "link" copies only when shareUrl is
            // non-null.
            when (tag) {//分享
                "weixin" -> ShareUtil.shareWeChatSession(ShareModel.fromFeed(data), viewModel.shareListener)
                "moment" -> ShareUtil.shareWeChatMoment(ShareModel.fromFeedAlt(data), viewModel.shareListener)
                "qq" -> ShareUtil.shareQQ(ShareModel.fromFeedPlain(data), viewModel.shareListener)
                "qzone" -> ShareUtil.shareQZone(ShareModel.fromFeedSimple(data), viewModel.shareListener)
                "weibo" -> ShareUtil.shareWeibo(ShareModel.fromFeedTitleOrContent(data), viewModel.shareListener)
                "link" -> {
                    data.shareUrl?.let {
                        ShareUtil.copyLink(it, viewModel.shareListener)
                    }
                }
            }
            // Runs after every share click that had data, before the channel reports any result.
            onDismissCallback?.invoke()

        }

    }
    private val actionClickListener = View.OnClickListener {
        val tag = it.tag.toString()
        // With no feed loaded, action buttons do nothing.
        val b = feedData ?: return@OnClickListener
        when (tag) {
            "creation" -> {
                // When logged out, login is started and the dialog stays open; the same gate
                // applies to "claim".
                if (viewModel.userRepository.isLoggedIn()) {
                    BiRules.trackEvent(
                        "click,draw,create,201",
                        viewModel.defaultParams,
                        b.userInfo?.userId ?: "",
                        b.id,
                        b.type.toString(),
                        b.recPackageId.toString()
                    )
                    viewModel.shareFeed(b)
                    dismissAllowingStateLoss()
                } else AppRouter.postLoginDelayed(requireContext())


            }
            "claim" -> {
                if (viewModel.userRepository.isLoggedIn()) {
                    BiRules.trackEvent(
                        "click,draw,recognition,201",
                        viewModel.defaultParams,
                        b.userInfo?.userId ?: "",
                        b.id,
                        b.type.toString(),
                        b.recPackageId.toString()
                    )
                    // A null authorId is passed as an empty string.
                    AppRouter.openClaimForm(requireActivity(), b.type, b.id, b.authorId ?: "", b.recPackageId)
                    dismissAllowingStateLoss()
                } else AppRouter.postLoginDelayed(requireContext())
            }
            "report" -> {
                // Tracked before the login check, so taps while logged out are counted too.
                BiTracker.trackPageClick(
                    "201",
                    "draw",
                    "report",
                    viewModel.defaultParams,
                    b.id,
                    b.type.toString(),
                    b.recPackageId.toString()
                )
                if (!viewModel.userRepository.isLoggedIn()) {
                    AppRouter.openLogin()
                    return@OnClickListener
                }
                AppRouter.openReport(requireActivity(), b.id, b.type)
                dismissAllowingStateLoss()
            }
            "delete" -> {
                // Nothing is dismissed here. The confirmation only sets deleteRequested and starts
                // the delete, and the deleteResult observer handles the outcome.
                FlashAlertDialog.showConfirm(
                    context = requireContext(),
                    msg = getString(R.string.msg_delete_content),
                    ok = getString(R.string.confirm),
                    okCallback = {
                        deleteRequested = true
                        viewModel.delete(b)
                    }
                )
            }
        }
    }
}
