/*
 * Defines the upload contract implemented by QiniuUploader: a callback form that returns a cancel
 * handle, and an Observable form that UploadHelper builds from it. UploadObservable runs the
 * callback upload on subscribe and stores its handle in a shared ref, which CancelAction reads on
 * dispose.
 */
package com.evneren.flash.data.upload

import com.evneren.flash.data.upload.QiniuUploader.UploadException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

interface Uploader {
    fun uploadAsync(data: Any, key: String): Observable<String>
    fun upload(data: Any, key: String, listener: UploadListener): Cancellable?

    interface Cancellable {
        fun cancel()
    }

    /**
     * Groups handles so one cancel reaches all of them; a handle added after cancel is cancelled
     * at once, and re-adding a handle already in the set does not cancel it again.
     */
    class CancellationSet : Cancellable {
        private val cancellers: MutableSet<Cancellable> = LinkedHashSet()
        private var cancelled = false

        fun add(canceller: Cancellable) {
            if (cancellers.add(canceller) && cancelled) canceller.cancel()
        }

        override fun cancel() {
            cancelled = true
            for (canceller in cancellers) canceller.cancel()
        }
    }

    interface UploadListener {
        fun onUploadProgress(key: String, data: Any, progress: Float)
        fun onUploadSuccess(key: String, data: Any)
        fun onUploadFailed(e: UploadException)

        object UploadListenerUtils {
            @JvmStatic
            fun checkArgs(key: String, data: Any) {}
        }
    }

    class UploadHelper {
        internal class UploadObservable(
            private val uploader: Uploader,
            private val ref: Ref.ObjectRef<Cancellable?>,
            private val data: Any,
            private val key: String
        ) : ObservableOnSubscribe<String> {
            /**
             * Progress is dropped; success emits the upload key and then completes, while failure
             * emits the UploadException as an error.
             */
            override fun subscribe(emitter: ObservableEmitter<String>) {
                ref.element = uploader.upload(data, key, object : UploadListener {
                    override fun onUploadProgress(key: String, data: Any, progress: Float) {
                    }

                    override fun onUploadSuccess(key: String, data: Any) {
                        emitter.onNext(key)
                        emitter.onComplete()
                    }

                    override fun onUploadFailed(e: UploadException) {
                        emitter.onError(e)
                    }
                })
            }
        }

        internal class CancelAction(private val ref: Ref.ObjectRef<Cancellable?>) : Action {
            override fun run() {
                // If dispose happens before upload returns, ref is still null and nothing is
                // cancelled.
                if (ref.element != null) {
                    ref.element!!.cancel()
                }
            }
        }
    }
}
