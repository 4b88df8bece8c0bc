/*
 * Shows the page given by the "url" extra in a FixedWebView and registers injected web APIs on a
 * WebInterface bound to that view, with this activity as their host through HostCallbacks. The web
 * interface is paused before each navigation and resumed when the page finishes loading. It is
 * also paused and resumed with the activity and released in onDestroy. The back key first asks the
 * page, then falls back to history or finishing.
 */
package com.evneren.flash.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import cn.almenex.common.utils.f.NotchHelper
import cn.almenex.common.utils.f.RomUtils
import com.cyvario.app.base.InjectableActivity
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.ProgressDialog
import com.evneren.flash.widget.GlobalStateView
import com.evneren.flash.widget.TitlebarView
import com.evneren.lib.ui.utils.ActivityUtils
import cn.almenex.common.utils.Logger
import com.evneren.flash.ui.misc.hide
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import javax.inject.Inject

open class WebViewActivity : InjectableActivity(), HostedWebHandler.HostCallbacks {

    companion object

    /**
     * Registers its APIs on the WebInterface in onCreate, before the clients are set and before
     * any URL loads.
     */
    @Inject
    lateinit var webApiInjector: WebApiRegistry
    /**
     * Stays null if onCreate finishes early, and every later use is null-safe.
     */
    private var webInterface: WebInterface? = null
    /**
     * Created on the first setScreenOrientation call and reused afterwards. Both reloadPage and
     * onDestroy dismiss it.
     */
    private var loadingDialog: ProgressDialog? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchHelper.enableNotch(window)
        ActivityUtils.setStatusBarDarkMode(this)
        // If inflation throws, the activity finishes without wiring the web view.
        try {
            setContentView(R.layout.activity_webview)
        } catch (e: Exception) {
            finish()
            return
        }

        val title = intent.getStringExtra("title") ?: ""
        val url = intent.getStringExtra("url") ?: ""
        if (url.isBlank()) {
            Logger.debug("没有地址，你要干啥")
            finish()
            return
        }
        findViewById<TextView>(R.id.titleView).text = title
        // A blank title hides the whole title bar. onReceivedTitle still writes page titles into
        // titleView.
        if (title.isBlank()) {
            findViewById<TitlebarView>(R.id.titlebarView).visibility = View.GONE
        }
        webInterface = WebInterface.create(findViewById<FixedWebView>(R.id.webView))
                .also {
                    webApiInjector.registerApis(it, this)
                }
        findViewById<FixedWebView>(R.id.webView).webChromeClient = object : DialogChromeClient(this) {
            override fun onProgressChanged(webView: WebView?, progress: Int) {
                findViewById<ProgressBar>(R.id.webProgressBar)?.progress = progress
            }

            override fun onReceivedTitle(p0: WebView?, title: String?) {
                findViewById<TextView>(R.id.titleView).text = title
            }
        }
        findViewById<FixedWebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Takes over every non-null navigation: it pauses the web interface and loads the URL
            // in this same view. Returning true skips the default handling. A null URL is left to
            // the view.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) return false
                pauseAndLoadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<ProgressBar>(R.id.webProgressBar)?.visibility = View.VISIBLE
                findViewById<GlobalStateView>(R.id.webStateView)?.showLoading()
                // The close button appears only once the view has history to go back to.
                findViewById<ImageView>(R.id.btnClose).visibility =
                        if (findViewById<FixedWebView>(R.id.webView)?.canGoBack() == true) View.VISIBLE else View.GONE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.webProgressBar)?.visibility = View.GONE
                // Pairs with the onPause in pauseAndLoadUrl.
                webInterface?.onResume()
                findViewById<GlobalStateView>(R.id.webStateView)?.hide()
            }

            override fun onReceivedError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceError?) {
                super.onReceivedError(p0, p1, p2)
                // Both error overloads only hide the loading state. The progress bar stays until
                // onPageFinished.
                findViewById<GlobalStateView>(R.id.webStateView)?.hide()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                findViewById<GlobalStateView>(R.id.webStateView)?.hide()
            }
        }

        findViewById<ImageView>(R.id.btnClose).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.btnClose).visibility = View.GONE
        // Posting runs the load on a later main-loop pass, after onCreate has returned.
        findViewById<FixedWebView>(R.id.webView).post {
            findViewById<FixedWebView>(R.id.webView)?.loadUrl(url)
        }
    }

    final override fun finishHost() {
        finish()
    }

    /**
     * A call from another thread re-posts itself to the main thread. The dialog is then shown if
     * hidden and its progress set to the argument. For example, 40 from a worker thread ends with
     * the dialog at 40.
     */
    final override fun setScreenOrientation(orientation: Int) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            runOnUiThread { setScreenOrientation(orientation) }
            return
        }
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(this, 0).apply {
                setOwnerActivity(this@WebViewActivity)
            }
        }
        loadingDialog?.run {
            if (!isShowing)
                show()
            setProgress(orientation)
        }
    }

    final override fun reloadPage() {
        // Only dismisses the dialog. The instance is kept for the next setScreenOrientation call.
        loadingDialog?.dismiss()
    }

    final override fun getHostActivity(): Activity {
        return this
    }

    final override fun setMenuItems(ps: Array<String>) {
        // Below API 23 nothing is requested, so no result reaches the web interface.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(ps, 111)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only code 111 is forwarded to the web interface. Every code still reaches super.
            111 -> {
                webInterface?.onRequestPermissionsResult(
                        permissions,
                        grantResults
                )
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    final override fun isLoggedIn(): Boolean {
        // Returns true only when an API is registered under "requestLogin" and reports no login,
        // and in that case a delayed login is posted. If the user is logged in or the API is
        // absent, it returns false.
        return (webInterface?.getApi("requestLogin") as UserApi?)?.let {
            if (!it.isLoggedIn()) {
                AppRouter.postLoginDelayed(this)
                true
            }else{
                false
            }
        } ?: false
    }

    final override fun setTitleBarVisible(visible: Boolean) {
        findViewById<TitlebarView>(R.id.titlebarView)?.let { it.isVisible = visible }
    }

    final override fun getTopPadding(): Int = findViewById<TitlebarView>(R.id.titlebarView)?.paddingTop ?: 0

    private fun pauseAndLoadUrl(url: String) {
        webInterface?.onPause()
        findViewById<FixedWebView>(R.id.webView).loadUrl(url)
    }

    /**
     * Marks that backRunnable has run, so a late page reply cannot trigger a second back action.
     */
    private var backDone = false

    /**
     * Asks the page through "Android_backPress" and arms an 800 ms fallback. If the page replies
     * "true", the fallback is cancelled and nothing else happens. Any other reply cancels the
     * fallback and runs it at once, unless it already fired. With no reply, the fallback fires at
     * 800 ms, and a reply at 900 ms then finds backDone set.
     */
    override fun onBackPressed() {
        backDone = false
        findViewById<FixedWebView>(R.id.webView)?.postDelayed(backRunnable, 800L)
        webInterface?.callWebMethod("Android_backPress", arrayOf()){
            findViewById<FixedWebView>(R.id.webView)?.removeCallbacks(backRunnable)
            if (it != "true" && !backDone) backRunnable.run()
        }
    }

    /**
     * Goes back in page history if possible. Otherwise it runs the default back action unless the
     * activity is finishing, and finishes directly if that throws.
     */
    private val backRunnable = object : Runnable {
        override fun run() {
            backDone = true
            val webView = findViewById<FixedWebView>(R.id.webView)
            if (webView != null && webView.canGoBack() ) {
                webView.goBack()
            } else if (!isFinishing) {
                try {
                    super@WebViewActivity.onBackPressed()
                } catch (e: Exception) {
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<FixedWebView>(R.id.webView)?.onResume()
        webInterface?.onResume()
        findViewById<FixedWebView>(R.id.webView)?.invalidate()
        // Invalidates both the wrapper and its inner view.
        findViewById<FixedWebView>(R.id.webView)?.view?.invalidate()
    }

    override fun onPause() {
        super.onPause()
        // The web interface is paused before the ROM check, so it pauses even when the view does
        // not.
        webInterface?.onPause()
        if (RomUtils.usesFtFeature() && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // On this ROM with Android 6.0 the web view is not paused
            return
        }
        findViewById<FixedWebView>(R.id.webView)?.onPause()
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        // Releases the web interface before the view is destroyed, and super runs last.
        webInterface?.release()
        findViewById<FixedWebView>(R.id.webView)?.destroy()
        findViewById<FixedWebView>(R.id.webView)?.removeAllViews()
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards every result to the web interface, whatever the request code.
        webInterface?.onActivityResult(requestCode,resultCode,data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
