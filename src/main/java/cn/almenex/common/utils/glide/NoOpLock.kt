/*
 * A Lock that never blocks: lock and unlock do nothing, every tryLock succeeds at once, and asking
 * for a Condition throws UnsupportedOperationException.
 */
package cn.almenex.common.utils.glide

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock

class NoOpLock : Lock {

    override fun lock() {}

    override fun lockInterruptibly() {}

    override fun tryLock(): Boolean {
        return true
    }

    override fun tryLock(time: Long, unit: TimeUnit): Boolean {
        return true
    }

    override fun unlock() {}

    override fun newCondition(): Condition {
        throw UnsupportedOperationException("Should not be called")
    }
}
