/*
 * Builds an app share screen: it shows a generated poster and lets the user share it through one
 * of several channels, copy the link, or save the poster to storage. onCreate gets the
 * ShareViewModel, puts the download QR code into its shareParams, then asks it to build the
 * poster; the posterBitmap LiveData later fills the image and closes the loading dialog. Share
 * buttons pass their tag to the view model as shareText, and the shareResult observer reads it
 * back when tracking. Saving first asks for storage permission, then renders and writes the poster
 * off the main thread.
 */
package com.evneren.flash.ui.share

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.flexbox.FlexboxLayout
import com.evneren.flash.R
import com.evneren.flash.data.repository.ConfigRepository
import com.evneren.flash.data.repository.FeedbackRepository
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.ShareUtil
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.core.utils.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Screen that displays and shares the app poster; its page events come from the annotation's
 * display and quit events.
 */
@BiPage(displayEvent = "disp_013", quitEvent = "quit_013")
class AppShareActivity : BaseActivity() {

    /**
     * Created in onCreate and dismissed either when the poster arrives or in onDestroy.
     */
    private var progressDialog: LoadingDialog? = null
    lateinit var viewModel: ShareViewModel

    /**
     * Shared by every child of shareButtonLayout; each child's tag must be a String, or the cast
     * below throws. A tag matching no branch still records "share" and sends the click event, but
     * shares nothing.
     */
    private val shareClickListener: View.OnClickListener = View.OnClickListener {
        viewModel.shareText = it.tag as String
        FeedbackRepository.addToShownList(viewModel.appPreference, "share")
        // Saved preferences win over config defaults; if both are null the !! throws.
        val shareImage = viewModel.appPreference.appShareIcon ?: ConfigRepository.defaults().shareIcon!!
        val shareUrl = viewModel.appPreference.appShareUrl ?: ConfigRepository.defaults().shareUrl!!
        when (it.tag) {
            "moment" -> {
                ShareUtil.shareWeChatMoment(ShareUtil.ShareModel().apply {
                    this.imageUrl = shareImage
                    this.shareUrl = shareUrl
                    this.title = "分享觅图APP"
                    this.content = "和好友一起玩， 海量精彩内容刷不停，更有每日冲榜瓜分88888奖金活动"
                }, viewModel.shareListener)
            }
            "weixin" -> {
                ShareUtil.shareWeChatSession(ShareUtil.ShareModel().apply {
                    this.imageUrl = shareImage
                    this.shareUrl = shareUrl
                    this.title = "分享觅图APP"
                    this.content = "和好友一起玩， 海量精彩内容刷不停，更有每日冲榜瓜分88888奖金活动"
                }, viewModel.shareListener)
            }
            "qq" -> {
                ShareUtil.shareQQ(ShareUtil.ShareModel().apply {
                    this.imageUrl = shareImage
                    this.shareUrl = shareUrl
                    this.title = "分享觅图APP"
                    this.content = "和好友一起玩， 海量精彩内容刷不停，更有每日冲榜瓜分88888奖金活动"
                }, viewModel.shareListener)
            }
            "weibo" -> {
                ShareUtil.shareWeibo(ShareUtil.ShareModel().apply {
                    this.imageUrl = shareImage
                    this.shareUrl = shareUrl
                    this.title = "分享觅图APP"
                    this.content = "觅图APP，超多新鲜的插画、cos美照、短视频，等你发现。和好友一起玩，精彩内容刷不停， 更有每日冲榜瓜分88888奖金活动  （分享自@觅图APP）戳我下载>>>"
                }, viewModel.shareListener)
            }
            "qzone" -> {
                ShareUtil.shareQZone(ShareUtil.ShareModel().apply {
                    this.imageUrl = shareImage
                    this.shareUrl = shareUrl
                    this.title = "分享觅图APP"
                    this.content = "和好友一起玩， 海量精彩内容刷不停，更有每日冲榜瓜分88888奖金活动"
                }, viewModel.shareListener)
            }
            "link" -> {
                // Only the link is passed here, so no share model is built.
                ShareUtil.copyLink(shareUrl, viewModel.shareListener)
            }
        }
        // The tag is mapped to a platform name for tracking; a tag missing from the map is sent as
        // an empty string.
        BiTracker.trackPageClickWithExtra(
            id = "102",
            pos = "app_share",
            subPos = "share_channel",
            values = *arrayOf(BiTracker.getPlatformMap()[it.tag.toString()] ?: "")
        )
    }

    /**
     * Together with value, matches the pos and id passed to the click tracker in this class.
     */
    override val key: String get() = "app_share"

    override val value: String get() = "102"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(
            this,
            viewModelProviderFactory
        ).get(ShareViewModel::class.java)
        // The view model is fetched before the layout is set, so it exists before any view or
        // observer uses it.
        setContentView(R.layout.activity_app_share)
        progressDialog = LoadingDialog(this)
        // showDelayed is called from LoadingDialog's companion scope, with this dialog as its
        // receiver.
        progressDialog?.apply {
            with(LoadingDialog) { showDelayed() }
        }
        // The first poster result closes the loading dialog; later results only replace the
        // bitmap.
        viewModel.posterBitmap.observe(this, Observer {
            progressDialog?.dismiss()
            findViewById<ImageView>(R.id.sharePosterView).setImageBitmap(it)
        })
        // Remember the previous value, then put the download QR code into the poster parameters
        (viewModel.appPreference.downloadQrCode ?: ConfigRepository.defaults().downloadQrcode)?.takeIf { it.isNotBlank() }?.let {
            // The old shareParams value is kept in extras under the QR code string, then
            // overwritten; a blank QR code leaves both untouched.
            viewModel.extras[it] = viewModel.shareParams.optString(qrCodeKey) ?: ""
            viewModel.shareParams.put(qrCodeKey, it)
        }
        // This must run after the QR code is written into shareParams, or the poster is built
        // without it.
        viewModel.buildPoster(File(viewModel.context.cacheDir, "appSharePoster.jpg"))
        // Assumes every child of the layout is a share button.
        val shareButtonLayout = findViewById<FlexboxLayout>(R.id.shareButtonLayout)
        for (index in 0 until shareButtonLayout.childCount) {
            shareButtonLayout.getChildAt(index).setOnClickListener(shareClickListener)
        }
        findViewById<ImageView>(R.id.saveImage).setOnClickListener {
            RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(ActivityPermissionConsumer(this))

            BiTracker.trackPageClickWithExtra("102", "app_share", "photo_download")
        }
        // shareText holds the most recently tapped channel; it is null, sent as an empty string,
        // if a result comes before any button tap.
        viewModel.shareResult.observe(this, Observer {
            BiUtil.trackShare(
                eventName = "share_001",
                shareChannel = viewModel.shareText ?: "",
                pageObj = this@AppShareActivity
            )
        })
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left showing on a window that is
        // going away.
        progressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Runs once per permission request made by the save button.
     */
    private class ActivityPermissionConsumer(activity: AppShareActivity) : Consumer<Boolean> {
        private val activity = activity
        override fun accept(granted: Boolean) {
            // The poster is rendered again from shareParams at ARGB_8888, saved by posterSaver,
            // and the resulting Uri is turned into a File. The work runs on the io scheduler and
            // the toast runs on the main thread.
            if (granted) {
                with(activity.viewModel){
                    this.renderPoster(
                        root = this.shareParams,
                        config = Bitmap.Config.ARGB_8888
                    )
                        .map(activity.viewModel.posterSaver)
                        .map(ShareViewModel.uriToFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ShareViewModel.saveResultToast, ShareViewModel.saveErrorToast)
                }
            } else {
                // A denied permission only shows a toast; nothing is rendered or saved.
                ToastUtils.show("没有保存文件到SD卡的权限")
            }
        }
    }
}
