/*
 * Uploads a File or ByteArray to Qiniu storage using a cached upload token. An upload starts in
 * doUpload on the calling thread. When the token is missing or expired, or the server answers 401,
 * scheduleRetry refreshes the token on a dedicated handler thread through the TokenProvider and
 * posts the next attempt back through mainHandler, up to a retry limit. Results reach the caller
 * through UploadListener. uploadAsync wraps the same flow in an RxJava Observable whose disposal
 * sets the CancelFlag that the SDK polls.
 */
package com.evneren.flash.data.upload

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import cn.almenex.common.utils.Logger
import com.evneren.flash.data.upload.Uploader.UploadListener
import com.evneren.flash.data.upload.Uploader.UploadHelper.CancelAction
import com.evneren.flash.data.upload.Uploader.UploadHelper.UploadObservable
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class QiniuUploader(
    private val tokenProvider: TokenProvider, config: Configuration
) : Uploader {
    private val qiniuManager: UploadManager
    /**
     * Starts empty with zero times, so the first upload always goes through scheduleRetry and
     * fetches a token; it is replaced only on the token thread.
     */
    private var currentToken = UploadToken("")
    /**
     * Created on the first retry and kept for the uploader's lifetime.
     */
    private var tokenThread: HandlerThread? = null
    private var tokenHandler: Handler? = null
    /**
     * A no-arg Handler binds to the Looper of the constructing thread, so retried attempts run
     * there, and construction needs a thread that has a Looper.
     */
    private val mainHandler = Handler()

    override fun uploadAsync(data: Any, key: String): Observable<String> {
        // Filled in by UploadObservable when subscribed, so CancelAction can cancel the upload in
        // flight on dispose.
        val ref = Ref.ObjectRef<Uploader.Cancellable?>()
        ref.element = null
        return Observable.create(UploadObservable(this, ref, data, key))
            .doOnDispose(CancelAction(ref))
    }

    override fun upload(
        data: Any, key: String, listener: UploadListener
    ): Uploader.Cancellable? {
        // Returned even when validation fails, so callers always get a non-null handle; cancelling
        // it then changes nothing.
        val cancelFlag = CancelFlag()
        if (data !is File && data !is ByteArray) {
            listener.onUploadFailed(
                UploadException(key, 0, "data must be File or ByteArray", data)
            )
            return cancelFlag
        }
        if (key.isEmpty()) {
            listener.onUploadFailed(UploadException(key, 0, "key is empty", data))
            return cancelFlag
        }
        doUpload(data, key, listener, cancelFlag, 0)
        return cancelFlag
    }

    private fun doUpload(
        data: Any, key: String, listener: UploadListener, cancelFlag: CancelFlag?, retry: Int
    ) {
        // A token is usable only while it is non-empty and not past expireTime; otherwise the
        // upload waits for a refresh.
        if (currentToken.token.isNotEmpty() && currentToken.expireTime >= System.currentTimeMillis()) {
            // Maps results: OK reports success, 401 means the token was rejected and triggers a
            // refresh-and-retry with the same retry count, and any other status fails with the
            // response's status code.
            val callback = { s: String, info: ResponseInfo, _: JSONObject? ->
                Log.i("QNUploader", "upload complation: $info")
                if (info.isOK()) {
                    listener.onUploadSuccess(s, data)
                } else if (info.statusCode == 401) {
                    // 需要更新token
                    scheduleRetry(data, s, listener, cancelFlag, retry)
                } else {
                    listener.onUploadFailed(UploadException(s, info.statusCode, info.error, data))
                }
            }
            val progressHandler: UpProgressHandler = ProgressForwarder(listener, data)
            // A key issued with the token overrides the caller's key, so the stored object name
            // and the key reported to listeners may differ from the one passed in.
            val upKey = if (currentToken.key != null) currentToken.key else key
            if (data is File) {
                Logger.info(
                    "QNUploader",
                    "upload file:" + data.toString() + ", size=" + data.length() + " to " + upKey
                )
                qiniuManager.put(
                    data, upKey, currentToken.token, CompleteCallback(callback),
                    UploadOptions(null, progressHandler, cancelFlag)
                )
            } else if (data is ByteArray) {
                qiniuManager.put(
                    data, upKey, currentToken.token, CompleteCallback(callback),
                    UploadOptions(null, progressHandler, cancelFlag)
                )
            }
        } else {
            scheduleRetry(data, key, listener, cancelFlag, retry)
        }
    }

    private fun scheduleRetry(
        data: Any, key: String, listener: UploadListener, cancelFlag: CancelFlag?, retry: Int
    ) {
        // Trace: the first attempt uses retry 0 and each rescheduled attempt adds one, so attempts
        // with retry 1 through 6 can run, and the call made after retry 6 fails with code -2.
        if (retry > 5) {
            listener.onUploadFailed(
                UploadException(
                    key, -2, "$retry 重试后失败", data
                )
            )
            return
        }
        postToTokenThread(Runnable {
            val now = System.currentTimeMillis()
            // Refreshes only if the cached token is over 30 s old or expired, so a 401 within 30 s
            // of a fetch retries with the same token and queued retries share one fetch.
            if (now - currentToken.updateTime > 30 * 1000 || now > currentToken.expireTime) {
                currentToken = fetchToken()
                // fetchToken turns any provider exception into an empty token, so this one check
                // covers both thrown errors and a provider returning an empty token.
                if (currentToken!!.token.isEmpty()) {
                    // 更新token失败了
                    listener.onUploadFailed(
                        UploadException(
                            key, 1, "上传token更新失败", data
                        )
                    )
                    return@Runnable
                }
            }
            // The next attempt runs on mainHandler's thread and checks the token again before
            // uploading.
            mainHandler.post { doUpload(data, key, listener, cancelFlag, retry + 1) }
        })
    }

    private fun fetchToken(): UploadToken {
        return try {
            tokenProvider.fetchToken()
        } catch (e: Exception) {
            UploadToken("")
        }
    }

    private fun postToTokenThread(runnable: Runnable) {
        // Starts the token thread on first use; later posts reuse it, so token fetches run one at
        // a time in posting order.
        if (tokenThread == null || tokenHandler == null) {
            tokenThread = HandlerThread("qn-token-fetch")
            tokenThread!!.start()
            tokenHandler = Handler(tokenThread!!.looper)
        }
        tokenHandler?.post(runnable)
    }

    /**
     * Serves as both the caller's cancel handle and the SDK's cancellation signal passed in
     * UploadOptions; it is volatile because cancel and the SDK's polling may run on different
     * threads.
     */
    internal class CancelFlag : Uploader.Cancellable,
        UpCancellationSignal {
        @Volatile
        private var cancelled = false
        override fun cancel() {
            cancelled = true
        }

        override fun isCancelled(): Boolean {
            return cancelled
        }
    }

    /**
     * code is 0 for rejected arguments, 1 for a failed token refresh, -2 after too many retries,
     * and otherwise the status code from ResponseInfo.
     */
    class UploadException(
        private val key: String, val code: Int, message: String?, private val data: Any
    ) : RuntimeException(message) {
        override fun toString(): String {
            return super.toString() + "{key=" + key + ", code=" + code + ", data=" + data + "}"
        }
    }

    /**
     * Converts the SDK's Double percent to the listener's Float and attaches the original data.
     */
    private class ProgressForwarder(private val listener: UploadListener, private val data: Any) :
        UpProgressHandler {
        override fun progress(key: String, percent: Double) {
            listener.onUploadProgress(key, data, percent.toFloat())
        }
    }

    /**
     * The default times of 0 make a token built from only a string count as expired; a null key
     * means the caller's key is used.
     */
    data class UploadToken(
        val token: String,
        val updateTime: Long = 0,
        val expireTime: Long = 0,
        val key: String? = null
    ) {
        override fun toString(): String {
            return "QNUploadToken(token=$token, updateTime=$updateTime, expireTime=$expireTime, key=$key)"
        }
    }

    /**
     * Called on the token thread, so it may block.
     */
    interface TokenProvider {
        @Throws(IOException::class)
        fun fetchToken(): UploadToken
    }

    companion object {
        /**
         * Shared configuration that every uploader in UploaderRegistry is built with.
         */
        val defaultConfig: Configuration = Configuration.Builder().apply {
            connectTimeout(10)
            useHttps(true)
            responseTimeout(60)
        }.build()
    }

    init {
        qiniuManager = UploadManager(config)
    }
}
