/*
 * Shows a centered reward popup whose content comes from RewardDialogViewModel, fetched from the
 * activity so every fragment of that activity shares one alertData. onViewCreated binds the
 * derived LiveData to the views and wires the buttons. Accepting or cancelling the popup sets
 * alertData to null, except when a type 2 link opens in the browser. While the subtitle flag is
 * on, a one hour CopperCountDownTimer rewrites the subtitle every second; it is cancelled whenever
 * the flag changes or the view is destroyed. RewardDialogHolder dismisses a popup already attached
 * under the tag "RewardDialogFragment".
 */
package com.evneren.flash.ui.home.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.utils.TimeFormatUtils
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil
import kotlinx.android.synthetic.main.fragment_reward_dialog.*
import java.lang.ref.WeakReference

/**
 * 新人礼金Dialog
 */
class RewardDialogFragment : ViewModelFragment() {

    companion object

    class RewardDialogHolder(
        val fragmentManager: FragmentManager
    ) {
        /**
         * This is assigned before init runs, so init dismisses any popup already present under
         * this tag.
         */
        var fragment: RewardDialogFragment? = findFragment() as? RewardDialogFragment

        init {
            fragment?.dismissAllowingStateLoss()
        }

        private fun findFragment(): Fragment? {
            return fragmentManager.findFragmentByTag("RewardDialogFragment")
        }

        /**
         * Dismisses the held popup, if any, and drops the reference, so later calls do nothing.
         */
        fun dismiss() {
            fragment?.dismissAllowingStateLoss()
            fragment = null
        }
    }


    private lateinit var viewModel: RewardDialogViewModel

    private lateinit var countDownTimer: CopperCountDownTimer

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        // Activity scope gives every recreation of this fragment the same instance and the same
        // alertData; it must be set here, before onViewCreated reads it.
        viewModel = ViewModelProviders.of(activity, viewModelProviderFactory).get(RewardDialogViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.DialogStyle)
        // Touches outside the popup never cancel it.
        dialog.setCanceledOnTouchOutside(false)
        // Without a window, the dialog is returned unsized.
        val window = dialog.window ?: return dialog
        window.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        // Full width and content height, with the decor padding removed, so the layout spans the
        // screen from edge to edge.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        // Reports the popup display each time the fragment is created.
        BiUtil.trackShowOrPopDisplay("popdisp_002", null, "new_user_reward")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reward_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rewardDialogCloseButton.setOnClickListener {
            // cancel() also reaches onCancel, which clears alertData.
            dialog?.cancel()
            BiUtil.trackPopClick(
                eventName = "popclick_004",
                view = it,
                popId = "new_user_reward"
            )
        }
        primaryButtonView.setOnClickListener {
            if (it == null) return@setOnClickListener
            // A logged-out user is sent to login; execution then falls through to the line that
            // clears alertData.
            if (!viewModel.userRepo.isLoggedIn()) {
                AppRouter.postLoginDelayed(it.context)
                BiRules.trackEvent("click,feed_rec,new_welfarepop_accept,001,2001")
                BiUtil.trackPopClick(
                    eventName = "popclick_005",
                    view = it,
                    popId = "new_user_reward"
                )
            } else {
                BiRules.trackEvent("click,feed_rec,new_welfarepop_check,001,2001")
                BiUtil.trackClick(eventName = "popclick_006", view = it)
                // A missing or blank jumpUrl opens nothing, but alertData is still cleared below.
                viewModel.alertData.value?.let { data ->
                    val jumpUrl = data.jumpUrl
                    if (jumpUrl != null && !jumpUrl.isBlank()) {
                        // 外部浏览器打开成功时保留弹窗数据
                        if (data.jumpType == 2 && AppRouter.openUrlInBrowser(it.context, jumpUrl)) {
                            return@setOnClickListener
                        }
                        AppRouter.openWebView(it.context, jumpUrl)
                    }
                }
            }
            // Clearing alertData resets every derived LiveData: the copper number becomes 0, both
            // tips are hidden, and the button shows the logged-in text.
            viewModel.alertData.value = null
        }


        viewModel.copperNum.observe(this, Observer { copperNum ->
            copperNumShadowView.text = copperNum.toString()
            // The shadow view and the foreground view always show the same number.
            copperNumView.text = copperNum.toString()
        })

        viewModel.isUnloginSubtitle.observe(this, Observer { isUnloginSubtitle ->
            // Stops a running timer before the fixed subtitle or a new timer replaces its text.
            if (::countDownTimer.isInitialized) countDownTimer.cancel()
            if (!isUnloginSubtitle) {
                subtitleTextView.setText(R.string.text_reward_dialog_subtitle)
            } else {
                countDownTimer = CopperCountDownTimer(subtitleTextView, "后过期")
                // Ticks arrive through a Handler after start() returns, so the subtitle stays
                // blank until the first tick writes the remaining time.
                countDownTimer.start()
                subtitleTextView.text = ""
            }
        })

        viewModel.isUnloginAlert.observe(this, Observer { isUnloginAlert ->
            middleTipView.visibility = if (isUnloginAlert) View.VISIBLE else View.GONE
        })

        viewModel.isLoginedAlert.observe(this, Observer { isLoginedAlert ->
            footerTipView.visibility = if (isLoginedAlert) View.VISIBLE else View.GONE
        })

        viewModel.buttonText.observe(this, Observer { buttonText ->
            primaryButtonView.text = buttonText
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops ticks once the view is gone.
        if(::countDownTimer.isInitialized) countDownTimer.cancel()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Any cancel, including the close button, clears the shared alert.
        viewModel.alertData.value = null
    }

    /**
     * Counts down 3,600,000 ms (one hour) in 1,000 ms steps; each tick shows the formatted
     * remaining time followed by the suffix.
     */
    class CopperCountDownTimer(textView: TextView, private val suffix: CharSequence) : CountDownTimer(60 * 60 * 1000L, 1000) {

        /**
         * The weak reference lets the TextView be collected while the timer still runs; after
         * that, ticks write nothing.
         */
        private val textViewRef: WeakReference<TextView> = WeakReference(textView)

        /**
         * Nothing is written at the end, so the text of the last tick remains.
         */
        override fun onFinish() {
        }

        override fun onTick(millisUntilFinished: Long) {
            val textView = textViewRef.get()
            textView?.text = "${TimeFormatUtils.formatDuration(millisUntilFinished)} $suffix"
        }
    }
}
