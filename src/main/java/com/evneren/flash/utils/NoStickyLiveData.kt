/*
 * Reads LiveData's mVersion counter by reflection and wraps each observer passed to observe
 * together with the counter value at registration. The wrapper forwards a change only once the
 * counter has moved past that value, so a value already set before registration is dropped. It
 * holds the LiveData weakly, and its equality and hash follow the inner observer.
 */
package com.evneren.flash.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.lang.ref.WeakReference
import java.lang.reflect.Field

/**
 * LiveData that does not deliver values set before an observer was registered.
 */
class NoStickyLiveData<T> : MutableLiveData<T>() {

    companion object {
        // LiveData's internal version counter
        val versionField: Field = LiveData::class.java.getDeclaredField("mVersion").apply {
            // Access must be enabled before getInt can read the non-public field.
            isAccessible = true
        }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val version = versionField.getInt(this)
        super.observe(owner, VersionCheckObserver(observer, version, this))
    }

    private class VersionCheckObserver<T>(
            private val inner: Observer<in T>,
            private val startVersion: Int,
            liveData: LiveData<T>
    ) : Observer<T> {

        private val liveDataRef = WeakReference(liveData)

        override fun onChanged(t: T) {
            val liveData = liveDataRef.get() ?: return
            val currentVersion = versionField.getInt(liveData)
            // Example: registered at version 3, the replay of version 3 is dropped; after one more
            // setValue the counter is 4 and the value passes.
            if (currentVersion <= startVersion) {
                return
            }
            inner.onChanged(t)
        }

        // Matches the wrapped observer so removeObserver with the original observer finds this wrapper.
        override fun equals(other: Any?): Boolean {
            return other === this || other === inner ||
                    (other is VersionCheckObserver<*> && other.inner === inner)
        }

        /**
         * Uses the inner observer's hash so hash-based lookups agree with equals.
         */
        override fun hashCode(): Int = inner.hashCode()
    }
}
