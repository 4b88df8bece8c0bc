/*
 * Shows a non-cancelable dialog listing rank rewards for a creator, a reader or both. The
 * RankRewardViewModel is scoped to the host activity, so the host and this fragment share its
 * rewardInfoData and canClaim. Each rewardInfoData value rebuilds the rows in the content layout,
 * using one layout for a single reward and another for two. The close button posts false to
 * canClaim, and each onResume marks the reward as read through the view model. The viewModel is
 * assigned in onAttach, before onCreate uses it for the display event.
 */
package com.evneren.flash.ui.home.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.model.activity.RankRewordInfo
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.formatFloat

class RankRewardDialogFragment : ViewModelFragment() {

    companion object {
    }

    private lateinit var viewModel: RankRewardViewModel
    /**
     * This is kept from the attached context so addRewardView can inflate rows outside
     * onCreateView.
     */
    private lateinit var inflater: LayoutInflater

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(RankRewardViewModel::class.java)
        inflater = LayoutInflater.from(context)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.DialogStyle).apply {
            setCanceledOnTouchOutside(false)
            val window = window ?: return@apply
            window.setGravity(Gravity.CENTER)
            window.decorView.setPadding(0, 0, 0, 0)
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            // The width fills the screen but the height wraps its content, so unlike
            // ActiveDialogFragment this dialog does not cover the full screen.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reported once per fragment creation, using the view model's reward type.
        BiUtil.trackShowOrPopDisplay("popdisplay_038", null, itemId = "judge_reward", value = *arrayOf(viewModel.getRewardType()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rank_reward_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.checkButton).setOnClickListener {
            viewModel.onJumpClick(it)
            BiUtil.trackPopClick("popclick_101", it, popId = "judge_reward", value = arrayOf<Any>(viewModel.getRewardType()))
        }
        requireView().findViewById<ImageView>(R.id.closeDialog).setOnClickListener {
            // postValue hands the false to the main thread instead of setting it at once.
            viewModel.canClaim.postValue(false)
            BiUtil.trackPopClick("popclick_102", it, popId = "judge_reward", value = arrayOf<Any>(viewModel.getRewardType()))
        }

        // This observer is tied to the fragment's own lifecycle, not the view's.
        viewModel.rewardInfoData.observe(this, androidx.lifecycle.Observer<RankRewordInfo> {
            // Both prices above zero give two rows, creator first; a single positive price gives
            // one row, so a reader price of 5 with a creator price of 0 shows only the reader row;
            // neither positive leaves the content unchanged.
            when {
                it.readerPrice > 0 && it.creatorPrice > 0 -> showRewards(it.creatorPrice, it.readerPrice)
                it.readerPrice > 0 -> showReward(R.string.rank_reward_reader, it.readerPrice)
                it.creatorPrice > 0 -> showReward(R.string.rank_reward_creator, it.creatorPrice)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first time the dialog appears.
        viewModel.markRewardRead()
    }

    /**
     * The row is inflated against content for its layout params but not attached, then added
     * explicitly at the end.
     */
    private fun addRewardView(title: Int, value: Float, layoutId: Int) {
        val view = inflater.inflate(layoutId, requireView().findViewById<LinearLayout>(R.id.content), false)
        view.findViewById<TextView>(R.id.rewardTitle).setText(title)
        view.findViewById<TextView>(R.id.rewardValue).text = value.formatFloat()
        requireView().findViewById<LinearLayout>(R.id.content).addView(view)
    }

    private fun showRewards(creatorReward: Float, userReward: Float) {
        // Old rows are removed first so a repeated emission replaces the rows instead of adding to
        // them.
        requireView().findViewById<LinearLayout>(R.id.content).removeAllViews()
        addRewardView(R.string.rank_reward_creator, creatorReward, R.layout.view_rank_reward_value2)
        addRewardView(R.string.rank_reward_reader, userReward, R.layout.view_rank_reward_value2)
    }

    private fun showReward(title: Int, value: Float) {
        requireView().findViewById<LinearLayout>(R.id.content).removeAllViews()
        addRewardView(title, value, R.layout.view_rank_reward_value1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Building a holder dismisses any existing instance found by the tag
     * "RankRewardDialogFragment"; dismiss() dismisses the held instance again and drops the
     * reference.
     */
    class DialogHolder(val fragmentManager: FragmentManager) {
        var dialog = fragmentManager.findFragmentByTag("RankRewardDialogFragment") as? RankRewardDialogFragment

        init {
            dialog?.dismissAllowingStateLoss()
        }

        fun dismiss() {
            dialog?.dismissAllowingStateLoss()
            dialog = null
        }

    }
}
