/*
 * Assembles a character image from its separately positioned parts into one composite drawable.
 * Parts are sorted by z, and parts with zero size are dropped. Their combined extent sets the
 * composite bounds, and each part's bitmap is loaded into a child drawable placed relative to that
 * extent. The character view factory and the dialogue factory both call it, and the dialogue
 * factory passes a larger minimum scale.
 */
package com.fenvezo.player.factory

import android.content.Context
import com.fenvezo.player.drawable.ChildImageDrawable
import com.fenvezo.player.drawable.CompositeDrawable
import com.fenvezo.player.data.CharacterEntityData
import com.fenvezo.player.data.CharacterPartEntityData
import com.fenvezo.player.util.ResourceLoader
import kotlin.math.max
import kotlin.math.roundToInt

object CharacterDrawableBuilder {

    /**
     * minScale is a floor on the character's own scale factors, so bitmaps are never requested
     * smaller than that ratio of a part's size.
     */
    fun buildCharacterDrawable(
        context: Context,
        data: CharacterEntityData,
        minScale: Float = 1f
    ): CompositeDrawable {
        val characterDrawable = CompositeDrawable()

        characterDrawable.children.clear()
        characterDrawable.invalidateSelf()
        characterDrawable.flip = data.flipped
        characterDrawable.matrix.reset()
        // Horizontal scale comes from the flip value while vertical scale stays 1.
        characterDrawable.matrix.setScale(characterDrawable.flip.toFloat(), 1f)
        characterDrawable.invalidateSelf()

        // Bounding box of all visible parts, grown while filtering them
        var left = Float.MAX_VALUE
        var top = Float.MAX_VALUE
        var right = Float.MIN_VALUE
        var bottom = Float.MIN_VALUE

        val characterParts = data.characterParts

        if (characterParts.size > 1) {
            // sortWith reorders data.characterParts in place, so the caller's list is left sorted
            // by ascending z and children are added in that order.
            characterParts.sortWith(ZOrderComparator())
        }
        val validParts = ArrayList<CharacterPartEntityData>();

        for (part in characterParts) {
            // A part with zero width or height would add nothing visible, so it neither widens the
            // bounds nor becomes a child.
            if (part.width == 0.0f || part.height == 0.0f) {
                continue;
            }
            if (part.x + part.width > right) {
                right = part.x + part.width;
            }
            if (part.y + part.height > bottom) {
                bottom = part.y + part.height;
            }
            if (part.x < left) {
                left = part.x;
            }
            if (part.y < top) {
                top = part.y;
            }
            validParts.add(part);

        }
        // The bounds are the union of the kept part rectangles; parts at (10,20) sized 30x40 and
        // at (5,50) sized 10x10 give left 5, top 20, right 40, bottom 60.
        characterDrawable.setBounds(left.toInt(), top.toInt(), right.toInt(), bottom.toInt());
        characterDrawable.intrinsicWidth = data.width.toInt()
        characterDrawable.intrinsicHeight = data.height.toInt()
        // For scaleX 0.5 with the default minScale 1, the factor is 1; with minScale 2 it is 2.
        val xScale = max(minScale, data.scaleX)

        val yScale = max(data.scaleY, minScale);
        for (part in validParts) {

            val drawable = ChildImageDrawable();
            // Positions are offset by the union's top-left corner, so the part at (10,20) from the
            // earlier example lands at (5,0) with bounds (5,0)-(35,40).
            val x = (part.x - left).roundToInt();
            val y = (part.y - top).roundToInt();
            val scaleWidth = part.width.roundToInt()
            drawable.setBounds(
                x,
                y,
                x + scaleWidth,
                y + part.height.roundToInt()
            );

            // The requested bitmap size uses the scaled factors while the drawable bounds stay
            // unscaled; a 30-pixel-wide part at factor 2 is loaded at 60 pixels.
            val partW = (part.width * xScale).roundToInt()
            val partH = (part.height * yScale).roundToInt()
            val url = ResourceLoader.thumbnailUrl(
                part.absoluteFileUrl,
                0,
                0,
                50
            )

            drawable.resourcePath = ResourceLoader.loadBitmapSized(context, url, drawable, partW, partH);
            characterDrawable.children.add(drawable);
            // Children share the parent's paint and callback, so paint changes and invalidations
            // made through the composite reach every part.
            drawable.paint = characterDrawable.paint;
            drawable.callback = characterDrawable.callback;
            characterDrawable.invalidateSelf()
            drawable.invalidateSelf()
        }

        return characterDrawable
    }

    /**
     * Orders parts by ascending z; both arguments must be non-null because they are
     * force-unwrapped.
     */
    class ZOrderComparator : Comparator<CharacterPartEntityData?> {

        override fun compare(
            first: CharacterPartEntityData?,
            second: CharacterPartEntityData?
        ): Int {
            return compareValues(first!!.z, second!!.z)
        }
    }
}
