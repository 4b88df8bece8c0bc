/*
 * Adapts Glide's CustomTarget to a TargetCallback held weakly, so a pending load does not keep the
 * callback alive. Once it is collected, results and failures are dropped.
 */
package com.fenvezo.player.util

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.request.transition.Transition
import java.lang.ref.WeakReference

/**
 * 使用弱引用作为持有的callback.
 */
class WeakCallbackTarget<T>(callback: TargetCallback<T>, width: Int, height: Int) : CustomTarget<T>(width, height) {
    /**
     * SIZE_ORIGINAL asks Glide for the resource at its own size.
     */
    constructor(callback: TargetCallback<T>) : this(callback, SIZE_ORIGINAL, SIZE_ORIGINAL)

    private val callbackRef: WeakReference<TargetCallback<T>>

    init {
        callbackRef = WeakReference<TargetCallback<T>>(callback)
    }

    override fun onResourceReady(resource: T, transition: Transition<in T>?) {
        callbackRef.get()?.onLoaded(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        callbackRef.get()?.onLoadFailed()
    }

    /**
     * No resource is kept here, so there is nothing to release.
     */
    override fun onLoadCleared(placeholder: Drawable?) {

    }
}
