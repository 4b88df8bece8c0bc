/*
 * Renders a layout described by JSON onto an Android Canvas. loadFromAssets parses a template and
 * builds a tree of LayoutNode, ImageNode and TextNode objects, depth first and in document order.
 * For each node, "@{name}" attribute values are first replaced from the shared data object, and a
 * named node then writes its bounds back into that object, so a node can reference nodes built
 * before it. Sizes given as "auto" are filled in from the children's bounds once the children are
 * built. draw walks the tree, translating the canvas to each child's offset and alignment, and
 * draws nothing until a template has been loaded.
 */
package com.evneren.flash.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.text.TextPaint
import android.util.Log
import com.bumptech.glide.Glide
import org.json.JSONObject
import java.io.InputStream
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

class TemplateRenderer @JvmOverloads constructor(
    private val context: Context,
    json: JSONObject?,
    private val variables: Map<String, Any>? = null
) {
    /**
     * Holds the last parsed template, which buildNode rewrites in place as variables resolve;
     * getWidth reads its "width" and returns 0 before loading.
     */
    @JvmField
    var template: JSONObject = JSONObject()

    /**
     * Matches only a value that is wholly a placeholder; the name starts with a letter or
     * underscore and may then hold digits, dots, colons and dollars, so published keys such as
     * "title.width" are reachable.
     */
    private val variablePattern = Pattern.compile("@\\{([a-zA-Z_]+[a-zA-Z_0-9\\.:\\$]*)\\}")
    /**
     * The caller's object is used itself, not copied, so the bounds that buildNode publishes also
     * appear in the JSONObject passed in; a null argument gives an empty store.
     */
    private val data: JSONObject = json ?: JSONObject()

    fun getWidth(): Int = template.optInt("width", 0)

    private var root: LayoutNode? = null

    private fun loadFromString(json: String) {
        template = JSONObject(json)
        // buildNode resolves variables while building, so after this call the template holds
        // substituted values instead of the placeholders.
        root = buildNode(template, null)
    }

    fun loadFromAssets(name: String) {
        context.assets.open(name).use { loadFromStream(it) }
    }

    private fun loadFromStream(stream: InputStream) {
        val jsonStr = stream.readBytes().toString(Charsets.UTF_8)
        loadFromString(jsonStr)
    }

    fun draw(canvas: Canvas) {
        root?.drawChildren(canvas)
    }

    /**
     * Picks a source by prefix or URI scheme and returns null for a blank path; a failing load
     * falls back to an entry in variables keyed by the path.
     */
    private fun loadBitmap(path: String): Bitmap? {
        if (path.isBlank()) return null
        return try {
            when {
                path.startsWith("res://drawable") -> {
                    val resId = Uri.parse(path).lastPathSegment ?: return null
                    val id = context.resources.getIdentifier(resId, "drawable", context.packageName)
                    if (id == 0) return null
                    BitmapFactory.decodeResource(context.resources, id)
                }
                path.startsWith("http://") || path.startsWith("https://") -> {
                    // Waits for Glide's result, so the calling thread blocks until the download
                    // and decode finish.
                    Glide.with(context).asBitmap().load(path).submit().get()
                }
                else -> {
                    val inputStream = when (Uri.parse(path).scheme) {
                        // A path with no scheme, such as "logo.png", yields no stream and so null
                        // without the variables fallback; buildNode then looks the path up in
                        // variables itself.
                        null -> {
                            null
                        }
                        "assets" -> {
                            context.assets.open(path.replace("assets://", ""))
                        }
                        "res" -> {
                            val uri = Uri.parse(path)
                            val segments = uri.pathSegments
                            if (segments == null || segments.size < 2) {
                                null
                            } else {
                                val resId = context.resources.getIdentifier(
                                    uri.lastPathSegment,
                                    segments[segments.size - 2],
                                    context.packageName
                                )
                                context.resources.openRawResource(resId)
                            }
                        }
                        else -> {
                            val uri = Uri.parse(path)
                            // Any other scheme, such as content or file, goes through the
                            // ContentResolver, which may return null.
                            context.contentResolver.openInputStream(uri)
                        }
                    }
                    inputStream ?: return null
                    inputStream.use { BitmapFactory.decodeStream(it) }
                }
            }
        } catch (e: Exception) {
            Log.e("PosterMaker", "loadBitmap", e)
            // A Bitmap stored under the path is used directly; a String is loaded as a new path
            // unless it is blank or equal to the path, which stops a value pointing at itself.
            return when (val bitmap = variables?.get(path)) {
                is Bitmap -> {
                    bitmap
                }
                is String -> {
                    if (path != bitmap && bitmap.isNotBlank()) {
                        loadBitmap(bitmap)
                    } else {
                        null
                    }
                }
                else -> {
                    null
                }
            }
        }
    }

    // Replaces "@{name}" values with entries of the data object; unknown placeholders are removed.
    private fun resolveVariables(data: JSONObject) {
        // Keys are copied into a list first because the loop puts and removes keys on the same
        // object.
        data.keys().asSequence().toList().forEach { key ->
            when (val v = data.opt(key)) {
                is CharSequence -> {
                    val matcher = variablePattern.matcher(v)
                    // Only whole-value placeholders are replaced, so "Hi @{user}" stays as
                    // written; the stored value keeps its type, so "@{logo.width}" becomes the
                    // published number.
                    if (matcher.matches()) {
                        val name = matcher.group(1)
                        if (this.data.has(name)) {
                            data.put(key, this.data.get(name))
                        } else {
                            data.remove(key)
                        }
                    }
                }
                is JSONObject -> {
                    // Arrays are never entered and a "children" object is skipped, because
                    // buildNode resolves each child when it builds it, after earlier siblings have
                    // published their bounds.
                    if (key != "children") {
                        resolveVariables(v)
                    }
                }
            }
        }
    }

    /**
     * Order matters: variables resolve before attributes read them, attributes are set before
     * children so their percentages see this node's size, and bounds are published before children
     * so they can reference this node.
     */
    private fun buildNode(data: JSONObject, parent: LayoutNode?): LayoutNode {
        val type = data.optString("type")
        resolveVariables(data)
        val node = when (type) {
            "image" -> ImageNode(parent).apply {
                // When the src path loads nothing, the src string itself is looked up in variables
                // as a Bitmap or as another path to load.
                val path = data.optString("src")
                this.bitmap = loadBitmap(path)
                if (this.bitmap != null) return@apply
                when (val vari = variables?.get(path)) {
                    is Bitmap -> {
                        this.bitmap = vari
                    }
                    is String -> {
                        this.bitmap = loadBitmap(vari)
                    }
                }
            }
            "text" -> TextNode(parent)
            else -> LayoutNode(parent)
        }
        node.applyAttributes(data)
        // Named nodes publish their bounds so later nodes can reference them as variables. An auto
        // size is published again below, once the children resolve it.
        if (node.name.isNotBlank()) {
            val n = node.name
            // Example: left 10, marginLeft 5, width 100, marginRight 0 gives left 15, right 115
            // and cx 65.
            this.data.put("$n.left", node.left + node.margin.left)
            this.data.put("$n.top", node.top + node.margin.top)
            this.data.put("$n.right", node.getRight())
            this.data.put("$n.bottom", node.getBottom())
            this.data.put("$n.width", node.width)
            this.data.put("$n.height", node.height)
            this.data.put("$n.cx", node.left + node.margin.left + node.width / 2)
            this.data.put("$n.cy", node.top + node.margin.top + node.height / 2)
        }

        // The union starts at the parent's origin, so a child with top 20 and height 30 gives an
        // auto height of 50; a negative child position makes the box larger.
        var top = 0f
        var left = 0f
        var right = 0f
        var bottom = 0f
        data.optJSONArray("children")?.also { cs ->
            repeat(cs.length()) { i ->
                cs.getJSONObject(i)?.also {
                    val child = buildNode(it, node)
                    node.children.add(child)
                    top = min(top, child.top)
                    bottom = max(bottom, child.getBottom())
                    left = min(left, child.left)
                    right = max(right, child.getRight())
                }
            }
        }
        // Recorded before the sizes are overwritten, since afterwards they are no longer negative.
        val auto = node.height < 0 || node.width < 0
        if (node.height < 0) node.height = bottom - top
        if (node.width < 0) node.width = right - left
        // The bounds published above held the -1 of an auto size, so a named node publishes its
        // size-based bounds again once the children resolve it.
        if (auto && node.name.isNotBlank()) {
            val n = node.name
            this.data.put("$n.right", node.getRight())
            this.data.put("$n.bottom", node.getBottom())
            this.data.put("$n.width", node.width)
            this.data.put("$n.height", node.height)
            this.data.put("$n.cx", node.left + node.margin.left + node.width / 2)
            this.data.put("$n.cy", node.top + node.margin.top + node.height / 2)
        }
        return node
    }

    companion object

    /**
     * Positions are relative to the parent's top-left corner; padding moves no children and only
     * narrows percentages and the image rectangle.
     */
    private open class LayoutNode(private val parent: LayoutNode?) {
        var width = 0f
        var height = 0f
        var left = 0f
        var top = 0f
        private var bgColor: Int = 0
        private var borderColor: Int = 0
        private var borderWidth = 0f
        private var borderRadii: FloatArray? = null
        /**
         * -1 means no alignment; 0, 1 and 2 multiply half the free space in drawChildren to place
         * a child at start, center or end.
         */
        private var vAlign = -1
        private var hAlign = -1
        var name = ""
        var margin = RectF()
        var padding = RectF()
        val children = mutableListOf<LayoutNode>()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        /**
         * Both margins count, so top 10, height 40 and margins of 5 give a bottom of 60.
         */
        fun getBottom() = top + height + margin.bottom + margin.top
        fun getRight() = left + width + margin.right + margin.left
        open fun getContentWidth() = width
        open fun applyAttributes(data: JSONObject) {
            applyLayout(data)
            name = data.optString("name") ?: ""
            vAlign = when (data.optString("vAlign", "")) {
                "start" -> 0
                "center" -> 1
                "end" -> 2
                else -> -1
            }
            hAlign = when (data.optString("hAlign", "")) {
                "start" -> 0
                "center" -> 1
                "end" -> 2
                else -> -1
            }
            // An unparsable color becomes 0, which drawBackground and the border check treat as
            // nothing to draw.
            bgColor = try {
                Color.parseColor(data.optString("bgColor", "#00000000"))
            } catch (e: Exception) {
                0
            }
            borderColor = try {
                Color.parseColor(data.optString("borderColor", "#00000000"))
            } catch (e: Exception) {
                0
            }
            borderWidth = data.optDouble("borderWidth", 0.0).toFloat()
            val brs = data.optJSONArray("borderRadius")
            if (brs != null && brs.length() > 0) {
                val len = brs.length()
                // Radii repeat to fill eight values, the x and y pairs of the four corners: [8]
                // rounds every corner by 8, while [4, 8] gives each corner x radius 4 and y radius
                // 8.
                val radii = FloatArray(8) { index ->
                    brs.optDouble(index % len, 0.0).toFloat()
                }
                borderRadii = radii
            }
            // If the right edge, measured with the content width, passes the parent's width, the
            // nested object's layout keys are applied over the current ones; with a parent 300
            // wide, left 200 and a content width of 150 reach 350, so it applies.
            data.optJSONObject("horizontalOverflow")?.also {
                if (parent != null && left + getContentWidth() + margin.right > parent.width) {
                    applyLayout(it)
                }
            }
            data.optJSONObject("verticalOverflow")?.also {
                if (parent != null && top + height + margin.bottom > parent.height) {
                    applyLayout(it)
                }
            }
        }

        /**
         * Margins and position change only when their keys are present, but padding is recomputed
         * on every call, so an overflow object without padding keys resets it to 0.
         */
        private fun applyLayout(data: JSONObject) {
            if (data.has("marginLeft")) margin.left = parseDimension(data, "marginLeft", margin.left)
            if (data.has("marginTop")) margin.top = parseDimension(data, "marginTop", margin.top)
            if (data.has("marginRight")) margin.right = parseDimension(data, "marginRight", margin.right)
            if (data.has("marginBottom")) margin.bottom = parseDimension(data, "marginBottom", margin.bottom)
            val padding = parseDimension(data, "padding", 0f)
            this.padding.left = parseDimension(data, "paddingLeft", padding)
            this.padding.top = parseDimension(data, "paddingTop", padding)
            this.padding.right = parseDimension(data, "paddingRight", padding)
            this.padding.bottom = parseDimension(data, "paddingBottom", padding)
            if (data.has("left")) left = parseDimension(data, "left", 0f)
            if (data.has("top")) top = parseDimension(data, "top", 0f)
            if (data.has("width")) width = parseDimension(data, "width", 0f)
            if (data.has("height")) height = parseDimension(data, "height", 0f)
        }

        /**
         * "auto" gives -1 for buildNode to size from children; "50%" takes a share of the parent's
         * size less padding, vertical only for "top" and "height", and horizontal for every other
         * key, marginTop and paddingTop included.
         */
        private fun parseDimension(data: JSONObject, name: String, default: Float): Float {
            return when (val l = data.opt(name) ?: return default) {
                is String -> {
                    when {
                        l == "auto" -> -1f
                        l.contains('%') -> {
                            parent ?: return default
                            // The last character is dropped as the percent sign, so a parent 400
                            // wide with padding 20 on each side turns "50%" into 180; a node with
                            // no parent gets the default.
                            val r = l.substring(0, l.length - 1).toFloatOrNull()
                            val s = if (name == "top" || name == "height") {
                                parent.height - parent.padding.top - parent.padding.bottom
                            } else {
                                parent.width - parent.padding.left - parent.padding.right
                            }
                            if (r != null) r * s / 100f else default
                        }
                        else -> l.toFloatOrNull() ?: default
                    }
                }
                is Number -> l.toFloat()
                else -> default
            }
        }

        fun drawChildren(canvas: Canvas) {
            // The clip path is in the node's own coordinates, because the parent has already
            // translated the canvas to this node.
            val path = borderRadii?.let { radii -> Path().apply { addRoundRect(RectF(0f, 0f, width, height), radii, Path.Direction.CCW) } }
            // Saving and restoring keeps the clip from leaking into siblings; each child's
            // translate is undone right after it draws.
            val count = canvas.save()
            try {
                if (path != null) canvas.clipPath(path)
                drawBackground(canvas)
                children.forEach { child ->
                    var left = child.left + child.margin.left
                    var top = child.top + child.margin.top
                    if (child.hAlign >= 0) {
                        // Alignment adds to the position; with a width of 300 and a child 100
                        // wide, center adds 100 and end adds 200, with the child's margins left
                        // out of the free space.
                        left += child.hAlign / 2f * (width - child.width)
                    }
                    if (child.vAlign >= 0) {
                        top += child.vAlign / 2f * (height - child.height)
                    }
                    canvas.translate(left, top)
                    child.drawChildren(canvas)
                    canvas.translate(-left, -top)
                }
            } finally {
                canvas.restoreToCount(count)
            }
            // The border is drawn after the restore so the clip does not cut it, and it lies over
            // the children.
            if (borderColor != 0 && borderWidth > 0) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeWidth = borderWidth
                    color = borderColor
                }
                if (path != null) {
                    canvas.drawPath(path, paint)
                } else {
                    canvas.drawRect(0f, 0f, width, height, paint)
                }
            }
        }

        open fun drawBackground(canvas: Canvas) {
            if (bgColor != 0) {
                paint.color = bgColor
                canvas.drawRect(0f, 0f, width, height, paint)
            }
        }
    }

    /**
     * The bitmap is stretched into the node's box minus padding, so its aspect ratio holds only if
     * the box matches it.
     */
    private class ImageNode(parent: LayoutNode?) : LayoutNode(parent) {
        private val paint3 = Paint(Paint.ANTI_ALIAS_FLAG)
        var bitmap: Bitmap? = null

        /**
         * The natural pixel width of the bitmap is what the horizontal overflow test compares with
         * the parent width.
         */
        override fun getContentWidth(): Float {
            return bitmap?.width?.toFloat() ?: 0f
        }

        override fun drawBackground(canvas: Canvas) {
            super.drawBackground(canvas)
            val bitmap = this.bitmap
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, RectF(padding.left,
                    padding.top,
                    width - padding.right,
                    height - padding.bottom), paint3)
            }
        }
    }

    private class TextNode(parent: LayoutNode?) : LayoutNode(parent) {
        private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        private var text = ""
        private var textSize = 24f
        private var color: Int = Color.BLACK
        private var align = "left"
        private var bold = false
        private var italic = false
        /**
         * A positive value limits the drawn text to that many characters; -1 or any value up to 0
         * draws it all.
         */
        private var maxEms = -1
        override fun getContentWidth() = textPaint.measureText(text)
        override fun applyAttributes(data: JSONObject) {
            text = data.optString("text", " ")
            textSize = data.optDouble("textSize", 24.0).toFloat()
            color = try {
                Color.parseColor(data.optString("color", "black"))
            } catch (e: Exception) {
                Color.BLACK
            }
            bold = data.optBoolean("bold", false)
            align = data.optString("align", "left")
            italic = data.optBoolean("italic", false)
            maxEms = data.optInt("maxEms", -1)
            textPaint.textSize = textSize
            textPaint.isFakeBoldText = bold
            if (italic) {
                textPaint.textSkewX = -0.25F
            }
            // The paint is set up before the parent's attributes run so the overflow test measures
            // the text at its final size and weight.
            super.applyAttributes(data)
            val rect = Rect()
            textPaint.getTextBounds(text, 0, text.length, rect)
            // A width or height of 0, whether absent or given, is replaced by the ink bounds of
            // the text, which are tighter than the font's line height.
            if (height == 0f) height = rect.height().toFloat()
            if (width == 0f) width = rect.width().toFloat()
        }

        override fun drawBackground(canvas: Canvas) {
            super.drawBackground(canvas)
            textPaint.color = color
            textPaint.textSize = textSize
            // The align value is upper-cased and must name a Paint.Align constant, such as "left",
            // "center" or "right".
            textPaint.textAlign = Paint.Align.valueOf(align.uppercase())
            textPaint.isFakeBoldText = bold
            if (italic) {
                textPaint.textSkewX = -0.25F
            }
            // The x anchor follows the alignment, so centered text is drawn about width / 2 and
            // right-aligned text ends at the node's width.
            val x = when (textPaint.textAlign) {
                Paint.Align.CENTER -> width / 2f
                Paint.Align.RIGHT -> width
                else -> 0f
            }
            // The ascent is negative, so a baseline at its negation puts the top of the tallest
            // glyphs at the node's top; an ascent of -22 gives y 22.
            val y = -textPaint.fontMetrics.ascent
            if (maxEms <= 0) {
                canvas.drawText(text, x, y, textPaint)
            } else {
                canvas.drawText(text, 0, minOf(maxEms, text.length), x, y, textPaint)
            }
        }
    }
}
