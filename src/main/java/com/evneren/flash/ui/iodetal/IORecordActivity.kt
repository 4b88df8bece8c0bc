/*
 * Hosts a tabbed pager of record lists backed by WithdrawViewModel, and reacts to the recharge
 * flow in LiveChargeViewModel. onCreate gets both view models and sets the content, which calls
 * onContentChanged to attach the reload, help, tab and page listeners. It then starts loading user
 * info and tabs and observes LiveData to fill the tip, the pager adapter, the loading state, the
 * recharge dialog and the payment toasts. Tab positions are turned into an index counted from the
 * end (countTabs() minus position), which is used for the "type" extra, the click tracking and
 * viewModel.tabCount.
 */
package com.evneren.flash.ui.iodetal

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.evneren.flash.R
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.live.guest.ChargeDialogFragment
import com.evneren.flash.ui.live.guest.LiveChargeViewModel
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.GlobalStateView
import com.evneren.flash.ui.misc.setOnReloadClickListener
import com.evneren.lib.core.utils.ToastUtils

@BiPage(
	displayEvent = "disp_004",
	quitEvent = "quit_004"
)
class IORecordActivity : BaseActivity() {

	lateinit var rechargeViewModel: LiveChargeViewModel
	private lateinit var viewModel: WithdrawViewModel
	private var ruleDialog: Dialog? = null
	private var rechargeDialog: ChargeDialogFragment? = null

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)
		viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(WithdrawViewModel::class.java)
		rechargeViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(LiveChargeViewModel::class.java)
		// viewModel is assigned before this call because onContentChanged, which this call
		// triggers, registers listeners that use it.
		setContentView(R.layout.activity_io_record)

		val anchor = intent.getBooleanExtra("anchor", false)
		// isAnchor is set before loadUserInfo and loadTabs are called.
		viewModel.isAnchor = anchor
		viewModel.loadUserInfo()
		viewModel.loadTabs()

		viewModel.unreadDesc.observe(this, Observer {
			findViewById<TextView>(R.id.withdrawTipView).apply {
				text = it
				// An empty description hides the tip view entirely.
				isVisible = text.isNotEmpty()
			}
		})
		viewModel.tabs.observe(this, Observer {
			// Every emission of tabs replaces the pager adapter with a new one.
			val adapter = TabPagerAdapter(supportFragmentManager, it)
			findViewById<ViewPager>(R.id.viewPager).adapter = adapter
			val type = intent.getIntExtra("type", -1)
			if(type >= 0) {
				// Resetting the extra to -1 makes the jump happen only once, so later tab
				// emissions, such as a reload, do not jump again.
				intent.putExtra("type", -1)
				// type counts from the end: with 3 tabs and type 1 the position is 2, the last
				// tab, and with type 3 it is 0.
				val position = viewModel.countTabs() - type
				findViewById<ViewPager>(R.id.viewPager).setCurrentItem(position, false)
			}
		})

		viewModel.loadingState.observe(this, Observer {
			findViewById<GlobalStateView>(R.id.stateView).setState(it)
		})

		// true shows the recharge dialog. false dismisses any open one and drops the reference.
		rechargeViewModel.firstRechargeLive.observe(this, Observer {
			if (it) {
				showRechargeDialog()
			}else{
				rechargeDialog?.dismissAllowingStateLoss()
				rechargeDialog = null
			}
		})
		rechargeViewModel.payResultLive.observe(this, Observer {
			// A first value of 1 means success: it shows a toast and reloads user info. Otherwise
			// a non-blank message in second is shown, and null results are ignored.
			if (it != null && it.first == 1) {
				ToastUtils.show(R.string.msg_recharge_success)
				viewModel.loadUserInfo()
			}else if(it != null && !it.second.isNullOrBlank()){
				ToastUtils.show(it.second)
			}
		})
	}

	override fun onContentChanged() {
		super.onContentChanged()

		findViewById<GlobalStateView>(R.id.stateView).apply {
			// Reload retries only the tab load, not the user info.
			setOnReloadClickListener { viewModel.loadTabs() }
		}

		findViewById<TextView>(R.id.btnHelp).setOnClickListener {
			showRuleDialog()
		}

		findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
		findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			// isFirst belongs to this one listener instance, so only its first callback is
			// skipped.
			private var isFirst = true

			override fun onTabUnselected(tab: TabLayout.Tab?) {
			}

			override fun onTabReselected(tab: TabLayout.Tab?) {
			}

			override fun onTabSelected(tab: TabLayout.Tab?) {
				tab ?: return
				val position = tab.position
				// The initial selection made by setupWithViewPager is not tracked
				if (isFirst) {
					isFirst = false
				} else {
					// The same reversed index is used here: with 3 tabs, position 2 gives 1
					// (lemon) and position 0 gives 3 (diamond). Any other result sends no event.
					when (viewModel.countTabs() - position) {
						1 -> {
							BiUtil.trackClick("click_123", tabId = "lemon", tabName = "青柠")
						}
						2 -> {
							BiUtil.trackClick("click_123", tabId = "gold", tabName = "金币")
						}
						3 -> {
							BiUtil.trackClick("click_123", tabId = "diamon", tabName = "彩钻")
						}
					}
				}
			}
		})
		findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {
			}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
			}

			override fun onPageSelected(position: Int) {
				// tabCount stores the reversed index, for example 3 tabs with position 1 gives 2.
				viewModel.tabCount = viewModel.countTabs() - position
			}
		})
	}

	private fun showRechargeDialog() {
		val fm = supportFragmentManager

		// On first use, this picks up a dialog already held by the fragment manager under the
		// "recharge" tag, so it is dismissed before the new one is shown.
		if(rechargeDialog == null) {
			rechargeDialog = fm.findFragmentByTag("recharge") as? ChargeDialogFragment
		}
		rechargeDialog?.dismissAllowingStateLoss()
		rechargeDialog = ChargeDialogFragment.create().apply {
			showAllowingStateLoss(fm, "recharge")
			onChargeSelected = { _, _ ->
			}
			onChargeClick = { _, _ ->
			}
			onCloseClick = View.OnClickListener {
			}
			onPayTypeClick = { _, payId ->
				when (payId) {
					"wxpay" -> { // LiveChargeViewModel's WeChat pay type
					}
					"alipay" -> { // LiveChargeViewModel's Alipay pay type
					}
				}
			}
		}
	}

	private fun showRuleDialog() {
		// Closing the previous dialog keeps repeated taps from stacking rule sheets.
		ruleDialog?.dismiss()
		ruleDialog = BottomSheetDialog(this).apply {
			setContentView(R.layout.dialog_lemon_coin_rule)

			// BottomSheetDialog.findViewById can return null, hence the safe calls. The text is
			// read from viewModel.ruleText each time the sheet opens.
			findViewById<TextView>(R.id.content)?.apply {
				text = viewModel.ruleText
			}

			findViewById<View>(R.id.closeBtn)?.setOnClickListener {
				dismiss()
			}
		}.also {
			it.show()
		}
	}

	/**
	 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed.
	 * items fixes both the page count and the order.
	 */
	class TabPagerAdapter(fm: FragmentManager, private val items: Array<WithdrawViewModel.PageItem>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
		override fun getItem(i: Int): Fragment {
			return IoListFragment().apply { arguments = Bundle().apply { putInt("type", items[i].type) } }.also {
				// Types 1, 2 and 3 map to event ids 005, 006 and 007. Any other type gets an empty
				// id, so no event-name arguments are added.
				val eventId = when (items[i].type) {
					1 -> {
						"005"
					}
					2 -> {
						"006"
					}
					3 -> {
						"007"
					}
					else ->{
						""
					}
				}
				if (eventId.isNotEmpty()){
					it.arguments?.putString("__bi_display_event_name__", "disp_$eventId")
					it.arguments?.putString("__bi_quit_event_name__", "quit_$eventId")
				}
			}
		}

		override fun getCount(): Int = items.size

		override fun getPageTitle(position: Int): CharSequence? {
			return items[position].title
		}
	}

	companion object
}
