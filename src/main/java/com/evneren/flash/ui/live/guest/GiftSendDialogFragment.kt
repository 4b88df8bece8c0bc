/*
 * Shows a bottom-sheet picker where a live-room guest chooses a gift and a quantity, sends the
 * gift, sees copper and silver balances and can open a banner or start a recharge. All state lives
 * in a LiveGiftViewModel scoped to the host activity, so selection, quantity, send progress and
 * balances outlast this dialog. The fragment observes that state and forwards clicks back to it.
 * Gift lists are cut into 8-item pages for a ViewPager2, and paging near the end asks the view
 * model to load more. The quantity dropdown is rebuilt from each tapped gift's giveNumList and is
 * animated open and closed over a tap-to-dismiss mask.
 */
package com.evneren.flash.ui.live.guest

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.formatFloat
import com.evneren.flash.widget.GlobalStateView
import com.evneren.flash.widget.emoji.EaseEmojiconIndicatorView
import kotlin.math.ceil
import kotlin.math.min

class GiftSendDialogFragment : ViewModelFragment() {

    /**
     * Set in onAttach from the activity's provider, so it exists before any view callback and is
     * the same instance other requesters in that activity get.
     */
    private lateinit var viewModel: LiveGiftViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)
                .get(LiveGiftViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Repeated here because the sheet container is in the window by now. A peek height of the
        // full screen height makes the sheet open fully expanded. Both lookups tolerate a missing
        // view.
        dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        (dialog as? BottomSheetDialog)?.behavior?.peekHeight = resources.displayMetrics.heightPixels
        // Starts the gift list load whose progress is observed through loadMoreState in
        // onViewCreated.
        viewModel.refresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireActivity(), R.style.DialogTransparentStyle)
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        dialog.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gift_send, container, false)
    }

    /**
     * Shared by every row that populateNumList inflates. Row text always comes from an Int list,
     * so toInt can parse it. The new quantity reaches the quantityLiveData observer, which marks
     * the matching row as selected.
     */
    private val numberClickListener = View.OnClickListener { v ->
        v as TextView
        val quantity = v.text.toString().toInt()
        viewModel.setQuantity(quantity)
        BiRules.trackEvent("click,live_room_audience_gift_pop_givenumber,number_detail,500",viewModel.sourceTag,viewModel.selectedGift?.id ?: "")
        BiUtil.trackPopClick("popclick_027",v,tag ?: "",
                value = arrayOf<Any?>(viewModel.roomId, viewModel.selectedGift?.id, quantity, viewModel.sourceTag))
        hideNumList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both controls stay disabled until the first gift tap in the pager enables them.
        requireView().findViewById<FrameLayout>(R.id.btnShowNumSelector).isEnabled = false
        requireView().findViewById<TextView>(R.id.giftSendBtn).isEnabled = false

        // The first lambda handles a gift tap. The second reports a show event for whatever gift
        // the adapter passes it.
        val adapter = GiftPageAdapter(requireContext(), { v, gift ->
            val quantityList = gift.giveNumList
            // With zero or one quantity option the selector is dimmed and disabled. The dropdown
            // is not rebuilt, so it keeps the previous gift's rows, but it cannot be opened.
            if (quantityList.size < 2) {
                requireView().findViewById<FrameLayout>(R.id.btnShowNumSelector).isEnabled = false
                requireView().findViewById<FrameLayout>(R.id.btnShowNumSelector).alpha = 0.3f
            } else {
                requireView().findViewById<FrameLayout>(R.id.btnShowNumSelector).isEnabled = true
                requireView().findViewById<FrameLayout>(R.id.btnShowNumSelector).alpha = 1f
                populateNumList(quantityList)
            }
            requireView().findViewById<TextView>(R.id.giftSendBtn).isEnabled = true

            // selectedGift is set before the quantity, so the tracking calls that read it see the
            // new gift.
            viewModel.selectedGift = gift
            // The default quantity is the last option. For example, [1, 10, 99] starts at 99, and
            // an empty list falls back to 1.
            if (quantityList.isNotEmpty()) {
                viewModel.setQuantity(quantityList.last())
            } else {
                viewModel.setQuantity(1)
            }

            BiRules.trackEvent("click,live_room_audience_gift_pop,gift_detail,500",viewModel.sourceTag,gift.id.toString())
            BiUtil.trackPopClick("popclick_025",v,tag ?: "",
                    value = arrayOf<Any?>(viewModel.roomId, gift.id, viewModel.sourceTag))

        }, {BiRules.trackEvent("show,live_room_audience_giftpop_gift_detail,,500",viewModel.sourceTag,it.id.toString())})
        requireView().findViewById<ViewPager2>(R.id.giftViewPager).adapter = adapter
        requireView().findViewById<ViewPager2>(R.id.giftViewPager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    requireView().findViewById<EaseEmojiconIndicatorView>(R.id.giftPageIndicator)
                            .setCurrentPage(position)
                    // Loads more once the selected page passes itemCount minus half of
                    // giftList.pageSize. For example, with 6 pages and pageSize 4 the threshold is
                    // 4, so selecting page 5 triggers it.
                    if (position > adapter.itemCount - (viewModel.giftList.pageSize / 2)) {
                        viewModel.giftList.loadMore()
                    }
                }
            })

        // Works as a toggle, because showNumList hides the list when it is already visible.
        requireView().findViewById<FrameLayout>(R.id.btnShowNumSelector).setOnClickListener {
            showNumList()
            BiRules.trackEvent("click,live_room_audience_gift_pop,give_number,500",viewModel.sourceTag,viewModel.selectedGift?.id ?: "")
        }

        // The mask is visible only while the dropdown is open, so a tap outside the list closes
        // it.
        requireView().findViewById<View>(R.id.dropdownMaskView).setOnClickListener {
            hideNumList()
        }

        requireView().findViewById<TextView>(R.id.giftSendBtn).setOnClickListener {
            // Progress comes back through sendingState, which disables this button and shows the
            // loading dialog.
            viewModel.sendGift(requireContext())
            BiRules.trackEvent("click,live_room_audience_gift_pop,give,500",viewModel.sourceTag,viewModel.selectedGift?.id ?: "")
        }

        // The silver balance text doubles as the recharge entry point.
        requireView().findViewById<TextView>(R.id.silverNumView).setOnClickListener {
            viewModel.chargeViewModel.startRecharge()
            BiRules.trackEvent("click,live_room_audience_gift_pop,recharge,500",viewModel.sourceTag,viewModel.selectedGift?.id ?: "")
            BiUtil.trackPopClick("popclick_028",it,tag ?: "",
                    value = arrayOf<Any?>(viewModel.roomId, viewModel.sourceTag))
        }

        requireView().findViewById<GlobalStateView>(R.id.giftLoadStateView)
            .onReloadClickListener = View.OnClickListener {
                viewModel.refresh()
            }

        requireView().findViewById<FrameLayout>(R.id.bannerLayout).setOnClickListener {
            // Only the first banner opens, matching the single image that the banners observer
            // loads.
            viewModel.banners.value?.firstOrNull()?.let { data ->
                AppRouter.openBanner(viewModel.context, data)
            }
            BiUtil.trackPopClick("popclick_026",it,tag ?: "",
                    value = arrayOf<Any?>(viewModel.roomId, viewModel.sourceTag))
            BiRules.trackEvent("click,live_room_audience_gift_pop,banner,500", viewModel.sourceTag,viewModel.selectedGift?.id ?: "")
        }

        // Each emission replaces every page. Pages hold 8 gifts each, and the count is rounded up:
        // 19 gifts give ceil(2.375) = 3 pages, covering indices 0–7, 8–15 and 16–18. An empty list
        // gives 0 pages and an indicator count of 0.
        viewModel.giftList._listData.observe(this, Observer { result ->
            result.data?.let { list ->
                val pageSize = 8
                val pageCount = ceil(list.size * 1f / pageSize).toInt()
                val dataList = mutableListOf<PagedData>()
                for (i in 0 until pageCount) {
                    val data = list.subList(i * pageSize, min(list.size, (i * pageSize) + pageSize))
                    dataList.add(PagedData(data))
                }
                adapter.pages = dataList
                adapter.notifyDataSetChanged()

                requireView().findViewById<EaseEmojiconIndicatorView>(R.id.giftPageIndicator)
                        .setPageCount(dataList.size)

            }
        })

        // 1: loading, 0: loaded, -1: failed
        viewModel.giftList.loadMoreState.observe(this, Observer { state ->
            when (state) {
                1 -> requireView().findViewById<GlobalStateView>(R.id.giftLoadStateView)
                        .showLoading()
                // After a successful load the state view is reset and disabled, so it no longer
                // reacts to taps.
                0 -> {
                    requireView().findViewById<GlobalStateView>(R.id.giftLoadStateView).setState(0)
                    requireView().findViewById<GlobalStateView>(R.id.giftLoadStateView).isEnabled = false
                }
                -1 -> {
                    // An error message appears only when loadError is set, and ExceptionUtils
                    // falls back to the generic load-failed string.
                    viewModel.giftList.loadError?.let {
                        requireView().findViewById<GlobalStateView>(R.id.giftLoadStateView)
                                .showError(ExceptionUtils.getMessage(it, getString(R.string.msg_load_fialed)))
                    }
                }
                // State 2 shows the error view with no message.
                2 -> {
                    requireView().findViewById<GlobalStateView>(R.id.giftLoadStateView).showError()
                }
            }
        })

        // Both balances pass through formatFloat before display.
        viewModel.userResInfo.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.copperNumView).text =
                    it.copper.formatFloat()
            requireView().findViewById<TextView>(R.id.silverNumView).text =
                    it.silver.formatFloat()
        })

        // Each row holds its Int quantity as its tag, so equality with the new value selects
        // exactly the matching row.
        viewModel.quantityLiveData.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.giftNumView).text = it.toString()
            requireView().findViewById<LinearLayout>(R.id.giftNumListView)?.let { v ->
                v.children.forEach { cv ->
                    cv.isSelected = cv.tag == it
                }
            }
        })

        viewModel.banners.observe(this, Observer {list ->
           val hasBanner = list.isNotEmpty()
            // With no banners the whole banner area collapses. Otherwise Glide, bound to this
            // fragment, loads the first banner's image.
            requireView().findViewById<FrameLayout>(R.id.bannerLayout).visibility = if (hasBanner) View.VISIBLE else View.GONE
            if (hasBanner) {
                val imageView = requireView().findViewById<ImageView>(R.id.giftBannerImageView)
                val banner = list.first()
                Glide.with(this).load(banner.image).into(imageView)
            }

        })

        // While sending, the send button is disabled to block repeat taps, and the shared loading
        // dialog is shown. When sending ends, the dialog is dismissed.
        viewModel.sendingState.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.giftSendBtn).isEnabled = !it
            if (it) {
                showProgressDialog()
            } else {
                progressDialog?.dismiss()
            }
        })

    }

    /**
     * Returns quietly once the view is gone. The list shrinks and fades for 250 ms and is set GONE
     * only in the end action, so during the fade it still counts as visible to showNumList. The
     * mask, by contrast, is hidden at once.
     */
    private fun hideNumList() {
        val v = view?.findViewById<LinearLayout>(R.id.giftNumListView) ?: return
        v.animate().alpha(0f)
            .scaleX(0f)
            .scaleY(0f)
            .setDuration(250)
            .withEndAction {
                v.visibility = View.GONE
            }
            .start()
        requireView().findViewById<View>(R.id.dropdownMaskView).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Balances reload on every resume, for example after returning from a recharge screen.
        viewModel.loadUserRes()
    }

    /**
     * Reuses existing rows before inflating new ones. With 5 rows and the options [1, 10, 66],
     * rows 0–2 are rewritten and shown and rows 3–4 are hidden. With 7 options, all 5 rows are
     * rewritten and 2 new ones are inflated. Every row is created here with numberClickListener,
     * so reused rows keep it.
     */
    private fun populateNumList(quantityList: List<Int>) {
        val inflater = LayoutInflater.from(requireContext())
        val container = requireView().findViewById<LinearLayout>(R.id.giftNumListView)
        val currentCount = container.childCount
        val min = min(currentCount, quantityList.size)
        for (i in 0 until min) {
            val item = container.getChildAt(i) as TextView
            item.text = quantityList[i].toString()
            item.tag = quantityList[i]
            item.visibility = View.VISIBLE
        }

        if (min < quantityList.size) {
            for (i in min until quantityList.size) {
                val item = inflater.inflate(R.layout.view_gift_num_list_item, container, false) as TextView
                item.setOnClickListener(numberClickListener)
                item.text = quantityList[i].toString()
                item.tag = quantityList[i]
                container.addView(item)
            }
        } else if (min < currentCount) {
            //hide excess views
            for (i in min until currentCount) {
                val cv = container.getChildAt(i) as TextView
                cv.visibility = View.GONE
            }
        }

        // Only the visible rows get backgrounds: the first uses the top shape, the last the bottom
        // shape and the rest the middle shape.
        if (quantityList.size > 1) {
            for (i in 0 until quantityList.size) {
                val cv = container.getChildAt(i)
                if (i == 0) {
                    cv.setBackgroundResource(R.drawable.bg_gift_num_list_item_top)
                } else if (i == quantityList.size - 1) {
                    cv.setBackgroundResource(R.drawable.bg_gift_num_list_item_bottom)
                } else {
                    cv.setBackgroundResource(R.drawable.bg_gift_num_list_item)
                }
            }
        }
        // Measures with an AT_MOST bound of 65536 on both axes, so measuredWidth and
        // measuredHeight are valid before the list is laid out. showNumList uses them as animation
        // pivots.
        container.measure(
            View.MeasureSpec.makeMeasureSpec(1 shl 16, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(1 shl 16, View.MeasureSpec.AT_MOST)
        )

    }

    /**
     * Shows the mask first. If the list is already visible, the call turns into a hide, and
     * hideNumList removes the mask again.
     */
    private fun showNumList() {
        view?.findViewById<LinearLayout>(R.id.giftNumListView)?.let { v ->
            requireView().findViewById<View>(R.id.dropdownMaskView).visibility = View.VISIBLE
            if (v.visibility == View.VISIBLE) {
                hideNumList()
                return
            }
            v.visibility = View.VISIBLE
            v.scaleX = 0f
            v.scaleY = 0f
            // The pivot sits at the bottom edge, 60% of the way across, so the list grows upward
            // from there.
            v.pivotY = v.measuredHeight.toFloat()
            v.pivotX = v.measuredWidth * .6f
            v.alpha = 0f
            v.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(250).start()
        }
    }

    /**
     * Created on the first send and then reused, and released in onDestroyView.
     */
    private var progressDialog: LoadingDialog? = null

    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(requireActivity())
        }
        progressDialog?.show()
    }

    override fun onDestroyView() {
        // Dismissing before the view is torn down keeps the loading window from outliving it.
        // Clearing the field makes the next view create a new dialog.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    companion object
}
