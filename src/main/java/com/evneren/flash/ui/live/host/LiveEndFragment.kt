/*
 * Shows the summary screen after a host's live session ends. newInstance stores a liveId in the
 * fragment arguments, and onAttach reads it back. onAttach also creates a fragment-scoped
 * LiveHostViewModel that requests the room's stats and gets an activity-scoped
 * LiveHostRoomViewModel shared with the hosting activity. onViewCreated binds the local view
 * model's LiveData to the summary text views, shows or hides a tip from the shared toastData, and
 * wires the return-home button.
 */
package com.evneren.flash.ui.live.host

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.utils.analytics.BiTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_live_host_end.*

class LiveEndFragment : ViewModelSupportFragment() {

    // Scoped to the activity, so it is the same instance other components of that activity obtain.
    private lateinit var liveViewModel: LiveHostRoomViewModel
    private lateinit var viewModel: LiveHostViewModel

    companion object {
        fun newInstance(liveId: String) : LiveEndFragment {
            val fragment = LiveEndFragment()
            val bundle = Bundle()
            bundle.putString("liveId", liveId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        liveViewModel = requireActivity().let { ViewModelProviders.of(it, viewModelProviderFactory).get(LiveHostRoomViewModel::class.java) }
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(LiveHostViewModel::class.java)

        arguments?.apply {
            // A missing liveId becomes an empty string, which the blank check below uses to skip
            // the stats request.
            viewModel.roomId = getString("liveId").orEmpty()
            // Placeholder for the count label, set before any stats request is made.
            viewModel.liveNum.setValue( " ")
            viewModel.apply {
                if (roomId.isNotBlank()) {
                    // The result is delivered on the main thread to a StatConsumer built around
                    // this view model.
                    liveRepo.getLiveStat(roomId).observeOn(AndroidSchedulers.mainThread()).subscribe(StatConsumer(this))
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_host_end, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.apply {
            followTotal.observe(this@LiveEndFragment, Observer<String> { t ->  summaryCoinsView.text = t })
            goldAmount.observe(this@LiveEndFragment, Observer<String> { t ->  summaryFansView.text = t})
            duration.observe(this@LiveEndFragment, Observer<String> { t ->  summaryDurationView.text = t})
            // Each value is inserted as the format argument of the live_end_summary_times string.
            liveNum.observe(this@LiveEndFragment, Observer<String> { t -> liveCountView.text =  resources.getString(R.string.live_end_summary_times, t)})
        }
        btnBackToHome.setOnClickListener {
            AppRouter.goBackToHome()

            // Reports the click together with the live type taken from the shared room view model.
            BiTracker.trackPageClickWithExtra("504", "live_end", "return", liveViewModel.getLiveType())
        }
        // Zero hides the tip, and any other value is used as the string resource id for its text.
        liveViewModel.toastData.observe(this, Observer<Int> { r_id ->
            liveEndTipView.visibility = if (r_id != 0) View.VISIBLE else View.GONE
            if (r_id != 0) liveEndTipView.setText(r_id)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
