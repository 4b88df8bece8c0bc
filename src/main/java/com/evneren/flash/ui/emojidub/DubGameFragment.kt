package com.evneren.flash.ui.emojidub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.evneren.flash.ui.base.ViewModelSupportFragment

/**
 * The dub game room's screen inside DubGameActivity: it shares the activity's DubGameViewModel
 * and shows the emoji of the current turn and the network tip.
 */
class DubGameFragment : ViewModelSupportFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_emoji_dub_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = provideActivityViewModel<DubGameViewModel>()
        val titleImageView = view.findViewById<ImageView>(R.id.titleImageView)
        viewModel.titleImage.observe(viewLifecycleOwner, Observer { url ->
            Glide.with(titleImageView).load(url).into(titleImageView)
        })
        val networkTipView = view.findViewById<TextView>(R.id.networkTipView)
        viewModel.networkTip.observe(viewLifecycleOwner, Observer { tip ->
            networkTipView.text = tip
        })
    }
}
