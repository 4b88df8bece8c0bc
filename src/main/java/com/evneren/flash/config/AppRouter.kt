package com.evneren.flash.config

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import cn.almenex.common.utils.ServerHolder
import com.evneren.flash.R
import com.evneren.flash.model.BannerData
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.ui.creation.gallery.GalleryFilterParam
import com.evneren.imagepicker.ImageSelectorActivity
import java.lang.ref.WeakReference

/**
 * Opens the app's screens. Each method builds the intent its target reads, naming the screen by
 * class as push messages do; a context that is not an activity starts the screen in a new task.
 */
object AppRouter {

    private lateinit var application: Application
    private var topActivity: WeakReference<Activity>? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var loginContext: Context? = null
    private val loginTask = Runnable { loginContext?.let { openLogin(it) }; loginContext = null }

    /** Keeps the application and follows the resumed activity, which [currentContext] returns. */
    fun setApplication(app: Application) {
        application = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { topActivity = WeakReference(activity) }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun getAppContext(): Context = application

    private fun screen(context: Context, name: String): Intent = Intent().setClassName(context, "com.evneren.flash.$name")

    /** The resumed activity, or the application while none is resumed. */
    fun currentContext(): Context = topActivity?.get()?.takeUnless { it.isFinishing } ?: application

    /** The activity behind a context wrapper, or the context itself. */
    fun getContextOf(context: Context): Context {
        var c = context
        while (c !is Activity && c is ContextWrapper && c.baseContext != null) c = c.baseContext
        return if (c is Activity) c else context
    }

    fun startActivity(context: Context, intent: Intent, requestCode: Int = -1) {
        val target = getContextOf(context)
        if (target is Activity) {
            if (requestCode >= 0) target.startActivityForResult(intent, requestCode) else target.startActivity(intent)
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Starts [intent] with [enter] for the new screen and [previousAnimId] for the one it covers. */
    fun startActivityAnimated(context: Context, intent: Intent, requestCode: Int = -1,
                              enter: Int = R.anim.slide_in_right, previousAnimId: Int = R.anim.no_anim) {
        startActivity(context, intent, requestCode)
        (getContextOf(context) as? Activity)?.overridePendingTransition(enter, previousAnimId)
    }

    fun startHome(context: Context = getAppContext()) {
        startActivity(context, screen(context, "ui.home.HomeActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    fun goBackToHome() = startHome(currentContext())

    fun openLogin(context: Context = currentContext()) {
        startActivityAnimated(context, screen(context, "ui.login.LoginActivity"), enter = R.anim.bottom_in)
    }

    /** Opens login once the current work on the main thread is done; repeated calls open it once. */
    fun postLoginDelayed(context: Context) {
        loginContext = context
        mainHandler.removeCallbacks(loginTask)
        mainHandler.post(loginTask)
    }

    fun openWebView(context: Context = currentContext(), url: String, title: String = "", cookie: String = "") {
        val intent = screen(context, "ui.web.WebViewActivity").putExtra("url", url).putExtra("title", title)
        if (cookie.isNotEmpty()) intent.putExtra("cookie", cookie)
        startActivity(context, intent)
    }

    /** Opens [url] in a browser app; false when none can take it. */
    fun openUrlInBrowser(context: Context, url: String): Boolean = try {
        startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

    /** The user agreement (fixed page) in the app's web view. */
    fun openUserProtocol(context: Context = currentContext()) = openWebView(context, ServerHolder.getApiHost() + "agreement/user.html", "用户协议")

    /** The privacy policy (fixed page) in the app's web view. */
    fun openPrivacyPolicy(context: Context = currentContext()) = openWebView(context, ServerHolder.getApiHost() + "agreement/privacy.html", "隐私政策")

    fun openResSelector(context: Context) {
        startActivity(context, screen(context, "ui.creation.res.ResSelectorActivity"))
    }

    /** The reader over [data]; [fromPage] is the list it came from (0 this work, 1 user works, 2 shared list). */
    fun startRead(context: Context, data: FeedData, fromPage: Int = 0, fromUserId: String? = null, extras: Bundle? = null) {
        val intent = screen(context, "ui.read.ReadActivity").putExtra("data", data).putExtra("refer", fromPage)
            .putExtra("uid", fromUserId)
        if (extras != null) intent.putExtra("ext", extras)
        startActivity(context, intent)
    }

    /** The "v3" reader over [data]; [fromPage] is the list it came from (0 this work, 1 user works, 2 shared list). */
    fun startV3Read(context: Context, data: FeedData, fromPage: Int = 0, fromUserId: String? = null, extras: Bundle? = null) {
        val intent = screen(context, "ui.read.v3.V3ReadActivity").putExtra("data", data).putExtra("refer", fromPage)
            .putExtra("uid", fromUserId)
        if (extras != null) intent.putExtra("ext", extras)
        startActivity(context, intent)
    }

    /** The live room [liveId] as a viewer (LiveGuestActivity, extra liveId). */
    fun openLiveGuest(context: Context, liveId: String) {
        startActivity(context, screen(context, "ui.live.guest.LiveGuestActivity").putExtra("liveId", liveId)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    /** A user's space (UserSpaceActivity, extra id). */
    fun openUserSpace(context: Context, uid: String?) {
        startActivity(context, screen(context, "ui.userspace.UserSpaceActivity").putExtra("id", uid))
    }

    fun openDubGame(context: Context, roomId: String) {
        startActivity(context, screen(context, "ui.emojidub.DubGameActivity").putExtra("roomId", roomId))
    }

    fun openIORecord(context: Context, isAnchor: Boolean, type: Int) {
        startActivity(context, screen(context, "ui.iodetal.IORecordActivity").putExtra("anchor", isAnchor).putExtra("type", type))
    }

    fun startRecharge(context: Context) {
        startActivity(context, screen(context, "ui.recharge.RechargeActivity"))
    }

    fun startFeedback(context: Context) {
        startActivityAnimated(context, screen(context, "ui.feedback.FeedbackActivity"))
    }

    fun startAbout(context: Context) {
        startActivityAnimated(context, screen(context, "ui.about.AboutActivity"))
    }

    /** Reports [id] of [type] (ReportActivity, extras id, type, sub_type). */
    fun openReport(context: Context, id: String, type: Int, subType: String? = null) {
        val intent = screen(context, "ui.report.ReportActivity").putExtra("id", id).putExtra("type", type)
        if (subType != null) intent.putExtra("sub_type", subType)
        startActivity(context, intent)
    }

    fun openClaimForm(context: Context, type: Int, id: String, authorId: String, packageId: String? = null) {
        startActivity(context, screen(context, "ui.claim.ClaimFormActivity").putExtra("type", type).putExtra("id", id)
            .putExtra("authorId", authorId).putExtra("packageId", packageId))
    }

    /** A banner's page: jump type 2 in the browser (the web view when none can take it), any other in the app's web view. */
    fun openBanner(context: Context, data: BannerData) {
        val url = data.linkUrl ?: return
        if (url.isBlank()) return
        if (data.linkType == 2 && openUrlInBrowser(context, url)) return
        openWebView(context, url)
    }

    /**
     * Picks pictures with the app's picker: one, cropped square, when [single] (avatars, covers),
     * else several; the fragment reads the file paths with ImageSelector.onResult.
     */
    fun openImageSelector(fragment: Fragment, requestCode: Int, single: Boolean) {
        fragment.startActivityForResult(imageSelector(fragment.requireContext(), single), requestCode)
    }

    private fun imageSelector(context: Context, single: Boolean): Intent = Intent(context, ImageSelectorActivity::class.java)
        .putExtra(ImageSelectorActivity.EXTRA_SINGLE, single).putExtra(ImageSelectorActivity.EXTRA_CROP, single)

    fun openSelfUserSpace(fragment: Fragment) = openUserSpace(fragment.requireContext(), "")

    fun openTagSetting(fragment: Fragment) {
        fragment.startActivity(screen(fragment.requireContext(), "ui.profile.tag.TagSettingActivity"))
    }

    fun startAppShare(context: Context) {
        startActivity(context, screen(context, "ui.share.AppShareActivity"))
    }

    /** The settings page of one's own space. */
    fun startMore(context: Context) {
        startActivity(context, screen(context, "ui.userspace.MoreActivity"))
    }

    fun startProfileEdit(context: Context) {
        startActivity(context, screen(context, "ui.profile.ProfileEditActivity"))
    }

    /** The editor over a work made from [worksInfo]; [from] tells the editor where it was opened. */
    fun openEditor(context: Context, worksInfo: WorksInfo, from: Int = 0, requestCode: Int = -1) {
        startActivity(context, screen(context, "ui.creation.editor.EditorActivity").putExtra("", worksInfo.workId)
            .putExtra("type", worksInfo.type).putExtra("from", from), requestCode)
    }

    /** The anchor's room for a live just created ([liveInfo] carries the push url). */
    fun openLiveHost(context: Context, liveInfo: LiveInfo) {
        startActivity(context, screen(context, "ui.live.host.LiveHostActivity").putExtra("data", liveInfo))
    }

    /** The media picker for [type]; the picked items come back in the "items" extra (12 for images, 13 for videos). */
    fun openGallery(activity: Activity, type: String = "image/*", selectionCount: Int = 1,
                    requestCode: Int = if (type.startsWith("video")) 13 else 12) {
        startActivity(activity, screen(activity, "ui.creation.gallery.GalleryActivity").putExtra("type", type)
            .putExtra("selectionCount", selectionCount).putExtra("filter", GalleryFilterParam()), requestCode)
    }

    /** The app's picker for an activity, as for a fragment; it reads the file paths with ImageSelector.onResult. */
    fun openImageSelector(activity: Activity, requestCode: Int, single: Boolean) {
        activity.startActivityForResult(imageSelector(activity, single), requestCode)
    }
}
