/*
 * Exposes one web-callable method, "alipayAuth", which runs an Alipay authorization and reports
 * the outcome to the page as global messages rather than as a return value. doInvoke posts
 * startAuth onto the web interface. startAuth fetches a signature from userRepo, runs
 * AuthTask.authV2 with the host activity on the io scheduler, and hands the result map to bind on
 * the main thread. bind either sends the map to userRepo.bindAliAuth and posts
 * "bind_alipay_success", or posts "bind_alipay_fail" with a message. Every subscription goes into
 * disposables2, which onDetach disposes.
 */
package com.evneren.flash.ui.web

import cn.almenex.common.utils.Logger
import com.alipay.sdk.app.AuthTask
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.utils.ExceptionUtils
import org.json.JSONObject

class AlipayAuthWebApi(
    host: HostedWebHandler.HostCallbacks,
    private val userRepo: UserRepo
) : HostedWebHandler(host) {

    override fun getMethodNames(): Array<String>
        = arrayOf("alipayAuth")

    /**
     * Always returns null; the result reaches the page later as a global message. If no host is
     * attached, nothing starts and no message is ever posted.
     */
    override fun doInvoke(method: String, callbackId: String, params: JSONObject): Any? {
        val host = getHost() ?: return null
        when (method) {
            "alipayAuth" -> {
                webInterface?.post {
                    startAuth(host)
                }
            }
        }
        return null
    }

    /**
     * This is kept apart from the base class's disposables. Because it is disposed rather than
     * cleared, any subscription added after onDetach is disposed at once.
     */
    private val disposables2 = io.reactivex.disposables.CompositeDisposable()
    override fun onDetach() {
        // BaseWebModule.detach calls this only after webInterface is already null, so any result
        // still in flight posts nothing.
        disposables2.dispose()
        super.onDetach()
    }

    private fun startAuth(host: HostedWebHandler.HostCallbacks) {
        // If the host activity is gone, the mapper returns null, which RxJava 2 turns into an
        // error, so bind(null) reports the generic failure. Only the subscribe callbacks run on
        // the main thread.
        disposables2.add(
            userRepo.getAliAuthSignature()
                .map { signature -> host.getHostActivity()?.let { AuthTask(it).authV2(signature, true) } }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::bind, { bind(null) })
        )
    }

    // Handles the result map returned by the Alipay auth SDK
    private fun bind(result: Map<String, String>?) {
        if (result == null) {
            val obj = JSONObject()
            obj.put("message", "支付宝授权失败")
            webInterface?.postGlobalMessage("bind_alipay_fail", obj)
            return
        }
        // A missing key gives null and falls to the else branch. A non-numeric value throws from
        // toInt.
        val resultStatus = result["resultStatus"]?.toInt()
        when {
            // For example, a map with "resultStatus" = "9000" is sent whole to bindAliAuth, and
            // the server response becomes the success payload.
            resultStatus == 9000 -> {
                disposables2.add(userRepo
                    .bindAliAuth(result)
                    .map { data ->
                        JSONObject(data.entrySet()
                            .map { it.key to it.value }
                            .toMap())
                    }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnError { error ->
                        Logger.errorWithThrowable("AlipayAuthWebApi", "bind_alipay_fail", error)
                        // Failures are reported here, so the empty error consumer in subscribe
                        // only stops RxJava from raising an unhandled-error exception.
                        val errorDetail = JSONObject()
                        errorDetail.put("message", ExceptionUtils.getMessage(error, "未知错误"))
                        webInterface?.postGlobalMessage("bind_alipay_fail", errorDetail)
                    }
                    .subscribe({
                        webInterface?.postGlobalMessage("bind_alipay_success", it)
                    }, {}))
            }
            // Each known status gets its own fixed message, and the numeric status is attached so
            // the page can tell the cases apart.
            resultStatus == 6001 -> {
                val obj = JSONObject()
                obj.put("message", "取消绑定")
                obj.put("resultStatus", resultStatus)
                webInterface?.postGlobalMessage("bind_alipay_fail", obj)
            }
            resultStatus == 6002 -> {
                val obj = JSONObject()
                obj.put("message", "网络连接出错")
                obj.put("resultStatus", resultStatus)
                webInterface?.postGlobalMessage("bind_alipay_fail", obj)
            }
            resultStatus == 4000 -> {
                val obj = JSONObject()
                obj.put("message", "系统异常")
                obj.put("resultStatus", resultStatus)
                webInterface?.postGlobalMessage("bind_alipay_fail", obj)
            }
            else -> {
                // Any other status, including null, gets the same message as a failed auth.
                val obj = JSONObject()
                obj.put("message", "支付宝授权失败")
                obj.put("resultStatus", resultStatus)
                webInterface?.postGlobalMessage("bind_alipay_fail", obj)
            }
        }
    }

    companion object
}
