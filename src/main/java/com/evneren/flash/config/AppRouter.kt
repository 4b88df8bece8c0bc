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
import com.evneren.flash.model.live.LiveInfo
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

    /** The anchor's room for a live just created ([liveInfo] carries the push url). */
    fun openLiveHost(context: Context, liveInfo: LiveInfo) {
        startActivity(context, screen(context, "ui.live.host.LiveHostActivity").putExtra("data", liveInfo))
    }
}
