/*
 * Defers actions until the owner is resumed: runWhenResumed runs an action at once when the owner
 * is RESUMED, queues it otherwise, and drops it once the owner is DESTROYED. The observer drains
 * the queue in insertion order on each ON_RESUME, and on ON_DESTROY it clears the queue and
 * detaches.
 */
package cn.almenex.common.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import java.util.LinkedList

/***
 * LifecycleOwner 安全回调
 */
class LifecycleActionQueue(private val lifecycleOwner: LifecycleOwner) {

    private val observer: LifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            while (!pendingActions.isEmpty()) {
                pendingActions.pop().invoke()
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            pendingActions.clear()
            lifecycleOwner.lifecycle.removeObserver(this)
        }
    }
    private val pendingActions = LinkedList<() -> Unit>()

    /**
     * addObserver can replay lifecycle events straight away, so this must run after pendingActions
     * exists.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(observer)
    }

    fun runWhenResumed(action: () -> Unit) {
        val state = lifecycleOwner.lifecycle.currentState
        when (state) {
            Lifecycle.State.RESUMED -> {
                action.invoke()
            }
            Lifecycle.State.DESTROYED -> return
            else -> pendingActions.add(action)
        }
    }
}
