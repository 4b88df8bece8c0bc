/*
 * Hosts a page in a FixedWebView and acts as the HostCallbacks for web modules. onViewCreated
 * wraps the view in a WebInterface, registers the APIs through webApiInjector, installs clients
 * that drive the progress bar, title and state view, and then loads the "url" argument. Every
 * navigation goes through loadPage, which pauses the WebInterface; onPageFinished resumes it.
 * Fragment onResume and onPause forward to both the interface and the WebView. Permission requests
 * from modules use request code 111, and their results return to the WebInterface.
 */
package com.evneren.flash.ui.web

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.cyvario.app.base.BaseFragment
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.ProgressDialog
import com.evneren.flash.widget.GlobalStateView
import com.evneren.flash.widget.TitlebarView
import com.evneren.flash.ui.misc.hide
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import javax.inject.Inject

open class WebViewFragment : BaseFragment(), HostedWebHandler.HostCallbacks {
    /**
     * Read from the "fullpage" argument in onAttach. It is used only by getTopPadding.
     */
    private var fullPage:Boolean = false
    override fun onAttach(context: Context) {
        super.onAttach(context)
        fullPage = arguments?.getBoolean("fullpage", false) ?: false
    }

    private var webInterface: WebInterface? = null
    @Inject
    lateinit var webApiInjector: WebApiRegistry

    /**
     * Created lazily by setScreenOrientation and dismissed by reloadPage and onDestroyView.
     */
    private var loadingDialog:ProgressDialog? = null

    private fun loadPage(url: String) {
        // This pause is balanced by the webInterface.onResume call in onPageFinished.
        webInterface?.onPause()
        requireView().findViewById<FixedWebView>(R.id.webView).loadUrl(url)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onDestroyView() {
        // The dialog is dismissed and the interface released before the WebView is destroyed.
        loadingDialog?.dismiss()
        webInterface?.release()
        requireView().findViewById<FixedWebView>(R.id.webView)?.destroy()
        requireView().findViewById<FixedWebView>(R.id.webView)?.removeAllViews()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = requireView().findViewById<FixedWebView>(R.id.webView)

        webInterface = WebInterface.create(webView)
        // Registration comes after the interface exists and before loadUrl2 below, so the first
        // page finds its APIs.
        webApiInjector.registerApis(webInterface!!, this@WebViewFragment)
        arguments?.getString("ua")?.let {
            // The suffix is appended with no separator. For example, a default agent "Mozilla/5.0
            // ..." plus "App/1" gives "Mozilla/5.0 ...App/1", so the argument must carry its own
            // leading space.
            webView.settings.setUserAgent(webView.settings.userAgentString + it)
        }

        webView.setWebChromeClient(object: DialogChromeClient(requireActivity()) {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is looked up through the fragment's view each time, which yields null
                // once the view is gone.
                val webProgressBar: ProgressBar? = this@WebViewFragment.view?.findViewById(R.id.webProgressBar)
                webProgressBar?.apply {
                    progress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                val titleView = requireView().findViewById<TextView>(R.id.titleView)
                titleView.text = title
            }
        })
        val webClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A null URL falls back to the default handling. Every other URL goes through
                // loadPage and returns true, so the WebView never navigates on its own.
                url ?: return false
                loadPage(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                val webProgressBar: ProgressBar? = this@WebViewFragment.view?.findViewById(R.id.webProgressBar)
                webProgressBar?.visibility = View.VISIBLE

                val stateView = this@WebViewFragment.view?.findViewById<GlobalStateView>(R.id.webStateView)
                stateView?.showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val webProgressBar: ProgressBar? = this@WebViewFragment.view?.findViewById(R.id.webProgressBar)
                webProgressBar?.visibility = View.GONE
                // Resumes the interface that loadPage paused.
                webInterface?.onResume()

                val stateView = this@WebViewFragment.view?.findViewById<GlobalStateView>(R.id.webStateView)
                stateView?.hide()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Both error overloads only hide the state view, so the loading indicator does not
                // stay up. No error state is shown.
                super.onReceivedError(view, request, error)
                val stateView = this@WebViewFragment.view?.findViewById<GlobalStateView>(R.id.webStateView)
                stateView?.hide()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                val stateView = this@WebViewFragment.view?.findViewById<GlobalStateView>(R.id.webStateView)
                stateView?.hide()
            }

        }
        webView.webViewClient = webClient
        arguments?.getString("url")?.let {
            loadUrl2(it)
        }
    }

    /**
     * Public entry point for callers outside this fragment to navigate.
     */
    fun loadUrl2(url: String) {
        loadPage(url)
    }

    // Shows the progress dialog on the main thread and updates its progress
    override fun setScreenOrientation(orientation: Int) {
        // Called from another thread, it re-runs itself on the UI thread and returns, so the
        // dialog is only touched on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            requireActivity().runOnUiThread {
                setScreenOrientation(orientation)
            }
            return
        }

        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(requireContext(), 0).apply {
                ownerActivity = requireActivity()
            }
        }
        loadingDialog?:return
        loadingDialog!!.apply {
            if (!isShowing) {
                show()
            }
            // The orientation argument is passed straight through as the dialog's progress.
            setProgress(orientation)
        }
    }

    override fun reloadPage() {
        // Only dismisses the dialog and does not reload the page.
        loadingDialog?.dismiss()
    }

    override fun finishHost() {
    }

    // Returns true when the user is not logged in and the login page was opened
    override fun isLoggedIn(): Boolean {
        // Looks up the module registered under "requestLogin" as a UserApi. If there is none, the
        // result is false.
        return webInterface?.getApi<UserApi>("requestLogin")?.run {
            if (isLoggedIn()) {
                false
            } else {
                AppRouter.postLoginDelayed(requireContext())
                true
            }
        } ?: false
    }

    override fun getHostActivity(): Activity? {
        return activity
    }

    override fun setMenuItems(perms: Array<String>) {
        // Below API 23 no request is made, so onRequestPermissionsResult never fires and the
        // WebInterface gets no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, 111)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 111) {
            // Only results for code 111 are forwarded, so requests made with other codes never
            // reach the web modules.
            webInterface?.onRequestPermissionsResult(permissions as Array<String>, grantResults)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun setTitleBarVisible(visible: Boolean) {
        view?.findViewById<TitlebarView>(R.id.titlebarView)?.let {
            it.isVisible = visible
        }
    }

    override fun getTopPadding():Int {
        // Returns 0 unless the fragment was opened with "fullpage". Then it returns the title
        // bar's paddingTop, or 0 if the view is gone.
        return if (!fullPage) {
            0
        } else {
            view?.findViewById<TitlebarView>(R.id.titlebarView)?.let {
                it.paddingTop
            } ?: 0
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<FixedWebView>(R.id.webView)?.apply {
            onResume()
            invalidate()
            view?.invalidate()
        }
        webInterface?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // The interface is paused before the WebView, which is the reverse of the order in
        // onResume.
        webInterface?.onPause()
        requireView().findViewById<FixedWebView>(R.id.webView)?.onPause()
    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    companion object
}
