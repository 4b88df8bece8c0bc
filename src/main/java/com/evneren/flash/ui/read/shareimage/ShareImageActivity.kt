/*
 * Shows one feed image above a row of share buttons and, on a click, shares it through
 * ShareImageViewModel. Callers go through start, which keeps the FeedData in a static field and
 * puts the ids, the ImageData and the feed's userInfo into the intent. onCreate reads them back,
 * fills the view model and clears the field. ShareImageLayoutObserver lays out and loads the image
 * each time imageLiveData changes, and a share-success event closes the screen. Clicks and page
 * shows are logged with shareChannels and the feed's ids.
 */
package com.evneren.flash.ui.read.shareimage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.GlobalStateView
import com.evneren.lib.core.utils.ToastUtils

@BiPage(displayEvent = "disp_015", quitEvent = "quit_015")
class ShareImageActivity : BaseActivity() {
    companion object {
        /**
         * Carries the feed from start to onCreate. The field is shared by the whole process, so a
         * second start before the first onCreate replaces it. The field is also null after the
         * process is recreated, and onCreate then finishes.
         */
        private var pendingFeed: FeedData? = null

        internal var shareChannels: Map<String, String> = BiTracker.buildActParams("", "2002")

        fun start(activity: Context, data: ImageData, feedData: FeedData) {
            pendingFeed = feedData
            AppRouter.startActivity(activity, Intent(activity, ShareImageActivity::class.java).apply {
                putExtra("obj_id", feedData.id)
                putExtra("type", feedData.type)
                putExtra("data", data)
                // The user extra is added only when userInfo is present, and onCreate finishes
                // without it.
                feedData.userInfo?.let {
                    putExtra("user", it as Parcelable)
                }
            }, 11)
        }
    }

    private lateinit var viewModel: ShareImageViewModel

    private val shareClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Each button's tag names its share channel; a button without a tag does nothing.
            val shareTypeName = (v.tag ?: return).toString()
            viewModel.let { vm ->
                vm.report(shareTypeName)
                // With no image data, or an empty URL (which shows a toast), no share starts. The
                // result and the click event below are still recorded.
                vm.imageData?.let { imageData ->
                    if (imageData.url.isEmpty()) {
                        ToastUtils.show("获取图片地址失败")
                    } else {
                        vm.shareImage(imageData, shareTypeName)
                    }
                }
            }
            setResult(Activity.RESULT_OK)
            BiTracker.trackPageClick("201",
                "share_download",
                "share_download_channel",
                shareChannels,
                BiTracker.getPlatformMap()[shareTypeName] ?: "",
                viewModel.feedData?.id.toString(),
                viewModel.feedData?.type.toString(),
                viewModel.feedData?.recPackageId.toString()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(ShareImageViewModel::class.java)
        // All three inputs are required; a missing one ends the activity before any layout is set.
        val data: ImageData = intent.getParcelableExtra<ImageData>("data") ?: run {
            finish()
            return
        }

        val user: UserProfile = intent.getParcelableExtra<UserProfile>("user") ?: run {
            finish()
            return
        }

        val feed = pendingFeed ?: run {
            finish()
            return
        }
        viewModel.imageData = data
        viewModel.userProfile = user
        viewModel.feedData = feed
        // The value is set before the observer is attached; LiveData delivers it once the observer
        // below becomes active.
        viewModel.imageLiveData.setValue(data)
        // Cleared so that a later start cannot pick up this feed again.
        pendingFeed = null
        BiUtil.setPageValues(this, viewModel.feedData?.id.toString(),
            viewModel.feedData?.type.toString(),
            viewModel.feedData?.recPackageId.toString())
        setContentView(R.layout.activity_read_share_image)

        val shareButtonLayout = findViewById<LinearLayout>(R.id.shareButtonLayout)
        // Every direct child of the button row shares this one listener, which tells them apart by
        // tag.
        shareButtonLayout.forEach { view ->
            view.setOnClickListener(this@ShareImageActivity.shareClickListener)
        }

        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            finish()
        }
        // Reload posts the same image again, which makes the observer lay it out and load it once
        // more.
        findViewById<GlobalStateView>(R.id.globalStateView).onReloadClickListener = View.OnClickListener {
            viewModel.imageData?.let {
                viewModel.imageLiveData.setValue(it)
            }
        }

        val finishEvent = viewModel.shareSuccessEvent
        finishEvent.observe(this, Observer {
            finish()
        })
        viewModel.imageLiveData.observe(this, ShareImageLayoutObserver(this))
    }

    /**
     * Adds the share page's show event on top of the base page tracking.
     */
    override fun trackPage() {
        super.trackPage()
        BiTracker.trackPageShowWithParams("201",
            "share_download",
            "",
            shareChannels,
            viewModel.feedData?.id.toString(),
            viewModel.feedData?.type.toString(),
            viewModel.feedData?.recPackageId.toString()
        )
    }
}
