/*
 * Shows one full-screen express ad inside a fragment, with a state view for loading, error and
 * retry. The fragment gets AdDrawViewModel in onAttach. Once the view exists, it observes the ad,
 * error and tracking LiveData, then asks for an ad sized to the window's measured height. onResume
 * runs any action the view model deferred while inactive and resets the progress and load-time
 * fields. onDestroyView tells the view model to drop the ad.
 */
package com.evneren.flash.ui.read.ad

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.GlobalStateView
import kotlinx.android.synthetic.main.fragment_ad_draw.*

@BiPage(displayEvent = "disp_025", quitEvent = "quit_025")
class AdDrawFragment : ViewModelSupportFragment() {

    private lateinit var viewModel: AdDrawViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // It is fetched in onAttach so it is ready before onViewCreated uses it, and it is scoped
        // to this fragment.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(AdDrawViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_ad_draw, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.adLiveData.observe(viewLifecycleOwner, Observer {
            stateView.setState(0)
            val adView = it?.expressAdView
            // Old ad views are removed first, so a reload never stacks two ads; a null ad leaves
            // the container empty.
            adContainer.removeAllViews()
            if (adView != null) {
                adContainer.addView(adView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            }
            Logger.debug("AdDrawFragment", "show add view")
        })

        viewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            stateView.showError(it)
        })

        stateView.onReloadClickListener = View.OnClickListener {
            viewModel.loadAd(requireActivity().window.decorView.measuredHeight)
            stateView.showLoading()
        }

        viewModel.eventData.observe(viewLifecycleOwner, Observer {
            BiUtil.trackAd(this, eventName = it.first, value = it.second)
        })

        // The loading indicator appears only when loadAd returns true, and only after a one-second
        // delay.
        val loadResult = viewModel.loadAd(requireActivity().window.decorView.measuredHeight)

        if (loadResult) {
            stateView.showLoading(startDelay = 1000)
        }

        // Missing arguments count as not V3, which keeps the default back icon.
        val isV3 = arguments?.getBoolean("isV3") ?: false
        if (isV3) {
            btnBack.setImageResource(R.drawable.ic_read_back_v3)
        }
    }

    override fun onDestroyView() {
        viewModel.clearAd()
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        // The deferred action runs only when the view model was inactive, and it is cleared
        // afterwards, so it runs at most once.
        viewModel.takeIf { !it.isActive }?.run {
            isActive = true
            pendingAction?.invoke()
            pendingAction = null
        }
        viewModel.maxProgress = 0f
        viewModel.loadTime = SystemClock.elapsedRealtime()
    }

    companion object {

        fun newInstance(isV3: Boolean): AdDrawFragment {
            val fragment = AdDrawFragment()
            val args = Bundle()
            args.putBoolean("isV3", isV3)
            fragment.arguments = args
            return fragment
        }
    }
}
