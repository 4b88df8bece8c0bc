/*
 * Runs the live-room recharge bottom sheet: a list of charge prices, a collapsible list of pay
 * types, an optional banner with a rule popup, and a charge button. All state sits in an
 * activity-scoped LiveChargeViewModel. Click handlers write into it, and the LiveData observers
 * registered in onViewCreated redraw the views, so a click reaches the screen only through an
 * observer. Host callbacks run after the view model has been updated. Call order matters: onAttach
 * fetches the view model, onViewCreated wires views and observers, onActivityCreated styles the
 * sheet and calls refresh, and onDismiss disposes any running charge.
 */
package com.evneren.flash.ui.live.guest

import android.content.Context
import android.content.DialogInterface
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.model.BannerData
import com.evneren.flash.model.ChargeItem
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.pay.PayManager
import com.evneren.flash.widget.SpaceItemDecoration
import com.evneren.lib.core.utils.ToastUtils
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.ui.live.common.thumbnailUrl
import me.drakeet.multitype.MultiTypeAdapter
import com.evneren.flash.ui.live.guest.LiveChargeViewModel.PayErrorConsumer
import com.evneren.flash.ui.live.guest.LiveChargeViewModel.PayStarter

class ChargeDialogFragment : ViewModelFragment() {
    companion object {
        /**
         * Builds the fragment with an empty arguments Bundle; this class reads nothing from it.
         */
        fun create(): ChargeDialogFragment {
            return ChargeDialogFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Optional host hooks. Each is called after the matching view model update, so a host that
     * reads the view model sees the new value.
     */
    var onChargeSelected: ((View?, ChargeItem) -> Unit)? = null
    var onChargeClick: ((View, ChargeItem) -> Unit)? = null
    var onCloseClick: View.OnClickListener? = null
    var onPayTypeClick: ((View, String) -> Unit)? = null

    /**
     * Assigned in onAttach; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: LiveChargeViewModel
    /**
     * At most one rule sheet is kept here. A new rule click dismisses the previous one, and
     * onDismiss closes whichever is open.
     */
    private var ruleDialog: Dialog? = null
    /**
     * Created lazily by setLoadingVisible and dismissed again in onDismiss.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Each pay-type row carries its pay type id as its tag, set in showPayTypes. The tag string
     * goes to setPayType, and the payTypeLive observer then marks the matching row selected. A row
     * without a tag passes null to the view model and an empty string to the host.
     */
    private val payTypeClickListener = View.OnClickListener { view ->
        viewModel.setPayType(view?.tag?.toString())
        onPayTypeClick?.invoke(view, view.tag?.toString() ?: "")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity, not the fragment, so the charge state outlives this sheet and is
        // shared with any other LiveChargeViewModel request in that activity.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)[LiveChargeViewModel::class.java]
        // With this set, back press and outside taps do not cancel the sheet.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_charge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binder both reports clicks and later shows the selection. A click stores the item in
        // the view model, and selectedItemLive feeds it back to the same binder through
        // ChargeItemObserver.
        val chargePriceAdapter = MultiTypeAdapter()
        val chargePriceBinder = ChargePriceAdapter { view, item ->
            viewModel.setSelectedItem(item)
            onChargeSelected?.invoke(view, item)
        }
        chargePriceAdapter.register(ChargeItem::class.java, chargePriceBinder)
        view.findViewById<RecyclerView>(R.id.chargePriceLayout).adapter = chargePriceAdapter
        // Spacing of 11dp and 12dp is converted to pixels and truncated; at density 3 that gives
        // 33 and 36 px.
        val density = resources.displayMetrics.density
        view.findViewById<RecyclerView>(R.id.chargePriceLayout).addItemDecoration(
            SpaceItemDecoration(
                (11F * density).toInt(),
                (density * 12F).toInt()
            )
        )

        // The expand toggle uses payInProgress as its open flag and pushes it into loadingLive,
        // whose observer rotates the collapse icon and shows or hides payTypeListLayout. The
        // payTypesLive observer leaves it clickable only when there are two or more pay types.
        view.findViewById<View>(R.id.btnPayTypeExpand).setOnClickListener {
            viewModel.payInProgress = !viewModel.payInProgress
            viewModel.loadingLive.value = viewModel.payInProgress
            BiRules.trackEvent("click,live_room_audience_rechargepop,payment_method,500",
                viewModel.tipText,
                if (viewModel.payInProgress) "open" else "close"
            )
        }
        // A charge starts only when a pay type and a selected item id both exist, the channel
        // reports itself available, and no charge is already loading. The host's onChargeClick
        // still runs whenever an item is selected, even if no charge was started.
        view.findViewById<TextView>(R.id.btnCharge).setOnClickListener { v ->
            val activity = requireActivity()
            val payChoice = viewModel.payType
            val chargeId = viewModel.selectedChargeItem?.id
            if (payChoice != null && chargeId != null) {
                // 检测是否安装了相应的客户端
                val channel = PayManager.channels[payChoice]
                // A pay type missing from PayManager.channels yields null here, so it takes the
                // same toast branch as an unavailable client.
                if (channel?.isAvailable != true) {
                    ToastUtils.show("快快安装一个" + PayManager.channels[payChoice]?.name + "吧")
                } else if (!viewModel.loading) {
                    viewModel.setLoadingState(true)

                    // The subscription is stored in the view model so that a later charge replaces
                    // it and onDismiss can dispose it. Failures go to PayErrorConsumer via
                    // doOnError, and results go to PayStarter together with the activity and the
                    // chosen pay type.
                    viewModel.replaceChargeDisposable(
                        viewModel.chargeRepo.recharge(payChoice, chargeId)
                            .doOnError(PayErrorConsumer(viewModel))
                            .subscribe(PayStarter(viewModel, activity, payChoice))
                    )
                }
            }

            val selectedChargeItem = viewModel.selectedChargeItem ?: return@setOnClickListener
            onChargeClick?.invoke(v, selectedChargeItem)
        }
        // Closing resets the first-recharge flag, sets the pay result to the pair of 0 and an
        // empty string, and clears every view model disposable. It does not dismiss the sheet
        // itself; that is left to the host callback.
        view.findViewById<ImageView>(R.id.closeCharge).setOnClickListener { v ->
            viewModel.firstRechargeLive.value = false
            viewModel.payResultLive.value = 0 to ""
            viewModel.disposables.clear()
            onCloseClick?.onClick(v)
        }
        // The banner is read from the tag set by the bannerLive observer. Nothing happens,
        // tracking included, when the tag is not BannerData or its rule detail or title is null. A
        // blank detail skips the sheet but is still tracked.
        view.findViewById<TextView>(R.id.bannerRuleView).setOnClickListener { view ->
            val bannerData = view.tag as? BannerData ?: return@setOnClickListener
            val ruleDetail = bannerData.ruleDetail ?: return@setOnClickListener
            val ruleTitle = bannerData.ruleTitle ?: return@setOnClickListener
            if (ruleDetail.isNotBlank()) {
                // Dismisses a previously opened rule sheet; the field is overwritten with the new
                // dialog below.
                ruleDialog = ruleDialog?.apply { dismiss() }

                val dialog = BottomSheetDialog(requireActivity())
                dialog.setContentView(R.layout.dialog_lemon_coin_rule)
                val contentTextView = dialog.findViewById<TextView>(R.id.content)
                val titleView = dialog.findViewById<TextView>(R.id.titleView)
                contentTextView?.text = ruleDetail
                titleView?.text = ruleTitle
                dialog.findViewById<View>(R.id.closeBtn)?.setOnClickListener(BottomSheetCloseListener(dialog))
                dialog.show()
                this@ChargeDialogFragment.ruleDialog = dialog
            }
            BiRules.trackEvent("click,live_room_audience_rechargepop,banner_rule,500", viewModel.tipText)
        }
        // Tracking runs on every tap, but navigation happens only when bannerLive currently holds
        // a banner.
        view.findViewById<ImageView>(R.id.bannerImageView).setOnClickListener {
            viewModel.bannerLive.value?.let { banner ->
                AppRouter.openBanner(viewModel.context, banner)
            }
            BiRules.trackEvent("click,live_room_audience_rechargepop,banner,500", viewModel.tipText)
        }

        viewModel.chargeItemsLive.observe(this, PayListObserver(chargePriceAdapter))
        viewModel.subtitleLive.observe(this, Observer {
            view.findViewById<TextView>(R.id.balanceTextView).text = getString(R.string.text_balance_value, it)
        })
        viewModel.tipLive.observe(this, Observer { tipText ->
            view.findViewById<TextView>(R.id.giftPriceTextView).let {
                // Hidden when the tip is null or blank, though the formatted text is still set.
                it.visibility = if (tipText.isNullOrBlank()) View.GONE else View.VISIBLE
                it.text = getString(R.string.text_gift_price, tipText)
            }
        })
        viewModel.loadingLive.observe(this, Observer { loading ->
            if (loading == true) {
                view.findViewById<ImageView>(R.id.collapseIcon).animate().rotation(0F).setDuration(200).start()
                view.findViewById<LinearLayout>(R.id.payTypeListLayout).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.collapseIcon).animate().rotation(180F).setDuration(200).start()
                view.findViewById<LinearLayout>(R.id.payTypeListLayout).visibility = View.GONE
            }
        })
        // With one pay type or none there is nothing to choose: the list stays hidden, the expand
        // row is not clickable and the collapse icon gets width 0. With two or more, the icon is
        // made square (width equals height), and the list shows only while payInProgress is on.
        viewModel.payTypesLive.observe(this, Observer { list ->
            view.findViewById<LinearLayout>(R.id.payTypeListLayout).visibility = if (viewModel.payInProgress && list.size > 1) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.btnPayTypeExpand).isClickable = list.size > 1
            view.findViewById<ImageView>(R.id.collapseIcon).layoutParams.width = if (list.size > 1) view.findViewById<ImageView>(R.id.collapseIcon).layoutParams.height else 0
            view.findViewById<ImageView>(R.id.collapseIcon).requestLayout()
            showPayTypes(list)
        })
        viewModel.bannerLive.observe(this, Observer { banner ->
            val coverImage = banner?.image
            // A banner without an image hides both banner views and clears the image, so no stale
            // picture stays behind.
            if (banner == null || coverImage == null) {
                view.findViewById<TextView>(R.id.bannerRuleView).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bannerImageView).run {
                    visibility = View.GONE
                    setImageResource(0)
                }
                return@Observer
            }
            view.findViewById<TextView>(R.id.bannerRuleView).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.bannerImageView).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.bannerRuleView).text = banner.ruleTitle
            // Overrides the VISIBLE set above, so the rule link appears only when there is a rule
            // title.
            view.findViewById<TextView>(R.id.bannerRuleView).visibility =
                if (banner.ruleTitle.isNullOrBlank()) View.GONE else View.VISIBLE
            // Stored for the bannerRuleView click handler, which reads the rule text from this
            // tag.
            view.findViewById<TextView>(R.id.bannerRuleView).tag = banner
            // Requests a thumbnail sized to the screen width, passing 0 for the height.
            val imageUrl = ResourceLoader.thumbnailUrl(
                coverImage,
                resources.displayMetrics.widthPixels,
                0
            )
            Glide.with(this).load(imageUrl).into(view.findViewById<ImageView>(R.id.bannerImageView))
        })
        viewModel.payTypeLive.observe(this, Observer {
            // Rows are matched by their tag, which showPayTypes sets to the pay type id. A null
            // pay type leaves every row unselected and the name label unchanged.
            view.findViewById<LinearLayout>(R.id.payTypeListLayout).children.forEach { pay ->
                pay.isSelected = pay.tag == it?.id
            }
            it?.let { type -> view.findViewById<TextView>(R.id.selectedPayName).setText(type.title) }
        })
        viewModel.selectedItemLive.observe(this, ChargeItemObserver(chargePriceBinder))
        viewModel.titleLive.observe(this, Observer {
            view.findViewById<TextView>(R.id.rechargeTitleView).text = it
        })
        // While loading, the charge button is disabled and the loading dialog is shown after a
        // delay.
        viewModel.loadingStateLive.observe(this, Observer {
            view.findViewById<TextView>(R.id.btnCharge).isEnabled = !it
            setLoadingVisible(it)
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // design_bottom_sheet is the Material sheet container. Making it transparent lets the
        // layout's own background show, and its elevation is set to 12 px.
        dialog?.window?.apply {
            findViewById<View>(R.id.design_bottom_sheet)?.apply {
                setBackgroundResource(android.R.color.transparent)
                ViewCompat.setElevation(this, 12F)
            }
        }
        (dialog as? BottomSheetDialog)?.behavior?.peekHeight = resources.displayMetrics.heightPixels

        // Called after onViewCreated has registered the observers, so they draw the loaded data.
        viewModel.refresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses full width and wrapped height, with the transparent style so that only the fragment
        // layout is visible.
        return BottomSheetDialog(requireActivity(), R.style.DialogTransparentStyle).apply {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Tears down everything tied to this sheet: the rule and loading dialogs, any charge still
     * running (disposed, then its reference cleared), and the pay result, which is reset to null.
     * Because the view model outlives the sheet, without this a running charge and an old result
     * would carry into the next sheet.
     */
    override fun onDismiss(dialog: DialogInterface) {
        ruleDialog?.dismiss()
        loadingDialog?.dismiss()
        viewModel.chargeDisposable?.dispose()
        viewModel.replaceChargeDisposable(null)
        viewModel.payResultLive.value = null
        super.onDismiss(dialog)
    }

    private fun showPayTypes(list: List<LiveChargeViewModel.PayType>) {
        // Returns early once the view is gone. Existing rows are removed first, so each emission
        // rebuilds the list from scratch in list order.
        val container = view?.findViewById<LinearLayout>(R.id.payTypeListLayout) ?: return
        container.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        for (payType in list) {
            val view = inflater.inflate(R.layout.view_pay_type, container, false)
            view.findViewById<TextView>(R.id.payNameView).apply {
                setText(payType.title)
                // Draws the pay type icon to the left of its name.
                setCompoundDrawablesWithIntrinsicBounds(payType.icon, 0, 0, 0)
            }
            // The tag carries the id to payTypeClickListener and to the payTypeLive selection
            // check.
            view.tag = payType.id
            view.setOnClickListener(payTypeClickListener)
            container.addView(view)
        }
    }

    /**
     * A single LoadingDialog is created on first use and reused after that.
     */
    private fun setLoadingVisible(visible: Boolean) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext())
        }
        if (visible) {
            // The call is made inside with(LoadingDialog), which gives showDelayed the
            // LoadingDialog companion as a receiver.
            loadingDialog?.let { with(LoadingDialog) { it.showDelayed() } }
        } else {
            loadingDialog?.dismiss()
        }
    }
}
