package com.evneren.flash.ui.read.v3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.fenvezo.player.util.ResourceLoader

/**
 * One work in the v3 reader's pager. ReadPagerAdapter reuses these fragments, so the work comes
 * through setFeedData instead of arguments; the page shows it once its view exists and again on
 * each later setFeedData. The pager's state lives in the activity's ReadRecViewModel.
 */
class ReadFragment : ViewModelSupportFragment() {
    internal var feedData: FeedData? = null
    internal lateinit var readRecViewModel: ReadRecViewModel

    fun setFeedData(data: FeedData) {
        feedData = data
        if (view != null) {
            showFeed(data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_read_v3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readRecViewModel = provideActivityViewModel()
        feedData?.let { showFeed(it) }
    }

    private fun showFeed(data: FeedData) {
        val root = requireView()
        root.findViewById<TextView>(R.id.titleView).text = data.title
        root.findViewById<TextView>(R.id.contentView).text = data.content
        root.findViewById<TextView>(R.id.authorNameView).text = data.userInfo?.nickname ?: ""
        val cover = root.findViewById<ImageView>(R.id.previewImageView)
        val image = data.image
        if (image.isNullOrEmpty()) {
            cover.setImageDrawable(null)
        } else {
            Glide.with(cover).load(ResourceLoader.toOriginalUrl(image)).into(cover)
        }
    }
}
