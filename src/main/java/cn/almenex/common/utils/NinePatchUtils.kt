package cn.almenex.common.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Builds nine-patch drawables from plain bitmaps at run time.
 */
object NinePatchUtils {

    /** Res_png_9patch colour value meaning "no single colour". */
    private const val NO_COLOR = 0x00000001

    /**
     * Stretches only x in [left, right) and y in [top, bottom); everything outside keeps its size.
     * padding becomes the drawable's padding (content area).
     */
    @JvmStatic
    fun createNinePatch(
        bitmap: Bitmap,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        resources: Resources,
        padding: Rect,
        srcName: String?
    ): NinePatchDrawable {
        // Serialized Res_png_9patch: wasDeserialized, numXDivs, numYDivs, numColors, three unused
        // offsets around the padding (left, right, top, bottom), then the divs and the colours.
        val buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder())
        buffer.put(0x01.toByte())
        buffer.put(0x02.toByte())
        buffer.put(0x02.toByte())
        buffer.put(0x09.toByte())
        buffer.putInt(0)
        buffer.putInt(0)
        buffer.putInt(padding.left)
        buffer.putInt(padding.right)
        buffer.putInt(padding.top)
        buffer.putInt(padding.bottom)
        buffer.putInt(0)
        buffer.putInt(left)
        buffer.putInt(right)
        buffer.putInt(top)
        buffer.putInt(bottom)
        for (i in 0 until 9) {
            buffer.putInt(NO_COLOR)
        }
        return NinePatchDrawable(resources, bitmap, buffer.array(), padding, srcName)
    }
}
