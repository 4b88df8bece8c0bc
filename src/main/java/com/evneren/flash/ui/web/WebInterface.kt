/*
 * Bridges JavaScript in an Android or X5 WebView to native code. The constructor registers the
 * instance under a given JS name. Each @JavascriptInterface method either acts directly or packs
 * its arguments into a JSONObject and routes them by name to a WebApi added through registerApi.
 * Traffic in the other direction goes through evalJs, which posts a script onto the view's thread;
 * sendInvokeResult, callWebMethod and postGlobalMessage all build their scripts on top of it. A
 * companion set holds every constructed instance so postMessage can broadcast to all pages until
 * release removes one, and UI work is moved to the main looper via post.
 */
package com.evneren.flash.ui.web

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.Keep
import cn.almenex.common.utils.Logger
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.live.IMMessageManager
import com.evneren.flash.utils.ShareUtil
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.lib.bi.BiManager
import com.evneren.lib.core.utils.ToastUtils
import com.tencent.smtt.sdk.WebView as X5WebView
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

/**
 * App webView 交互的接口
 */
@Keep
class WebInterface(name: String, webview: View) {
    /**
     * Held weakly so this bridge, which is also kept in the companion set, does not keep a closed
     * page's view alive; after collection every lookup returns null and JS calls become no-ops.
     */
    private val webviewRef: WeakReference<View> = WeakReference(webview)

    /**
     * Keyed by JS method name, so one WebApi may appear under several keys; registering a name
     * again replaces the earlier owner.
     */
    private val webApiMap = mutableMapOf<String, WebApi>()

    val gson = Gson()

    val context: Context?
        get() = contextRef.get()
    /**
     * Weak for the same reason as the view; callers read it through context and return early on
     * null.
     */
    private val contextRef = WeakReference<Context>(webview.context)

    private var loginParam: String? = null

    /**
     * In the Android WebView, bridge methods arrive on a background thread; this handler moves
     * work that needs the UI thread onto the main looper.
     */
    val handler = Handler(Looper.getMainLooper())
    fun post(block: () -> Unit) {
        handler.post {
            block()
        }
    }

    /**
     * The constructor accepts any View, so only one of these two casts succeeds for a given
     * instance, and that decides which engine receives scripts and registrations.
     */
    private fun getNativeWebView(): WebView? {
        return webviewRef.get() as? WebView
    }

    private fun getX5WebView(): X5WebView? {
        return webviewRef.get() as? X5WebView
    }

    /**
     * The WebApi is mapped under every name it reports before attach is called; the method returns
     * this so several registrations can be chained.
     */
    fun registerApi(api: WebApi): WebInterface {
        api.getMethodNames().forEach {
            webApiMap[it] = api
        }
        api.attach(this)
        return this
    }

    /**
     * The lookup is by method name, not by class: getApi("share") returns whatever API claimed the
     * "share" name.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : WebApi> getApi(name: String): T? {
        return webApiMap[name] as? T
    }

    /**
     * This drops the instance from the broadcast set first, so postMessage stops reaching it. An
     * API mapped under several names appears several times in values, so detach runs once per
     * name.
     */
    fun release() {
        attachedInterface.remove(this)
        webApiMap.values.toList().forEach { it.detach() }
        webApiMap.clear()
    }

    /**
     * This block runs after the properties above because it comes later in the class, so
     * webviewRef is already set when the casts happen.
     */
    init {
        getNativeWebView()?.addJavascriptInterface(this, name)
        getX5WebView()?.addJavascriptInterface(this, name)
        attachedInterface.add(this)
    }

    /**
     * Each branch posts to the view's own queue, so the script runs on the view's thread whichever
     * thread calls this. On the platform WebView below KitKat nothing runs and the callback is
     * never invoked.
     */
    private fun evalJs(script: String, callback: ((String) -> Unit)) {
        val x5WebView = getX5WebView()
        x5WebView?.post {
            x5WebView.evaluateJavascript(script, callback)
        }
        val nativeWebView = getNativeWebView()
        nativeWebView?.post {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                nativeWebView.evaluateJavascript(script, callback)
            }
        }
    }

    /**
     * This builds a call such as window.onAndroidInvokeResult("42",{"a":1} ) for request "42". A
     * null obj becomes the literal null in the script, and the guards skip the call when the page
     * defines no handler.
     */
    fun sendInvokeResult(requestId: String, obj: JSONObject?) {
        if (requestId.isBlank()) return
        evalJs(
            "window.onAndroidInvokeResult&&window.onAndroidInvokeResult.call&&window.onAndroidInvokeResult(\"$requestId\"," + (obj?.toString()) + " )",
            {})
    }

    /**
     * The result handler is called with only the request id, so its second argument is undefined,
     * unlike sendInvokeResult with a null object.
     */
    fun cancelInvoke(requestId: String) {
        evalJs("window.onAndroidInvokeResult&&window.onAndroidInvokeResult.call&&window.onAndroidInvokeResult(\"$requestId\")", {})
    }

    /**
     * Arguments are serialized into a JSON array literal and spread with apply. For example, ("a",
     * null) produces window.fn.apply(window,["a",null]). A value that put rejects becomes JSON
     * null, so later arguments keep their positions.
     */
    fun callWebMethod(name: String, params: Array<Any?>, resultBlock: (String) -> Unit) {
        if (name.isBlank()) return
        val jsonArray = JSONArray()
        params.forEach {
            try {
                jsonArray.put(it)
            } catch (e: Exception) {
                jsonArray.put(JSONObject.NULL)
            }
        }
        val paramStr = jsonArray.toString()
        evalJs("window.$name&&window.$name.apply&&window.$name.apply(window,$paramStr)", resultBlock)
    }

    /**
     * The page receives one entry point, onAppGlobalMessage(name, obj), and dispatches on name
     * itself.
     */
    fun postGlobalMessage(name: String, obj: JSONObject? = null) {
        if (name.isBlank()) return
        callWebMethod("onAppGlobalMessage", arrayOf(name, obj), {})
    }

    // region JavascriptInterface
    @JavascriptInterface
    fun invoke(name: String, requestId: String, jsonParams: String?): String? {
        // A missing or malformed parameter string falls back to an empty object, so handlers
        // always get a non-null JSONObject. Calls below that pass a bare null resolve to this
        // String? overload and take this path.
        val params = jsonParams ?: "{}"
        val paramsJson = try {
            JSONObject(params)
        } catch (e: Exception) {
            Logger.errorWithThrowable("WebInterface", "invoke parse params error", e)
            JSONObject()
        }
        return invoke(name, requestId, paramsJson)
    }

    /**
     * The toast command is served here without any registered WebApi; a missing or blank "msg"
     * returns null and shows nothing. Every other name must have been registered, otherwise the
     * call is logged and returns null. A non-null result is returned to JS as its string form.
     */
    private fun invoke(name: String, requestId: String, paramsJson: JSONObject): String? {
        if (name == METHOD_TOAST) {
            val msg = paramsJson.optString("msg")
            if (msg.isNullOrBlank()) return null
            ToastUtils.show(msg)
            return "true"
        }
        val webApi = webApiMap[name]
        if (webApi == null) {
            Logger.error("WebInterface", "$name 方法未注册")
            return null
        }
        return webApi.doInvoke(name, requestId, paramsJson)?.toString()
    }

    @JavascriptInterface
    fun requestLogin(p: String?) {
        // Both overloads defer to the main thread and start the delayed login only while the
        // context is still alive.
        post {
            val context = context ?: return@post
            AppRouter.postLoginDelayed(context)
        }
    }

    @JavascriptInterface
    fun requestLogin() {
        post {
            val context = context ?: return@post
            AppRouter.postLoginDelayed(context)
        }
    }

    companion object {
        /**
         * This broadcasts to every live bridge. A throwable from any instance ends the loop, and
         * it is logged here rather than thrown to the caller.
         */
        fun postMessage(name: String, content: JSONObject?) {
            try {
                attachedInterface.forEach {
                    it.postGlobalMessage(name, content)
                }
            } catch (t: Throwable) {
                Logger.errorWithThrowable("WebInterface", "postMessage", t)
            }
        }

        private val attachedInterface = mutableSetOf<WebInterface>()
        const val METHOD_TOAST = "toast"
        const val METHOD_CLOSE_APP_WEBVIEW = "closeAPPWebView"

        /**
         * Scripts, DOM storage and the database are enabled; file and content access are allowed,
         * but file URLs may not reach other origins. The bridge is exposed to pages as
         * window.Android.
         */
        fun create(webView: X5WebView): WebInterface {
            webView.settings?.let { settings ->
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.allowFileAccess = true
                settings.allowContentAccess = true
                settings.allowFileAccessFromFileURLs = false
                settings.allowUniversalAccessFromFileURLs = false
                if (Build.VERSION.SDK_INT >= 17) {
                    settings.mediaPlaybackRequiresUserGesture = false
                }

                settings.setAppCacheEnabled(true)
                settings.databaseEnabled = true
            }

            val webInterface = WebInterface("Android", webView)
            return webInterface
        }
    }

    @JavascriptInterface
    fun closeAPPWebView() {
        // The bare null selects the String? overload, so the registered close handler gets an
        // empty object.
        invoke(METHOD_CLOSE_APP_WEBVIEW, "", null)
    }

    @JavascriptInterface
    fun getVersion(): String {
        // If no API answers, invoke returns null and toString turns it into the text "null", which
        // is what JS receives; the other getters below behave the same way.
        return invoke("getVersion", "", null).toString()
    }

    @JavascriptInterface
    fun getVerson(): String {
        return invoke("getVersion", "", null).toString()
    }

    @JavascriptInterface
    fun getMode(): String {
        return invoke("getModel", "", null).toString()
    }

    @JavascriptInterface
    fun getAppChannel(): String {
        return invoke("getAppChannel", "", null).toString()
    }

    /**
     * 获取app相关的信息
     */
    @JavascriptInterface
    fun getAppInfo(): String {
        return invoke("getAppInfo", "", null).toString()
    }

    @JavascriptInterface
    fun getUserData(): String {
        return invoke("getUserData", "", null).toString()
    }

    @JavascriptInterface
    fun getAccessToken(): String {
        return invoke("getAccessToken", "", null).toString()
    }

    @JavascriptInterface
    fun getUserId(): String {
        return invoke("getUserId", "", null).toString()
    }

    /**
     * 分享
     * @param url 跳转的url
     * @param title 标题
     * @param desc 描述
     * @param img 图片地址
     */
    @JavascriptInterface
    fun share(type: Int, url: String, title: String, desc: String, img: String): String? {
        // The share runs later on the main thread, so JS always gets null back immediately, and
        // nothing happens unless a ShareWebApi is registered under "share".
        post {
            getApi<ShareWebApi>("share")?.share(type, url, title, desc, img, ShareUtil.DefaultShareCallback())
        }
        return null
    }

    @JavascriptInterface
    fun Vuetrace(msg: String?) {
        if (msg == null) return
        ToastUtils.show(msg)
    }

    @JavascriptInterface
    fun trackPageEventV2(eventId: String, tag: String, act: String, pos: String, refer: String, values: String?) {
        // Elements are read as strings; if parsing fails partway through, the elements already
        // read are still sent. tag must be a decimal integer string, otherwise toInt throws out of
        // this call.
        val valueArray = mutableListOf<String>()
        try {
            val valueArrayJson = JSONArray(values ?: "[]")
            for (i in 0 until valueArrayJson.length()) {
                val value = valueArrayJson.getString(i)
                valueArray.add(value)
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable("WebInterface", "trackPageEventV2:", e)
        }
        BiManager.trackPageEventV2(eventId, tag.toInt(), act, pos, refer, valueArray)
    }

    @JavascriptInterface
    fun trackPageEventV2(eventId: String, tag: String, act: String, pos: String, refer: String, values: String?, keyValues: String?) {
        // Any throwable from parsing, including input that is not a JSON object, leaves the
        // key-values null instead of aborting the event.
        val keyValueJson: JsonObject? = try {
            val jsonParser = JsonParser()
            jsonParser.parse(keyValues).asJsonObject
        } catch (t: Throwable) {
            null
        }
        val valueArray = mutableListOf<String>()
        try {
            val valueArrayJson = JSONArray(values ?: "[]")
            for (i in 0 until valueArrayJson.length()) {
                val value = valueArrayJson.getString(i)
                valueArray.add(value)
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable("WebInterface", "trackPageEventV2:", e)
        }
        BiManager.trackPageEventV2(
            eventId,
            tag.toInt(),
            act,
            pos,
            refer,
            keyValueJson,
            valueArray
        )
    }

    @JavascriptInterface
    fun trackActionEventV2(eventId: String, objType: String, objId: String, objectName: String?, columnIndex: Int, rowIndex: Int, keyValues: String?, filters: String?) {
        val jsonObj: JsonObject? = try {
            val jsonParser = JsonParser()
            jsonParser.parse(keyValues).asJsonObject
        } catch (t: Throwable) {
            null
        }
        // filters is a comma-separated list, for example "a,b" becomes ["a","b"]; null is passed
        // through as null.
        BiManager.trackActionEventV2(
            eventId,
            objType.toInt(),
            objId,
            objectName,
            columnIndex,
            rowIndex,
            jsonObj,
            filters?.split(",")
        )
    }

    /** 显示标题 */
    @JavascriptInterface
    fun showTitleBar() {
        post {
            invoke("showTitleBar", "", null)
        }
    }

    /** 隐藏标题 */
    @JavascriptInterface
    fun hideTitleBar() {
        post {
            invoke("hideTitleBar", "", null)
        }
    }

    /** 打开页面 */
    @JavascriptInterface
    fun openUrl(url: String?, cookie: String?) {
        if (url == null) return
        post {
            AppRouter.openWebView(url = url, cookie = cookie ?: "")
        }
    }

    /** 打开页面 */
    @JavascriptInterface
    fun openUrl(url: String?) {
        if (url == null) return
        post {
            AppRouter.openWebView(url = url, cookie = "")
        }
    }

    /** 获取状态栏顶部距离屏幕的像素数量 */
    @JavascriptInterface
    fun getTopPadding(): Int {
        // A null or non-numeric answer from the handler maps to 0.
        return invoke("getTopPadding", "", null)?.toIntOrNull() ?: 0
    }

    /** 获取状态栏顶部距离屏幕的像素数量 */
    @JavascriptInterface
    fun getStatusHeight(): Int {
        return getTopPadding()
    }

    /** 获取剪切板的内容 */
    @JavascriptInterface
    fun getClipboard(): String? {
        return invoke("getClipBoard", "", JSONObject())
    }

    /** 保存图片到本地 */
    @JavascriptInterface
    fun saveImage(imgUrl: String?) {
        val p = JSONObject()
        p.put("url", imgUrl)
        invoke("saveImage", "", p)
    }

    /** 选择图片并且上传返回 */
    @JavascriptInterface
    fun upLoadImg(width: Int, height: Int) {
        val p = JSONObject()
        p.put("width", width)
        p.put("height", height)
        invoke("uploadImage", "", p)
    }

    /** 选择图片并且上传返回 */
    @JavascriptInterface
    fun upLoadImg() {
        val p = JSONObject()
        invoke("uploadImage", "", p)
    }

    /** 打开直播间 */
    @JavascriptInterface
    fun startOpenLive() {
        val p = JSONObject()
        invoke("openLiveCreation", "", p)
    }

    /** 进入直播间 */
    @JavascriptInterface
    fun openLivePlayer(liveId: String?): String? {
        // A blank id returns this error text to JS instead of calling the handler.
        if (liveId.isNullOrBlank()) return "参数liveId不能为空"
        val p = JSONObject()
        p.put("liveId", liveId)
        return invoke("openLivePlayer", "", p)
    }

    /** 首充弹窗 */
    @JavascriptInterface
    fun goFirstCharge(): String? {
        val p = JSONObject()
        return invoke("showRecharge", "", p)
    }

    /**
     * 收益页面
     * */
    @JavascriptInterface
    fun goPayDetail(type: Int): String? {
        val p = JSONObject()
        p.putOpt("type", type)
        return invoke("goPayDetail", "", p)
    }

    /** App 返回 */
    @JavascriptInterface
    fun appBack() {
        invoke("back", "", JSONObject())
    }

    /**
     * 给webview展示的 bi 相关数据
     */
    @JavascriptInterface
    fun getBiData(): String {
        return BiTracker.getEventV2Data() ?: ""
    }

    @JavascriptInterface
    fun goUrgeVideo(extra: String) {
        val p = JSONObject()
        p.put("extra", extra)
        invoke("openRewardVideo", "", p)
    }


    /**
     * @param extra 额外的参数（json）
     *
     */
    @JavascriptInterface
    @JvmOverloads
    fun goAppWorks(id: String, type: Int, extra: String? = null) {
        val p = JSONObject()
        p.put("type", type)
        p.put("id", id)
        // Malformed extra JSON is dropped silently, and the content is still opened with only id
        // and type.
        if (extra.isNullOrEmpty().not()) {
            try {
                p.put("extra", JSONObject(extra))
            } catch (ignore: Exception) {

            }
        }
        invoke("openContentRead", "", p)
    }

    /**
     *  跳转到APP原生发布热作页面
     */
    @JavascriptInterface
    fun goAppReleaseWorks() {
        val p = JSONObject()
        invoke("openCreation", "", p)
    }

    /**
     * The page's activeWebPage and hiddenWebPage hooks are called with no arguments when the host
     * resumes or pauses; the results are ignored.
     */
    fun onResume() {
        callWebMethod("activeWebPage", arrayOf()) {

        }
    }

    fun onPause() {
        callWebMethod("hiddenWebPage", arrayOf()) {

        }
    }

    /**
     * any short-circuits, so the first API that returns true consumes the result and later APIs
     * never see it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        webApiMap.values.any {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    //region im
    @JavascriptInterface
    fun IM_init() {
        val p = JSONObject()
        invoke("IM_init", "", p)
    }

    @JavascriptInterface
    fun IM_sendGroupMessage(id: String, groupId: String, type: String, data: String) {
        val p = JSONObject()
        p.put("id", id)
        p.put("groupId", groupId)
        p.put("type", type)
        p.put("data", data)
        invoke("IM_sendGroupMessage", "", p)
    }

    @JavascriptInterface
    fun IM_sendC2CMessage(id: String, userId: String, type: String, data: String) {
        val p = JSONObject()
        p.put("id", id)
        p.put("userId", userId)
        p.put("type", type)
        p.put("data", data)
        invoke("IM_sendC2CMessage", "", p)
    }

    @JavascriptInterface
    fun IM_isLogined(): Boolean {
        return IMMessageManager.instance.isLoggedIn()
    }

    @JavascriptInterface
    fun IM_isVisitor(): Boolean {
        return IMMessageManager.instance.connected
    }

    //endregion

    @JavascriptInterface
    fun openDubGame(id: String): String {
        val p = JSONObject()
        p.put("id", id)
        return invoke("openDubGame", "", p).toString()
    }

    @JavascriptInterface
    @JvmOverloads
    fun keepScreenOn(on: Boolean = true) {
        val p = JSONObject()
        p.put("on", on)
        invoke("keepScreenOn", "", p)
    }

    @JavascriptInterface
    fun checkPermission(p: String): Boolean {
        val params = JSONObject()
        params.put("permission", p)
        // The handler's answer is read with toBoolean, so only the text "true" (ignoring case)
        // counts as granted, and null means false.
        return invoke("checkPermission", "", params)?.toBoolean() ?: false
    }

    @JavascriptInterface
    fun requestPermission(p: String) {
        val params = JSONObject()
        params.put("permission", p)
        invoke("requestPermission", "", params)
    }

    @JavascriptInterface
    fun updateAccessToken() {
        val p = JSONObject()
        invoke("updateAccessToken", "", p)
    }

    @JavascriptInterface
    fun goBindAliPay() {
        val p = JSONObject()
        invoke("alipayAuth", "", p)
    }

    /**
     * Results are keyed by permission name without the platform prefix; for example, CAMERA with
     * PERMISSION_GRANTED gives {"CAMERA":true}. A permission with no matching grant entry reports
     * false.
     */
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        val p = JSONObject()
        permissions.forEachIndexed { index: Int, s: String ->
            val granted = grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED
            p.put(s.replace("android.permission.", ""), granted)
        }
        callWebMethod("onRequestPermissionsResult", arrayOf(p), {})
    }

//    endregion
}
