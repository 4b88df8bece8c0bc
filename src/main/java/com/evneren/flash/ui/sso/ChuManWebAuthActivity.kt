/*
 * Hosts a web sign-in page in a Tencent X5 WebView and hands the sign-in result the page reports
 * back to the calling activity. onCreate reads the "url" extra, records its host, configures the
 * WebView and its clients, and exposes a JSInterface to page script before loading the url. Script
 * calls invoke("authType") to read the authType extra, and invoke("authToken", json) to finish.
 * That second call is posted to the WebView, and finishWithAuthResult then packs the token fields
 * into a ChuManAuthResult returned with RESULT_OK.
 */
package com.evneren.flash.ui.sso

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import cn.almenex.common.utils.Logger as LogUtils
import cn.almenex.common.utils.f.NotchHelper
import com.cyvario.app.base.BaseActivity
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.ChuManAuthResult
import com.evneren.lib.core.app.AppInfo as AppUtils
import com.evneren.lib.core.app.DeviceInfo
import com.evneren.lib.ui.utils.ActivityUtils
import com.evneren.flash.ui.misc.hide
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_chuman_web_auth.*
import org.json.JSONObject

class ChuManWebAuthActivity : BaseActivity() {
    private var authType = ""
    /**
     * Host of the starting url. Every later navigation is compared with it, ignoring case. If both
     * hosts are null, Kotlin's equals treats them as equal, so the page stays in the WebView.
     */
    private var pageHost: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        // A missing or blank url leaves nothing to show, so the activity closes before any layout
        // or WebView is set up.
        if (url == null || url.isBlank()) {
            finish()
            return
        }
        pageHost = Uri.parse(url).host
        NotchHelper.enableNotch(window)
        if (Build.VERSION.SDK_INT >= 26) {
            ActivityUtils.fixTranslucent(this)
        }
        // A missing extra becomes an empty string, which is what invoke("authType") then returns
        // to the page.
        authType = intent.getStringExtra("authType") ?: ""
        setContentView((R.layout.activity_chuman_web_auth))

        // Init WebView
        val settings = webView.settings
        if (settings != null) {
            settings.textZoom = 100     // 系统字体大小改变后， WebView字体大小不变
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.setAppCacheEnabled(true)
            settings.setDatabaseEnabled(true)
            // The page receives the app's version name appended to the WebView's own user agent.
            settings.userAgentString = settings.userAgentString + "/AlmeNex/" + AppUtils.getVersionName()
        }
        webView.webViewClient = @Suppress("DEPRECATION") object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) return false

                // Pages of other hosts open in the browser, where no bridge of the app reaches them.
                if (!Uri.parse(url).host.equals(pageHost, ignoreCase = true)) {
                    AppRouter.openUrlInBrowser(this@ChuManWebAuthActivity, url)
                    return true
                }
                // Same-host pages are loaded through this activity's loadUrl. Returning true skips
                // the WebView's default handling, so the load is not done twice.
                loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The loading state shown in onPageStarted is hidden again once the page has
                // finished.
                stateView?.hide()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                stateView?.showLoading()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                LogUtils.e(
                    "ChuManWebAuthActivity",
                    "onReceivedError:$errorCode,$description, $failingUrl"
                )
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                LogUtils.e(
                    "ChuManWebAuthActivity",
                    "onReceivedHttpError:$request,$errorResponse"
                )
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                titleView.text = title
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (consoleMessage == null) return false

                // A null level returns false, which leaves the message to default handling. TIP,
                // LOG and DEBUG all go to debug logging.
                when (consoleMessage.messageLevel() ?: return false) {
                    ConsoleMessage.MessageLevel.TIP -> LogUtils.d("ChuManWebAuthActivity", consoleMessage.message())
                    ConsoleMessage.MessageLevel.LOG -> LogUtils.d("ChuManWebAuthActivity", consoleMessage.message())
                    ConsoleMessage.MessageLevel.WARNING -> LogUtils.w("ChuManWebAuthActivity", consoleMessage.message())
                    ConsoleMessage.MessageLevel.ERROR -> LogUtils.e("ChuManWebAuthActivity", consoleMessage.message())
                    ConsoleMessage.MessageLevel.DEBUG -> LogUtils.d("ChuManWebAuthActivity", consoleMessage.message())
                }
                // Returning true marks the message as consumed by this client.
                return true
            }
        }

        // Init JSInterface
        webView.addJavascriptInterface(JSInterface(this), "Android")

        // Init loading
        loadUrl(url)
    }

    private fun loadUrl(url: String?) {
        webView?.loadUrl(url)
    }

    @Keep
    class JSInterface constructor(host: ChuManWebAuthActivity) {
        /**
         * The weak reference keeps the WebView's bridge object from holding the activity. Once the
         * activity is gone, invoke returns "-1" and openUrl does nothing.
         */
        private val hostRef: WeakReference<ChuManWebAuthActivity> = WeakReference(host)

        @JavascriptInterface
        @JvmOverloads
        fun invoke(method: String, json: String? = null, cb: String? = null): String {
            try {
                var jsonObject: JSONObject
                try {
                    jsonObject = JSONObject(json ?: "{}")
                } catch (e: Exception) {
                    jsonObject = JSONObject()
                }
                hostRef.get()?.onJsInvoke(method, jsonObject, cb ?: "")?.let {
                    return it
                }
                return "-1"
            } catch (ex: Exception) {
                LogUtils.warnWithThrowable("ChuManWebAuthActivity", "onJsInvoke", ex)
                return "-2"
            }
        }

        @JavascriptInterface
        fun getAppInfo(): String {
            // Returns a JSON string holding the version name and code, the package name, three
            // device identifiers, and the device brand and model.
            return JSONObject().apply {
                put("versionName", AppUtils.getVersionName())
                put("versionCode", AppUtils.getVersionCode())
                put("packageName", AppUtils.getPackageName())
                put("deviceId", DeviceInfo.getUniqueId())
                put("appDeviceId", DeviceInfo.getLocalDeviceId())
                put("dreampixDeviceId", DeviceInfo.getDreampixDeviceId())
                put("deviceBrand", Build.BRAND)
                put("deviceModel", Build.MODEL)
            }.toString()
        }

        @JavascriptInterface
        fun openUrl(url: String, title: String) {
            // Opens the url in the app's own web view screen through AppRouter, with no host
            // check.
            hostRef.get()?.openExternalUrl(url, title)
        }
    }

    private fun onJsInvoke(method: String, json: JSONObject, cb: String): String? {
        LogUtils.d("ChuManWebAuthActivity", "onJsInvoke:$method, $json, $cb")
        when (method) {
            "authType" -> {
                return authType
            }
            "authToken" -> {
                // The finish is posted to the WebView, so it runs on the main thread rather than
                // on the bridge call's thread. This branch then falls through to return null, so
                // invoke answers "-1".
                webView?.post { finishWithAuthResult(json) }
            }
        }
        return null
    }

    private fun openExternalUrl(url: String, title: String) {
        AppRouter.openWebView(this, url, title)
    }

    private fun finishWithAuthResult(json: JSONObject) {
        // 构造响应结果数据
        val tokenJson = json.optJSONObject("token") ?: return
        // The signature is read from "sig" if present, otherwise from "sign", otherwise it is
        // empty. For example, a token of {"sign":"abc","uid":"7"} gives sig "abc", uid "7" and
        // time "".
        val sig = tokenJson.optString("sig", tokenJson.optString("sign"))
        val uid = tokenJson.optString("uid")
        val time = tokenJson.optString("time")
        // Avatar and nickname are read from the top level of the json, not from inside "token",
        // and they default to "".
        val avatar = json.optString("avatar")
        val nickname = json.optString("nickname")
        val authResult = ChuManAuthResult("chuman", uid, sig, time, avatar, nickname)
        val data = Intent()
        data.putExtra("data", authResult)
        setResult(RESULT_OK, data)
        finish()
    }

    companion object
}
