/*
 * Shows one tab of a user's record list, picked by the integer "type" argument, with an optional
 * summary card for that tab's currency pinned above the records. onAttach gets two activity-scoped
 * view models and one fragment-scoped record view model, starts the first load, and registers a
 * record binder plus the one card binder that fits the tab. onViewCreated wires pull-to-refresh
 * and load-more, drives the state view from the paging status, and rebuilds the adapter list
 * whenever records or the tab's WithdrawSwitch arrive, keeping the card at index 0 when one is
 * known. A withdraw-card click sets needsRefresh, so onResume reloads records and user info once
 * when the user comes back.
 */
package com.evneren.flash.ui.iodetal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.WithdrawSwitch
import com.evneren.flash.model.user.UserIORecord
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.live.guest.LiveChargeViewModel
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.TimeFormatUtils
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.analytics.TabInfo
import com.evneren.flash.utils.formatFloat
import com.evneren.flash.widget.GlobalStateView
import com.evneren.flash.ui.misc.hide
import com.evneren.flash.widget.SpaceItemDecoration
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_io_list.*
import kotlinx.android.synthetic.main.item_user_io_detail.view.*
import kotlinx.android.synthetic.main.view_iodetail_gold_balance.view.*
import kotlinx.android.synthetic.main.view_iodetail_lemon_num.view.*
import kotlin.math.roundToInt

/**
 * The tab id and name come from TabInfo; both are derived from tabType, so a tab without a "type"
 * argument gets id "0" and an empty name.
 */
@BiPage
class IoListFragment : ViewModelSupportFragment(), TabInfo {

    /**
     * Values of the "type" argument. Each one selects the card binder, the switch LiveData, the
     * tab name and the empty-state text; any other value gets no card at all.
     */
    companion object {
        const val PAGE_GOLD_BALANCE = 2
        const val PAGE_COPPER_NUM = 1
        const val PAGE_GOLD_NUM = 3
    }

    /**
     * Activity-scoped, so it is the same instance other fragments in the activity get; only the
     * gold balance card uses it, to start a recharge.
     */
    lateinit var rechargeViewModel: LiveChargeViewModel

    private lateinit var viewModel: IoRecordViewModel
    private lateinit var detailViewModel: WithdrawViewModel
    /**
     * Last card data received. It is kept so that a later record reload can put the card back at
     * the top of the rebuilt list.
     */
    private var withdrawSwitch : WithdrawSwitch? = null
    /**
     * Set when a withdraw page is opened from a card; onResume clears it and reloads, so each
     * opening causes one reload.
     */
    private var needsRefresh : Boolean = false
    /**
     * Stays 0 when no argument is given. 0 matches no constant, so no card binder is registered
     * and the empty state falls to the else message.
     */
    private var tabType : Int = 0
    /**
     * Created with the fragment, not the view, so its items survive a view rebuild until new data
     * replaces them.
     */
    private val adapter = MultiTypeAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity, so every tab shares this instance; a user-info reload from one
        // tab reaches the switch LiveData of all tabs.
        detailViewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(WithdrawViewModel::class.java)
        rechargeViewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(LiveChargeViewModel::class.java)
        // Scoped to this fragment, so each tab has its own record model. page is set before the
        // first loadMore so that load already runs with this tab's type.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(IoRecordViewModel::class.java)
        tabType = arguments?.getInt("type") ?: 0
        viewModel.page = tabType
        // Loading starts before any view exists; the LiveData keeps the result and hands it over
        // when onViewCreated begins observing.
        viewModel.loadMore()

        // The adapter holds items as Any, so each class is cast to Class<Any> to match the
        // ItemViewBinder<Any, ...> binders. A row opens DetailActivity only when its record has
        // detail, the same case in which the binder shows the arrow.
        adapter.register(UserIORecord::class.java as Class<Any>, RecordAdapter {
            record ->
            if (record.detail != null) {
                DetailActivity.start(requireContext(), record)
            }
        })

        // Only one WithdrawSwitch binder is registered per fragment, chosen by tab; a tab type
        // outside the three constants registers none.
        when(tabType) {
            PAGE_COPPER_NUM -> {
                adapter.register(WithdrawSwitch::class.java as Class<Any>, CopperNumAdapter(View.OnClickListener {
                        withdraw ->
                    val withdrawSwitch = withdraw.tag as WithdrawSwitch
                    AppRouter.openWebView(withdraw.context, withdrawSwitch.jumpUrl ?: return@OnClickListener)
                    needsRefresh = true
                    BiUtil.trackClick("click_082",withdraw)
                }))
            }
            PAGE_GOLD_NUM -> {
                adapter.register(WithdrawSwitch::class.java as Class<Any>, GoldNumAdapter(View.OnClickListener {
                        withdraw ->
                    val withdrawSwitch = withdraw.tag as WithdrawSwitch
                    AppRouter.openWebView(withdraw.context, withdrawSwitch.jumpUrl ?: return@OnClickListener)
                    BiUtil.trackClick("click_080",withdraw)
                    needsRefresh = true
                }))
            }
            PAGE_GOLD_BALANCE -> {
                adapter.register(WithdrawSwitch::class.java as Class<Any>, GoldBalanceAdapter(View.OnClickListener {
                    // The balance card starts a recharge instead of opening a page and does not
                    // set needsRefresh, so returning from it does not trigger a reload.
                    rechargeViewModel.startRecharge()
                    BiUtil.trackClick("click_081",it)
                }))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_io_list, container, false)

    override fun onViewCreated(view : View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh repeats the view model's own loadMore (the call also used on attach,
        // retry and resume) and reloads user info; reaching the end goes through paging.loadMore
        // instead.
        refreshLayout.setOnRefreshListener { viewModel.loadMore();detailViewModel.loadUserInfo() }
        refreshLayout.setOnLoadMoreListener { viewModel.paging.loadMore() }

        listView.adapter = adapter
        // The second argument is 48dp in pixels; at density 3.0 that is 144 px.
        listView.addItemDecoration(SpaceItemDecoration(0, (resources.displayMetrics.density * 48f).toInt()))
        // Status codes: 1 loading, 0 loaded with data, -1 failed, 2 loaded but empty. Any other
        // value leaves the state view as it is.
        viewModel.paging.loadMoreState.observe(viewLifecycleOwner, Observer { status ->

            when (status) {
                // loading
                1 -> {
                    stateView.showLoading()
                }

                // loaded with data
                0 -> {
                    stateView.hide()
                    stateView.isEnabled = false
                }

                // failed
                -1 -> {

                    // Retry repeats the first load through viewModel.loadMore, not the paging
                    // call.
                    stateView.onReloadClickListener = (View.OnClickListener {
                        viewModel.loadMore()
                    })
                    // With a load error, ExceptionUtils turns it into text, using the given fixed
                    // text as the fallback; without one, showError gets null.
                    stateView.showError(viewModel.paging.loadError?.let { ExceptionUtils.getMessage(it, "加载失败") })
                    stateView.apply {
                        // Resizes the reload button to 120 x 36 dp with a 20 dp top margin; at
                        // density 2.0 this is 240 x 72 px with a 40 px margin, rounded to the
                        // nearest pixel.
                        val density = resources.displayMetrics.density
                        val params = findViewById<TextView>(R.id.btnReLoad).layoutParams as ViewGroup.MarginLayoutParams
                        params.width = (120f * density).roundToInt()
                        params.height = (36f * density).roundToInt()
                        params.topMargin = (density * 20f).roundToInt()
                    }
                    // The label is reset on every failure because the empty state of the gold-num
                    // tab replaces both this label and the click listener.
                    stateView.findViewById<TextView>(R.id.btnReLoad).setText(R.string.text_reload)
                }

                // loaded without data
                2 -> {
                    stateView.isEnabled = true
                    showEmptyState()
                }
            }
        })

        // Both finish calls run on each result, whichever gesture started it, so neither indicator
        // keeps spinning. A result without data leaves the current items. Otherwise the list is
        // rebuilt as the stored card (if any) followed by the records.
        viewModel.paging._listData.observe(viewLifecycleOwner, Observer {
            listResult ->
            refreshLayout.finishRefresh(0, listResult.success, listResult.noMoreData)
            refreshLayout.finishLoadMore(0, listResult.success, listResult.noMoreData)
            listResult.data?.let {
                val list = mutableListOf<Any>()
                if (withdrawSwitch != null) {
                    list.add(withdrawSwitch!!)
                }
                list.addAll(it)
                adapter.items = list
                adapter.notifyDataSetChanged()
            }
        })

        // Each tab observes its own switch LiveData: copper uses copperSwitchData, gold balance
        // uses silverSwitchData, gold num uses goldSwitchData. The card replaces index 0 when that
        // item is already a WithdrawSwitch and is inserted otherwise, so the list holds at most
        // one card: [r1, r2] becomes [sw, r1, r2], and a later emission turns it into [sw', r1,
        // r2].
        when (tabType) {
            PAGE_COPPER_NUM -> {
                detailViewModel.copperSwitchData.observe(viewLifecycleOwner, Observer {
                        withdraw ->
                    withdrawSwitch = withdraw
                    val items = adapter.items.toMutableList()
                    if (items.firstOrNull() is WithdrawSwitch) {
                        items[0] = withdraw
                    } else {
                        items.add(0, withdraw)
                    }
                    adapter.items = items
                    adapter.notifyDataSetChanged()
                })
            }
            PAGE_GOLD_BALANCE -> {
                // Same replace-or-insert step as the copper tab, fed by silverSwitchData.
                detailViewModel.silverSwitchData.observe(viewLifecycleOwner, Observer {
                        withdraw ->
                    withdrawSwitch = withdraw
                    val items = adapter.items.toMutableList()
                    if (items.firstOrNull() is WithdrawSwitch) {
                        items[0] = withdraw
                    } else {
                        items.add(0, withdraw)
                    }
                    adapter.items = items
                    adapter.notifyDataSetChanged()
                })
            }
            PAGE_GOLD_NUM -> {
                // Same replace-or-insert step, fed by goldSwitchData.
                detailViewModel.goldSwitchData.observe(viewLifecycleOwner, Observer {
                        withdraw ->
                    withdrawSwitch = withdraw
                    val items = adapter.items.toMutableList()
                    if (items.firstOrNull() is WithdrawSwitch) {
                        items[0] = withdraw
                    } else {
                        items.add(0, withdraw)
                    }
                    adapter.items = items
                    adapter.notifyDataSetChanged()
                })
            }
        }



    }

    /**
     * The id is the type number as text, for example "2" for the gold balance tab.
     */
    override fun getTabId(): String = tabType.toString()
    override fun getTabName(): String = when (tabType) {

            PAGE_COPPER_NUM -> { "青柠" }
            PAGE_GOLD_BALANCE -> { "金条" }
            PAGE_GOLD_NUM -> { "彩钻" }
            else -> ""
        }

    /**
     * Reloads only after a withdraw page was opened. The flag is cleared first, so later resumes
     * do not reload again.
     */
    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            needsRefresh = false
            viewModel.loadMore()
            detailViewModel.loadUserInfo()
        }
    }

    /**
     * Runs for status 2. The gold balance tab shows a message, passing false and -2 to showError.
     * The gold-num tab turns the reload button into a shortcut to AppRouter.openResSelector with
     * the text_create_live_now label. All other tabs, type 0 included, get the copper message.
     */
    private fun showEmptyState() {
        stateView.layoutReloadButton()
        when (tabType) {
            PAGE_GOLD_BALANCE -> {
                stateView.showError("暂时还无金条哦，快去充值获得吧~", false, -2)
            }
            PAGE_GOLD_NUM -> {
                stateView.onReloadClickListener = (View.OnClickListener {
                    AppRouter.openResSelector(requireActivity())

                })
                stateView.layoutReloadButton()
                stateView.showError("暂时还无彩钻哦，快去开播获得吧~", iconDrawable = -2)
                stateView.findViewById<TextView>(R.id.btnReLoad).text = getString(R.string.text_create_live_now)

            }
            else -> {
                stateView.showError("青柠可以用于打赏，暂时还无青柠哦，\n快去参与活动获得吧~", false, -2)
            }
        }

    }

    /**
     * Binds one UserIORecord row. The item arrives as Any and is cast, since the adapter's item
     * list is untyped.
     */
    private class RecordAdapter(private val onItemClickListener : (item : UserIORecord) -> Unit) : ItemViewBinder<Any, androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            item: Any
        ) {
            val viewHolder = viewHolder as RecordViewHolder
            item as UserIORecord
            viewHolder.containerView.titleView.text = item.typeName
            // The rmb line is hidden when rbmNum is null or blank. For withdraw records it shows
            // amount, status name and an ellipsis when withdrawalStatus is 0: rbmNum "10", status
            // 0 and status name S give "10 S…".
            viewHolder.containerView.rmbValueView.isVisible = !item.rbmNum.isNullOrBlank()
            viewHolder.containerView.rmbValueView.text = if (item.isWithdraw() == true) {
                val cashDes = if (item.withdrawalStatus == 0) { "…" } else {""}
                "${item.rbmNum} ${item.withdrawalStatusName}$cashDes"
            } else {
                item.rbmNum
            }
            // logTime is multiplied by 1000 to get milliseconds. The 1000L makes the product a
            // Long; 1,600,000,000 times 1000 would not fit in an Int.
            viewHolder.containerView.logTimeView.text = TimeFormatUtils.formatDayAndTime(viewHolder.itemView.context, item.logTime * 1000L)
            // payType 1 gives "+", any other value gives "-". resType 1, 2 and 3 map to the
            // copper, silver and gold strings, anything else to an empty name. payType 1, resType
            // 3 and resValue 50 give "+ <gold> 50".
            val direction = if (item.payType == 1) "+" else "-"
            val resTypeName = when (item.resType) {
                1 -> {
                    viewHolder.itemView.context.getString(R.string.copper)
                }
                2 -> {
                    viewHolder.itemView.context.getString(R.string.silver)
                }
                3 -> {
                    viewHolder.itemView.context.getString(R.string.gold)
                }
                else -> {
                    ""
                }
            }
            viewHolder.containerView._arrow.isVisible = item.detail != null
            // Selected state is true only for payType 1, so the layout can style incoming and
            // outgoing values differently.
            viewHolder.containerView.itemValueView.isSelected = item.payType == 1
            viewHolder.containerView.itemValueView.text = "$direction $resTypeName ${item.resValue}"
            // The click listener is set once per holder in onCreateViewHolder and reads the record
            // from this tag, so a reused holder reports the record it currently shows.
            viewHolder.itemView.tag = item
        }

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(R.layout.item_user_io_detail, parent, false)
            return RecordViewHolder(itemView).also {viewHolder ->
                viewHolder.itemView.setOnClickListener {
                    val item = it.tag as UserIORecord
                    onItemClickListener(item)
                }
            }
        }

    }

    private class RecordViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView), LayoutContainer {

    }

    /**
     * Card for the gold balance tab. It shows item.copper formatted, and its button forwards the
     * click to the fragment's recharge listener.
     */
    private class GoldBalanceAdapter(private val onClickListener: View.OnClickListener) : ItemViewBinder<Any, androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            item: Any
        ) {
            val viewHolder = viewHolder as GoldBalanceViewHolder
            item as WithdrawSwitch
            viewHolder.containerView.value.text = item.copper.formatFloat()
        }

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(R.layout.view_iodetail_gold_balance, parent, false)
            return GoldBalanceViewHolder(itemView).also {viewHolder ->
                viewHolder.containerView.button.setOnClickListener(onClickListener)
            }
        }

    }

    private class GoldBalanceViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView), LayoutContainer {

    }


    /**
     * Card for the copper tab. The withdraw button is tagged with the switch so the fragment's
     * click handler can read jumpUrl from it.
     */
    private class CopperNumAdapter(private val onClickListener: View.OnClickListener) : ItemViewBinder<Any, androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            item: Any
        ) {
            val viewHolder = viewHolder as LemonNumViewHolder
            item as WithdrawSwitch
            viewHolder.containerView.withdrawBtn.tag = item
            viewHolder.containerView.rmbValue.text = item.getRmbValue().formatFloat()
            viewHolder.itemView.tag = item
            val msg = viewHolder.itemView.resources.getString(R.string.copper)
            viewHolder.containerView.lemonValue.text = "=${item.copper.formatFloat()}$msg"
            // Only the exact string "1" gets the fixed label; any other value is interpolated into
            // the label template.
            if (item.withdrawMinRmb == "1") {
                viewHolder.containerView.withdrawBtn.text = "满一元可提现"
            } else {
                viewHolder.containerView.withdrawBtn.text = "满${item.withdrawMinRmb}元可提现"
            }
        }

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(R.layout.view_iodetail_lemon_num, parent, false)
            return LemonNumViewHolder(itemView).also {viewHolder->
                viewHolder.containerView.withdrawBtn.setOnClickListener(onClickListener)
            }
        }

    }

    /**
     * Card for the gold-num tab. It uses the same layout and view holder as CopperNumAdapter, and
     * its amount also comes from item.copper; it differs in the unit string (gold) and in not
     * tagging itemView.
     */
    private class GoldNumAdapter(private val onClickListener: View.OnClickListener) : ItemViewBinder<Any, androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            item: Any
        ) {
            val viewHolder = viewHolder as LemonNumViewHolder
            item as WithdrawSwitch
            viewHolder.containerView.withdrawBtn.tag = item
            viewHolder.containerView.rmbValue.text = item.getRmbValue().formatFloat()
            val msg = viewHolder.itemView.resources.getString(R.string.gold)
            viewHolder.containerView.lemonValue.text = "=${item.copper.formatFloat()}$msg"
            // Same label rule as the copper card: "1" gets the fixed text and any other value is
            // interpolated.
            if (item.withdrawMinRmb == "1") {
                viewHolder.containerView.withdrawBtn.text = "满一元可提现"
            } else {
                viewHolder.containerView.withdrawBtn.text = "满${item.withdrawMinRmb}元可提现"
            }
        }

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(R.layout.view_iodetail_lemon_num, parent, false)
            return LemonNumViewHolder(itemView).also {viewHolder->
                viewHolder.containerView.withdrawBtn.setOnClickListener(onClickListener)
            }
        }

    }

    /**
     * View holder shared by the copper and gold-num cards, since both inflate
     * view_iodetail_lemon_num.
     */
    private class LemonNumViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView), LayoutContainer {

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
