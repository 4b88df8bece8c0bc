package cn.almenex.common.utils.glide

import com.bumptech.glide.load.Key
import java.util.concurrent.locks.Lock

/**
 * Shared pieces of the transformations in this package: the cache key id and the lock held while
 * drawing into a pooled bitmap.
 */
object TransformHelper {

    private const val ID = "cn.almenex.common.utils.glide.CustomRoundedCorners"

    private val ID_BYTES = ID.toByteArray(Key.CHARSET)

    /**
     * Drawing into the pooled bitmap needs no lock, so this one never blocks.
     */
    private val DRAW_LOCK: Lock = NoOpLock()

    fun key(): String = ID

    fun idBytes(): ByteArray = ID_BYTES

    fun drawLock(): Lock = DRAW_LOCK
}
