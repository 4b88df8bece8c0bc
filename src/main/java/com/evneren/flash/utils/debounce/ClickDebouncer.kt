/*
 * Counts clicks and passes the running count to onPost at once. onBlock then runs with the total
 * after one second with no further click. Each click disposes the pending timer and starts a new
 * one, so only the timer from the last click fires. flush clears the count and can also be called
 * directly to run the block early.
 */
package com.evneren.flash.utils.debounce

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ClickDebouncer(doOnPost: (Int) -> Unit, doBlock: (Int) -> Unit) {

    private var disposable: Disposable? = null
    private val delayMillis = 1000L
    private val onPost: (Int) -> Unit = doOnPost
    private val onBlock: (Int) -> Unit = doBlock//执行操作
    private val clickCount = AtomicInteger()

    fun onClick() {
        val notify = clickCount.incrementAndGet()
        onPost.invoke(notify)
        // Each click restarts the delay; the block runs once the clicks stop.
        replaceDisposable(
                io.reactivex.Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Any?> { flush() })
        )
    }

    fun flush() {
        val count = clickCount.getAndSet(0)
        // getAndSet(0) means a second flush, such as one from a timer after a manual flush, sees 0
        // and does nothing.
        if (count == 0) {
            return
        }
        onBlock.invoke(count)
        // Disposing here stops a timer that is still pending from calling flush again after a
        // manual flush.
        replaceDisposable(null)
    }

    private fun replaceDisposable(newDisposable: Disposable?) {
        disposable?.dispose()
        disposable = newDisposable
    }
}
