/*
 * Times each OkHttp call and logs it. callStart stamps the start time, requestHeadersStart records
 * how long it took to reach the request headers, and responseBodyEnd records the body size.
 * callEnd then logs the URL, the size in Kb, the total time and that connect interval. All three
 * values are per-instance fields, so one instance must serve only one call at a time.
 */
package com.evneren.flash.config

import cn.almenex.common.utils.Logger
import okhttp3.Call
import okhttp3.EventListener

/**
 * @description: 接收Http请求的EventListener,主要用来测速
 *
 */
class HttpTimingListener : EventListener() {
    private var callStartMillis: Long = 0
    private var responseBytes: Long = 0
    private var connectDurationMillis: Long = 0

    companion object {
        private const val TAG: String = "GlideHttpEventListener"
    }

    // 请求开始，记录开始时间
    override fun callStart(call: Call) {
        super.callStart(call)
        callStartMillis = System.currentTimeMillis()
        Logger.debug(TAG, "")
    }

    // 记录从请求开始到此回调的耗时
    override fun requestHeadersStart(
        call: Call
    ) {
        super.requestHeadersStart(call)
        // Example: a call that starts at 1000 ms and begins its headers at 1180 ms records 180 ms.
        connectDurationMillis = System.currentTimeMillis() - callStartMillis
    }

    // 请求结束，输出耗时与数据量
    override fun callEnd(call: Call) {
        super.callEnd(call)
        val callDurationMillis = System.currentTimeMillis() - callStartMillis
        // The size is responseBytes / 1024.0f, so 2048 bytes logs as 2.0Kb.
        Logger.debug(
            TAG,
            "callEnd:${call.request().url()}\t${(responseBytes / 1024.0f)}Kb \t $callDurationMillis" +
                "ms \t (connect use ${connectDurationMillis}ms)"
        )
    }

    // 记录传输的字节数
    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        // The value is overwritten, not summed, so only the last body's byteCount is logged.
        responseBytes = byteCount
    }
}
